/*
 * Reads the whole JSON resource on every call and picks the entry of one package, so callers
 * always get an object and never null.
 */
package com.selvirio.rewardy.infra;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Per-app config, keyed by package name, read from zon_config.json, a Java resource shipped next
 * to this class.
 */
final class ZonConfig
{
    private ZonConfig() { }

    /**
     * The entry of packageName; an empty object when there is none or the file cannot be read.
     */
    static JSONObject getJsonForKey(String packageName)
    {
        // getResourceAsStream gives null when the file is absent; in.read then throws, and the
        // catch turns that into an empty object.
        try (InputStream in = ZonConfig.class.getResourceAsStream("zon_config.json"))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);

            // Nothing is cached: each call reads and parses the file again.
            JSONObject entry = new JSONObject(out.toString("UTF-8")).optJSONObject(packageName);
            return entry != null ? entry : new JSONObject();
        }
        catch (Exception ex)
        {
            util.log(3, "zon_config read failed: " + ex);
            return new JSONObject();
        }
    }
}
