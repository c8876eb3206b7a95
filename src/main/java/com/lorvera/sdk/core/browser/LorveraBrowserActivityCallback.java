/*
 * Lets a browser screen report its closing and URL requests to a handler.
 */
package com.lorvera.sdk.core.browser;

import android.app.Activity;

public interface LorveraBrowserActivityCallback {
	void browserDidClose();
	void browserUrlRequest(String url, Activity activity);
	void browserWillClose();
}
