/*
 * Walks the settings screens from the main screen. The settings button starts SettingsActivity,
 * whose link buttons open fixed URLs and whose about and overview buttons swap the fragment shown
 * in R.id.fragment. shown() reads whichever fragment currently sits there, and clickBack presses
 * the toolbar's image buttons to return to SettingsFragment. A local server started through
 * MainScreenTest backs the screens and is stopped at the end.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.infra.main;
import com.selvirio.rewardy.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Fragment shown(SettingsActivity settings) {
        MainScreenTest.idle(0);
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void clickBack(Fragment fragment) {
        ViewGroup toolbar = fragment.getView().findViewById(R.id.toolbar);
        // Clicks every image button in the toolbar. The test relies on the back navigation being
        // the toolbar's image button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    @Test
    public void settingsPagesOpenAndCloseFromTheMainScreen() throws Exception {
        LocalServer server = MainScreenTest.start("");
        Context app = RuntimeEnvironment.getApplication();
        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainScreen.findViewById(R.id.settings).performClick();
        Intent next = shadowOf(mainScreen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        SettingsActivity settings = controller.get();

        // The two arrays pair by index: each button must open the URL string at the same position.
        int[] buttons = {R.id.dashboard_button, R.id.faq_button, R.id.privacy_policy_button, R.id.terms_of_use_button};
        int[] urls = {R.string.url_dashboard, R.string.url_faq, R.string.url_privacy_policy, R.string.url_tos};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            assertEquals(app.getString(urls[i]), shadowOf(settings).getNextStartedActivity().getDataString());
        }

        settings.findViewById(R.id.about_button).performClick();
        View about = shown(settings).getView();
        assertEquals("1.362.330", ((TextView) about.findViewById(R.id.version_text_view)).getText().toString());
        // Before device_linked is stored the account line reads "Not linked". Once it is stored,
        // the about page reads "Device linked".
        assertEquals("Not linked", ((TextView) about.findViewById(R.id.account_text_view)).getText().toString());
        TextView device = about.findViewById(R.id.device_text_view);
        assertEquals(main.get_sdk_uuid(app), device.getText().toString());
        // Tapping the device id copies it to the clipboard and shows the copied toast.
        device.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(main.get_sdk_uuid(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        clickBack(shown(settings));
        assertTrue(shown(settings) instanceof SettingsFragment);

        PrefsCache.getAppPrefs(app).edit().putBoolean("device_linked", true).commit();
        settings.findViewById(R.id.about_button).performClick();
        assertEquals("Device linked", ((TextView) shown(settings).getView().findViewById(R.id.account_text_view)).getText().toString());
        settings.findViewById(R.id.settings).performClick();
        assertTrue(shown(settings) instanceof SettingsFragment);

        settings.findViewById(R.id.overview_button).performClick();
        Fragment overview = shown(settings);
        TextView text = overview.getView().findViewById(R.id.overview_text_view);
        // The overview text must hold links, the first pointing at the FAQ. It also needs a
        // LinkMovementMethod so the links can be tapped.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(app.getString(R.string.url_faq), links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        controller.pause().resume(); // back from a link's page: the overview stays
        assertSame(overview, shown(settings));
        clickBack(overview);
        assertTrue(shown(settings) instanceof SettingsFragment);

        settings.findViewById(R.id.home).performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly REORDER_TO_FRONT, so the existing main screen comes back
        // rather than a new one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        server.stop();
    }
}
