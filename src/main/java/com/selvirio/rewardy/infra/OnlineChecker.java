/*
 * Reports connectivity to its StateChecker base: online means an active, connected network, and
 * each new state is stored in util.online and triggers util.onOnline when online and notifyOnline
 * is set.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class OnlineChecker extends StateChecker
{
    final Context appContext;

    OnlineChecker(Context ctx, String name, long period, Context appContext)
    {
        super(ctx, name, period);
        this.appContext = appContext;
    }

    @Override
    protected boolean is_on_state()
    {

        final ConnectivityManager cm = util.getConnectivityManager(appContext);
        final NetworkInfo net = cm.getActiveNetworkInfo();

        // No active network counts as offline.
        return net != null && net.isConnected();
    }

    @Override
    protected void set_on_state(boolean state)
    {
        util.log(5, "is online: " + state);
        synchronized (util.online) { util.online = state; }

        if (util.online && util.notifyOnline)
            util.onOnline();
    }

}
