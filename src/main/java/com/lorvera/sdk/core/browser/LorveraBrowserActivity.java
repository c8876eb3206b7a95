/*
 * Shows a URL from the intent in a web view with JavaScript and DOM storage on, under a close
 * button and a horizontal progress bar. The web view client calls back into browserUrlRequest for
 * URLs it will not load, and the chrome client drives setCustomProgress and the hide/show pair
 * around full-screen video. Closing goes through close(), which notifies the stored callback once
 * and finishes. onDestroy tears down the web view and reports the close to both the callback and
 * LorveraManager. onCreate must run before any of these, since it creates every view they touch.
 */
package com.lorvera.sdk.core.browser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.browser.webview.LorveraBrowserWebChromeClient;
import com.lorvera.sdk.core.browser.webview.LorveraBrowserWebView;
import com.lorvera.sdk.core.browser.webview.LorveraBrowserWebViewClient;
import com.lorvera.sdk.core.browser.webview.LorveraBrowserWebViewClientCallback;
import com.lorvera.sdk.core.util.LorveraImageButton;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.manager.LorveraManager;

/**
 * In-app browser opened for "iab" links. The controller that opened it is fetched once from temp
 * storage under LORVERA_BROWSER_CALLBACK_KEY; URLs the web view will not load go back to it, and
 * it is told when the browser closes. The views are built in code: a bar with the close button,
 * a progress bar, then the web view.
 */
public class LorveraBrowserActivity extends LorveraActivity implements LorveraBrowserWebViewClientCallback {

    /**
     * Null when nothing was stored under the intent's key; each use checks for null, so the
     * browser works without it.
     */
    private LorveraBrowserActivityCallback callback;
    private LorveraBrowserWebView webView;
    private LorveraBrowserWebChromeClient webChromeClient;
    private LorveraImageButton closeButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key comes from the intent, and the controller behind it is looked up once here and
        // held for the activity's lifetime.
        callback = LorveraUtil.getBrowserActivityCallbacks(getIntent().getStringExtra("LORVERA_BROWSER_CALLBACK_KEY"));

        webView = new LorveraBrowserWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The client is given the activity, this as callback and the web view, so its calls land
        // in browserUrlRequest and the progress methods below.
        LorveraBrowserWebViewClient webViewClient = new LorveraBrowserWebViewClient(this);
        webViewClient.setBrowserActivity(this);
        webViewClient.setCallback(this);
        webViewClient.setWebView(webView);
        webView.setWebViewClient(webViewClient);

        // Held in a field because setCustomProgress and onBackPressed ask it whether full-screen
        // video is showing.
        webChromeClient = new LorveraBrowserWebChromeClient(this);
        webChromeClient.setLorveraWebView(webView);
        webView.setWebChromeClient(webChromeClient);

        closeButton = new LorveraImageButton(this, 30, 30, LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Max of 100 fits the 0–100 progress that setCustomProgress receives; the bar hides at
        // 100.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the web view all the height left under the close bar and
        // the progress bar.
        rootLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(rootLayout);

        // Local broadcast so listeners in this app process learn that the in-app browser is
        // showing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("kLorveraShowInAppbrowserNotification"));

        String url = getIntent().getStringExtra("LORVERA_BROWSER_LOAD_URL");
        LorveraLog.debug("onCreate() url: " + url, this);
        webView.loadUrl(url);
    }

    /**
     * Example: 40 with no full-screen video shows the bar at 40%; 100, or any value during
     * full-screen video, hides it.
     */
    public void setCustomProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 && !webChromeClient.isInCustomView() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when full-screen video starts; both bars are hidden so the video fills the screen.
     */
    public void startHideElementsByCustomView() {
        closeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Restores only the close button; the progress bar reappears on the next setCustomProgress
     * below 100.
     */
    public void endHideElementsByCustomView() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Receives URLs the web view client will not load and passes them, with this activity, to the
     * controller that opened the browser.
     */
    @Override
    public void browserUrlRequest(String url) {
        if (callback != null) {
            callback.browserUrlRequest(url, this);
        }
    }

    /**
     * Order matters: leave full-screen video first, then step back in web history, and close only
     * when there is no history left.
     */
    @Override
    public void onBackPressed() {
        if (webChromeClient.isInCustomView()) {
            webChromeClient.closeVideoFullScreen();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * The isFinishing check makes browserWillClose fire only on the first close; later calls fall
     * through to super.close, which returns early.
     */
    @Override
    public void close() {
        if (!isFinishing() && callback != null) {
            callback.browserWillClose();
        }
        super.close();
    }

    /**
     * Runs however the activity ends, so browserDidClose and the manager notice fire even when
     * close() was never called.
     */
    @Override
    protected void onDestroy() {
        LorveraLog.debug("onDestroy()", this);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        if (callback != null) {
            callback.browserDidClose();
        }
        LorveraManager.handleCloseInAppBrowser(this);
        super.onDestroy();
    }
}
