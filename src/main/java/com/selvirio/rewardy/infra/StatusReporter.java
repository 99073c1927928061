package com.selvirio.rewardy.infra;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Special keys trigger a reconfig, a reset or the debug flag. Any other watched key writes the
 * current state out as status.
 */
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

    public void handleConfEvent(conf.key b)
    {

        if (b == conf.MOBILE_CONF)
        {
            util.reconfig("reconfig_mobile");

            return;
        }

        if (b == conf.RESET)
        {
            // afterReset runs only after both entries have been reset.
            util.config.reset(conf.RESET_VALUE);
            util.config.reset(conf.RESET_MARK);
            util.afterReset();

            return;
        }

        if (b == conf.PROXYJS_CONF || b == conf.ZAGENTS_CONF)
        {
            util.reconfig("reconfig_proxyjs_zagents");

            return;
        }

        if (b == conf.DEBUG)
        {
            util.perrFlag(5, "debug", true);

            return;
        }

        // Unwatched keys write nothing, and neither do status sources that skip status.
        if (!this.watchedEvents.contains(b) || util.skipsStatus(util.statusSource))
            return;

        main.state s = util.getState(this.context, false);

        // A failure while building or writing the status is dropped without logging.
        try
        {
            JSONObject jso = new JSONObject().put("status", s.status).put("info", s.info).put("last_proxyjs_pong", s.last_proxyjs_pong).put("last_cid_register_ts", s.last_cid_register_ts);

            String jss = jso.toString();
            util.writeStatus(util.getMainStatusDevice(this.context), util.encodeStatus(jss));
        }
        catch (Exception ignored) { }
    }

    @Override
    public void on_changed(Object b)
    {
        handleConfEvent((conf.key)b);
    }

}
