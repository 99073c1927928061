/*
 * Robolectric tests of the SDK's report path. The util.perr* calls must post reports to
 * LocalServer's /perr, and HttpSendCallback must fall back to the proxy and then wget after
 * failures. start() points rewardy.base_url at a new server. It also resets util's online flag,
 * failure marks and fallback state, which are static and shared between tests.
 */
package com.selvirio.rewardy.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvirio.rewardy.stubs.LocalServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkReportTest {

    LocalServer server;

    @Before
    public void start() throws Exception {
        server = LocalServer.start(0, null);
        System.setProperty("rewardy.base_url", server.baseUrl());
        util.online = true;
        util.perrFail.clear();
        util.perrFallback = false;
        util.perrRetries = 0;
        util.failMarks.clear("perr");
        util.httpSendFailed = false;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls up to 100 times, 100 ms apart, about 10 s before failing with "timed out".
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    List<String> ids() {
        // Reports of other tests still on their way are left out.
        return server.reports().stream().map(r -> r.id).filter(id -> id.startsWith("sdk_") || id.startsWith("http_"))
                .collect(Collectors.toList());
    }

    @Test
    public void perrCallsPostTheirReportsToTheServer() throws Exception {
        util.perr(3, "sdk_perr", "a message", "more", true);
        util.perrEvent("sdk_event");
        util.perrInfo("sdk_info", "info");
        util.perrFlag(4, "sdk_flag", true);
        util.perrTyped(5, "sdk_typed", "typed", null, ReportType.NONE);
        util.perr(3, "sdk_log_only", "kept", null, false);
        // Six calls are made, but the last passes false and must not reach the server, so five ids
        // are expected. The 200 ms wait gives a wrongly sent sdk_log_only time to arrive and fail
        // the equality.
        await(() -> ids().size() >= 5);
        Thread.sleep(200);
        List<String> ids = ids();
        ids.sort(null);
        assertEquals(List.of("sdk_event", "sdk_flag", "sdk_info", "sdk_perr", "sdk_typed"), ids);
        JSONObject body = new JSONObject(server.reports().stream()
                .filter(r -> "sdk_perr".equals(r.id)).findFirst().get().body);
        // The first call's level, message and extra info arrive as the level, msg and info fields
        // of the JSON body.
        assertEquals(3, body.getInt("level"));
        assertEquals("a message", body.getString("msg"));
        assertEquals("more", body.getString("info"));
    }

    @Test
    public void failuresFallBackToProxyThenWgetAfterTheRetries() throws Exception {
        // Each code the callback receives is recorded, so the list's size shows how many failures
        // were passed on and how many were dropped.
        List<Integer> codes = new ArrayList<>();
        JSONObject body = new JSONObject().put("id", "sdk_fallback");
        HttpSendCallback cb = new HttpSendCallback(server.baseUrl() + "/perr?id=sdk_fallback", body,
                code -> codes.add(code), "perr");
        Exception fail = new Exception("down");

        cb.onCompleted(fail, null, null); // first failure: the proxy (stand-in answers -1)
        assertTrue(util.perrFallback);
        assertTrue(util.perrFail.isSet());
        assertEquals(List.of(-1), codes);
        cb.onCompleted(fail, null, null); // a failure already pending: only logged
        assertEquals(List.of(-1), codes);

        // A success with no error clears perrFail and reports 0.
        cb.onCompleted(null, null, "{}");
        assertFalse(util.perrFail.isSet());
        assertEquals(List.of(-1, 0), codes);
        cb.onCompleted(fail, null, null); // after a success: wget to the server
        await(() -> codes.size() == 3);
        assertEquals(0, (int) codes.get(2));
        // The wget fallback also sets util.httpSendFailed.
        assertTrue(util.httpSendFailed);
        // wget worked: that is reported too, and its own success clears the "perr" mark.
        await(() -> ids().containsAll(List.of("sdk_fallback", "http_send_wget")));
        Thread.sleep(300);

        // With the perr mark set, the next two failures give no code at all, and the third is sent
        // by wget again.
        util.failMarks.set("perr");
        cb.onCompleted(fail, null, null);
        cb.onCompleted(fail, null, null);
        Thread.sleep(300);
        assertEquals(3, codes.size()); // two failures dropped
        cb.onCompleted(fail, null, null);
        await(() -> codes.size() == 4);
        assertEquals(0, (int) codes.get(3));
        // Each of the two wget sends posts sdk_fallback to the server once.
        assertEquals(2, ids().stream().filter("sdk_fallback"::equals).count());
        await(() -> ids().stream().filter("http_send_wget"::equals).count() == 2);
    }
}
