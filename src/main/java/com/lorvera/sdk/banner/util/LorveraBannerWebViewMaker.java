/*
 * Builds and wires the WebView for one banner. make() decides from the banner's modal and campaign
 * type whether the ad is MRAID, creates a fresh WebView, and attaches a web view client and a
 * chrome client to it. It then puts the WebView into the banner view's layout and hands that view
 * to the callback. The steps share state through fields, so createWebView must run before the two
 * client builders, which do nothing while webView is null, and before configureBannerView, which
 * uses all three. setContentWidth and the callback setter return this for chaining and must be
 * called before make().
 */
package com.lorvera.sdk.banner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvera.sdk.banner.LorveraBanner;
import com.lorvera.sdk.banner.LorveraBannerView;
import com.lorvera.sdk.banner.webview.LorveraBannerWebChromeClient;
import com.lorvera.sdk.banner.webview.LorveraBannerWebView;
import com.lorvera.sdk.banner.webview.LorveraBannerWebViewClient;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerCampaignType;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraWebViewMaker;

import java.util.Random;

public class LorveraBannerWebViewMaker extends LorveraWebViewMaker {

    /**
     * Supplies the modal, campaign type and identifier, and is also passed to the web view client
     * as its controller.
     */
    private LorveraBanner banner;
    /**
     * Used only when configureBannerView has to build a new banner view; stays 0 unless
     * setContentWidth is called.
     */
    private int contentWidth = 0;

    /**
     * May be null; configureBannerView then builds a new view, which reaches the callback but is
     * not stored in this field.
     */
    private LorveraBannerView bannerView;
    private LorveraBannerWebViewMakerCallback callback;
    
    /**
     * Replaced on each make(); the previous instance is destroyed first.
     */
    private LorveraBannerWebView webView;
    private LorveraBannerWebViewClient webViewClient;
    private LorveraBannerWebChromeClient webChromeClient;
    
    

    public LorveraBannerWebViewMaker(Activity activity, LorveraBanner banner, LorveraBannerView bannerView) {
        super(activity);

        this.banner = banner;
        this.bannerView = bannerView;
    }

    public LorveraBannerWebViewMaker setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
        return this;
    }

    public LorveraBannerWebViewMaker setLorveraBannerWebViewMakerCallback(LorveraBannerWebViewMakerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void make() {
        LorveraLog.debug("Start make for controller: " + banner.getIdentifier(), this);

        // Note
        /*
         * 1. Create WebView
         * 2. Create WebViewClient for click
         * 3. Create WebViewChromeClient
         * 4. Create BannerView
         */

        LorveraModal modal = banner.getLorveraModal();
        LorveraBannerCampaignType campaignType = banner.getCampaignType();
        
        // MRAID means a modal exists and the campaign is not IMAGE: a modal with an HTML campaign
        // gives true, and no modal gives false. The flag is used only to pick settings in
        // setupWebViewSetting.
        boolean isMRAID = false;
        if (modal != null && campaignType != LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE) {
            isMRAID = true;
        }
        
        // The WebView gets the application context, while both clients get the activity itself.
        createWebView(rootActivity.getApplicationContext(), isMRAID, modal);
        createWebViewClient(rootActivity);
        createWebChromeClient(rootActivity);
        configureBannerView(bannerView);
    }

    private void configureBannerView(LorveraBannerView bannerView) {
        // Only the parameter is reassigned, so the new view is used for the rest of this method
        // and passed to the callback.
        if (bannerView == null) {
            bannerView = new LorveraBannerView(rootActivity, banner, contentWidth, this.banner);
        }

        // Lets page scripts call bannerView's JavaScript-exposed methods through the global name
        // "interface".
        webView.addJavascriptInterface(bannerView, "interface");

        // LinearLayout: 1px height, stick at the bottom
        DisplayMetrics metrics = rootActivity.getResources().getDisplayMetrics();
        // Both layouts start at full screen width and 1 px tall; the web view client's
        // onPageFinished later calls resizeHeight on its banner view.
        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(metrics.widthPixels, 1);
        lLayoutParams.gravity = Gravity.BOTTOM;

        // WebView: 1px height
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(metrics.widthPixels, 1);

        // Set WebView
        bannerView.setWebView(webView);
        // The same client is also registered below as bannerView's callback target, so bannerView
        // has to implement LorveraBannerWebViewClientCallback.
        bannerView.setWebViewClient(webViewClient);
        bannerView.setWebChromeClient(webChromeClient);
        bannerView.setWebLayoutParams(lParams);
        bannerView.setBannerLayoutParams(lLayoutParams);

        // Set to customize WebView Actions
        webViewClient.setCallback(bannerView);

        // Remove any existing WebView from the banner layout.
        int count = bannerView.getBannerLayout().getChildCount();
        // Drops earlier banner WebViews from the layout so the new one can be added in their
        // place.
        for (int i = 0; i < count; i++) {
            final View child = bannerView.getBannerLayout().getChildAt(i);
            if (child.getClass().equals(LorveraBannerWebView.class)) {
                bannerView.getBannerLayout().removeView(child);
            }
        }
        
        // Add WebView after removed
        bannerView.getBannerLayout().addView(webView, lParams);

        // Detach the banner layout from its old parent if any, then add it to the BannerView
        if (bannerView.getBannerLayout().getParent() != null) {
            ((ViewGroup) bannerView.getBannerLayout().getParent()).removeView(bannerView.getBannerLayout());
        }
        // The detach step above is needed because addView throws IllegalStateException for a view
        // that already has a parent, as happens when the same banner view is configured a second
        // time.
        bannerView.addView(bannerView.getBannerLayout(), lLayoutParams);

        // The callback must be set before make(), since it is called here without a check.
        callback.didLorveraBannerViewCreated(bannerView);
    }

    private void createWebView(final Context context, boolean isMRAID, LorveraModal modal) {
        // A failure while destroying the old WebView is only logged, so building the new one still
        // goes ahead.
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            LorveraLog.error("Setup WebView", e, this);
        }

        // The anonymous subclass's onTouchEvent just delegates to the parent.
        webView = new LorveraBannerWebView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        
        super.setupWebViewSetting(webView, isMRAID);

        // Modal types are 1-based: type 1 maps to values()[0] and type 2 to values()[1]. A type of
        // 0 or above the constant count throws ArrayIndexOutOfBoundsException, and modal must be
        // non-null here.
        LorveraBannerCampaignType campaignType = LorveraBannerCampaignType.values()[modal.getType() -1];
        // Only on API 21 exactly, and only for IMAGE or HTML campaigns, does the view switch to a
        // software layer; every other case keeps its default layer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (campaignType == LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE
                    || campaignType == LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML) {
                LorveraLog.debug("disable hardware acceleration", this);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        
        LorveraLog.debug("This device is in Android " + Build.VERSION.SDK_INT + ". The hardware acceleration is " + (webView.getLayerType() != View.LAYER_TYPE_SOFTWARE ? "Enabled" : "Disabled") + "!", this);
        
        // Assign an ID from a fixed-seed random generator
        Random rand = new Random(19890616);
        // A Random built from a constant seed returns the same first nextInt() every time, so each
        // WebView made here gets the same id.
        int id = rand.nextInt();
        webView.setId(id);
        
        // Keep the WebView invisible until it is shown
        webView.setVisibility(View.INVISIBLE);
    }

    // Create WebViewClient
    private void createWebViewClient(Activity rootActivity) {
        // Does nothing if webView is null; banner is passed as the controller whose modal and
        // campaign type the client reads.
        if (webView != null) {
            webViewClient = new LorveraBannerWebViewClient(rootActivity, banner);
            webViewClient.setWebView(webView);
            webView.setWebViewClient(webViewClient);
        }
    }

    // Create WebChromeClient
    private void createWebChromeClient(Activity rootActivity) {
        if (webView != null) {
            // Same null guard as the web view client; the chrome client gets the WebView but no
            // banner view here.
            webChromeClient = new LorveraBannerWebChromeClient(rootActivity);
            webChromeClient.setLorveraWebView(webView);
            webView.setWebChromeClient(webChromeClient);
        }
    } 
    
}
