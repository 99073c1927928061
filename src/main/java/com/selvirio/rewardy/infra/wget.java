/*
 * Makes one request per object: start spawns a thread that opens the connection, applies the
 * header options and writes the body when there is one, then passes a record with the code or the
 * error to one of two methods. Subclasses override onFailed and onSucceeded to react; the defaults
 * only log.
 */
package com.selvirio.rewardy.infra;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request made with HttpURLConnection on a thread of its own once start is called: a
 * POST when an option carries a body, else a GET. A 2xx answer ends in onSucceeded, anything
 * else (other codes, network errors) in onFailed.
 */
class wget
{
    final String url;
    final option[] opts;

    wget(String url, option[] opts)
    {
        this.url = url;
        // null options mean none, so run's loop needs no check.
        this.opts = opts != null ? opts : new option[0];
    }

    /**
     * Runs the request off the calling thread.
     */
    void start()
    {
        // Each call starts a new thread, so calling start twice sends the request twice.
        new Thread(this::run, "cskd_wget").start();
    }

    private void run()
    {
        connection conn = new connection(this.url);
        HttpURLConnection http = null;

        try
        {
            http = (HttpURLConnection)new URL(this.url).openConnection();
            // 30 seconds each for connecting and for reading; a timeout goes through the catch and
            // ends in onFailed.
            http.setConnectTimeout(30000);
            http.setReadTimeout(30000);

            byte[] body = null;

            for (option o : this.opts)
            {
                // The last body option wins; every other option becomes a header, and a later one
                // with the same name replaces the earlier.
                if (o.body != null)
                    body = o.body.getBytes(StandardCharsets.UTF_8);
                else
                    http.setRequestProperty(o.name, o.value);
            }

            if (body != null)
            {
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                // Fixed-length mode sends Content-Length and streams the body without buffering
                // it.
                http.setFixedLengthStreamingMode(body.length);
                try (OutputStream os = http.getOutputStream()) { os.write(body); }
            }

            // getResponseCode gives -1 when the answer is not valid HTTP, which fails the 2xx test
            // below.
            conn.code = http.getResponseCode();
        }
        catch (Exception ex)
        {
            // conn.code stays 0 when the error came before any answer, e.g. on a connect timeout.
            conn.error = ex;
        }
        finally
        {
            // Disconnects on success and failure alike, before the callbacks, so they get only the
            // record and never the connection.
            if (http != null)
                http.disconnect();
        }

        // Example: 200 or 204 succeed; 301, 404, -1 or any caught error fail.
        if (conn.error == null && conn.code >= 200 && conn.code < 300)
            onSucceeded(conn);
        else
            onFailed(conn);
    }

    /**
     * Called on the request thread; subclasses override it to react.
     */
    public void onFailed(connection conn)
    {
        util.log(4, "wget failed: " + conn.url + " code " + conn.code + (conn.error != null ? ": " + conn.error : ""));
    }

    public void onSucceeded(connection conn)
    {
        util.log(7, "wget done: " + conn.url + " code " + conn.code);
    }

    /**
     * A request header (name, value), or the request body.
     */
    static final class option
    {
        final String name;
        final String value;
        final String body;

        private option(String name, String value, String body)
        {
            this.name = name;
            this.value = value;
            this.body = body;
        }

        static option header(String name, String value)
        {
            return new option(name, value, null);
        }

        static option body(String body)
        {
            return new option(null, null, body);
        }
    }

    /**
     * The outcome of one request: the HTTP code (0 when none came), or the error that stopped
     * it.
     */
    static final class connection
    {
        final String url;
        /**
         * 0 until an answer arrives.
         */
        int code;
        Exception error;

        connection(String url)
        {
            this.url = url;
        }
    }
}
