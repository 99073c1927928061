/*
 * Holds the look of a consent dialog and carries it between Android components as a Parcelable.
 * The values are dialog size, colours kept as strings, drawable resource ids, button text sizes
 * and flags. Callers fill it through the setters and read it back through the getters.
 * writeToParcel flattens the fields and the Parcel constructor rebuilds them. Those two methods
 * share one contract: a Parcel stores no field names, so both must handle the same fields in the
 * same order and with the same types.
 */
package com.selvirio.rewardy.infra;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class CustomConsentSettings implements Parcelable {

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel, and
     * the creator it holds calls the Parcel constructor below.
     */
    public static final Creator CREATOR = new CustomConsentSettingsCreator();

    /**
     * Read back through useCustomLayout() and packed into the parcel as a single byte, 1 for true
     * and 0 for false.
     */
    private boolean useCustomLayout;

    /**
     * The defaults of 0.5 and 0.75 only last on objects made with the no-argument constructor,
     * because the Parcel constructor overwrites them with the sent values. The setters store any
     * float unchecked.
     */
    private float dialogWidthPercent = 0.5f;
    private float dialogHeightPercent = 0.75f;
    /**
     * Resource ids default to 0 when never set, and that 0 is written and read back like any other
     * id.
     */
    private int headerImageResource;
    /**
     * Colours are plain strings that are never parsed or checked here; an unset one stays null and
     * comes back as null after parceling.
     */
    private String headerBackgroundColor;
    private String bodyBackgroundColor;
    private String consentTextColor;
    private String consentTextLinksColor;
    private int agreeButtonImageResource;
    private int disagreeButtonImageResource;
    private boolean hideAgreeButtonDefaultText;
    private boolean hideDisagreeButtonDefaultText;
    private String agreeButtonTextColor;
    private String disagreeButtonTextColor;
    private String privacyMessageTextColor;
    private String privacyMessageLinksColor;
    private float agreeButtonTextSize;
    private float disagreeButtonTextSize;
    private String agreeButtonBackgroundColor;
    private String disagreeButtonBackgroundColor;
    /**
     * New objects start with FIT_XY, but setHeaderScaleType also accepts null, and the parcel
     * round trip keeps that null.
     */
    private ImageView.ScaleType headerScaleType = ImageView.ScaleType.FIT_XY;
    private String topIconColorFilter;
    private String networkIconsColorFilter;
    /**
     * Starts at zero and, like the sizes, is stored exactly as set.
     */
    private float screenDimAmount = 0f;

    /**
     * Leaves every field at its declared start value: false, 0, null, or the explicit defaults
     * above.
     */
    public CustomConsentSettings() { }

    /*
     * Getters
     */
    public float getDialogWidthPercent() {
        return dialogWidthPercent;
    }

    public float getDialogHeightPercent() {
        return dialogHeightPercent;
    }

    public int getHeaderImageResource() {
        return headerImageResource;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public String getBodyBackgroundColor() {
        return bodyBackgroundColor;
    }

    public String getConsentTextColor() {
        return consentTextColor;
    }

    public String getConsentTextLinksColor() {
        return consentTextLinksColor;
    }

    public int getAgreeButtonImageResource() {
        return agreeButtonImageResource;
    }

    public int getDisagreeButtonImageResource() {
        return disagreeButtonImageResource;
    }

    public boolean isHideAgreeButtonDefaultText() {
        return hideAgreeButtonDefaultText;
    }

    public boolean isHideDisagreeButtonDefaultText() {
        return hideDisagreeButtonDefaultText;
    }

    public String getAgreeButtonTextColor() {
        return agreeButtonTextColor;
    }

    public String getDisagreeButtonTextColor() {
        return disagreeButtonTextColor;
    }

    public String getPrivacyMessageTextColor() {
        return privacyMessageTextColor;
    }

    public String getPrivacyMessageLinksColor() {
        return privacyMessageLinksColor;
    }

    public float getAgreeButtonTextSize() {
        return agreeButtonTextSize;
    }

    public float getDisagreeButtonTextSize() {
        return disagreeButtonTextSize;
    }

    public String getAgreeButtonBackgroundColor() {
        return agreeButtonBackgroundColor;
    }

    public String getDisagreeButtonBackgroundColor() {
        return disagreeButtonBackgroundColor;
    }

    public ImageView.ScaleType getHeaderScaleType() {
        return headerScaleType;
    }

    public String getTopIconColorFilter() {
        return topIconColorFilter;
    }

    public String getNetworkIconsColorFilter() {
        return networkIconsColorFilter;
    }

    public float getScreenDimAmount() {
        return screenDimAmount;
    }

    /*
     * Setters
     */
    public void setDialogWidthPercent(float dialogWidthPercent) {
        this.dialogWidthPercent = dialogWidthPercent;
    }

    public void setDialogHeightPercent(float dialogHeightPercent) {
        this.dialogHeightPercent = dialogHeightPercent;
    }

    public void setHeaderImageResource(int headerImageResource) {
        this.headerImageResource = headerImageResource;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public void setBodyBackgroundColor(String bodyBackgroundColor) {
        this.bodyBackgroundColor = bodyBackgroundColor;
    }

    public void setConsentTextColor(String consentTextColor) {
        this.consentTextColor = consentTextColor;
    }

    public void setConsentTextLinksColor(String consentTextLinksColor) {
        this.consentTextLinksColor = consentTextLinksColor;
    }

    public void setAgreeButtonImageResource(int agreeButtonImageResource) {
        this.agreeButtonImageResource = agreeButtonImageResource;
    }

    public void setDisagreeButtonImageResource(int disagreeButtonImageResource) {
        this.disagreeButtonImageResource = disagreeButtonImageResource;
    }

    public void setHideAgreeButtonDefaultText(boolean hideAgreeButtonDefaultText) {
        this.hideAgreeButtonDefaultText = hideAgreeButtonDefaultText;
    }

    public void setHideDisagreeButtonDefaultText(boolean hideDisagreeButtonDefaultText) {
        this.hideDisagreeButtonDefaultText = hideDisagreeButtonDefaultText;
    }

    public void setAgreeButtonTextColor(String agreeButtonTextColor) {
        this.agreeButtonTextColor = agreeButtonTextColor;
    }

    public void setDisagreeButtonTextColor(String disagreeButtonTextColor) {
        this.disagreeButtonTextColor = disagreeButtonTextColor;
    }

    public void setPrivacyMessageTextColor(String privacyMessageTextColor) {
        this.privacyMessageTextColor = privacyMessageTextColor;
    }

    public void setPrivacyMessageLinksColor(String privacyMessageLinksColor) {
        this.privacyMessageLinksColor = privacyMessageLinksColor;
    }

    public void setAgreeButtonTextSize(float agreeButtonTextSize) {
        this.agreeButtonTextSize = agreeButtonTextSize;
    }

    public void setDisagreeButtonTextSize(float disagreeButtonTextSize) {
        this.disagreeButtonTextSize = disagreeButtonTextSize;
    }

    public void setAgreeButtonBackgroundColor(String agreeButtonBackgroundColor) {
        this.agreeButtonBackgroundColor = agreeButtonBackgroundColor;
    }

    public void setDisagreeButtonBackgroundColor(String disagreeButtonBackgroundColor) {
        this.disagreeButtonBackgroundColor = disagreeButtonBackgroundColor;
    }

    public void setHeaderScaleType(ImageView.ScaleType headerScaleType) {
        this.headerScaleType = headerScaleType;
    }

    public void setTopIconColorFilter(String topIconColorFilter) {
        this.topIconColorFilter = topIconColorFilter;
    }

    public void setNetworkIconsColorFilter(String networkIconsColorFilter) {
        this.networkIconsColorFilter = networkIconsColorFilter;
    }

    public boolean useCustomLayout() {
        return useCustomLayout;
    }

    public void setScreenDimAmount(float screenDimAmount) {
        this.screenDimAmount = screenDimAmount;
    }


    public void setUseCustomLayout(boolean useCustomLayout) {
        this.useCustomLayout = useCustomLayout;
    }

    /**
     * No field holds a file descriptor, which is the only special content this bit mask reports,
     * so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the declaration order: the consent link colour follows the
     * button backgrounds, and the two hide flags sit near the end. A new field must go at the same
     * position here and in the Parcel constructor, or every later read lands on the wrong bytes.
     * The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(dialogWidthPercent);
        dest.writeFloat(dialogHeightPercent);

        dest.writeInt(headerImageResource);

        dest.writeString(headerBackgroundColor);
        dest.writeString(bodyBackgroundColor);
        dest.writeString(consentTextColor);

        dest.writeInt(agreeButtonImageResource);
        dest.writeInt(disagreeButtonImageResource);

        dest.writeString(agreeButtonTextColor);
        dest.writeString(disagreeButtonTextColor);

        dest.writeFloat(agreeButtonTextSize);
        dest.writeFloat(disagreeButtonTextSize);

        dest.writeString(agreeButtonBackgroundColor);
        dest.writeString(disagreeButtonBackgroundColor);

        dest.writeString(consentTextLinksColor);
        dest.writeString(privacyMessageTextColor);
        dest.writeString(privacyMessageLinksColor);

        dest.writeFloat(screenDimAmount);

        // The reader tests for non-zero, so writing 1 or 0 round-trips the boolean exactly.
        dest.writeByte((byte) (useCustomLayout ? 1 : 0));

        dest.writeString(topIconColorFilter);
        dest.writeString(networkIconsColorFilter);

        dest.writeByte((byte) (hideAgreeButtonDefaultText ? 1 : 0));
        dest.writeByte((byte) (hideDisagreeButtonDefaultText ? 1 : 0));
        // The enum, or null, travels serialized.
        dest.writeSerializable(headerScaleType);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The field initializers run
     * first and are then replaced, so for example a sender with width 0.5 and height 0.75 yields
     * those same two floats as the first two reads. If the two sequences drift apart, later values
     * get shifted into the wrong fields.
     */
    public CustomConsentSettings(Parcel in) {
        dialogWidthPercent = in.readFloat();
        dialogHeightPercent = in.readFloat();

        headerImageResource = in.readInt();

        headerBackgroundColor = in.readString();
        bodyBackgroundColor = in.readString();
        consentTextColor = in.readString();

        agreeButtonImageResource = in.readInt();
        disagreeButtonImageResource = in.readInt();

        agreeButtonTextColor = in.readString();
        disagreeButtonTextColor = in.readString();

        agreeButtonTextSize = in.readFloat();
        disagreeButtonTextSize = in.readFloat();

        agreeButtonBackgroundColor = in.readString();
        disagreeButtonBackgroundColor = in.readString();

        consentTextLinksColor = in.readString();
        privacyMessageTextColor = in.readString();
        privacyMessageLinksColor = in.readString();

        screenDimAmount = in.readFloat();

        // Any non-zero byte counts as true, which covers the 1 written for true.
        useCustomLayout = in.readByte() != 0;

        topIconColorFilter = in.readString();
        networkIconsColorFilter = in.readString();

        hideAgreeButtonDefaultText = in.readByte() != 0;
        hideDisagreeButtonDefaultText = in.readByte() != 0;
        // The cast is needed because readSerializable returns a plain Serializable. This value is
        // the last one written by writeToParcel, so it must stay the last one read.
        headerScaleType = (ImageView.ScaleType) in.readSerializable();
    }
}
