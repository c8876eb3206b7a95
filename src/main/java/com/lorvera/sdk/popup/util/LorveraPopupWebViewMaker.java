/*
 * Builds and loads the web view for a popup ad from the controller's modal, then reports the
 * result through LorveraPopupWebViewMakerCallback. make() settles on an image, HTML or MRAID
 * campaign type and creates a new LorveraPopupWebView with its view and chrome clients. Image
 * campaigns load generated HTML with loadData, while HTML and MRAID campaigns load the modal's
 * html field as a URL. The view client later calls didLorveraPopupWebViewCreated or
 * didLorveraPopupWebViewFailed on this maker, and those calls reach the callback. Content size and
 * callback must be set before make(), because make() reads them.
 */
package com.lorvera.sdk.popup.util;

import android.app.Activity;
import android.content.Context;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.core.util.LorveraWebViewMaker;
import com.lorvera.sdk.popup.LorveraPopup;
import com.lorvera.sdk.popup.webview.LorveraPopupWebChromeClient;
import com.lorvera.sdk.popup.webview.LorveraPopupWebView;
import com.lorvera.sdk.popup.webview.LorveraPopupWebViewClient;

public class LorveraPopupWebViewMaker extends LorveraWebViewMaker {

    private LorveraPopupWebView webView;
    private LorveraPopupWebViewClient webViewClient;
    private LorveraPopupWebChromeClient webChromeClient;
    private LorveraPopupWebViewMakerCallback callback;
    private LorveraPopup controller;
    /**
     * Width and height start at 0 and are only used when an image campaign builds its popup HTML.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Set by didLorveraPopupWebViewFailed and never cleared in this class, so a success report
     * after any failure is not passed on.
     */
    private boolean failed = false;

    public LorveraPopupWebViewMaker(Activity rootActivity, LorveraPopup controller) {
        super(rootActivity);
        this.controller = controller;
    }

    public LorveraPopup getController() {
        return this.controller;
    }

    public LorveraPopupWebView getLorveraPopupWebView() {
        return this.webView;
    }

    public LorveraPopupWebViewClient getLorveraPopupWebViewClient() {
        return this.webViewClient;
    }

    public LorveraPopupWebChromeClient getLorveraPopupWebChromeClient() {
        return this.webChromeClient;
    }

    public LorveraPopupWebViewMaker setContentWidth(int width) {
        this.contentWidth = width;
        return this;
    }

    public LorveraPopupWebViewMaker setContentHeight(int height) {
        this.contentHeight = height;
        return this;
    }

    public LorveraPopupWebViewMaker setLorveraPopupWebViewMakerCallback(LorveraPopupWebViewMakerCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Resolves the campaign type, rebuilds the web view and clients, then starts the load; it
     * reports an error and destroys the view when the content that type needs is missing.
     */
    public void make() {
        LorveraLog.debug("Start make for controller: " + this.controller.getIdentifier(), this);
        boolean hasContent = false;
        boolean loaded = false;
        LorveraModal modal = this.controller.getLorveraModal();
        LorveraConstant.LorveraBannerCampaignType campaignType = this.controller.getCampaignType();

        // A null modal becomes an image campaign. HTML and MRAID keep their type, and any other
        // non-image type becomes HTML only if the html is not blank: html "  " trims to length 0,
        // so it falls back to image.
        if ( modal != null ) {
            if (campaignType != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE) {
                if (campaignType != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML && campaignType != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
                    if (modal.getHtml() != null && modal.getHtml().trim().length() != 0) {
                        campaignType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML;
                        hasContent = true;
                    } else {
                        campaignType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
                        hasContent = false;
                    }
                } else {
                    hasContent = true;
                }
            } else {
                hasContent = false;
            }
        } else {
            campaignType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
            hasContent = false;
        }

        // The view is created first because both client setups do nothing while webView is null.
        // The view gets the application context, while the clients get the activity.
        this.setupWebView(this.rootActivity.getApplicationContext(), hasContent);
        this.setupWebViewClient(this.rootActivity);
        this.setupWebChromeClient(this.rootActivity);

        // loaded stays false when the chosen type lacks its field; for example, a null modal
        // resolves to image, but modal != null fails, so nothing is loaded.
        if (campaignType.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE)) {
            if (modal != null && modal.getImg() != null) {
                loadImageCampaign(modal, this.contentWidth, this.contentHeight);
                loaded = true;
            }
        } else if (campaignType.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML)) {
            if (modal != null && modal.getHtml() != null) {
                loadHtmlCampaign(modal);
                loaded = true;
            }
        } else if (campaignType.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID)) {
            if (modal != null && modal.getHtml() != null) {
                loadHtmlCampaign(modal);
                loaded = true;
            }
        } else {
            loaded = true;
        }

        // The callback is told before destroy() clears the view and clients, so it can still read
        // them through the getters.
        if (!loaded) {
            LorveraLog.error("Required content is null!, nothing can be loaded", this);
            if (this.callback != null) {
                this.callback.onLorveraPopupWebViewError();
            }
            this.destroy();
        }

    }

    /**
     * Destroys the view and drops both client references, so the getters return null afterwards;
     * any exception is logged rather than thrown.
     */
    public void destroy() {

        try {
            if (this.webView != null) {
                this.webView.destroy();
                this.webView = null;
            }

            if (this.webViewClient != null) {
                this.webViewClient = null;
            }

            if (this.webChromeClient != null) {
                this.webChromeClient = null;
            }
        } catch (Exception e) {
            LorveraLog.error("destroy()", e, this);
        }

    }

    /**
     * An earlier view is destroyed first, so calling make() again replaces it instead of leaving
     * it running.
     */
    private void setupWebView(final Context appContext, boolean hasContent) {
        try {
            if (this.webView != null) {
                this.webView.destroy();
            }
        } catch (Exception e) {
            LorveraLog.error("setupWebView()", e, this);
        }

        this.webView = new LorveraPopupWebView(appContext);
        this.setupWebViewSetting(this.webView, hasContent);
    }

    /**
     * The client gets this maker so its page-finished, timeout and error events can reach
     * didLorveraPopupWebViewCreated and didLorveraPopupWebViewFailed.
     */
    private void setupWebViewClient(Activity activity) {
        if (this.webView != null) {
            this.webViewClient = new LorveraPopupWebViewClient(activity, this.controller);
            this.webViewClient.setMaker(this);
            this.webViewClient.setWebView(this.webView);
            this.webView.setWebViewClient(this.webViewClient);
        }

    }

    private void setupWebChromeClient(Activity activity) {
        if (this.webView != null) {
            this.webChromeClient = new LorveraPopupWebChromeClient(activity);
            this.webChromeClient.setLorveraWebView(this.webView);
            this.webView.setWebChromeClient(this.webChromeClient);
        }

    }

    /**
     * The image URL and click URL are wrapped by LorveraUtil.makePopup into HTML sized to the
     * container, then loaded as inline data rather than fetched.
     */
    private void loadImageCampaign(LorveraModal modal, int containerWidth, int containerHeight) {
        LorveraLog.debug("loadImageCampaign from " + this.controller.getIdentifier(), this);
        String imgUrl = modal.getImg();
        String toRedirectUrl = modal.getUrl();
        String html = LorveraUtil.makePopup(imgUrl, toRedirectUrl, containerWidth, containerHeight);
        this.webView.loadData(html, "text/html", "utf-8");
    }

    /**
     * For HTML and MRAID campaigns, the modal's html value is loaded as a URL, but only once both
     * view and client exist.
     */
    private void loadHtmlCampaign(LorveraModal modal) {
        LorveraLog.debug("loadHTMLCampaign from " + this.controller.getIdentifier(), this);
        if (this.webView != null && this.webViewClient != null) {
            LorveraLog.debug("loadUrl " + modal.getHtml(), this);
            this.webView.loadUrl(modal.getHtml());
        }

    }

    /**
     * Success is passed on only when a callback is set and no failure has been recorded.
     */
    public void didLorveraPopupWebViewCreated() {
        LorveraLog.debug(this.controller.getIdentifier() + " didLorveraPopupWebViewCreated()", this);
        if (this.callback != null && !this.failed) {
            this.callback.didLorveraPopupWebViewCreated(this);
        }

    }

    /**
     * Marks the build as failed before stopping the load, so a later page-finished report is not
     * forwarded as success.
     */
    public void didLorveraPopupWebViewFailed() {
        LorveraLog.debug(this.controller.getIdentifier() + " didLorveraPopupWebViewFailed()", this);
        this.failed = true;
        webView.stopLoading();
        if (this.callback != null) {
            this.callback.onLorveraPopupWebViewError();
        }
    }

}
