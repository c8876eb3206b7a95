/*
 * Chrome client for popup web views that always reports it is not in a custom view.
 */
package com.lorvera.sdk.popup.webview;

import android.app.Activity;

import com.lorvera.sdk.core.webview.LorveraWebChromeClient;

public class LorveraPopupWebChromeClient extends LorveraWebChromeClient {

	public LorveraPopupWebChromeClient(Activity activity) {
		super(activity);
	}

	@Override
	public boolean isInCustomView() {
		return false;
	}

}
