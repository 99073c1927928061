/*
 * Records a start request for the service host: start logs the given config and sets a
 * process-wide flag, and has_started reports that flag. The Context arguments are not used.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in of the service host, which is part of the proxy engine and is not rebuilt: start only
 * logs the request and notes it, and has_started reports that note.
 */
final class srvh
{
    private static volatile boolean started;

    private srvh() { }

    static boolean has_started(Context ctx)
    {
        return started;
    }

    static void start(Context ctx, JSONObject conf)
    {
        util.log(5, "srvh start (stand-in), conf: " + conf);
        started = true;
    }
}
