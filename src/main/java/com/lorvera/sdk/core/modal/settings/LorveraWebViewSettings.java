/*
 * Gson holder for web view switches, and one instance each serves the banner and the in-app
 * browser. Every switch is an int flag that stays 0 when its key is absent.
 */
package com.lorvera.sdk.core.modal.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraWebViewSettings implements Serializable {
    @SerializedName("setScalesPageToFit")
    private int scalesPageToFit;

    @SerializedName("setAllowsInlineMediaPlayback")
    private int allowsInlineMediaPlayback;

    @SerializedName("setMediaPlayerRequiresUserAction")
    private int mediaPlayerRequiresUserAction;

    @SerializedName("ClearCache")
    private int clearCache;

    /**
     * The field name keeps the "set" prefix from its JSON key, so its getter is named
     * getSetCacheEnable.
     */
    @SerializedName("SetCacheEnable")
    private int setCacheEnable;

    @SerializedName("VerticalScrollBarEnabled")
    private int verticalScrollBarEnabled;

    @SerializedName("HorizontalScrollBarEnabled")
    private int horizontalScrollBarEnabled;

    @SerializedName("EnableChromeDebug")
    private int enableChromeDebug;

    public int getClearCache() {
        return clearCache;
    }

    public int getSetCacheEnable() {
        return setCacheEnable;
    }

    public int getVerticalScrollBarEnabled() {
        return verticalScrollBarEnabled;
    }

    public int getHorizontalScrollBarEnabled() {
        return horizontalScrollBarEnabled;
    }

    public int getEnableChromeDebug() {
        return enableChromeDebug;
    }
}
