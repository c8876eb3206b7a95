/*
 * Popup-specific web view client callback type; it adds nothing to the base callback.
 */
package com.lorvera.sdk.popup.webview;

import com.lorvera.sdk.core.webview.LorveraWebViewClientCallback;

public interface LorveraPopupWebViewClientCallback extends LorveraWebViewClientCallback {
}
