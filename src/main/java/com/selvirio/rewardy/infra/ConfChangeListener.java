package com.selvirio.rewardy.infra;

import android.content.Context;

/**
 * Handles DISPATCH_CONF and FORCE_IDLE changes. Every other key is ignored.
 */
final class ConfChangeListener extends conf.listener
{
    final Context context;

    ConfChangeListener(Context ctx)
    {
        this.context = ctx;
    }

    void handleConfChange(conf.key key, Object value)
    {
        if (key == conf.DISPATCH_CONF)
        {
            // The reload is skipped until a dispatcher exists.
            if (util.dispatcher != null)
                util.dispatcher.reload(this.context);

            return;
        }

        if (key != conf.FORCE_IDLE)
            return;

        if (!util.forceIdleSupported())
            return;

        // For FORCE_IDLE, value must be a Boolean or the cast throws. A false value, or a process
        // whose name starts with "svc", leaves force_idle, but only when force_idle_off is stored
        // above zero.
        if (!((Boolean)value) || util.processName.startsWith("svc"))
        {
            if (store.getLong(this.context, "force_idle_off") > 0)
                util.leaveState(this.context, "force_idle");

            return;
        }

        util.enterState(this.context, "force_idle");
    }

    @Override
    public void on_changed(Object key, Object value)
    {
        handleConfChange((conf.key)key, value);
    }

}
