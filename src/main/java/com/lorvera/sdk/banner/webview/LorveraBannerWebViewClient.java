/*
 * Handles navigation and load events for a banner WebView. shouldOverrideUrlLoading and openUrl
 * classify a URL with LorveraClickHandler, then route MRAID and Lorvera commands to the banner
 * view, report clicks through the callback, or let the WebView load the URL itself. onPageFinished
 * and onReceivedError report load results, sharing errorOccurred so that a failed page does not
 * also report a finished load. The controller, banner view, callback and the parent's web view
 * should all be set before a page loads, since several paths use them without a null check.
 */
package com.lorvera.sdk.banner.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lorvera.sdk.banner.LorveraBannerView;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraClickHandler;
import com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerCampaignType;
import com.lorvera.sdk.core.util.LorveraConstant.LorveraWebRequestActionType;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.webview.LorveraWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LorveraBannerWebViewClient extends LorveraWebViewClient {

    /**
     * Set by onReceivedError and never cleared, so once any load fails, no later onPageFinished in
     * this client sends bannerWebViewDidPageFinished.
     */
    private boolean errorOccurred = false;

    private LorveraBannerWebViewClientCallback callback;
    /**
     * Source of the modal and campaign type; the maker passes its banner here.
     */
    private LorveraController controller;
    private LorveraBannerView bannerView;


    public LorveraBannerWebViewClient(Activity activity, LorveraController controller) {
        super(activity);
        this.controller = controller;
    }

    public void setBannerView(LorveraBannerView bannerView) {
        this.bannerView = bannerView;
    }

    public void setCallback(LorveraBannerWebViewClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        LorveraLog.debug("shouldOverrideUrlLoading() " + urlString, this);

        // URL starts with the ad's HTML: let the WebView load it.
        LorveraModal modal = controller.getLorveraModal();
        // A URL that begins with the modal's HTML string is loaded by the WebView itself; the
        // check is skipped when the modal has no HTML.
        if (modal.getHtml() != null && urlString.startsWith(modal.getHtml())) {
            return false;
        }

        LorveraWebRequestActionType type = LorveraClickHandler.getLorveraWebRequestActionType(urlString);
        // Returning true stops the WebView from loading the URL because it was handled here;
        // returning false lets the WebView load it.
        switch (type) {
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION", this);
                handleMRAIDCommand(urlString);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION", this);
                handleLorveraCommand(urlString);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK", this);
                // YouTube links, like URLs classified as errors, return false, so the WebView
                // loads them itself.
                return false;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK", this);
                // For an MRAID campaign a plain http link loads inside the WebView; for any other
                // campaign type it is reported as a click and blocked.
                if (controller.getCampaignType() == LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
                    return false;
                }
                callback.webViewDidClick(urlString);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR", this);
                return false;
            // Any unlisted type is treated as a click, which needs the callback to be set.
            default:
                callback.webViewDidClick(urlString);
                return true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LorveraLog.debug("onPageFinished(), url = " + url, this);
        super.onPageFinished(view, url);

        // After every page load the client's webView is made non-clickable and non-focusable.
        webView.setClickable(false);
        webView.setFocusable(false);

        if (callback != null && !errorOccurred) {
            callback.bannerWebViewDidPageFinished();
        }

        // Resize height and apply server settings
        bannerView.resizeHeight();
        // Runs on every finished load, including one that followed an error, and needs bannerView
        // to be set.
        bannerView.applyServerSetting();

        //Handle mraid banner's JavaScript
        if (controller.getCampaignType() == LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
            // MRAID script handling happens only for MRAID campaigns, after the height and server
            // settings are applied.
            LorveraLog.debug("handleMRAIDBanner", this);
            bannerView.handleMRAIDBanner();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failure callback and hiding the banner view happen only when a callback is set, but
        // errorOccurred is set either way.
        if (callback != null) {
            callback.webViewLoadFailed();
            bannerView.setVisibility(View.GONE);
        }
        errorOccurred = true;
    }

    /**
     * Returns nothing and percent-decodes first, so "a%20b" becomes "a b" and "+" becomes a space.
     * Internal links only report a click, while SMS and tel links report a click, stop auto reload
     * and send an mraid close event. Any other unlisted type reports a click and stops auto reload
     * without the close event.
     */
    public void openUrl(String url) {
        LorveraLog.debug("openUrl()", this);

        try {
            url = URLDecoder.decode(url, "UTF-8");
            LorveraLog.debug("openUrl() Url :" + url, this);

            LorveraWebRequestActionType type = LorveraClickHandler.getLorveraWebRequestActionType(url);

            switch (type) {
                case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION", this);
                    handleMRAIDCommand(url);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION", this);
                    handleLorveraCommand(url);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR", this);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK", this);
                    callback.webViewDidClick(url);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK", this);
                    callback.webViewDidClick(url);
                    callback.bannerStopAutoReload();
                    bannerView.handleMRAIDBannerEvent("mraid://mraidClose");
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK", this);
                    callback.webViewDidClick(url);
                    callback.bannerStopAutoReload();
                    bannerView.handleMRAIDBannerEvent("mraid://mraidClose");
                    break;
                default:
                    callback.webViewDidClick(url);
                    callback.bannerStopAutoReload();
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports, so this branch is not reached. A
            // malformed escape such as "%zz" throws IllegalArgumentException instead, which
            // propagates to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Passes the raw, still-encoded-as-given URL to the banner view for parsing.
     */
    private void handleMRAIDCommand(String url) {
        LorveraLog.debug("parseCommandUrl url :" + url, this);
        bannerView.handleMRAIDBannerEvent(url);
    }

    private void handleLorveraCommand(String url) {
        LorveraLog.debug("parseLorveraCommandUrl url :" + url, this);
        bannerView.handleLorveraBannerEvent(url);
    }


    // Inject Java Script
    public void injectJavaScript(String js) {
        // Runs against the webView field from the parent client, which the maker sets through
        // setWebView.
        evaluateJavaScript(webView, js);
    }

    @SuppressLint("NewApi")
    private void evaluateJavaScript(WebView webView, String js) {
        // A null or empty script is ignored.
        if (!TextUtils.isEmpty(js)) {
            // On KitKat and later the script runs through evaluateJavascript, and its result
            // string goes to an empty handler and is dropped. Older builds load it as a
            // "javascript:" URL, which gives no result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LorveraLog.debug("injectJavaScript js :" + js, this);
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleJavaScriptResult(s);
                    }

                    public void handleJavaScriptResult(String s) {
                    }
                });
            } else {
                LorveraLog.debug("injectJavaScript js :" + js, this);
                webView.loadUrl("javascript:" + js);
            }
        }
    }
}
