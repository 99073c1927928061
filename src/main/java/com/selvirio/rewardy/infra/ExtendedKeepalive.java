/*
 * Keepalive whose alarms broadcast util.svcHostAction, which the constructor prepares first; the
 * action argument is not used.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

class ExtendedKeepalive extends Keepalive
{
    private int repeatCount;

    ExtendedKeepalive(String name, String action, int requestCode, conf.key flag)
    {
        this.name = name;
        this.flag = flag;
        // The requestCode argument goes to repeatCount, so Keepalive's own request code stays 0.
        this.repeatCount = requestCode;

        util.prepareSvcHost();
        util.initSvcHostAction();
        this.action = util.svcHostAction;
    }

    Runnable scheduleKeepalive(Context ctx, int initialDelay)
    {
        return super.trySchedule(ctx, initialDelay);
    }

}
