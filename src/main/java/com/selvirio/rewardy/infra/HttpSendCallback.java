/*
 * Handles the result of an asynchronous HTTP send of a JSON body and chooses fallbacks on failure
 * using shared flags in util. The first failure while online sets perrFail and perrFallback and
 * resends through util.sendProxy; perrFail then silences later failures until a success clears it.
 * Once perrFallback is set, a failure goes to util.sendWget. The callback gets 0 on success or the
 * code from the proxy or wget path; the early returns never call it.
 */
package com.selvirio.rewardy.infra;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

final class HttpSendCallback extends AsyncHttpClient.StringCallback
{
    final String url;
    final JSONObject body;
    final ResultCallback callback;
    final String tag;

    HttpSendCallback(String url, JSONObject body, ResultCallback callback, String tag)
    {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.tag = tag;
    }

    public void onResponse(Exception ex, AsyncHttpResponse resp, String content)
    {

        if (ex != null)
        {
            util.log(3, "http_send_perr_request_fail: " + ex);
            if (!util.online)
                return;
            if (util.perrFail.isSet())
                return;

            if (!util.perrFallback)
            {
                util.perrFail.set();
                util.perrFallback = true;

                // first failure: retry through the proxy
                util.sendProxy(this.url, this.body, code -> logProxyFailure(this.callback, ex, code));

                return;
            }

            // With the perr fail mark present, each failure raises the shared perrRetries and
            // returns until it reaches 3; it is not reset here, so later failures go straight to
            // wget.
            if (util.failMarks.has("perr"))
            {
                if (++util.perrRetries < 3)
                    return;
            }

            util.sendWget(this.tag, this.body, code -> handleRetryFailure(this.callback, ex, code));

            return;
        }

        // A success ends the failure state, so the next failure, with perrFallback already set,
        // takes the wget path.
        util.perrFail.clear();
        if (util.perrFallback)
            util.failMarks.clear("perr");

        util.log(7, "http_send_perr response: " + content);

        callback.onResult(0);
    }

    @Override
    public void onCompleted(Exception ex, AsyncHttpResponse resp, String content)
    {
        onResponse(ex, resp, content);
    }

    /**
     * A negative wget result marks the device offline without a report; any other code sets
     * httpSendFailed and reports the original exception.
     */
    private static void handleRetryFailure(ResultCallback callback, Exception ex, int code)
    {
        callback.onResult(code);
        if (code < 0)
        {
            synchronized (util.online)
            {
                util.online = false;
            }

            return;
        }

        synchronized (util.httpSendFailed)
        {
            util.httpSendFailed = true;
        }

        util.perr(3, "http_send_wget", ex.getMessage(), zerr.e2s(ex), true);
    }

    private static void logProxyFailure(ResultCallback callback, Exception ex, int code)
    {
        callback.onResult(code);
        // A negative proxy result is passed on without a report.
        if (code < 0)
            return;

        util.perr(3, "http_send_proxy", ex.getMessage(), zerr.e2s(ex), true);
    }

}
