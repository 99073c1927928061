/*
 * Robolectric tests for diagnostics output. The first test checks that an error report sent to the
 * local server carries the logger's file header and a recent log line. The second test checks how
 * the list of supported ABIs is joined in the diagnostics text.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvirio.rewardy.stubs.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void reportsCarryLogHeaderAndRecentLines() throws Exception {
        // The property is set only while start() runs, and the header assertion below shows that
        // the hostname is read at that point.
        System.setProperty("net.hostname", "test-host");
        LocalServer server = MainScreenTest.start(""); // its setup starts the logger
        System.clearProperty("net.hostname");
        String uuid = ApiBase.uuid;
        Diagnostics.createComponent("diag").notice("recent line %d", 42);
        PerrReporter.reportError("diagnostics_test");
        // Reports are sent in the background, so the test polls until the server has received one
        // before stopping it.
        TestSupport.await(() -> !server.reports().isEmpty());
        server.stop();

        LocalServer.Report report = server.reports().get(0);
        assertTrue(report.id, report.id.endsWith("_android_diagnostics_test"));
        String head = new JSONObject(report.body).getString("filehead");
        assertTrue(head, head.startsWith("Main app logger\nVersion: 1.362.330\n"));
        assertTrue(head, head.contains("\nUUID: " + uuid + "\nAPKID: com.selvirio.rewardy\nHostname: test-host\n"));
        assertTrue(head, head.contains(" sample/diag: recent line 42\n"));
    }

    @Test
    public void abiLineJoinsAllSupportedAbis() {
        // The expected text joins the ABIs in the order given, separated by underscores.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a", "armeabi"});
        String diagnostics = Diagnostics.buildDiagnostics(RuntimeEnvironment.getApplication(), "u1");
        assertTrue(diagnostics, diagnostics.contains("\nCPU ABI: arm64-v8a_armeabi-v7a_armeabi\n"));
    }
}
