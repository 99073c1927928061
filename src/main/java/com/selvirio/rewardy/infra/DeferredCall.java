/*
 * Timer task that enters the named state through util.enterState with the stored context when the
 * timer fires.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

import java.util.TimerTask;

final class DeferredCall extends TimerTask
{
    final Context context;
    final String key;

    DeferredCall(Context ctx, String key)
    {
        this.context = ctx;
        this.key = key;
    }

    @Override
    public void run()
    {
        util.enterState(context, key);
    }

}
