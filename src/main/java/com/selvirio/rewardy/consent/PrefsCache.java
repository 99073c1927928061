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
    public static SharedPreferences getPrefs(Context context, String str) {
        HashMap hashMap = cache;
        synchronized (hashMap) {
            if (!hashMap.containsKey(str)) {
                hashMap.put(str, context.getSharedPreferences(str, Context.MODE_PRIVATE));
            }
            return (SharedPreferences) hashMap.get(str);
        }
    }
}
