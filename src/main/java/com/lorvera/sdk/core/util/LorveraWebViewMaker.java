/*
 * Base class for builders of WebViews that belong to an Activity. Subclasses pass the Activity to
 * the constructor and call setupWebViewSetting on each WebView they create. That method picks a
 * settings object by WebView type and applies it, or a fixed fallback when none is available. It
 * then applies a set of values that hold regardless of those settings.
 */
package com.lorvera.sdk.core.util;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvera.sdk.core.modal.settings.LorveraWebViewSettings;
import com.lorvera.sdk.core.settings.LorveraSettingsManager;
import com.lorvera.sdk.popup.webview.LorveraPopupWebView;

public abstract class LorveraWebViewMaker {

    protected Activity rootActivity = null;

    protected LorveraWebViewMaker(Activity rootActivity) {
        this.rootActivity = rootActivity;
    }

    protected void setupWebViewSetting(WebView webView, boolean userZoom) {
        // Plugin state applies only to older platforms; from API 18 the call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        LorveraWebViewSettings setting = null;
        // Popup WebViews use the in-app browser settings; every other WebView uses the banner
        // settings.
        if (webView instanceof LorveraPopupWebView) {
            setting = LorveraSettingsManager.getInAppBrowserWebViewSetting();
        }
        else {
            setting = LorveraSettingsManager.getBannerWebViewSetting();
        }

        // Without settings, the fallback clears the cache including disk files, disables the app
        // cache, hides the horizontal scroll bar and turns off remote debugging where supported.
        if (setting == null) {
            webView.clearCache(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        else {
            // Each flag counts as on only when it equals 1; any other value, including 0, selects
            // the off branch. clearCache(false) leaves disk files and clears only the in-memory
            // cache.
            if (setting.getClearCache() == 1) {
                webView.clearCache(true);
            }
            else {
                webView.clearCache(false);
            }

            if (setting.getSetCacheEnable() == 1) {
                webView.getSettings().setAppCacheEnabled(true);
            }
            else {
                webView.getSettings().setAppCacheEnabled(false);
            }

            // read but not applied; the vertical scroll bar is always disabled below
            setting.getVerticalScrollBarEnabled();

            if (setting.getHorizontalScrollBarEnabled() == 1) {
                webView.setHorizontalScrollBarEnabled(true);
            }
            else {
                webView.setHorizontalScrollBarEnabled(false);
            }

            // Remote debugging is a static, process-wide switch, so this choice affects every
            // WebView in the app, not only this one.
            if (setting.getEnableChromeDebug() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(false);
                }
            }
        }

        // These apply in every case after the settings block, so they override anything the
        // settings set for the same properties. The pages produced by LorveraUtil rely on
        // JavaScript being enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // userZoom switches both pinch zoom support and the wide viewport, while the on-screen
        // zoom buttons stay off.
        webView.getSettings().setSupportZoom(userZoom);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(userZoom);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setDomStorageEnabled(true);
    }
}
