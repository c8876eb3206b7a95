/*
 * Gson-mapped ad response. Short JSON keys such as t, cid, w and h map onto named fields, and the
 * nested config, message and option objects deserialize into their own classes. The getters only
 * read stored values, except that sc is converted to an int each time it is requested.
 */
package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;
import com.lorvera.sdk.core.util.LorveraLog;

import java.io.Serializable;

public class LorveraModal implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("t")
    private String token;

    @SerializedName("cid")
    private String creativeId;

    @SerializedName("type")
    private int type;

    @SerializedName("w")
    private int width;

    @SerializedName("h")
    private int height;

    @SerializedName("html")
    private String html;

    @SerializedName("video")
    private String videoUrl;

    @SerializedName("url")
    private String url;

    @SerializedName("sc")
    private String smartCreative;

    @SerializedName("config")
    private LorveraModalConfig config;

    @SerializedName("message")
    private LorveraModalMessage message;

    @SerializedName("option")
    private LorveraModalOption option;

    @SerializedName("img")
    private String img;

    @SerializedName("js")
    private String js;

    public String getId() {
        return id;
    }

    public String getToken() { return token; }

    public String getCreativeId() {
        return creativeId;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getHtml() {
        return html;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Parses sc on every call. Null or non-numeric text such as "abc" logs an error and returns 0,
     * so a result of 0 can also mean the value was missing.
     */
    public int getSmartCreative() {
        try {
            return Integer.parseInt(smartCreative);
        } catch (Exception e) {
            LorveraLog.error("Parsing 'sc: \"" + smartCreative + "\"' fail", e, this);
            return 0;
        }
    }

    public LorveraModalConfig getConfig() {
        return config;
    }

    public LorveraModalMessage getMessage() {
        return message;
    }

    public LorveraModalOption getOption() {
        return option;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returns true unless id, after trimming, equals exactly "0". For example, " 0 " gives false,
     * while a null id or "12" gives true.
     */
    public boolean isNotAutoRefreshModal() {
        return (id == null || !id.trim().equals("0"));
    }
}
