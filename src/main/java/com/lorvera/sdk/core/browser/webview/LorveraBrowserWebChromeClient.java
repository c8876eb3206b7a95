/*
 * Sends page-load progress to the browser activity and shows fullscreen video views on top of the
 * web view. onShowCustomView adds the supplied view to webView and calls
 * startHideElementsByCustomView. onHideCustomView removes the view, tells the framework through
 * the stored callback, and calls endHideElementsByCustomView. customView, customViewCallback,
 * webView and videoViewLayoutParams are inherited state that both methods share.
 */
package com.lorvera.sdk.core.browser.webview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.browser.LorveraBrowserActivity;
import com.lorvera.sdk.core.webview.LorveraWebChromeClient;

public class LorveraBrowserWebChromeClient extends LorveraWebChromeClient {
	public LorveraBrowserWebChromeClient(LorveraActivity rootActivity) {
		super(rootActivity);
	}
	
	// Set WebView Progress Bar
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress goes to setCustomProgress only when the root is a LorveraBrowserActivity;
		// otherwise the base class handles it.
		if (rootActivity != null && rootActivity instanceof LorveraBrowserActivity) {
			((LorveraBrowserActivity)rootActivity).setCustomProgress(newProgress);
		} else {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	
	//======================== WebView Fullscreen support ========================//
	@Override
	public void onHideCustomView() {
		if(customView == null)
			return;

		customView.setVisibility(View.GONE);  
		webView.removeView(customView);
		customView = null;
		customViewCallback.onCustomViewHidden();

		if (rootActivity != null && rootActivity instanceof LorveraBrowserActivity) {
			((LorveraBrowserActivity)rootActivity).endHideElementsByCustomView();
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if(customView != null) {
			// If a view is already shown, the new request is refused at once by telling its
			// callback the view is hidden, so the first view stays in place.
			callback.onCustomViewHidden();
		} else {
			customView = view;
			customViewCallback = callback;

			// Only a FrameLayout is styled and added to the web view; any other view is just
			// recorded as the current custom view.
			if (customView instanceof FrameLayout) {
				customView.setBackgroundColor(Color.BLACK);
				// Swallow touches so they do not reach the page behind the fullscreen view
				customView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				if (videoViewLayoutParams == null) {
					// Built once and then reused. The height comes from the web view at the first
					// show: a 600 px web view gives 610 px, and later shows keep 610 even if the
					// web view is resized.
					videoViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, webView.getHeight() + 10, Gravity.CENTER);
				}
				if (rootActivity != null && rootActivity instanceof LorveraBrowserActivity) {
					((LorveraBrowserActivity)rootActivity).startHideElementsByCustomView();
				}
				webView.addView((FrameLayout)customView, videoViewLayoutParams);
			}
		}
	}

	/**
	 * Lets callers leave fullscreen; it returns at once when no custom view is shown.
	 */
	public void closeVideoFullScreen() {
		onHideCustomView();
	}
}
