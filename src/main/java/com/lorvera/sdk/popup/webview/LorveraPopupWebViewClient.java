/*
 * Handles navigation, page-load and error events for a popup web view. URLs that start with the
 * modal's html URL load in place; others are classified by LorveraClickHandler and either loaded,
 * reported as clicks, or held until a popup activity is attached and then passed to it as MRAID or
 * Lorvera commands. Each page start arms a 10-second timeout, and page finish or error reports
 * success or failure to the maker. openUrl uses the same dispatch for outside URLs after
 * URL-decoding them.
 */
package com.lorvera.sdk.popup.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.util.LorveraClickHandler;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.webview.LorveraWebViewClient;
import com.lorvera.sdk.popup.LorveraPopupActivity;
import com.lorvera.sdk.popup.util.LorveraPopupWebViewMaker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LorveraPopupWebViewClient extends LorveraWebViewClient {

    private LorveraActivity popupActivity;
    /**
     * Cleared on every page start and set on page finish; the timeout runnable reads it to decide
     * whether the load took too long.
     */
    private boolean pageFinished;
    private LorveraPopupWebViewClientCallback callback;
    private LorveraPopupWebViewMaker maker;
    /**
     * Set by either error overload and never cleared, so a page that finishes after an error does
     * not report success.
     */
    private boolean hasError = false;
    private LorveraController controller;

    public LorveraPopupWebViewClient(Activity activity, LorveraController controller) {
        super(activity);
        this.controller = controller;
    }

    public void setPopupActivity(LorveraActivity popupActivity) {
        this.popupActivity = popupActivity;
    }

    public void setMaker(LorveraPopupWebViewMaker maker) {
        this.maker = maker;
    }

    public void setLorveraPopupWebViewClientCallback(LorveraPopupWebViewClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
        LorveraLog.debug("shouldOverrideUrlLoading() " + url, this);
        // Requires the controller's modal to be non-null, since its html value is read here
        // without a check.
        String toRedirectUrl = this.controller.getLorveraModal().getHtml();
        if (url != null && toRedirectUrl != null && url.startsWith(toRedirectUrl)) {
            return false;
        }

        LorveraConstant.LorveraWebRequestActionType hbWebRequestType = LorveraClickHandler.getLorveraWebRequestActionType(url);
        switch (hbWebRequestType) {
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION", this);
                // Returning true cancels the navigation. The command is checked after 1000 ms and
                // re-checked every second for as long as no popup activity is set.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Wait until the popup activity is attached before handling the command
                        if (popupActivity != null) {
                            handleMraidUrl(url);
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION", this);
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupActivity != null) {
                            handleLorveraUrl(url);
                        } else {
                            handler2.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                return true;
            // YouTube links and URLs classified as errors return false, so the web view loads them
            // itself.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK", this);
                return false;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK", this);
                // MRAID creatives may navigate to plain http links inside the view; other
                // campaigns report the link as a click and cancel it, which requires the callback
                // to be set.
                if (this.controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
                    return false;
                }
                this.callback.webViewDidClick(url);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR", this);
                return false;
            // Any other action type counts as a click and is not loaded.
            default:
                this.callback.webViewDidClick(url);
                return true;

        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageFinished = false;
        // Each page start posts its own 10000 ms check. If no onPageFinished has arrived by then,
        // the maker is told the load failed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Treat the load as failed if the page has not finished in time
                if (!pageFinished) {
                    LorveraLog.error(controller.getIdentifier() + " load page timeout", LorveraPopupWebViewClient.this);
                    if (LorveraPopupWebViewClient.this.maker != null) {
                        LorveraPopupWebViewClient.this.maker.didLorveraPopupWebViewFailed();
                    }
                }
            }
        }, 10000L);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        LorveraLog.debug(controller.getIdentifier() + " onPageFinished(" + url + ")", this);

        pageFinished = true;
        // Success is reported only when no error was seen, and before the base handling runs.
        if (this.maker != null && !hasError) {
            this.maker.didLorveraPopupWebViewCreated();
        }
        super.onPageFinished(view, url);
    }

    /**
     * Older error overload; the request-based one forwards only main-frame errors here. hasError is
     * set last, so an onPageFinished that arrives later does not report success.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LorveraLog.debug(controller.getIdentifier() + " onReceivedError(" + errorCode + ")", this);
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (this.maker != null) {
            this.maker.didLorveraPopupWebViewFailed();
        }

        if (this.callback != null) {
            this.callback.webViewLoadFailed();
        }

        hasError = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame errors count, and one already reported through the older overload is not
        // reported again.
        if (!request.isForMainFrame() || hasError) {
            return;
        }
        if (this.maker != null) {
            this.maker.didLorveraPopupWebViewFailed();
        }

        if (this.callback != null) {
            this.callback.webViewLoadFailed();
        }

        hasError = true;
    }

    /**
     * Decodes the url and dispatches it according to its action type.
     *
     * @param url
     */
    public void openUrl(String url) {
        LorveraLog.debug("openUrl()", this);
        String decodedUrl;
        try {
            // If UTF-8 decoding throws, the exception is printed and nothing is dispatched.
            decodedUrl = URLDecoder.decode(url, "UTF-8");
            LorveraLog.debug("openUrl() Url :" + decodedUrl, this);
            LorveraConstant.LorveraWebRequestActionType hbWebRequestType = LorveraClickHandler.getLorveraWebRequestActionType(decodedUrl);
            switch (hbWebRequestType) {
                case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION" + this);
                    // Unlike shouldOverrideUrlLoading, this waits once for 1000 ms and does not
                    // wait for an activity; if none is attached by then, handleMraidUrl drops the
                    // command.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleMraidUrl(decodedUrl);
                        }
                    }, 1000);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION" + this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleLorveraUrl(decodedUrl);
                        }
                    }, 1000);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK" + this);
                    // SMS and tel links are reported as clicks, then the popup is asked to close
                    // through an MRAID close command when the activity is a LorveraPopupActivity.
                    this.callback.webViewDidClick(decodedUrl);

                    if(popupActivity instanceof  LorveraPopupActivity){
                        ((LorveraPopupActivity)popupActivity).handleMRAIDBannerEvent("mraid://mraidClose");
                    }
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK" + this);
                    this.callback.webViewDidClick(decodedUrl);
                    if(popupActivity instanceof  LorveraPopupActivity){
                        ((LorveraPopupActivity)popupActivity).handleMRAIDBannerEvent("mraid://mraidClose");
                    }
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                    LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR" + this);
                    break;
                default:
                    // Any other type is reported as a click, which requires the callback to be
                    // set.
                    this.callback.webViewDidClick(decodedUrl);

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or different activity type fails the instanceof test, so the command is dropped
     * without notice.
     */
    private void handleMraidUrl(String url) {
        if (popupActivity instanceof LorveraPopupActivity) {
            LorveraLog.debug("parseCommandUrl url: " + url, this);
            ((LorveraPopupActivity) popupActivity).handleMRAIDBannerEvent(url);
        }
    }

    private void handleLorveraUrl(String url) {
        if (popupActivity instanceof LorveraPopupActivity) {
            LorveraLog.debug("parseLorveraCommandUrl url: " + url, this);
            ((LorveraPopupActivity) popupActivity).handleLorveraBannerEvent(url);
        }
    }

    /**
     * Runs the script in the web view held by the base client.
     */
    public void injectJavaScript(String injectedJavaScript) {
        evaluateScript(webView, injectedJavaScript);
    }

    @SuppressLint("NewApi")
    private void evaluateScript(WebView webView, String injectedJavaScript) {
        // Null or empty scripts are skipped. From API 19 evaluateJavascript is used and its result
        // is discarded; older versions load a javascript: URL instead.
        if (!TextUtils.isEmpty(injectedJavaScript)) {
            if (Build.VERSION.SDK_INT >= 19) {
                LorveraLog.debug("injectJavaScript js: " + injectedJavaScript, this);
                webView.evaluateJavascript(injectedJavaScript, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String result) {

                    }
                });
            } else {
                LorveraLog.debug("injectJavaScript js: " + injectedJavaScript, this);
                webView.loadUrl("javascript:" + injectedJavaScript);
            }
        }
    }
}
