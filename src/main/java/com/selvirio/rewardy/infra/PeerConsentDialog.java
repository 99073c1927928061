/*
 * Builds and styles the consent dialog's view. newInstance puts the CustomConsentSettings into the
 * fragment arguments, and onCreate reads them back. init then looks up every view, runs the base
 * init, and applies colors, texts and icons. Each color getter uses the settings value when it is
 * present and non-empty, and otherwise falls back to a resource color. On TV, onStart resizes the
 * window and turns off dimming, a separate layout and message are used, and tinted focus
 * backgrounds mark the buttons. Elsewhere, the message gets a clickable span that opens the
 * extra-info popup, and the popup's close button hides it again.
 */
package com.selvirio.rewardy.infra;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

/**
 * Consent dialog shown before opting in. Its colors come from CustomConsentSettings, and its text
 * comes from string resources and the static text fields on ConsentDialogBase. The TV layout gets
 * a different size, dimming, text and focus handling.
 */
public class PeerConsentDialog extends ConsentDialogBase {
    /**
     * Bundle key under which newInstance stores the settings Parcelable and onCreate reads it
     * back.
     */
    public static final String PEER_CONSENT_DIALOG_SETTINGS_KEY =  "peerConsentDialogSettings";
    TextView consentTextView;
    TextView linksTextView;

    Button buttonPeer;
    Button buttonNotPeer;
    ImageView buttonNotPeerFocusBg;
    ImageView buttonPeerFocusBg;
    ImageButton imageButtonCloseExtraInfo;
    ImageView imageViewConsentIcon;
    ImageView imageViewApproved;
    ImageView imageViewShield;
    ImageView imageViewDevice;
    ImageView imageViewGlobe;

    TextView appNameTextView;

    //Extra Info Popup
    ConstraintLayout layoutExtraInfo;
    TextView textviewExtraInfo;

    /**
     * Stays null when no settings were passed; every getter and styling step below checks for null
     * first.
     */
    CustomConsentSettings customConsentSettings;

    /**
     * Passing the settings through the arguments Bundle rather than a field lets the fragment
     * framework hand them back when it recreates the dialog.
     */
    public static PeerConsentDialog newInstance(CustomConsentSettings settings) {
        PeerConsentDialog peerConsentDialog = new PeerConsentDialog();
        Bundle args = new Bundle();
        args.putParcelable(PEER_CONSENT_DIALOG_SETTINGS_KEY, settings);
        peerConsentDialog.setArguments(args);
        return peerConsentDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Precondition: arguments must have been set, as newInstance does; otherwise getArguments
        // returns null and this call cannot be made.
        customConsentSettings = bundle.getParcelable(PEER_CONSENT_DIALOG_SETTINGS_KEY);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is resized only on TV and only once a Dialog exists; on other devices the
        // layout's own size is kept.
        if (util.is_tv(getActivity()) && getDialog() != null) {
            setDialogSize();
            setDimAmount();
        }
    }

    @Override
    protected int get_layout_id() {
        // The layout choice also decides which optional views exist, for example the focus
        // backgrounds used by highlightTvButtons.
        if (util.is_tv(getActivity())) {
            return R.layout.cskd_peer_consent_dialog_tv;
        }
        return R.layout.cskd_peer_consent_dialog;
    }

    @Override
    protected void set_links(View v) {

    }

    @Override
    protected void set_btns_text(View v) {
        setOptInText();
        setOptOutText();
    }

    @Override
    protected void set_dynamic_strings(View v) {
        // The button labels are the only dynamic strings this dialog sets.
        set_btns_text(v);
    }

    @Override
    protected void init(View v) {

        // initViews must run first so that every view field is filled before the following steps
        // dereference it.
        initViews(v);
        super.init(v);
        wireButtons();
        setConsentText();
        setPrivacyLinks();
        setPeerButtonsStyle();
        setConsentIcon();
        setNetworkIcons();
        setAppNameTextStyle();
        highlightTvButtons();

    }

    private void setDimAmount() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // A dim amount of 0 leaves whatever is behind the dialog at full brightness.
        layoutParams.dimAmount = 0f;
        dialogWindow.setAttributes(layoutParams);
    }

    private void setDialogSize() {
        Window window = this.getDialog().getWindow();
        double deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        double deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The size comes from the whole display's metrics, not the activity window. For example,
        // 1920x1080 gives a width of 1248 px and a height of 1080 px.
        window.setLayout((int) (deviceWidth * 0.65), (int) (deviceHeight * 1.0));
    }

    private void initViews(View v) {

        layoutExtraInfo = v.findViewById(R.id.layoutExtraInfo);
        consentTextView = v.findViewById(R.id.consentTextView);
        linksTextView = v.findViewById(R.id.linksTextView);
        textviewExtraInfo = v.findViewById(R.id.textviewExtraInfo);
        appNameTextView = v.findViewById(R.id.app_name);
        buttonPeer = v.findViewById(R.id.btn_peer);
        buttonNotPeer = v.findViewById(R.id.btn_not_peer);
        buttonNotPeerFocusBg = v.findViewById(R.id.btn_not_peer_focus_background);
        buttonPeerFocusBg = v.findViewById(R.id.btn_peer_focus_background);
        imageButtonCloseExtraInfo = v.findViewById(R.id.imageButtonCloseExtraInfo);
        imageViewConsentIcon = v.findViewById(R.id.app_icon);
        imageViewApproved = v.findViewById(R.id.imageViewApproved);
        imageViewShield = v.findViewById(R.id.imageViewShield);
        imageViewDevice = v.findViewById(R.id.imageViewDevice);
        imageViewGlobe = v.findViewById(R.id.imageViewGlobe);

    }

    private void setAppNameTextStyle() {
        int appNameTextColor = getActivity().getResources().getColor(R.color.appNameTextColor);
        appNameTextView.setTextColor(appNameTextColor);
    }

    private void highlightTvButtons() {
        if(util.is_tv(getActivity())) {
            // mutate() gives this view its own drawable state, so recoloring does not change other
            // views that share the background resource. The cast requires the background to be a
            // GradientDrawable.
            GradientDrawable drawable = (GradientDrawable)buttonPeerFocusBg.getBackground().mutate();
            GradientDrawable drawableBottom = (GradientDrawable)buttonNotPeerFocusBg.getBackground().mutate();
            int buttonPeerBackgroundColor = getButtonPeerBackgroundColor();
            // Both focus backgrounds use the agree button's background color for fill and border
            // alike.
            setButtonColors(drawable, buttonPeerBackgroundColor, buttonPeerBackgroundColor);
            setButtonColors(drawableBottom, buttonPeerBackgroundColor, buttonPeerBackgroundColor);

            buttonPeer.setOnFocusChangeListener(new PeerAgreeFocusListener(this));
            buttonNotPeer.setOnFocusChangeListener(new PeerDisagreeFocusListener(this));
        }
    }

    private void setButtonTextColor(Button btn, int color) {
        btn.setTextColor(color);
    }

    private void setButtonColors(GradientDrawable drawable, int fillColor, int borderColor) {
        // GradientDrawable.setStroke takes its width in pixels, so the border is 3 px at any
        // screen density.
        final int borderWidth = 3;
        drawable.setStroke(borderWidth, borderColor);
        drawable.setColor(fillColor);
    }

    private void setPeerButtonsStyle() {

        {

            GradientDrawable drawable = (GradientDrawable)buttonPeer.getBackground().mutate();
            setButtonTextColor(buttonPeer, getButtonPeerTextColor());
            // The agree button's fill and border are the same color, so its border does not show
            // as a separate edge.
            setButtonColors(drawable, getButtonPeerBackgroundColor(), getButtonPeerBackgroundColor());
        }

        {
            GradientDrawable drawable = (GradientDrawable)buttonNotPeer.getBackground().mutate();
            setButtonTextColor(buttonNotPeer, getButtonNotPeerTextColor());
            // The disagree button is outlined in the agree button's background color, which ties
            // the two buttons visually; its fill is its own color.
            setButtonColors(drawable, getButtonNotPeerBackgroundColor(), getButtonPeerBackgroundColor());
        }
    }

    /**
     * The same rule holds for every color getter: a null settings object, a null value or an empty
     * string uses the resource default. Any other value goes to Color.parseColor, which accepts
     * forms such as "#1E88E5" and throws IllegalArgumentException for text it cannot parse.
     */
    private int getButtonPeerBackgroundColor() {
        if (customConsentSettings != null && customConsentSettings.getAgreeButtonBackgroundColor() != null) {
            if (!customConsentSettings.getAgreeButtonBackgroundColor().isEmpty()) {
                return Color.parseColor(customConsentSettings.getAgreeButtonBackgroundColor());
            }
        }
        return getActivity().getResources().getColor(R.color.consentFormPeerButtonBlue);
    }

    private int getButtonPeerTextColor() {
        if (customConsentSettings != null && customConsentSettings.getAgreeButtonTextColor() != null) {
            if (!customConsentSettings.getAgreeButtonTextColor().isEmpty()) {
                return Color.parseColor(customConsentSettings.getAgreeButtonTextColor());
            }
        }
        // Default text is white, over the blue default background from
        // getButtonPeerBackgroundColor.
        return getActivity().getResources().getColor(R.color.white);
    }

    private int getButtonNotPeerBackgroundColor() {
        if (customConsentSettings != null && customConsentSettings.getDisagreeButtonBackgroundColor() != null) {
            if (!customConsentSettings.getDisagreeButtonBackgroundColor().isEmpty()) {
                return Color.parseColor(customConsentSettings.getDisagreeButtonBackgroundColor());
            }
        }
        // Defaults are the inverse of the agree button: white background here, with blue text from
        // getButtonNotPeerTextColor.
        return getActivity().getResources().getColor(R.color.white);
    }

    private int getButtonNotPeerTextColor() {
        if (customConsentSettings != null && customConsentSettings.getDisagreeButtonTextColor() != null) {
            if (!customConsentSettings.getDisagreeButtonTextColor().isEmpty()) {
                return Color.parseColor(customConsentSettings.getDisagreeButtonTextColor());
            }
        }
        return getActivity().getResources().getColor(R.color.consentFormPeerButtonBlue);
    }

    private void setConsentIcon() {
        // The icon is always set; the tint is applied only when a non-empty color is configured.
        imageViewConsentIcon.setImageResource(R.drawable.cskd_consent_icon);
        if (customConsentSettings != null && customConsentSettings.getTopIconColorFilter() != null) {
            if (!customConsentSettings.getTopIconColorFilter().isEmpty()) {
                imageViewConsentIcon.setColorFilter(Color.parseColor(customConsentSettings.getTopIconColorFilter()));
            }
        }
    }

    private void setNetworkIcons() {
        // A single configured color tints all four network icons; with none set, they keep their
        // drawable colors.
        if (customConsentSettings != null && customConsentSettings.getNetworkIconsColorFilter() != null) {
            if (!customConsentSettings.getNetworkIconsColorFilter().isEmpty()) {
                imageViewApproved.setColorFilter(Color.parseColor(customConsentSettings.getNetworkIconsColorFilter()));
                imageViewShield.setColorFilter(Color.parseColor(customConsentSettings.getNetworkIconsColorFilter()));
                imageViewDevice.setColorFilter(Color.parseColor(customConsentSettings.getNetworkIconsColorFilter()));
                imageViewGlobe.setColorFilter(Color.parseColor(customConsentSettings.getNetworkIconsColorFilter()));
            }
        }
    }


    private void setConsentText() {
        if (util.is_tv(getActivity())) {
            setTvConsentText();
        } else {
            setGeneralConsentText();
        }
    }

    /**
     * The message is set as plain text: no HTML parsing and no extra-info span.
     */
    private void setTvConsentText() {
        String consentMessage = getConsentMessage();
        consentTextView.setText(consentMessage);
    }

    private void setGeneralConsentText() {
        String consentMessage = getConsentMessage();
        // The HTML is parsed first, so the search below looks in the visible text, not in the
        // markup.
        SpannableString s = new SpannableString(HtmlCompat.fromHtml(consentMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));
        ExtraInfoSpan extraInfoSpan = new ExtraInfoSpan(this);
        // The extra-info phrase must appear in the rendered message. Otherwise indexOf gives -1
        // and setSpan throws. For example, a 10-character phrase found at 40 gets the span 40 to
        // 50.
        String extraInfoString = get_string(R.string.cskd_a973850ace1b29143d37f1aae65f08e9eb35a3ab0322cd9c893ecca4f9657e34);
        int extraInfoIndex = s.toString().indexOf(extraInfoString);
        int extraInfoEndIndex = extraInfoIndex + extraInfoString.length();
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start becomes part of it, while
        // text inserted at its end does not.
        s.setSpan(extraInfoSpan, extraInfoIndex, extraInfoEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        consentTextView.setText(s);
        // The link color also applies to the ExtraInfoSpan, because ClickableSpan draws with the
        // TextView's link color.
        setConsentTextLinksColor();
        // Without LinkMovementMethod, taps would never reach the ClickableSpan or the URL spans
        // produced by the HTML.
        consentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setConsentTextLinksColor() {
        if (customConsentSettings != null && customConsentSettings.getConsentTextLinksColor() != null) {
            if (!customConsentSettings.getConsentTextLinksColor().isEmpty()) {
                consentTextView.setLinkTextColor(Color.parseColor(customConsentSettings.getConsentTextLinksColor()));
            }
        }
    }

    private String getConsentMessage() {
        // The steps are: load the resource chosen by device type and benefit text, unescape
        // "&lt;", then format. The first argument is the benefit text when non-empty, else the app
        // name. Only the non-TV string gets the app name again as a second argument. With no
        // benefit text and app name "Foo", both arguments are "Foo".
        String consentMessage = get_string(getConsentMessageStringResource());
        consentMessage = fixHtmlStringAfterDecode(consentMessage);
        if (util.is_tv(getActivity())) {
            consentMessage = String.format(consentMessage, includeBenefitText() ? ConsentDialogBase.m_benefit_text : ConsentDialogBase.m_app_name);
        } else {
            consentMessage = String.format(consentMessage, includeBenefitText() ? ConsentDialogBase.m_benefit_text : ConsentDialogBase.m_app_name, ConsentDialogBase.m_app_name);
        }
        // This second pass also unescapes any "&lt;" that arrived through the substituted benefit
        // text or app name.
        return consentMessage.replace("&lt;", "<");
    }

    private boolean includeBenefitText() {
        // Both null and empty count as no benefit text, which selects the app-name variants of the
        // message.
        return ConsentDialogBase.m_benefit_text != null && !ConsentDialogBase.m_benefit_text.isEmpty();
    }

    private int getConsentMessageStringResource() {
        // Two flags pick one of four strings: TV or not, and benefit text present or not.
        if(util.is_tv(getActivity())) {
            return getTvConsentStringResource();
        } else {
            return getGeneralConsentStringResource();
        }
    }

    private int getGeneralConsentStringResource() {
        int stringResourceId;
        if(includeBenefitText()) {
            stringResourceId = R.string.cskd_c972160bd98675a62bc969ba978c312df2e19c04c62c16382f5f4f43eea064f6;
        } else {
            stringResourceId = R.string.cskd_31712fc31ffdd53d84031b30c58c116f0596779f981c0af6fc5a2532c9be2644;
        }
        return stringResourceId;
    }

    private int getTvConsentStringResource() {
        int stringResourceId;
        if(includeBenefitText()) {
            stringResourceId = R.string.cskd_baa0494800b7407ce599a520da63071555ded69f3be081b2f4981bb7876b71f5;
        } else {
            stringResourceId = R.string.cskd_0e4361425d88302a394940768d929f9f11950d2a8b05ae9b9eb4c198a7e8013a;
        }
        return stringResourceId;
    }

    private String fixHtmlStringAfterDecode(String htmlString) {
        // Only "&lt;" is unescaped. Other entities are left for the HTML parser.
        return htmlString.replace("&lt;", "<");
    }

    protected void setPrivacyLinks() {
        // On TV, linksTextView is left untouched and no privacy links are shown.
        if (!util.is_tv(getActivity())) {
            String privacyLinksString = get_string(R.string.cskd_db15260cdfaa01911b6450407f7bdd82e26884a74232a03f3b7a5af993850814);
            // The steps match the consent message: unescape "&lt;", parse the HTML into link
            // spans, color them, then enable link clicks.
            privacyLinksString = fixHtmlStringAfterDecode(privacyLinksString);
            SpannableString s = new SpannableString(HtmlCompat.fromHtml(privacyLinksString, HtmlCompat.FROM_HTML_MODE_LEGACY));
            linksTextView.setText(s);
            setPrivacyLinksColor();
            linksTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setPrivacyLinksColor() {
        if (customConsentSettings != null && customConsentSettings.getPrivacyMessageLinksColor() != null) {
            if (!customConsentSettings.getPrivacyMessageLinksColor().isEmpty()) {
                linksTextView.setLinkTextColor(Color.parseColor(customConsentSettings.getPrivacyMessageLinksColor()));
            }
        }
    }

    final void showExtraInfoPopup() {
        // The popup text is reloaded and parsed again each time the span is tapped, before the
        // layout is made visible.
        String extraInfoText = get_string(R.string.cskd_54b74af7664beffc7fa6a44eb2c0a8c9becc1e09547a5a489664e855c2f0d5f5);
        extraInfoText = fixHtmlStringAfterDecode(extraInfoText);
        textviewExtraInfo.setText(HtmlCompat.fromHtml(extraInfoText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        layoutExtraInfo.setVisibility(View.VISIBLE);
    }

    private void removeExtraInfoPopup() {
        // INVISIBLE hides the popup but keeps the space it takes in the layout.
        layoutExtraInfo.setVisibility(View.INVISIBLE);
    }

    private void wireButtons() {
        // The close button is the only way this code hides the popup once it is shown.
        imageButtonCloseExtraInfo.setOnClickListener(view -> removeExtraInfoPopup());
    }

    private void setOptInText() {
        // ConsentDialogBase.m_agree_btn_text must be non-null. An empty value falls back to the
        // built-in label.
        if (!ConsentDialogBase.m_agree_btn_text.isEmpty()) {
            buttonPeer.setText(ConsentDialogBase.m_agree_btn_text);
        } else {
            buttonPeer.setText(get_string(R.string.cskd_8b5809c2cdb3960e0674e2a7162e4761f805b170ab9e88028e4c9dbe939457df));
        }
    }

    private void setOptOutText() {
        // ConsentDialogBase.m_disagree_btn_text must be non-null. An empty value falls back to the
        // built-in label.
        if (!ConsentDialogBase.m_disagree_btn_text.isEmpty()) {
            buttonNotPeer.setText(ConsentDialogBase.m_disagree_btn_text);
        } else {
            buttonNotPeer.setText(get_string(R.string.cskd_3c26d6b71892f0364519ddaab4da3087c5066ec2c31fe4f8dd5c858e683ae362));
        }
    }

    /**
     * Does nothing when the current layout lacks the focus background, since findViewById then
     * returned null. The View argument is not used.
     */
    private void setButtonPeerFocusVisible(View v, boolean visible) {
        if (buttonPeerFocusBg != null) {
            if (visible) {
                buttonPeerFocusBg.setVisibility(View.VISIBLE);
            } else {
                buttonPeerFocusBg.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Mirrors setButtonPeerFocusVisible for the disagree button's focus background; the View
     * argument is likewise unused.
     */
    private void setButtonNotPeerFocusVisible(View v, boolean visible) {
        if (buttonNotPeerFocusBg != null) {
            if (visible) {
                buttonNotPeerFocusBg.setVisibility(View.VISIBLE);
            } else {
                buttonNotPeerFocusBg.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void hideExtraInfoPopup(View v) {
        removeExtraInfoPopup();
    }
}
