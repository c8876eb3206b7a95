/*
 * Lets a web view report a clicked URL or a failed load to its owner.
 */
package com.lorvera.sdk.core.webview;

public interface LorveraWebViewClientCallback {
    void webViewDidClick(String url);
    void webViewLoadFailed();
}
