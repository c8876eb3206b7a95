/*
 * Gson model of the remote settings object, mapping mixed-case JSON keys onto plain fields. The
 * affiliate flag is read from the key isAffiliateHandleRefreshBanner.
 */
package com.lorvera.sdk.core.modal.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Remote SDK settings, also stored as JSON in preferences. Integer flags mean on only when they
 * equal 1 in LorveraSettingsManager.
 */
public class LorveraSettings implements Serializable {
    @SerializedName("DebugMode")
    private int debugMode;

    @SerializedName("LaunchAppPopup")
    private int launchAppPopup;

    @SerializedName("EnableLocation")
    private int enableLocation;

    /**
     * Seconds between location refreshes. A value of 0 or below makes the location timer use 600.
     */
    @SerializedName("geoTimeout")
    private int geoTimeout;

    @SerializedName("isAffiliateHandleRefreshBanner")
    private int affiliateHandleRefreshBanner;

    /**
     * When the JSON lacks this key, the default instance from this initializer remains, with every
     * flag at 0. An explicit JSON null can still replace it.
     */
    @SerializedName("BannerWebViewSetting")
    private LorveraWebViewSettings bannerWebViewSetting = new LorveraWebViewSettings();

    @SerializedName("InAppBrowserWebViewSetting")
    private LorveraWebViewSettings inAppBrowserWebViewSetting = new LorveraWebViewSettings();

    public int getDebugMode() {
        return debugMode;
    }

    public int getEnableLocation() {
        return enableLocation;
    }

    public int getIsAffiliateHandleRefreshBanner() {
        return affiliateHandleRefreshBanner;
    }

    public int getGeoTimeout() {
        return geoTimeout;
    }

    public LorveraWebViewSettings getInAppBrowserWebViewSetting() {
        return inAppBrowserWebViewSetting;
    }

    public LorveraWebViewSettings getBannerWebViewSetting() {
        return bannerWebViewSetting;
    }
}
