/*
 * Receives a popup web view build's outcome: success with its maker, or an error.
 */
package com.lorvera.sdk.popup.util;

public interface LorveraPopupWebViewMakerCallback {

    void didLorveraPopupWebViewCreated(LorveraPopupWebViewMaker maker);

    void onLorveraPopupWebViewError();

}
