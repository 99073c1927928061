/*
 * Sends JSON requests over HTTP on a shared pool of daemon threads and hands the parsed reply to a
 * callback. Setters store the type, uri and body under the object's lock. ajax() copies them,
 * clears the body and queues the work. The worker thread runs send(), which chooses the address or
 * addresses to try, and request() carries out a single HTTP exchange. When the caller asks to
 * wait, the worker continues the caller's etask with the callback's answer, even after a failure.
 */
package com.selvirio.rewardy.infra;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * HTTP JSON client: GET, or POST when a body is set; the reply is parsed as a JSONObject. Requests
 * run on a background thread and any failure gives the callback null.
 */
public class zajax
{
    private static final String TAG = "zajax";

    /**
     * A cached pool creates threads as they are needed, so slow mirrors never block other
     * requests. Daemon threads do not keep the JVM alive after the rest of the program ends.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r ->
    {
        Thread t = new Thread(r, "zajax");
        t.setDaemon(true);
        return t;
    });

    /**
     * Gets the address tried last and the reply, or null on failure; answers whether the reply
     * was good.
     */
    public interface ajax_cb_t
    {
        boolean cb(String uri, JSONObject result);
    }

    /**
     * Never null: the constructor puts an empty array in place of null.
     */
    private final String[] hosts;
    private final String protocol;
    private final String host;
    /**
     * A null value turns off the reply-key check in request().
     */
    private final String expect;
    private String type;
    /**
     * Defaults to "" so that send() can always append it to the host.
     */
    private String uri = "";
    private JSONObject body;

    /**
     * hosts are mirrors tried in order when protocol + host fails; a non-null expect is a key
     * every good reply must have.
     */
    public zajax(String[] hosts, String protocol, String host, String expect)
    {
        this.hosts = hosts != null ? hosts : new String[0];
        // The default protocol is prepended verbatim, so a host must not carry its own scheme.
        this.protocol = protocol != null ? protocol : "https://";
        this.host = host;
        this.expect = expect;
    }

    /**
     * The rewardy.base_url system property without a trailing slash, or null. When set, every
     * request goes there.
     */
    public static String base_url()
    {
        String url = System.getProperty("rewardy.base_url");
        if (url == null)
            return null;
        url = url.trim();
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        return url.isEmpty() ? null : url;
    }

    public synchronized zajax set_type(String type)
    {
        this.type = type;
        return this;
    }

    public synchronized zajax set_uri(String uri)
    {
        this.uri = uri != null ? uri : "";
        return this;
    }

    public synchronized zajax set_body(JSONObject body)
    {
        this.body = body;
        return this;
    }

    /**
     * Sends the current uri and body, then clears the body. With wait, the calling thread's etask
     * (from etask.zwait()) is continued with the callback's answer.
     */
    public void ajax(ajax_cb_t callback, boolean wait)
    {
        final String uri;
        final JSONObject body;
        final String type;
        // The snapshot is taken under the same lock the setters use, so one request never mixes
        // the uri of one call with the body of another. Clearing the body makes the next ajax() a
        // GET unless set_body is called again.
        synchronized (this)
        {
            uri = this.uri;
            body = this.body;
            type = this.type;
            this.body = null;
        }
        // This must run on the calling thread, because the worker thread has no etask of its own.
        final etask task = wait ? etask.current() : null;
        executor.execute(() ->
        {
            // ok stays false if the callback is null or throws, so a waiting task is continued
            // with false.
            boolean ok = false;
            try
            {
                String[] last = new String[1];
                JSONObject result = send(uri, body, type, last);
                ok = callback != null && callback.cb(last[0], result);
            }
            catch (Throwable ex)
            {
                // Only an exception from the callback can land here, because send() and request()
                // catch their own errors and return null.
                Log.e(TAG, "[" + type + "] callback failed: " + zerr.e2s(ex));
            }
            finally
            {
                // The finally block guarantees that a waiting etask is resumed exactly once,
                // whatever happened.
                if (task != null)
                    task.zcontinue(ok);
            }
        });
    }

    /**
     * Tries base_url() alone when set, else protocol + host and then each other mirror.
     */
    private JSONObject send(String uri, JSONObject body, String type, String[] last)
    {
        // When base_url() is set, the mirrors are never tried and last[0] is that single address.
        String base = base_url();
        if (base != null)
            return request(last[0] = base + uri, body, type);
        // last[0] is overwritten on each attempt, so the callback sees the address that gave the
        // result. If every attempt failed, it sees the last address tried.
        JSONObject result = request(last[0] = this.protocol + this.host + uri, body, type);
        // The loop stops at the first non-null reply. With host "a" and hosts {"a","b"}, it tries
        // "a" and then only "b".
        for (int i = 0; result == null && i < this.hosts.length; i++)
        {
            // Null entries are skipped, as are entries equal to the primary host, which was
            // already tried before the loop.
            if (this.hosts[i] == null || this.hosts[i].equals(this.host))
                continue;
            result = request(last[0] = this.protocol + this.hosts[i] + uri, body, type);
        }
        return result;
    }

    private JSONObject request(String url, JSONObject body, String type)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds: 15 s to connect and 30 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept", "application/json");
            if (type != null)
                conn.setRequestProperty("X-Ajax-Type", type);
            if (body != null)
            {
                byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is counted in UTF-8 bytes, not characters. A fixed length sends the
                // body without buffering it and without chunked encoding.
                conn.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(data);
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 2xx counts as a failure, and the body is not read.
            if (code < 200 || code > 299)
            {
                Log.w(TAG, "[" + type + "] " + url + ": HTTP " + code);
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream())
            {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) != -1; )
                    buf.write(chunk, 0, n);
            }
            // A reply that is not a JSON object throws here and becomes null through the catch
            // below.
            JSONObject result = new JSONObject(buf.toString("UTF-8"));
            // A missing expected key is treated the same as a network failure, so send() moves on
            // to the next mirror.
            if (this.expect != null && !result.has(this.expect))
            {
                Log.w(TAG, "[" + type + "] " + url + ": no " + this.expect + " in reply");
                return null;
            }
            return result;
        }
        catch (Exception ex)
        {
            Log.w(TAG, "[" + type + "] " + url + " failed: " + ex);
            return null;
        }
        finally
        {
            // The connection is disconnected on every path, including the early null returns.
            if (conn != null)
                conn.disconnect();
        }
    }
}
