/*
 * Web view type for the in-app browser; adds nothing to LorveraWebView beyond its constructor.
 */
package com.lorvera.sdk.core.browser.webview;

import android.content.Context;

import com.lorvera.sdk.core.webview.LorveraWebView;

public class LorveraBrowserWebView extends LorveraWebView {
	public LorveraBrowserWebView(Context context) {
		super(context);
	}
}
