/*
 * Gson holder for an ad's playback and call-to-action options. The three integer options default
 * to 0 when their key is missing, while clicktoaction is a string and stays null. Getter names
 * keep the lowercase JSON spelling.
 */
package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraModalOption implements Serializable {

    @SerializedName("clicktoactiondisplay")
    private int clickToActionDisplay;

    @SerializedName("instantplay")
    private int instantPlay;

    @SerializedName("clicktoaction")
    private String clickToAction;

    @SerializedName("mutebuttondisplay")
    private int muteButtonDisplay;

    public int getMutebuttondisplay() {
        return muteButtonDisplay;
    }

    public String getClicktoaction() {
        return clickToAction;
    }

    public int getInstantplay() {
        return instantPlay;
    }

    public int getClicktoactiondisplay() {
        return clickToActionDisplay;
    }
}
