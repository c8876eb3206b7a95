/*
 * Holds the ad response body; Gson fills the modal field from the JSON key "adv".
 */
package com.lorvera.sdk.network.responsemodal;

import com.google.gson.annotations.SerializedName;
import com.lorvera.sdk.core.modal.ad.LorveraModal;

import java.io.Serializable;

public class LorveraModalResponse implements Serializable {

    @SerializedName("adv")
    public LorveraModal modal;
}
