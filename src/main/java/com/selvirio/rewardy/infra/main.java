/*
 * Keeps the SDK's per-install values in the SharedPreferences file PREFS and the process-wide
 * settings in static fields. util.config stays in memory until start attaches it; the choice, the
 * UUID and the dialog texts work without start. Choices reach storage through set_choice, and only
 * dialog_choice also notifies the choice listener. showConsentDialog picks the dialog class from
 * the custom settings and shows it on the UI thread.
 */
package com.selvirio.rewardy.infra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK core: the install's UUID, the stored consent choice (0 none, 1 peer, 4 not peer), the
 * consent dialog and its texts, and the settings BrightApi hands over.
 */
public class main
{
    private static final String PREFS = "cskd_main";

    /**
     * Set by start and never reset.
     */
    private static volatile boolean initialised;
    private static volatile choice_listener listener;
    /**
     * Read once in showConsentDialog; null selects PeerConsentDialog.
     */
    private static volatile CustomConsentSettings custom_settings;

    /**
     * Remembered only: nothing in this build acts on them.
     */
    private static Context app_ctx;
    private static boolean request_ignore_battery_optimizations;
    private static int min_job_id;
    private static int max_job_id;
    private static boolean allow_init_with_app_ctx;

    /**
     * Travels with every SDK report once set.
     */
    static volatile String tracking_id;

    /**
     * Told the choice made in the consent dialog.
     */
    public interface choice_listener
    {
        void on_choice(int choice);
    }

    /**
     * A status snapshot, as StatusReporter writes it out.
     */
    static final class state
    {
        String status;
        String info;
        long last_proxyjs_pong;
        long last_cid_register_ts;
    }

    private static SharedPreferences prefs(Context ctx)
    {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The install's UUID, made on first call; null when it could not be stored.
     */
    public static synchronized String get_sdk_uuid(Context ctx)
    {
        // Synchronized, so concurrent calls in one process make a single UUID.
        String uuid = prefs(ctx).getString("sdk_uuid", null);
        if (uuid != null)
            return uuid;

        uuid = UUID.randomUUID().toString();
        // commit writes synchronously and reports success; on failure null comes back and the next
        // call tries a new UUID.
        return prefs(ctx).edit().putString("sdk_uuid", uuid).commit() ? uuid : null;
    }

    /**
     * Stores the choice. The app's own ConsentPrefs store through here too, so the status listener
     * is told only the consent dialog's choice (dialog_choice).
     */
    public static void set_choice(Context ctx, int choice)
    {
        // apply writes in the background, but a get_choice right after already sees the new value.
        prefs(ctx).edit().putInt("choice", choice).apply();
        util.log(5, "choice: " + choice);
    }

    static void dialog_choice(Context ctx, int choice)
    {
        set_choice(ctx, choice);

        // Read once into a local so that a concurrent set_choice_listener(null) cannot clear it
        // between the check and the call.
        choice_listener l = listener;
        if (l != null)
            l.on_choice(choice);
    }

    public static int get_choice(Context ctx)
    {
        // NONE when nothing has been stored.
        return prefs(ctx).getInt("choice", BrightApi.Choice.NONE);
    }

    public static void set_choice_listener(choice_listener l)
    {
        listener = l;
    }

    public static boolean get_init_status()
    {
        return initialised;
    }

    /**
     * Keeps the app context, moves util.config to storage and takes the app's label for the
     * dialog. Touches no views, so it may run off the UI thread.
     */
    public static synchronized void start(Context ctx)
    {
        // getApplicationContext can be null for some contexts; ctx itself is kept then.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        app_ctx = app;
        // From here on config reads and writes go to SharedPreferences; a second start keeps the
        // first attachment.
        util.config.attach(app);
        ConsentDialogBase.m_app_name = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        initialised = true;
        util.log(5, "sdk started in process " + util.processName);
    }

    public static void set_benefit_text(String text)
    {
        ConsentDialogBase.m_benefit_text = text;
    }

    public static void set_agree_button_text(String text)
    {
        // null becomes the empty string, the value that selects the dialog's own label.
        ConsentDialogBase.m_agree_btn_text = text != null ? text : "";
    }

    public static void set_disagree_button_text(String text)
    {
        ConsentDialogBase.m_disagree_btn_text = text != null ? text : "";
    }

    public static void set_cusomt_consent_settings(CustomConsentSettings settings)
    {
        custom_settings = settings;
    }

    public static void set_request_ignore_battery_optimizations(boolean value)
    {
        request_ignore_battery_optimizations = value;
    }

    public static void setJobIdRange(int min, int max)
    {
        min_job_id = min;
        max_job_id = max;
    }

    public static void set_tracking_id(String id)
    {
        tracking_id = id;
    }

    /**
     * e.g. a process named "app:svc1" has processName "svc1" and counts; the main process has
     * "main" and does not.
     */
    public static boolean isSvcProcess()
    {
        return util.processName.startsWith("svc");
    }

    public static void setAllowInitWithApplicatonContext(boolean allow)
    {
        allow_init_with_app_ctx = allow;
    }

    public static void optInSilently(Context ctx)
    {
        // Stores PEER without showing the dialog and without telling the choice listener.
        set_choice(ctx, BrightApi.Choice.PEER);
    }

    public static void opt_out(Context ctx)
    {
        set_choice(ctx, BrightApi.Choice.NOT_PEER);
    }

    /**
     * CustomConsent when the custom settings ask for the custom layout, else PeerConsentDialog;
     * shown on the UI thread.
     */
    public static void showConsentDialog(Activity activity)
    {
        CustomConsentSettings s = custom_settings;
        // PeerConsentDialog.newInstance receives s even when it is null.
        ConsentDialogBase dialog = s != null && s.useCustomLayout() ? CustomConsent.newInstance(s) : PeerConsentDialog.newInstance(s);
        // The dialog is built on the calling thread and shown on the UI thread, through the
        // platform fragment manager that matches the platform DialogFragment.
        activity.runOnUiThread(() -> dialog.show(activity.getFragmentManager(), ConsentDialogBase.TAG));
    }

    public static void report_dialog_display()
    {
        // A level 5 event report, logged and then sent by HTTP.
        util.perrEvent("consent_dialog_display");
    }
}
