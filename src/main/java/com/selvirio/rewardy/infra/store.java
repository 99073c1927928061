/*
 * Reads longs by name from the cskd_store preferences file, which is apart from main's and the
 * config's files, so names here never clash with theirs.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

/**
 * Values the SDK keeps across runs, in its own SharedPreferences file.
 */
final class store
{
    private static final String PREFS = "cskd_store";

    private store() { }

    /**
     * The stored long, or 0 when the name was never stored.
     */
    static long getLong(Context ctx, String name)
    {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(name, 0);
    }
}
