package com.lorvera.sdk.popup;

import android.app.Activity;

/**
 * Implemented by LorveraPopup; the popup activities call it for close, failure and click events.
 */
public interface LorveraPopupActivityCallback {

    void popupWillClose();

    void popupDidClosed();

    void popupLoadFail();

    void popupDidClick(Activity activity);

    void popupRequestUrl(String url, Activity activity);
}
