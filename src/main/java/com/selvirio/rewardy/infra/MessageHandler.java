/*
 * Hands every message on its looper to util.dispatcher, along with a callback that runs
 * util.onOnline only if util.online is true when it is called.
 */
package com.selvirio.rewardy.infra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler
{
    MessageHandler(Looper looper)
    {
        super(looper);
    }

    private static void runWhenOnline()
    {
        if (util.online)
            util.onOnline();
    }

    @Override
    public void handleMessage(Message msg)
    {
        util.dispatcher.handle(msg, () -> runWhenOnline());
    }

}
