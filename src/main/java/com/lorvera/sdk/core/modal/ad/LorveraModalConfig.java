/*
 * Gson holder for an ad's close settings, read from closetimeout and allowclose. A missing key
 * leaves its int field at 0.
 */
package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraModalConfig implements Serializable {

    @SerializedName("closetimeout")
    private int closeTimeout;

    @SerializedName("allowclose")
    private int allowClose;

    public int getClosetimeout() {
        return closeTimeout;
    }

    public int getAllowclose() {
        return allowClose;
    }
}
