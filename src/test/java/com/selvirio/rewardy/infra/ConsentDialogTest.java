/*
 * Robolectric tests that show the peer consent dialog in a freshly built AppCompatActivity and
 * check what it renders and does. Each test goes through show(), which fills a Settings, calls
 * BrightApi.showConsent and looks the fragment up by ConsentDialogBase.TAG. Agree and disagree
 * clicks are then checked three ways: the changes list, main.get_choice and the fragment's
 * removal. The activity field is set only by show(), so str() must not be called before it. The
 * last test round-trips CustomConsentSettings through a Parcel without showing anything.
 */
package com.selvirio.rewardy.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConsentDialogTest {

    /**
     * Every value handed to the onStatusChange callback, in order. JUnit builds a new test
     * instance per method, so each test starts with this list empty. A test that shows twice keeps
     * collecting into the same list.
     */
    private final List<Integer> changes = new ArrayList<>();
    private AppCompatActivity activity;

    /**
     * Builds a new activity on every call and sets main's choice to 0, so a later get_choice of 1
     * or 4 can only come from the click. Returns null when no fragment has TAG.
     */
    private PeerConsentDialog show(CustomConsentSettings custom) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.start(activity);
        main.set_choice(activity, 0);
        Settings s = new Settings(activity);
        s.setBenefit("to earn");
        s.setAgreeBtn("Yes");
        s.setDisagreeBtn("No");
        s.setOnStatusChange(changes::add);
        s.setCustomConsentSettings(custom);
        main.set_cusomt_consent_settings(null);
        BrightApi.showConsent(activity, s);
        // The dialog is added through a fragment transaction posted to the main looper; without
        // idling, findFragmentByTag below would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return (PeerConsentDialog) activity.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG);
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * Throws ClassCastException if the button background is not a GradientDrawable, and
     * NullPointerException if that drawable was given no solid colour.
     */
    private static int fill(Button b) {
        return ((GradientDrawable) b.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void peerDialogShowsTextsOpensExtraInfoAndAgrees() {
        PeerConsentDialog d = show(null);
        String text = d.consentTextView.getText().toString();

        // The consent string is a format taking the benefit set in show() and the app name, in
        // that order.
        assertEquals(String.format(str(R.string.cskd_c972160bd98675a62bc969ba978c312df2e19c04c62c16382f5f4f43eea064f6),
                "to earn", str(R.string.app_name)), text);
        assertEquals(str(R.string.cskd_db15260cdfaa01911b6450407f7bdd82e26884a74232a03f3b7a5af993850814), d.linksTextView.getText().toString());
        assertEquals("Yes", d.buttonPeer.getText().toString());
        assertEquals("No", d.buttonNotPeer.getText().toString());

        Spanned spanned = (Spanned) d.consentTextView.getText();
        // Takes the first ExtraInfoSpan; with none the array is empty and this throws, failing the
        // test.
        ExtraInfoSpan span = spanned.getSpans(0, text.length(), ExtraInfoSpan.class)[0];
        assertEquals(str(R.string.cskd_a973850ace1b29143d37f1aae65f08e9eb35a3ab0322cd9c893ecca4f9657e34),
                text.substring(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
        // Calls the span's onClick directly, as a tap on the spanned words would.
        span.onClick(d.consentTextView);
        assertEquals(View.VISIBLE, d.layoutExtraInfo.getVisibility());
        assertEquals(str(R.string.cskd_54b74af7664beffc7fa6a44eb2c0a8c9becc1e09547a5a489664e855c2f0d5f5), d.textviewExtraInfo.getText().toString());
        d.imageButtonCloseExtraInfo.performClick();
        // Closing hides the panel as INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, d.layoutExtraInfo.getVisibility());

        d.buttonPeer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing reports status 1 once, stores 1 as main's choice and removes the dialog. The
        // looper must be idled first for the removal to commit.
        assertEquals(List.of(1), changes);
        assertEquals(1, main.get_choice(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG));
    }

    /** Null or empty: the resource colour; set: parsed. */
    @Test
    public void buttonColoursFallBackToResources() {
        // The colour expected wherever no custom value applies.
        int blue = 0xFF1E6FD9;
        PeerConsentDialog d = show(null);
        assertEquals(Color.WHITE, d.buttonPeer.getCurrentTextColor());
        assertEquals(blue, fill(d.buttonPeer));
        assertEquals(blue, d.buttonNotPeer.getCurrentTextColor());
        // Without custom settings the agree button is white text on a blue fill, and the disagree
        // button is the reverse.
        assertEquals(Color.WHITE, fill(d.buttonNotPeer));

        CustomConsentSettings cs = new CustomConsentSettings();
        // An empty string is treated like null, so the agree fill below stays blue.
        cs.setAgreeButtonBackgroundColor("");
        cs.setAgreeButtonTextColor("#102030");
        cs.setDisagreeButtonBackgroundColor("#405060");
        d = show(cs);
        // "#102030" has no alpha digits, so the parsed colour gets full alpha: 0xFF102030.
        assertEquals(0xFF102030, d.buttonPeer.getCurrentTextColor());
        assertEquals(blue, fill(d.buttonPeer));
        assertEquals(blue, d.buttonNotPeer.getCurrentTextColor());
        assertEquals(0xFF405060, fill(d.buttonNotPeer));
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionGetsTvLayoutWithFocusBackgrounds() {
        // Robolectric's UiModeManager does not follow the qualifier by itself.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        PeerConsentDialog d = show(null);
        // On TV the consent text is a format taking only the benefit, not the app name.
        assertEquals(String.format(str(R.string.cskd_baa0494800b7407ce599a520da63071555ded69f3be081b2f4981bb7876b71f5), "to earn"),
                d.consentTextView.getText().toString());
        // The TV dialog sets the window's dim amount to 0, leaving the screen behind it undimmed.
        assertEquals(0f, d.getDialog().getWindow().getAttributes().dimAmount, 0f);
        // Calls the focus listeners directly. Gaining focus shows the button's focus background,
        // and losing it leaves that view INVISIBLE.
        d.buttonPeer.getOnFocusChangeListener().onFocusChange(d.buttonPeer, true);
        assertEquals(View.VISIBLE, d.buttonPeerFocusBg.getVisibility());
        d.buttonNotPeer.getOnFocusChangeListener().onFocusChange(d.buttonNotPeer, false);
        assertEquals(View.INVISIBLE, d.buttonNotPeerFocusBg.getVisibility());
    }

    @Test
    public void customLayoutWhenAskedAndDisagree() {
        CustomConsentSettings cs = new CustomConsentSettings();
        cs.setUseCustomLayout(true);
        cs.setConsentTextColor("#123456");
        cs.setHideAgreeButtonDefaultText(true);
        // With setUseCustomLayout(true) the dialog shown is a CustomConsent, whose buttons are
        // btnPeer and btnNotPeer rather than buttonPeer and buttonNotPeer.
        CustomConsent d = (CustomConsent) show(cs);
        assertEquals(0xFF123456, d.consentTextView.getCurrentTextColor());
        // Hiding the agree button's default text leaves it empty instead of the "Yes" set in
        // show().
        assertEquals("", d.btnPeer.getText().toString());

        d.btnNotPeer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Disagreeing reports status 4 and stores 4 as main's choice.
        assertEquals(List.of(4), changes);
        assertEquals(4, main.get_choice(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG));
    }

    @Test
    public void customConsentSettingsSurviveParcel() {
        CustomConsentSettings cs = new CustomConsentSettings();
        cs.setDialogWidthPercent(0.9f);
        cs.setHeaderImageResource(7);
        cs.setBodyBackgroundColor("#111111");
        cs.setScreenDimAmount(0.4f);
        cs.setUseCustomLayout(true);
        cs.setNetworkIconsColorFilter("#333333");
        cs.setHideAgreeButtonDefaultText(true);
        cs.setHideDisagreeButtonDefaultText(true);
        cs.setHeaderScaleType(ImageView.ScaleType.CENTER_CROP);
        Parcel p = Parcel.obtain();
        cs.writeToParcel(p, 0);
        // Writing left the data position at the end; without rewinding, createFromParcel would
        // read past the written data.
        p.setDataPosition(0);
        CustomConsentSettings back = (CustomConsentSettings) CustomConsentSettings.CREATOR.createFromParcel(p);

        assertEquals(0.9f, back.getDialogWidthPercent(), 0f);
        assertEquals(7, back.getHeaderImageResource());
        assertEquals("#111111", back.getBodyBackgroundColor());
        // A field never set must come back null, not an empty string.
        assertNull(back.getConsentTextColor());
        assertEquals(0.4f, back.getScreenDimAmount(), 0f);
        assertTrue(back.useCustomLayout());
        assertEquals("#333333", back.getNetworkIconsColorFilter());
        assertTrue(back.isHideAgreeButtonDefaultText());
        assertTrue(back.isHideDisagreeButtonDefaultText());
        assertEquals(ImageView.ScaleType.CENTER_CROP, back.getHeaderScaleType());
    }
}
