/*
 * Carries a URL that the browser's web view would not load to a handler.
 */
package com.lorvera.sdk.core.browser.webview;

public interface LorveraBrowserWebViewClientCallback {
	void browserUrlRequest(String url);
}
