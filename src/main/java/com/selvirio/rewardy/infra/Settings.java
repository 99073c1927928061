/*
 * Mutable holder of the app's identity, button labels, job id range, benefit text, language,
 * consent styling and flags, with plain getters and setters. The constructor fills package name,
 * app label, icon and both button labels from the Context. All other fields keep Java defaults
 * (null, 0, false), except requestIgnoreBatteryOptimizations.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.DrawableRes;

public class Settings {


    private String appName;
    private String appId;
    private String partner;
    private int appIconResourceId;
    private String agreeBtn;
    private String disagreeBtn;
    private int minJobId;
    private int maxJobId;
    private String benefit;
    private String language;
    private OnStatusChange onStatusChange;
    private CustomConsentSettings customConsentSettings;
    /**
     * Starts true, unlike the other boolean, which defaults to false.
     */
    private boolean requestIgnoreBatteryOptimizations = true;
    private boolean skipConsent;

    public Settings(Context context) {
        setDefaults(context);
    }

    private void setDefaults(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // If no ApplicationInfo is returned, appId, appName and both labels stay null and the icon
        // id stays 0.
        if (null != appInfo) {
            appId = appInfo.packageName;
            appName = appInfo.loadLabel(context.getPackageManager()).toString();
            appIconResourceId = appInfo.icon;

            // These are the same string resources the dialog uses as fallback labels, passed
            // through util.decode_string first.
            agreeBtn =  util.decode_string(context.getString(R.string.cskd_8b5809c2cdb3960e0674e2a7162e4761f805b170ab9e88028e4c9dbe939457df));
            disagreeBtn =  util.decode_string(context.getString(R.string.cskd_3c26d6b71892f0364519ddaab4da3087c5066ec2c31fe4f8dd5c858e683ae362));
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAgreeBtn() {
        return agreeBtn;
    }

    public OnStatusChange getOnStatusChange() {
        return onStatusChange;
    }

    public String getAppName() {
        return appName;
    }

    public String getPartner() {
        return partner;
    }

    @DrawableRes
    public int getAppLogoResourceId() {
        return appIconResourceId;
    }

    public int getMinJobId() {
        return minJobId;
    }

    public int getMaxJobId() {
        return maxJobId;
    }

    public String getBenefit() {
        return benefit;
    }

    public boolean isRequestIgnoreBatteryOptimizations() {
        return requestIgnoreBatteryOptimizations;
    }

    public void setAgreeBtn(String agreeBtn) {
        this.agreeBtn = agreeBtn;
    }

    public void setOnStatusChange(OnStatusChange onStatusChange) {
        this.onStatusChange = onStatusChange;
    }

    public String getDisagreeBtn() {
        return disagreeBtn;
    }

    public void setDisagreeBtn(String disagreeBtn) {
        this.disagreeBtn = disagreeBtn;
    }

    public void setMinJobId(int jobId) {
        minJobId = jobId;
    }

    public void setMaxJobId(int jobId) {
        maxJobId = jobId;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    /**
     * Only positive ids are accepted. For example, 0 or -1 leaves the previous value, which is the
     * app icon set by the constructor.
     */
    public void setAppLogoResourceId(@DrawableRes int appIconResourceId) {
        if (appIconResourceId > 0)
            this.appIconResourceId = appIconResourceId;
    }

    public void setBenefit(String bannerText) {
        this.benefit = bannerText;
    }

    public void setRequestIgnoreBatteryOptimizations(boolean requestIgnoreBatteryOptimizations) {
        this.requestIgnoreBatteryOptimizations = requestIgnoreBatteryOptimizations;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public CustomConsentSettings getCustomConsentSettings() {
        return customConsentSettings;
    }

    public void setCustomConsentSettings(CustomConsentSettings customConsentSettings) {
        this.customConsentSettings = customConsentSettings;
    }

    public boolean isSkipConsent() {
        return skipConsent;
    }

    public void setSkipConsent(boolean skipConsent) {
        this.skipConsent = skipConsent;
    }

    /**
     * Single-method callback that receives the new status as an int, so a lambda can implement it.
     */
    public interface OnStatusChange {
        void onChange(int newStatus);
    }
}
