/*
 * Owns the process-wide logger: components are created from it under a common prefix, and
 * initLogger finishes setup with a header describing the build and device. The static block sets
 * the test and release flags as soon as the class loads, so components created in other classes'
 * static fields exist before initLogger runs. SplashActivity calls initLogger once the identifier
 * is known.
 */
package com.selvirio.rewardy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selvirio.rewardy.infra.zerr;

public abstract class Diagnostics
{
    private static volatile zerr logger = new zerr();

    static {
        logger.set_is_test(true);
        logger.set_is_release(true);
    }

    static String getRecentLogs() {
        return logger.get_recent_logs();
    }

    static void initLogger(Context context, String uuid) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        // The hostname line is added only when this system property exists; otherwise that part of
        // the header is empty.
        String hostName = System.getProperty("net.hostname");
        logger.init(context, "sample", cacheDir, String.format("%s\n%s\n%s\n", "Main app logger",
                buildDiagnostics(context, uuid), hostName != null ? "Hostname: " + hostName : ""), null);
        logger.set_ready();
    }

    /**
     * One line per item, with no newline after the last; on Lollipop and later the supported ABIs
     * are joined with underscores, e.g. arm64-v8a_armeabi-v7a.
     */
    static String buildDiagnostics(Context context, String uuid) {
        StringBuilder diagnostics = new StringBuilder();
        diagnostics.append("Version: ").append("1.362.330").append("\n");
        diagnostics.append("Tag: ").append("Ntag-1_362_330").append("\n");
        diagnostics.append("Build date: ").append("26-Feb-23 09:06:39").append("\n");
        diagnostics.append("Makeflags: ").append("DIST=APP ARCH=ANDROID RELEASE=y AUTO_SIGN=y CONFIG_BATREQ=y CONFIG_BAT_CYCLE=y CONFIG_BAT_PLATFORM=app_androidr").append("\n");
        diagnostics.append("OS Version: ").append("Android " + Build.VERSION.RELEASE).append("\n");
        diagnostics.append("Device: ").append(Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL).append("\n");
        diagnostics.append("CPU ABI: ").append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? TextUtils.join("_", Build.SUPPORTED_ABIS) : Build.CPU_ABI + "_" + Build.CPU_ABI2).append("\n");
        diagnostics.append("UUID: ").append(uuid).append("\n");
        diagnostics.append("APKID: ").append(context.getPackageName());
        return diagnostics.toString();
    }

    /**
     * Names are prefixed, so createComponent("api") logs as sample/api.
     */
    public static zerr.comp createComponent(String log_name_suffix) {
        return logger.create_comp("sample/" + log_name_suffix);
    }

}
