package com.selvirio.rewardy.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

// Caches SharedPreferences instances by file name.
public class PrefsCache {
    private static final HashMap cache = new HashMap();

    public static SharedPreferences getAppPrefs(Context context) {
        return getPrefs(context, "app");
    }

    /**
     * Keeps one instance per file name. The check and the insert share the map lock, so concurrent
     * first calls store a single instance.
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                cache.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE));
            }
            return (SharedPreferences) cache.get(name);
        }
    }
}
