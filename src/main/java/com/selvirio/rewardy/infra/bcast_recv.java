/*
 * Each broadcast builds a new ServiceKeepaliveTask and runs it synchronously inside onReceive,
 * passing only the intent's action.
 */
package com.selvirio.rewardy.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm receiver: each alarm Keepalive sets comes here and is handed, with its action, to
 * ServiceKeepaliveTask.
 */
public class bcast_recv extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new ServiceKeepaliveTask(context, intent.getAction()).run();
    }
}
