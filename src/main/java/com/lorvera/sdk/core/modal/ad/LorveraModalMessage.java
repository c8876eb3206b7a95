/*
 * Gson holder for an ad's message texts under the content, cancel and confirm keys. Each getter
 * returns the raw string, which is null when its key is absent.
 */
package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraModalMessage implements Serializable {

    @SerializedName("content")
    private String content;

    @SerializedName("cancel")
    private String cancel;

    @SerializedName("confirm")
    private String confirm;

    public String getContent() {
        return content;
    }

    public String getCancel() {
        return cancel;
    }

    public String getConfirm() {
        return confirm;
    }
}
