/*
 * Reacts to config changes: a few keys trigger reconfiguration, a reset or a debug flag, and any
 * other key in watchedEvents writes the current main state to the status device as encoded JSON.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

final class StatusReporter extends conf.listener
{
    final ArrayList watchedEvents;
    final Context context;

    StatusReporter(ArrayList watchedEvents, Context ctx)
    {
        super();

        this.watchedEvents = watchedEvents;
        this.context = ctx;
    }

    public void handleConfEvent(conf.key key)
    {

        if (key == conf.MOBILE_CONF)
        {
            util.reconfig("reconfig_mobile");

            return;
        }

        if (key == conf.RESET)
        {
            // Clears the reset value and mark before afterReset runs.
            util.config.reset(conf.RESET_VALUE);
            util.config.reset(conf.RESET_MARK);
            util.afterReset();

            return;
        }

        if (key == conf.PROXYJS_CONF || key == conf.ZAGENTS_CONF)
        {
            util.reconfig("reconfig_proxyjs_zagents");

            return;
        }

        if (key == conf.DEBUG)
        {
            util.perrFlag(5, "debug", true);

            return;
        }

        // The special keys return above, so they never write status even when watched; status is
        // also skipped when util.skipsStatus rejects the current source.
        if (!this.watchedEvents.contains(key) || util.skipsStatus(util.statusSource))
            return;

        main.state state = util.getState(this.context, false);

        try
        {
            // Failures while building or writing the status are ignored.
            JSONObject status = new JSONObject().put("status", state.status).put("info", state.info).put("last_proxyjs_pong", state.last_proxyjs_pong).put("last_cid_register_ts", state.last_cid_register_ts);

            util.writeStatus(util.getMainStatusDevice(this.context), util.encodeStatus(status.toString()));
        }
        catch (Exception ignored) { }
    }

    @Override
    public void on_changed(Object key)
    {
        handleConfEvent((conf.key)key);
    }

}
