/*
 * Decides which URLs the in-app browser's web view loads itself and which it hands off.
 * LorveraClickHandler classifies each URL. The types listed in the switch load inside the web view.
 * Every other type goes to the callback set through setCallback and is blocked from loading.
 */
package com.lorvera.sdk.core.browser.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.sdk.core.browser.LorveraBrowserActivity;
import com.lorvera.sdk.core.util.LorveraClickHandler;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.webview.LorveraWebViewClient;

public class LorveraBrowserWebViewClient extends LorveraWebViewClient {

	private LorveraBrowserWebViewClientCallback browserCallback;
	private LorveraBrowserActivity browserActivity;

	public LorveraBrowserWebViewClient(Activity activity) {
		super(activity);
	}

	
	// =============== Custom Method =============== //
	public void setBrowserActivity(LorveraBrowserActivity lorveraBrowserActivity) {
		browserActivity = lorveraBrowserActivity;
	}

	public void setCallback(LorveraBrowserWebViewClientCallback callback) {
		browserCallback = callback;
	}


	// =============== Override Method =============== //
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		LorveraLog.debug("shouldOverrideUrlLoading() url: " + url, this);
		LorveraConstant.LorveraWebRequestActionType type = LorveraClickHandler.getLorveraWebRequestActionType(url);

		switch (type) {
			case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
			case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK:
				LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK", this);
				break;
			case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
				LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK", this);
				break;
			case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
				LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK", this);
				break;
			case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
				LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR", this);
				break;
			// Any type not listed above, such as a market, email, video or internal link, goes to
			// the callback and is not loaded; with no callback set, the URL is dropped.
			default: {
				if (browserCallback != null) {
					browserCallback.browserUrlRequest(url);
				}
				return true;
			}
		}
		// Returning false lets the web view load HTTP, in-app browser, YouTube, banner action and
		// error URLs itself.
		return false;
	}
}
