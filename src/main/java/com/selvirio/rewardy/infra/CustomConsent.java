/*
 * A consent dialog whose look comes from a CustomConsentSettings parcel. newInstance puts the
 * settings into the fragment arguments and onCreate reads them back, so every styling method
 * depends on onCreate having run first. init binds the layout's views, lets the base class set
 * them up, then styles them. Each optional colour, image, size or text override is applied only
 * when it is given as a non-empty string or a positive number. onStart sizes the window from
 * screen pixels and sets the dim amount, and resize is overridden with an empty body.
 */
package com.selvirio.rewardy.infra;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CustomConsent extends PeerConsentDialog {
    /**
     * The same key is used to write the arguments in newInstance and to read them in onCreate.
     */
    public static final String CUSTOM_PEER_CONSENT_DIALOG_SETTINGS_KEY = "customPeerConsentDialogSettings";
    /**
     * These view fields are filled by initViews and stay null until init runs.
     */
    Button btnNotPeer;
    Button btnPeer;
    TextView consentTextView;
    ConstraintLayout constrainLayoutContent;
    ConstraintLayout dialogConstraintLayout;
    ImageView header;
    TextView linksTextView;
    FrameLayout mainLayout;
    /**
     * Read from the fragment arguments in onCreate.
     */
    CustomConsentSettings customConsentSettings;

    // On tablets and TVs the percentages are swapped in portrait orientation.
    private float getHeightMultiplier() {
        // When neither util.is_tablet nor util.is_tv holds, the multiplier is 1.0 and the dialog
        // spans the full screen height. In portrait the width percent sets the height.
        // Example: heightPixels 2000 times 0.8 gives 1600.
        return (util.is_tablet(getActivity()) || util.is_tv(getActivity())) ? getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? this.customConsentSettings.getDialogWidthPercent() : this.customConsentSettings.getDialogHeightPercent() : 1.0f;
    }

    /**
     * In portrait on a tablet or TV the height percent sets the width. Example: in landscape, a
     * width percent of 0.6 with 2560 px gives 1536 px.
     */
    private float getWidthMultiplier() {
        return (util.is_tablet(getActivity()) || util.is_tv(getActivity())) ? getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? this.customConsentSettings.getDialogHeightPercent() : this.customConsentSettings.getDialogWidthPercent() : 1.0f;
    }

    /**
     * Must run before styleDialog, which dereferences every one of these fields.
     */
    private void initViews(View view) {
        this.mainLayout = view.findViewById(R.id.mainLayout);
        this.dialogConstraintLayout = view.findViewById(R.id.cskd_bg);
        this.constrainLayoutContent = view.findViewById(R.id.constrainLayoutContent);
        this.consentTextView = view.findViewById(R.id.consentTextView);
        this.header = view.findViewById(R.id.header);
        this.btnPeer = view.findViewById(R.id.btn_peer);
        this.btnNotPeer = view.findViewById(R.id.btn_not_peer);
        this.linksTextView = view.findViewById(R.id.linksTextView);
    }

    public static CustomConsent newInstance(CustomConsentSettings customConsentSettings) {
        CustomConsent customConsent = new CustomConsent();
        Bundle bundle = new Bundle();
        // Passing the settings as an argument lets the fragment rebuild them from its arguments
        // when it is re-created.
        bundle.putParcelable(CUSTOM_PEER_CONSENT_DIALOG_SETTINGS_KEY, customConsentSettings);
        customConsent.setArguments(bundle);
        return customConsent;
    }

    private void setButtonsBackgroundColor() {
        if (this.customConsentSettings.getAgreeButtonBackgroundColor() != null && !this.customConsentSettings.getAgreeButtonBackgroundColor().isEmpty()) {
            // Color.parseColor throws IllegalArgumentException on an unparseable string. SRC_ATOP
            // tints the button's current background drawable rather than replacing it.
            this.btnPeer.getBackground().setColorFilter(Color.parseColor(this.customConsentSettings.getAgreeButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if (this.customConsentSettings.getDisagreeButtonBackgroundColor() != null && !this.customConsentSettings.getDisagreeButtonBackgroundColor().isEmpty()) {
            this.btnNotPeer.getBackground().setColorFilter(Color.parseColor(this.customConsentSettings.getDisagreeButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setButtonsImages() {
        // A resource id of zero or less means no image is set, and the layout's background is
        // kept.
        if (this.customConsentSettings.getAgreeButtonImageResource() > 0) {
            this.btnPeer.setBackgroundResource(this.customConsentSettings.getAgreeButtonImageResource());
        }
        if (this.customConsentSettings.getDisagreeButtonImageResource() > 0) {
            this.btnNotPeer.setBackgroundResource(this.customConsentSettings.getDisagreeButtonImageResource());
        }
    }

    private void setButtonsTextColor() {
        if (this.customConsentSettings.getAgreeButtonTextColor() != null && !this.customConsentSettings.getAgreeButtonTextColor().isEmpty()) {
            this.btnPeer.setTextColor(Color.parseColor(this.customConsentSettings.getAgreeButtonTextColor()));
        }
        if (this.customConsentSettings.getDisagreeButtonTextColor() != null && !this.customConsentSettings.getDisagreeButtonTextColor().isEmpty()) {
            this.btnNotPeer.setTextColor(Color.parseColor(this.customConsentSettings.getDisagreeButtonTextColor()));
        }
    }

    private void setButtonsTextSize() {
        if (this.customConsentSettings.getAgreeButtonTextSize() > 0.0f) {
            // TextView.setTextSize(float) reads the value as scaled pixels (sp), and a value of
            // zero or less keeps the layout's size.
            this.btnPeer.setTextSize(this.customConsentSettings.getAgreeButtonTextSize());
        }
        if (this.customConsentSettings.getDisagreeButtonTextSize() > 0.0f) {
            this.btnNotPeer.setTextSize(this.customConsentSettings.getDisagreeButtonTextSize());
        }
    }

    private void setConsentBodyBackgroundColor() {
        if (this.customConsentSettings.getBodyBackgroundColor() != null && !this.customConsentSettings.getBodyBackgroundColor().isEmpty()) {
            this.constrainLayoutContent.setBackgroundColor(Color.parseColor(this.customConsentSettings.getBodyBackgroundColor()));
        }
    }

    private void setConsentButtonsStyle() {
        // Images go first because setBackgroundResource replaces the background drawable. The
        // later tint from setButtonsBackgroundColor then lands on the image instead of being
        // thrown away with the old drawable.
        setButtonsImages();
        setButtonsTextSize();
        setButtonsTextColor();
        setButtonsBackgroundColor();
    }

    private void setConsentButtonsText() {
        // Only clears text; when the flag is false, whatever text the layout or base class gave
        // the button stays.
        if (this.customConsentSettings.isHideAgreeButtonDefaultText()) {
            this.btnPeer.setText("");
        }
        if (this.customConsentSettings.isHideDisagreeButtonDefaultText()) {
            this.btnNotPeer.setText("");
        }
    }

    private void setConsentHeader() {
        if (this.customConsentSettings.getHeaderImageResource() > 0) {
            this.header.setImageResource(this.customConsentSettings.getHeaderImageResource());
        }
        if (this.customConsentSettings.getHeaderBackgroundColor() != null && !this.customConsentSettings.getHeaderBackgroundColor().isEmpty()) {
            this.header.setBackgroundColor(Color.parseColor(this.customConsentSettings.getHeaderBackgroundColor()));
        }
        // The scale type is always applied, even when no header image resource was given.
        this.header.setScaleType(this.customConsentSettings.getHeaderScaleType());
    }

    private void setConsentScreenTextsStyle() {
        if (this.customConsentSettings.getConsentTextColor() != null && !this.customConsentSettings.getConsentTextColor().isEmpty()) {
            this.consentTextView.setTextColor(Color.parseColor(this.customConsentSettings.getConsentTextColor()));
        }
    }

    private void setDialogSize() {
        // Resources.getSystem gives the full display metrics, not the activity window. Example: on
        // a phone 1080 px wide, the multiplier 1.0 gives a window 1080 px wide.
        getDialog().getWindow().setLayout((int) (Resources.getSystem().getDisplayMetrics().widthPixels * getWidthMultiplier()), (int) (Resources.getSystem().getDisplayMetrics().heightPixels * getHeightMultiplier()));
    }

    private void setDimAmount() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Applied without a check, so the settings value is always used, whatever it is.
        attributes.dimAmount = this.customConsentSettings.getScreenDimAmount();
        window.setAttributes(attributes);
    }

    private void setPrivacyLinksColor() {
        if (this.customConsentSettings.getPrivacyMessageLinksColor() != null && !this.customConsentSettings.getPrivacyMessageLinksColor().isEmpty()) {
            // The privacy links share linksTextView with the privacy text colour, while the
            // consent text's link colour is set separately in setTextColorLink.
            this.linksTextView.setLinkTextColor(Color.parseColor(this.customConsentSettings.getPrivacyMessageLinksColor()));
        }
    }

    private void setPrivacyMessageTextColor() {
        setPrivacyTextColor();
        setPrivacyLinksColor();
    }

    private void setPrivacyTextColor() {
        if (this.customConsentSettings.getPrivacyMessageTextColor() != null && !this.customConsentSettings.getPrivacyMessageTextColor().isEmpty()) {
            this.linksTextView.setTextColor(Color.parseColor(this.customConsentSettings.getPrivacyMessageTextColor()));
        }
    }

    private void setTextColorLink() {
        if (this.customConsentSettings.getConsentTextLinksColor() != null && !this.customConsentSettings.getConsentTextLinksColor().isEmpty()) {
            this.consentTextView.setLinkTextColor(Color.parseColor(this.customConsentSettings.getConsentTextLinksColor()));
        }
    }

    private void styleDialog() {
        // Each step only touches views already bound by initViews, and none of them overwrites
        // another's property except through the button order in setConsentButtonsStyle.
        setConsentBodyBackgroundColor();
        setConsentScreenTextsStyle();
        setConsentHeader();
        setConsentButtonsStyle();
        setConsentButtonsText();
        setTextColorLink();
        setPrivacyMessageTextColor();
    }

    @Override
    protected int get_layout_id() {
        return R.layout.cskd_custom_consent;
    }

    @Override
    protected void init(View view) {
        // Views are bound before super.init and styled after it, so these overrides are applied on
        // top of the base setup.
        initViews(view);
        super.init(view);
        styleDialog();
    }

    /**
     * Left empty: the window is sized in onStart through setDialogSize instead.
     */
    @Override
    protected void resize() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line fails.
        this.customConsentSettings = getArguments().getParcelable(CUSTOM_PEER_CONSENT_DIALOG_SETTINGS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A transparent window background lets only the layout's own background show. It
        // is set before the base view is built.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then there is no
        // window to size or dim.
        if (getDialog() != null) {
            setDialogSize();
            setDimAmount();
        }
    }

    @Override
    protected void setPrivacyLinks() {
        super.setPrivacyLinks();
    }
}
