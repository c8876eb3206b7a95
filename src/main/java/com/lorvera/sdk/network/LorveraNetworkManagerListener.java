/*
 * Callback base for LorveraNetworkManager. Every method is an empty default, so a subclass
 * overrides only the results it expects.
 */
package com.lorvera.sdk.network;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.modal.settings.LorveraSettings;

public abstract class LorveraNetworkManagerListener {

    public void onSuccess(LorveraModal modal) {
    }

    public void onSuccess(LorveraSettings settings) {
    }

    /**
     * Receives the Location header value from lorveraAction.
     */
    public void onSuccess(String actionURL) {
    }

    public void onError(Exception exception) {
    }
}
