/*
 * Shows a page's fullscreen video by laying the page's custom view over the LorveraWebView, and
 * passes page load progress on to the hosting activity. onShowCustomView stores the view and its
 * callback, adds the view over the WebView and asks a LorveraBrowserActivity host to hide its
 * elements. onHideCustomView undoes those steps and then fires the stored callback.
 * setLorveraWebView must be called before a FrameLayout custom view is shown, because showing one
 * reads the webView's height and adds to it.
 */
package com.lorvera.sdk.core.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorvera.sdk.core.browser.LorveraBrowserActivity;

public class LorveraWebChromeClient extends WebChromeClient {

    protected LorveraWebView webView;
    protected Activity rootActivity;

    protected WebChromeClient.CustomViewCallback customViewCallback;
    protected View customView;
    protected FrameLayout.LayoutParams videoViewLayoutParams;
    private ProgressBar progressBar;

    public LorveraWebChromeClient(Activity rootActivity) {
        this.rootActivity = rootActivity;
    }

    public void setLorveraWebView(LorveraWebView lorveraWebView) {
        this.webView = lorveraWebView;
    }

    public boolean isInCustomView() {
        return (customView != null);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view can be active at a time: a second request is refused at once by
        // telling its own callback the view is hidden, and the current view stays in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;

        // A view that is not a FrameLayout is still recorded, so isInCustomView reports true, but
        // nothing is added to the WebView.
        if (customView instanceof FrameLayout) {
            customView.setBackgroundColor(Color.BLACK);
            customView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so no touch reaches the page
                    // underneath.
                    return true;
                }
            });

            // The size is computed on the first show and reused afterward: a WebView 800 px tall
            // gives a centered, full-width overlay 802 px high.
            if (videoViewLayoutParams == null) {
                videoViewLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        webView.getHeight() + 2,
                        Gravity.CENTER);
            }

            if (rootActivity != null) {
                if (rootActivity instanceof LorveraBrowserActivity) {
                    ((LorveraBrowserActivity)rootActivity).startHideElementsByCustomView();
                }
            }

            webView.addView((FrameLayout)customView, videoViewLayoutParams);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }

        if (rootActivity != null) {
            if (rootActivity instanceof LorveraBrowserActivity) {
                ((LorveraBrowserActivity)rootActivity).endHideElementsByCustomView();
            }
        }

        // The host's elements are restored before the view is removed. customView is cleared
        // before the callback fires, so a later show starts fresh.
        customView.setVisibility(View.GONE);
        webView.removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    @Override
    public View getVideoLoadingProgressView() {

        // The progress bar is created once and then reused; with no activity this method returns
        // null.
        if (progressBar == null && rootActivity != null) {
            progressBar = new ProgressBar(rootActivity);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        return progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (rootActivity != null) {
            if (rootActivity instanceof LorveraBrowserActivity) {
                ((LorveraBrowserActivity)rootActivity).setCustomProgress(newProgress);
            }
        }
    }
}
