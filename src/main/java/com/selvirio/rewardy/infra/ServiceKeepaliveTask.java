/*
 * Timer task that starts the service host with util.svcHostConf unless it has already started.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

import java.util.TimerTask;

final class ServiceKeepaliveTask extends TimerTask
{
    final Context context;
    final String name;

    ServiceKeepaliveTask(Context ctx, String name)
    {
        this.context = ctx;
        this.name = name;
    }

    @Override
    public void run()
    {
        // if started meanwhile return
        if (srvh.has_started(this.context))
            return;

        // The keepalive event is reported only when this task's name equals util.svcHostAction.
        if (util.svcHostAction.equals(this.name))
            util.perrEvent("svc_host_keepalive");

        srvh.start(this.context, util.svcHostConf);
    }

}
