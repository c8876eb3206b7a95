/*
 * Shows one ad banner inside a LinearLayout and drives it from loading, through sizing and
 * showing, to hiding and teardown. loadContent picks the loader by campaign type: image and HTML
 * campaigns render in the web view, and video campaigns in a video view added to bannerLayout. The
 * page reports its size back through the @JavascriptInterface methods until getContentSize or
 * getImageSize sets bannerHeight, contentWidth and contentHeight, then resizes both layouts on the
 * UI thread. The native side of MRAID is kept in the state field (0 loading, 1 default, 2
 * expanded, 3 resized, 4 hidden) together with cached sizes and positions that injectJavaScript
 * pushes to the page. Command URLs parsed by handleMRAIDBannerEvent then move the view between
 * those states. Timers, JavaScript bridge calls and Handler posts arrive on several threads, so
 * view changes are wrapped in runOnUiThread or posted to mainHandler.
 */
package com.lorvera.sdk.banner;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvera.sdk.banner.webview.LorveraBannerWebChromeClient;
import com.lorvera.sdk.banner.webview.LorveraBannerWebView;
import com.lorvera.sdk.banner.webview.LorveraBannerWebViewClient;
import com.lorvera.sdk.banner.webview.LorveraBannerWebViewClientCallback;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.settings.LorveraSettingsManager;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraImageButton;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.core.util.mraid.LorveraMRAIDHelper;
import com.lorvera.sdk.core.util.mraid.MRAIDExpandAnimationProperties;
import com.lorvera.sdk.core.util.mraid.MRAIDOrientationProperties;
import com.lorvera.sdk.core.util.mraid.MRAIDResizeProperties;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.video.LorveraVideoView;
import com.lorvera.sdk.video.LorveraVideoViewListener;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the web view client callback so that load failures, clicks, page finishes and
 * auto-reload stops are forwarded to the view callback. The NewApi lint check is suppressed for
 * the whole class because several calls need newer API levels, and only some of them are guarded
 * by SDK_INT checks.
 */
@SuppressLint("NewApi")
public class LorveraBannerView extends LinearLayout implements LorveraBannerWebViewClientCallback {

    /**
     * Renders image and HTML campaigns. During an MRAID expand it is moved into expandedView, and
     * on close it is re-added to bannerLayout at index 0. destroyBanner nulls it from a posted
     * UI-thread runnable, so it can still be non-null just after destroyBanner returns.
     */
    private LorveraBannerWebView webView;
    private LorveraBannerWebViewClient webViewClient;
    private LorveraBannerWebChromeClient webChromeClient;
    private Activity activity;
    private LorveraBanner banner;
    private LorveraBannerViewCallback callback;
    /**
     * Scratch reference to the web view's layout params. Each resize path first re-reads it from
     * the web view and then mutates it in place, so it never owns a separate copy.
     */
    private RelativeLayout.LayoutParams webLayoutParams;
    /**
     * Scratch reference to this view's own layout params, re-read from getLayoutParams before each
     * resize. It stays null until this view is attached to a LinearLayout parent, or until
     * setBannerLayoutParams supplies it.
     */
    private LinearLayout.LayoutParams bannerLayoutParams;
    private RelativeLayout bannerLayout;
    /**
     * Banner height in pixels. Several paths assign it: setBannerHeight, getContentSize,
     * getImageSize, and the one-pixel-per-step shrink in fadeOutAnimation.
     */
    private int bannerHeight;
    /**
     * Truncated from the constructor's width argument. It is used directly as a layout width in
     * every resize, so the caller is expected to pass the width in the units the layout needs.
     */
    private int bannerWidth;
    private double bannerWidthDp;
    /**
     * Starts at 1 and is replaced by the display height in the constructor. It is read only as the
     * starting Y offset of the bottom-to-top expand animation, and in logging.
     */
    private double screenHeight = 1;
    /**
     * Size in pixels of the ad content itself. The web view is given this size and centered inside
     * the banner, which keeps the full bannerWidth.
     */
    private int contentHeight;
    private int contentWidth;
    /**
     * Counts size-measurement retries. Once it passes 10, the banner is hidden and bannerNoAd is
     * reported. resizeHeight resets it to 0 before starting a fresh JavaScript measurement chain.
     */
    private int dynamicCount = 0;
    private boolean isInterstitial;
    private boolean fadeOutEnabled = false;
    private boolean fadeInAnimationEnabled;
    /**
     * A single Timer shared by the fade-out task and the 400 ms size-retry tasks. Cancelling it in
     * stopFadeOutDelay or destroyBanner therefore also drops any pending retry.
     */
    private Timer fadeOutTimer;
    private TimerTask fadeOutTimerTask;
    /**
     * Total shrink time in milliseconds, spread evenly over each pixel of bannerHeight by
     * fadeOutAnimation.
     */
    private int fadeOutDuration;
    /**
     * Milliseconds to wait after scheduleFadeOut before the shrink starts.
     */
    private int fadeOutDelay;
    private LorveraManager.LorveraBannerFadeoutDirection fadeOutDirection;
    private LorveraManager.LorveraBannerFadeinDirection fadeInDirection;
    private LorveraVideoView videoView;
    /**
     * Becomes true once a positive content height has been applied. While it is true, resizeHeight
     * skips the JavaScript measurement. prepareLoadCampaign clears it before each new campaign.
     */
    private boolean isContentSizeKnown;
    /**
     * Last sound state the page reported through the mute and unmute URLs. Repeated identical
     * reports are ignored, and destroyBanner uses this value to ask the callback to mute again.
     */
    private boolean isMraidUnmuted = false;

    public LorveraVideoView getVideoView() {
        return videoView;
    }

    public RelativeLayout getBannerLayout(){
        return bannerLayout;
    }

    // Mark: Mraid use
    private int state;
    /**
     * Whether this view's own visibility is VISIBLE. The value is pushed to the page as the MRAID
     * viewable flag, but only after both isMraidStarted and isLayoutReady are true.
     */
    private boolean isViewable;
    /**
     * When true, the page draws its own close control. The native countdown button, its label and
     * the default MRAID close button are then suppressed or hidden.
     */
    private boolean useCustomClose;
    private MRAIDOrientationProperties orientationProperties;
    private MRAIDResizeProperties resizeProperties;
    private MRAIDExpandAnimationProperties expandAnimationProperties;
    /**
     * Refreshed on every configuration change. It is the basis for all dp and pixel conversions in
     * the class, including pxToDp and every TypedValue.applyDimension call.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Pixel rectangles measured relative to the top of the activity content view. defaultPosition
     * is this view's own position; currentPosition is the position of the view returned by
     * banner.getLorveraBannerView(), or the offset rectangle while resized.
     */
    private Rect defaultPosition;
    private Rect currentPosition;
    /**
     * maxSize is the largest area an expanded ad may use. screenSize is the application display
     * area from displayMetrics, and realScreenSize is the full physical display including system
     * bars.
     */
    private Size maxSize;
    private Size screenSize;
    private Size realScreenSize;
    /**
     * Top of the window's content view in window coordinates, cached by calculateMaxSize.
     * calculatePosition subtracts it from on-screen Y values.
     */
    private int contentViewTop;
    /**
     * Set by handleMRAIDBanner. Until then, size and position changes are only stored locally and
     * are not injected into the page.
     */
    private boolean isMraidStarted;
    /**
     * Set at the end of onLayoutChange, or directly for interstitials. Together with
     * isMraidStarted it decides which of the two paths completes the loading-to-default handshake.
     */
    private boolean isLayoutReady;
    /**
     * True while forceFullScreen is waiting for the window to drop its system bars. Layout passes
     * during that window skip the normal size and position recalculation.
     */
    private boolean isForcingFullScreen;
    /**
     * Set by expandWebView. The next onLayoutWebView fires the state change once the web view has
     * been laid out at its new size.
     */
    private boolean isStateChangePending;
    /**
     * Set by both close paths. The next onLayoutChange then copies defaultPosition into
     * currentPosition instead of measuring it again.
     */
    private boolean isClosePending;
    private LorveraImageButton resizeCloseButton;
    private View titleBarView;
    private boolean wasFullScreen;
    private boolean wasForceNotFullScreen;
    /**
     * Title bar visibility saved by forceFullScreen for restoreWindowFlags. It holds -9 when no
     * title bar view was found or the action bar was used instead.
     */
    private int originalTitleBarVisibility;
    private boolean wasActionBarShowing;
    /**
     * Requested orientation captured in setUpMraid. restoreOriginalOrientation returns the
     * activity to it after an expand.
     */
    private int originalOrientation;
    /**
     * Bound to the main looper, so runnables posted from JavaScript bridge or timer threads always
     * run on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Full-screen container holding the web view while expanded. It is non-null only between
     * expandWebView and a close or destroyBanner.
     */
    public RelativeLayout expandedView;

    /**
     * Stores the activity and banner, builds the inner bannerLayout, records the display height
     * and then initialises MRAID state. The width argument becomes both bannerWidthDp and,
     * truncated, bannerWidth.
     */
    public LorveraBannerView(final Activity activity, final LorveraBanner banner, double inputWidthDp) {
        super(activity);
        this.activity = activity;
        this.banner = banner;
        this.bannerWidthDp = inputWidthDp;
        bannerLayout = new RelativeLayout(activity);
        bannerWidth = (int) inputWidthDp;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Display.getHeight returns the display height in pixels, and that pixel value is what
        // screenHeight receives.
        int realHeight = display.getHeight();
        screenHeight = realHeight;
        // Must run after activity is assigned, because setUpMraid reads its window manager metrics
        // and requested orientation.
        setUpMraid();
    }

    public LorveraBannerView(final Activity activity, final LorveraBanner banner, double inputWidthDp, LorveraBannerViewCallback callback) {
        this(activity, banner, inputWidthDp);
        // Assigned after the delegating constructor, so nothing that runs inside setUpMraid can
        // reach this callback.
        this.callback = callback;

    }

    /**
     * Replaces the banner this view reads its modal, campaign type and identifiers from. Later
     * loads and size calculations use the new banner.
     */
    public void setLorveraController(LorveraBanner banner){
        this.banner = banner;
    }

    /**
     * Anchors the banner to the edge opposite its exit direction: moving to the top anchors it to
     * the bottom, moving to the bottom anchors it to the top, and None also anchors it to the
     * bottom. Both direction and bannerLayoutParams are dereferenced, so neither may be null.
     */
    public void setBannerFadeOutDirection(LorveraManager.LorveraBannerFadeoutDirection direction) {
        fadeOutDirection = direction;
        if (fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToTop)) {
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        } else if (fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToBottom)) {
            bannerLayoutParams.gravity = Gravity.TOP;
        } else if (fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionNone)) {
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        }
    }

    /**
     * Applies the same gravity rule as the fade-out setter, keyed on the entry direction: from the
     * top anchors to the bottom, from the bottom anchors to the top, and None anchors to the
     * bottom. It needs bannerLayoutParams to be set already.
     */
    public void setBannerFadeInDirection(LorveraManager.LorveraBannerFadeinDirection direction) {
        fadeInDirection = direction;
        if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromTop)) {
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        } else if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromBottom)) {
            bannerLayoutParams.gravity = Gravity.TOP;
        } else if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionNone)) {
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        }
    }

    /**
     * Links the web view back to this view and makes both backgrounds transparent, so only the
     * ad's own pixels show. This must be called before any load, because every loader checks
     * webView first.
     */
    public void setWebView(LorveraBannerWebView webview) {
        webview.setBannerView(this);
        this.webView = webview;
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
         // WebView.setWebContentsDebuggingEnabled only exists from API 19. It is a static switch
         // that affects every web view in the process.
         if (LorveraSettingsManager.isRemoteDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled(true);
    }

    public void setWebViewClient(LorveraBannerWebViewClient webviewClient) {
        // Links the client back to this view. The image and HTML loaders refuse to load while this
        // client is null.
        webviewClient.setBannerView(this);
        this.webViewClient = webviewClient;
    }

    public void setWebChromeClient(LorveraBannerWebChromeClient webchromeClient) {
        webchromeClient.setBannerView(this);
        this.webChromeClient = webchromeClient;
    }

    public void setWebLayoutParams(RelativeLayout.LayoutParams params) {
        this.webLayoutParams = params;
    }

    public void setBannerLayoutParams(LinearLayout.LayoutParams params) {
        this.bannerLayoutParams = params;
    }

    /**
     * Stores the height immediately, then applies it on the UI thread. The web view params are
     * changed in place to bannerWidth by the new height, and this view's params are shared with
     * bannerLayout. While the view is unattached, getLayoutParams is null and only the web view
     * part runs.
     */
    public void setBannerHeight(int height){
        this.bannerHeight = height;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null){
                    webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    webLayoutParams.width = bannerWidth;
                    webLayoutParams.height = bannerHeight;
                    webView.setVisibility(VISIBLE);
                }

                bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                if (bannerLayoutParams != null) {
                    bannerLayoutParams.width = bannerWidth;
                    bannerLayoutParams.height = bannerHeight;
                    resizeBanner();
                    // bannerLayout receives the very same params object as this view, so later
                    // in-place edits change both at once.
                    getBannerLayout().setLayoutParams(bannerLayoutParams);
                }
            }
        });
    }

    /**
     * Slides the banner in only when fade-in has been enabled and a web view exists. Otherwise it
     * does nothing, and bannerDidShow has to come from another path.
     */
    public void setFadeInAnimation() {
        LorveraLog.debug("setFadeInAnimation");
        if (isFadeInAnimationEnabled()) {
            if (webView != null) fadeInBanner();
        }
    }

    /**
     * delay is the wait in milliseconds before shrinking, and timesInt is the total shrink
     * duration in milliseconds. Both must be positive and a web view must be set; otherwise
     * nothing is scheduled and fadeOutEnabled keeps its previous value.
     */
    public void setFadeOutDelay(int delay, int timesInt) {
        this.fadeOutDelay = delay;
        this.fadeOutDuration = timesInt;
        if (this.fadeOutDelay > 0 && this.fadeOutDuration > 0) {
            if (webView != null) {
                fadeOutEnabled = true;
                scheduleFadeOut();
            }
        }
    }

    public boolean isFadeInAnimationEnabled() {
        return this.fadeInAnimationEnabled;
    }

    public void setFadeInAnimationEnabled(boolean enabled) {
        fadeInAnimationEnabled = enabled;
    }

    /**
     * Releases everything the banner holds, in this order: the video view, the web view (torn down
     * in a posted UI-thread runnable), the clients, a pending mute, both fade timers, and any
     * expanded overlay. Every step is null-checked, so a repeated call skips parts that were
     * already released.
     */
    public void destroyBanner() {
        LorveraLog.debug("destroyBanner()", this);
        if (videoView != null) {
            videoView.destroy();
            videoView = null;
        }
        if (webView != null) {
            // clearCache(true) also deletes the web view's disk cache. This runs on the calling
            // thread, before the teardown runnable is posted.
            webView.clearCache(true);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Any exception thrown while tearing the web view down is swallowed, so a
                        // failed teardown step does not propagate out of the UI-thread runnable.
                        try {
                            if (webView != null) {
                                webView.setTag(null);
                                webView.clearHistory();
                                webView.removeAllViews();
                                webView.clearView();
                                webView.destroy();
                                webView = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        if (webViewClient != null) {
            webViewClient = null;
        }

        if (webChromeClient != null) {
            webChromeClient = null;
        }

        // If the page last reported that it was unmuted, the callback is asked to mute so the
        // app's sound state is restored.
        if (isMraidUnmuted && callback != null) {
            callback.mraidMute();
        }

        if (fadeOutTimerTask != null) {
            fadeOutTimerTask.cancel();
            fadeOutTimerTask = null;
        }

        if (fadeOutTimer != null) {
            fadeOutTimer.cancel();
            fadeOutTimer = null;
        }

        // An expand that is still open is dismantled here. The saved window flags and the original
        // orientation from before the expand are put back.
        if (expandedView != null) {
            expandedView.removeAllViews();
            ((ViewGroup) expandedView.getParent()).removeView(expandedView);
            expandedView = null;
            resizeCloseButton = null;
            restoreWindowFlags();
            restoreOriginalOrientation();
        }
    }

    /**
     * Cancels the pending shrink only when fade-out is enabled and both the timer and the task
     * exist. Both are nulled so that scheduleFadeOut creates a fresh Timer next time, since a
     * cancelled Timer cannot accept new tasks.
     */
    public void stopFadeOutDelay() {
        if (fadeOutEnabled && fadeOutTimer != null && fadeOutTimerTask != null) {
            fadeOutTimer.cancel();
            fadeOutTimerTask.cancel();
            fadeOutTimer = null;
            fadeOutTimerTask = null;
        }
    }

    /**
     * Dispatches on the banner's campaign type. Any type other than image or video, including
     * MRAID, goes through the HTML loader.
     */
    public void loadContent() {
        LorveraConstant.LorveraBannerCampaignType campaignType = banner.getCampaignType();
        switch (campaignType) {
            case LORVERA_CAMPAIGN_TYPE_IMAGE:
                loadImageCampaign();
                break;
            case LORVERA_CAMPAIGN_TYPE_MRAID:
                loadHtmlCampaign();
                break;
            case LORVERA_CAMPAIGN_TYPE_VIDEO:
                loadVideoCampaign();
                break;
            default:
                loadHtmlCampaign();
                break;
        }
    }

    /**
     * Edits this view's params in place without calling setLayoutParams. Callers follow it with
     * setLayoutParams, which triggers the relayout.
     */
    public void resizeBanner() {
        if (getLayoutParams() != null) {
            getLayoutParams().width = bannerWidth;
            getLayoutParams().height = bannerHeight;
        }
    }

    /**
     * Clears the known-size flag so that the next resizeHeight measures the new campaign's content
     * again.
     */
    public void prepareLoadCampaign(){
        isContentSizeKnown = false;
    }

    @Override
    public void onViewAdded(View child) {
        LorveraLog.debug("onViewAdded: " + child.getClass().getSimpleName(), this);
        // Asks the web view to re-measure whenever any child is added to this view, so it lays out
        // again inside the changed hierarchy.
        if (webView != null) webView.requestLayout();
        super.onViewAdded(child);
    }

    /**
     * Builds an HTML wrapper from the modal's image and click URL at the current bannerWidth and
     * bannerHeight, then loads it as inline data. It needs both the client and the web view.
     * bannerHeight may still be 0 if no height has been set yet.
     */
    private void loadImageCampaign() {
        LorveraLog.debug(banner.getIdentifier() + " loadImageCampaign", this);
        if (webViewClient != null) {
            if (webView != null){
                String contents = LorveraUtil.makeBanner(banner.getLorveraModal().getImg(), banner.getLorveraModal().getUrl(), bannerWidth, bannerHeight);
                webView.loadData(contents, "text/html", "utf-8");
            }

        }
    }

    /**
     * The modal's HTML field is treated as a URL and loaded directly. Nothing is loaded unless
     * both the web view and its client are set.
     */
    private void loadHtmlCampaign() {
        LorveraLog.debug(banner.getIdentifier() + " loadHTMLCampaign", this);
        if (webView != null) {
            if (webViewClient != null) webView.loadUrl(banner.getLorveraModal().getHtml());
        }
    }

    /**
     * Creates a video view filling bannerLayout and maps its listener events onto the view
     * callback. When the modal is null nothing is created and no callback fires.
     */
    private void loadVideoCampaign(){
        final LorveraModal model = banner.getLorveraModal();
        if (model != null){
            videoView = new LorveraVideoView(activity, model, banner.getAdCode(), true);
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            getBannerLayout().addView(videoView);
            videoView.setListener(new LorveraVideoViewListener() {
                @Override
                public void onVideoViewCreate() {
                    LorveraLog.debug("onVideoViewCreated", LorveraBannerView.this);
                    if (callback != null) callback.bannerDidLoaded();
                }

                @Override
                public void onVideoReady() {
                    // Once the video is ready, the banner is sized from the modal and the server
                    // close settings are applied. bannerDidShow is sent here only when fade-in is
                    // off; otherwise fadeInBanner sends it at the end of its animation.
                    LorveraModal model = banner.getLorveraModal();
                    getContentSize(model.getWidth(), model.getHeight());
                    applyServerSetting();
                    if (!LorveraBannerView.this.isFadeInAnimationEnabled()){
                        if (callback != null) callback.bannerDidShow();
                    }
                }

                @Override
                public void onVideoFail() {
                    if (callback != null) callback.bannerLoadFail();
                }

                @Override
                public void didVideoBannerClick() {
                    LorveraLog.debug("didVideoBannerClick()", LorveraBannerView.this);
                    if (callback != null) callback.bannerDidClick();
                }

                @Override
                public void lorveraVideoBannerIsChangeToFullscreenMode(boolean status) {
                }

                @Override
                public void videoPlayerMuteStatusChanged(boolean isMuted) {
                    LorveraLog.debug("videoPlayerMuteStatusChanged - isMute: " + isMuted, LorveraBannerView.this);
                    if (callback != null) callback.videoPlayerMuteStatusChanged(isMuted);
                }

                @Override
                public void onSurfaceTextureAvailable() {

                }

                @Override
                public void onSurfaceTextureSizeChanged() {

                }

            });
        }
    }

    /**
     * Makes the banner visible offset by 100 pixels, then animates its translation back to 0. The
     * callback is dereferenced without a null check in onAnimationEnd, so the fade-in path needs a
     * callback to be set.
     */
    private void fadeInBanner() {
        LorveraLog.debug("startBannerFadein", this);
        if (isFadeInAnimationEnabled() && this.webView != null) {
            float startY;
            // Every direction other than FromBottom, including None, starts 100 pixels above the
            // resting position.
            if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromBottom)) {
                startY = 100.0f;
            } else {
                startY = -100.0f;
            }
            this.setVisibility(VISIBLE);
            this.setTranslationY(startY);
            this.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    callback.bannerDidShow();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Schedules a single run of fadeOutAnimation after fadeOutDelay milliseconds on the Timer's
     * background thread. A new TimerTask is built on every call because a TimerTask instance can
     * only ever be scheduled once.
     */
    private void scheduleFadeOut() {
        if (fadeOutEnabled) {
            if (fadeOutTimer == null) {
                LorveraLog.debug("Creating fadeoutTimer", this);
                fadeOutTimer = new Timer();
            }
            if (fadeOutTimerTask != null) {
                LorveraLog.debug("Creating fadeoutTimerTask", this);
                fadeOutTimerTask = null;
            }
            fadeOutTimerTask = new TimerTask() {
                @Override
                public void run() {
                    fadeOutAnimation(fadeOutDuration);
                }
            };
            fadeOutTimer.schedule(fadeOutTimerTask, fadeOutDelay);
        }
    }

    /**
     * Runs on the Timer thread. Each loop iteration posts a one-pixel height reduction to the UI
     * thread and then sleeps duration / height milliseconds. For example, a 150 px banner with a
     * duration of 1500 ms shrinks one pixel every 10 ms for about 1.5 s. At 0 the view is set to
     * GONE, and the loop then calls bannerDidHide on the Timer thread.
     */
    private void fadeOutAnimation(final int duration) {
        if (this.webView != null) {
            // The starting height is captured once, so the step interval stays constant while
            // bannerHeight shrinks.
            final int height = bannerHeight;
            int steps = height;
            try {
                do {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerHeight--;
                            // Each step installs fresh LinearLayout params at the current size,
                            // which replaces any gravity previously set on this view's params.
                            LorveraBannerView.super
                                    .setLayoutParams(new LinearLayout.LayoutParams(
                                            (int) bannerWidth, (int) bannerHeight));
                            if (bannerHeight <= 0) {
                                setVisibility(GONE);
                            }
                        }
                    });
                    try {
                        Thread.sleep(duration / height);
                    } catch (Exception e) {
                        LorveraLog.error("custFadeOutAnimation()", e, this);
                    }
                } while (--steps > 0);
                LorveraLog.debug("custFadeOutAnimation() done, bannerDidHide()",
                        this);
                if (callback != null) {
                    callback.bannerDidHide();
                }
            } catch (Exception e) {
                LorveraLog.error("custFadeOutAnimation()", e, this);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                });
            }
        }
    }

    /**
     * Same as resizeBanner but with explicit sizes. It edits the params in place, so callers must
     * still call setLayoutParams for the change to show.
     */
    public void resizeBannerWithMRAID(int width, int height){
        LorveraLog.debug("[LorveraBannerView] resizeBanner!");
        if (getLayoutParams() != null){
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
    }

    /**
     * Runs only when the modal's config allows closing. It creates a hidden close button and a
     * hidden countdown label, clamps the timeout to at least 0, then starts the show timer and the
     * label countdown. With a timeout of 0 the button is shown as soon as the handler runs and the
     * label is hidden.
     */
    public void applyServerSetting() {
        LorveraModal model = banner.getLorveraModal();
        if (model != null) {
            if (model.getConfig().getAllowclose() != 0) {
                // For video campaigns the button lives in the video view's controls, so videoView
                // must already exist. displayMetrics from setUpMraid sets its pixel size.
                prepareCloseButton();
                closeButton.setVisibility(INVISIBLE);
                createCountDownLabel();
                countDownLabel.setVisibility(INVISIBLE);
                try {
                    closeCountdown = model.getConfig().getClosetimeout();
                } catch (NumberFormatException e) {
                    LorveraLog.info("closeCountDown " + e.getMessage(), this);
                    closeCountdown = 0;
                }
                if (closeCountdown < 0) closeCountdown = 0;
                setupCloseButtonTimer(closeCountdown);
                setupCountDownLabelWithTime(closeCountdown);
            }
        }
    }

    /**
     * Each call counts one attempt. Starting from 0 after resizeHeight, calls 1 through 10 re-run
     * evaluateWebViewWidthAndHeight 400 ms later on the shared timer. Call 11 hides the banner and
     * reports that there is no ad.
     */
    private void retryEvaluateWebViewSize() {
        dynamicCount++;
        LorveraLog.debug("Dynamic count: " + dynamicCount, this);
        if (dynamicCount > 10) {
            LorveraLog.debug("Get Dynamic Error", this);
            // * Hide the content
            setVisibility(GONE);
            // * Tell the callback that there is no ad to show
            if (callback != null)
                callback.bannerNoAd();
        } else {
            TimerTask timerTesk = new TimerTask() {
                @Override
                public void run() {
                    evaluateWebViewWidthAndHeight();

                }
            };
            if (fadeOutTimer == null) fadeOutTimer = new Timer();
            fadeOutTimer.schedule(timerTesk, 400);
        }
    }

    /**
     * Used on API levels below 19, where evaluateJavascript is unavailable. After 400 ms it asks
     * the page to call getContentSize again with the body's offset size, creating the shared timer
     * if it does not exist yet.
     */
    private void retryGetContentSize() {
        // * Retry to get content size
        dynamicCount++;
        if (fadeOutTimer == null) fadeOutTimer = new Timer();
        TimerTask timerTesk = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight)");
                    }
                });
            }
        };
        fadeOutTimer.schedule(timerTesk, 400);
    }

    /**
     * Called from page JavaScript. It only logs.
     */
    @JavascriptInterface
    public void pageIsFinishLoading() {
        LorveraLog.debug("Page is finish loading!", this);
    }

    /**
     * When the page reports that it is not scrollable, the parent is asked not to intercept
     * touches, so drags reach the ad instead of scrolling the host. Bridge calls arrive off the UI
     * thread, hence the post.
     */
    @JavascriptInterface
    public void appIsScrollable(boolean allowScrollable) {
        // * Enable or disable touch event for scrolling behaviour *//
        LorveraLog.debug("appIsScrollable(" + allowScrollable + ")", this);
        final boolean f_prevent = !allowScrollable;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getParent().requestDisallowInterceptTouchEvent(f_prevent);
            }
        });
    }

    /**
     * When the modal carries a positive height, that height is used directly. Otherwise, if the
     * size is still unknown, it is measured from the page. On API 19 and above it first checks
     * whether the page defines setImageSize. Below 19 a single JavaScript expression calls
     * getContentSize unless setImageSize is defined.
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void resizeHeight() {
        LorveraLog.debug("Start resizeHeight()", this);
        final LorveraModal model = banner.getLorveraModal();
        if (model.getHeight() > 0) {
            getContentSize(model.getWidth(), model.getHeight());
        } else if (activity != null && !isContentSizeKnown) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                webView.evaluateJavascript("typeof setImageSize", new ValueCallback<String>(){
                    @Override
                    public void onReceiveValue(String result) {
                        handleImageSizeResult(result);
                    }

                    public void handleImageSizeResult(String result) {
                        // When the check does not report a function, the measurement chain is
                        // restarted after 700 ms with the retry counter at zero, on the shared
                        // timer (created only if missing).
                        if (!"\"function\"".equals(result)){
                            if (fadeOutTimer == null) fadeOutTimer = new Timer();
                            TimerTask timerTesk = new TimerTask() {
                                @Override
                                public void run() {
                                    dynamicCount = 0;
                                    evaluateWebViewWidthAndHeight();
                                }
                            };
                            fadeOutTimer.schedule(timerTesk, 700);
                        }
                    }
                });
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript: (typeof setImageSize === \"function\" ? void(0) : interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight))");
                    }
                });
            }

        }
    }

    /**
     * Runs on the UI thread and chains two evaluateJavascript calls: body width first, then body
     * height. Both results are parsed as integers. For example, "320" and "50" lead to
     * getContentSize(320, 50), while a zero or an unparsable result leads to a retry.
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void evaluateWebViewWidthAndHeight() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript("document.body.offsetWidth",
                            new ValueCallback<String>() {
                                @Override
                                @SuppressLint("NewApi")
                                public void onReceiveValue(String value) {
                                    handleWidth(value);

                                }

                                @SuppressLint("NewApi")
                                public void handleWidth(final String widthValue) {
                                    webView.evaluateJavascript(
                                            "document.body.offsetHeight",
                                            new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(
                                                        String value) {
                                                    handleHeight(value);
                                                }

                                                public void handleHeight(
                                                        String heightValue) {
                                                    try {
                                                        int w = Integer
                                                                .parseInt(widthValue);
                                                        int h = Integer
                                                                .parseInt(heightValue);
                                                        // A zero dimension is treated as the page not having
                                                        // laid out yet, so this case is retried rather than
                                                        // accepted.
                                                        if (w == 0 || h == 0) {
                                                            retryEvaluateWebViewSize();
                                                        } else {
                                                            getContentSize(w, h);
                                                        }
                                                    } catch (NumberFormatException e) {
                                                        LorveraLog.debug("NumberFormatException - ", e, LorveraBannerView.this);
                                                        retryEvaluateWebViewSize();
                                                    }
                                                }
                                            });
                                }
                            });
                }
            }
        });
    }

    /**
     * With a positive h, the banner height and content width come from the MRAID helper, using the
     * modal and displayMetrics. The reported w and h only decide which branch runs. The new sizes
     * are applied on the UI thread: the content is centered in a banner of full bannerWidth.
     */
    @JavascriptInterface
    public void getContentSize(int w, int h) {
        LorveraModal model = banner.getLorveraModal();
        if (h > 0) {
            // Marking the size as known before the posted runnable runs stops resizeHeight from
            // starting a second measurement in the meantime.
            isContentSizeKnown = true;
            bannerHeight = LorveraMRAIDHelper.getCalculatedHeight(model, displayMetrics);
            contentHeight = (int)bannerHeight;
            contentWidth = (int)LorveraMRAIDHelper.getCalculatedWidth(model, displayMetrics);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (webView != null) webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();

                    if (webLayoutParams != null) {
                        webLayoutParams.width = contentWidth;
                        webLayoutParams.height = contentHeight;
                        // -1 is RelativeLayout.TRUE, which turns on centering in both directions.
                        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }

                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = bannerWidth;
                        bannerLayoutParams.height = bannerHeight;
                    }
                    // The in-place edits only take effect once setLayoutParams is called on this
                    // view at the end of the runnable.
                    resizeBanner();

                    if (webView != null) {
                        if (webLayoutParams != null) webView.setLayoutParams(webLayoutParams);
                        // bannerLayout receives the same params object, so the inner layout and
                        // this view share one size.
                        if (bannerLayoutParams != null) getBannerLayout().setLayoutParams(bannerLayoutParams);
                        webView.setVisibility(VISIBLE);
                    }

                    if (bannerLayoutParams != null) setLayoutParams(bannerLayoutParams);
                }
            });
        } else {
            // On API levels below 19, a non-positive height leads to retries through JavaScript.
            // Once dynamicCount has passed 10, the banner is hidden and reported as having no ad.
            if (Build.VERSION.SDK_INT < 19) {
                if (dynamicCount > 10) {
                    setVisibility(GONE);
                    if (callback != null) callback.bannerNoAd();
                } else {
                    if (w == 0 || h == 0) {
                        try {
                            // * Retry to get content size
                            retryGetContentSize();
                            return;
                        } catch (Exception e) {
                            retryGetContentSize();
                            return;
                        }
                    }
                }
            }
            if (w > 0 && h > 0) {
                isContentSizeKnown = true;
                // * Show the Banner View
                activity.runOnUiThread(new Runnable() {
                    public void run(){
                        // Converts CSS pixels to device pixels with the display density. For
                        // example, 320 x 50 at density 3 gives a content size of 960 x 150, and
                        // bannerHeight becomes 150.
                        final float scale = getResources().getDisplayMetrics().density;
                        bannerHeight = (int) (h * scale);
                        contentHeight = bannerHeight;
                        contentWidth = (int) (w * scale);
                        if (webView != null) webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();

                        if (webLayoutParams != null) {
                            webLayoutParams.width = contentWidth;
                            webLayoutParams.height = contentHeight;
                            webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        }

                        if (bannerLayoutParams != null) {
                            bannerLayoutParams.width = bannerWidth;
                            bannerLayoutParams.height = bannerHeight;
                        }

                        resizeBanner();

                        if (webView != null) {
                            if (webLayoutParams != null) webView.setLayoutParams(webLayoutParams);
                            if (bannerLayoutParams != null) getBannerLayout().setLayoutParams(bannerLayoutParams);
                            webView.setVisibility(VISIBLE);
                        }
                        if (bannerLayoutParams != null) setLayoutParams(bannerLayoutParams);
                    }
                });
            }
        }

    }

    /**
     * Receives the image dimensions as strings. A positive modal height takes precedence;
     * otherwise the height follows the image's aspect ratio at bannerWidth. The result is sent
     * back to the page in dp through setImageSize, and the web view and banner are sized to
     * bannerWidth by bannerHeight.
     */
    @JavascriptInterface
    public void getImageSize(String imageWidth, String imageHeight) {
        LorveraModal model = banner.getLorveraModal();
        if (model.getHeight() > 0) {
            isContentSizeKnown = true;
            bannerHeight = model.getHeight();
        } else {
            // Only the height string is null-checked. parseDouble throws if the width string is
            // null or not numeric.
            if (imageHeight != null) {
                isContentSizeKnown = true;
                double w = Double.parseDouble(imageWidth);
                double h = Double.parseDouble(imageHeight);
                LorveraLog.debug("getImageSize: " + w + " , " + h, this);
                double ratio = h / w;
                // The two 320 factors cancel out, leaving ratio * bannerWidth. For example, a 600
                // x 300 image has ratio 0.5, so at bannerWidth 1080 the height is 540.
                bannerHeight = (int) (320 * ratio * (bannerWidth / 320.0));
            }
        }

        final double scale = activity.getResources().getDisplayMetrics().density;
        // Pixels are converted to dp and rounded up. At density 3, 1080 x 540 becomes 360 x 180.
        double sizeW = Math.ceil((double) bannerWidth / scale);
        double sizeH = Math.ceil((double) bannerHeight / scale);

        final double w1 = sizeW;
        final double h1 = sizeH;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    // The values are concatenated as doubles, so the page receives strings such as
                    // '360.0'.
                    webView.loadUrl("javascript:setImageSize('" + w1 + "', '" + h1 + "')");
                    webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();

                    if (webLayoutParams != null) {
                        webLayoutParams.width = bannerWidth;
                        webLayoutParams.height = bannerHeight;
                    }

                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = bannerWidth;
                        bannerLayoutParams.height = bannerHeight;
                    }

                    resizeBanner();

                    if (webView != null) {
                        if (webLayoutParams != null) webView.setLayoutParams(webLayoutParams);
                        if (bannerLayoutParams != null) getBannerLayout().setLayoutParams(bannerLayoutParams);
                        webView.setVisibility(VISIBLE);
                    }

                    if (bannerLayoutParams != null) setLayoutParams(bannerLayoutParams);
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     * A mutable width and height pair in pixels. Fields are updated in place, so any reference to
     * maxSize, screenSize or realScreenSize always sees current values.
     */
    private final class Size {
        public int width;
        public int height;
    }

    // Mark: Close button
    private final static int CLOSE_BUTTON_IMAGE_SIZE = 16;
    private final static int CLOSE_BUTTON_SIZE = 30;
    private LorveraImageButton closeButton;
    private TextView countDownLabel;
    /**
     * Seconds left before the close button appears. tickCountDown decrements it on the countdown
     * Timer thread.
     */
    private int closeCountdown;
    /**
     * Created with new Handler(), so it binds to the looper of whichever thread calls
     * setupCloseButtonTimer. That thread must therefore have a looper.
     */
    private Handler closeButtonHandler;
    private Timer countDownTimer;
    private TimerTask countDownTimerTask;
    /**
     * Posted with a delay by setupCloseButtonTimer. It only makes an existing close button
     * visible.
     */
    public Runnable showCloseButtonTaskBlock = new Runnable() {
        public void run() {
            // * Make the close button visible
            showCloseButton();
        }
    };

    private void cancelCloseButtonTimer() {
        if (closeButtonHandler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the delayed show.
            closeButtonHandler.removeCallbacksAndMessages(null);
            closeButtonHandler = null;
        }
    }

    /**
     * Replaces any pending show with a new one after closeCountDown seconds; for example, 5
     * becomes a 5000 ms delay. Nothing is scheduled when the page uses its own close control.
     */
    private void setupCloseButtonTimer(int closeCountDown) {
        cancelCloseButtonTimer();
        if (useCustomClose) return;
        closeButtonHandler = new Handler();
        closeButtonHandler.postDelayed(showCloseButtonTaskBlock, closeCountDown * 1000);
    }

    /**
     * A value of 0 hides the label right away. Otherwise the label shows the starting value, and
     * tickCountDown runs every second starting one second later.
     */
    private void setupCountDownLabelWithTime(int closeCountDown) {
        cancelCountDown();
        if (useCustomClose) return;
        if (closeCountDown == 0) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    countDownLabel.setVisibility(GONE);
                }
            });
            return;
        }
        countDownTimer = new Timer();
        // Always null at this point, because cancelCountDown has just cleared it, so every call
        // builds a new task.
        if (countDownTimerTask == null) {
            countDownTimerTask = new TimerTask() {
                public void run() {
                    // * Start Tick
                    tickCountDown();
                }
            };
        }
        countDownTimer.schedule(countDownTimerTask, 1000, 1000);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Reads the closeCountdown field rather than the parameter. applyServerSetting
                // sets both to the same value just before this call.
                countDownLabel.setText(String.valueOf(closeCountdown));
                countDownLabel.setVisibility(VISIBLE);
            }
        });
    }

    private void cancelCountDown() {
        // * Clear all count down stuff *//
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (countDownTimerTask != null) {
            countDownTimerTask.cancel();
            countDownTimerTask = null;
        }
    }

    /**
     * Runs on the countdown Timer thread once a second. Starting from 3, the label reads 3, then
     * 2, then 1, and one second later it is hidden and the timer is cancelled. This matches the
     * 3000 ms close-button delay.
     */
    private void tickCountDown() {
        closeCountdown = closeCountdown - 1;
        if (closeCountdown <= 0) {
            // * Clear all count down stuff *//
            cancelCountDown();
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    countDownLabel.setVisibility(GONE);
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                countDownLabel.setText(String.valueOf(closeCountdown));
            }
        });
    }

    private void prepareCloseButton(){
        createCloseButton();
    }

    private void showCloseButton(){
        if (closeButton != null) closeButton.setVisibility(VISIBLE);
    }

    /**
     * Builds a 16 dp square label aligned to the top-right corner. It is added to the video view's
     * controls for video campaigns and to bannerLayout otherwise, so a video campaign needs
     * videoView to exist.
     */
    private void createCountDownLabel() {
        countDownLabel = new TextView(activity);
        countDownLabel.setTextColor(Color.parseColor("#f88a4c"));
        countDownLabel.setBackgroundColor(Color.parseColor("#000000"));
        // The alpha range is 0 to 255, so 20 leaves the black background at about 8% opacity.
        countDownLabel.getBackground().setAlpha(20);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_IMAGE_SIZE, displayMetrics);
        final float scale = getResources().getDisplayMetrics().density;

        final RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(size,size);

        labelLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        labelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        countDownLabel.setLayoutParams(labelLP);

        countDownLabel.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        if (banner.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO)
            videoView.addCloseButtonLabelToControlView(countDownLabel);
        else
            bannerLayout.addView(countDownLabel);
    }

    /**
     * Builds the countdown-gated close button from an embedded Base64 image string and places it
     * top-right in a 30 dp square. Clicking it runs closeBanner. Video campaigns put it into the
     * video controls, and all other campaigns put it into bannerLayout.
     */
    private void createCloseButton() {
        if (banner.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
            // When the video view reports state 0, no button is created and closeButton keeps its
            // previous value.
            if (videoView.getViewState() == 0) return;

            closeButton = new LorveraImageButton(
                    activity,
                    "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=",
                    CLOSE_BUTTON_IMAGE_SIZE,
                    CLOSE_BUTTON_IMAGE_SIZE,
                    LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT
            );
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeBanner();
                }
            });
            // 30 dp is converted to pixels with the current metrics; for example, density 3 gives
            // 90 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_SIZE, displayMetrics);

            RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(size,size);

            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            closeButton.setLayoutParams(buttonLP);

            videoView.addCloseButtonToControlView(closeButton);

        } else {
            closeButton = new LorveraImageButton(
                    activity,
                    "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=",
                    CLOSE_BUTTON_IMAGE_SIZE,
                    CLOSE_BUTTON_IMAGE_SIZE,
                    LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT
            );
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeBanner();
                }
            });
            int size = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_SIZE, displayMetrics);

            RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(size,size);
            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(buttonLP);
            bannerLayout.addView(closeButton);
        }
    }

    private void closeBanner() {
        // On the UI thread the banner collapses to zero height, hides the web view and the video
        // view, and sends bannerWillHide, bannerDidHide and bannerOnResize in that order.
        // destroyBanner runs last, so the callbacks still see the views before they are released.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (callback != null) callback.bannerWillHide();
                webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                webLayoutParams.width = bannerWidth;
                webLayoutParams.height = 0;
                bannerLayoutParams.width = bannerWidth;
                bannerLayoutParams.height = 0;
                // Height 0 is applied in place here and made effective by the setLayoutParams
                // calls below.
                resizeBannerWithMRAID(bannerWidth, 0);
                if (webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(GONE);
                }
                if (videoView != null) {
                    videoView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    videoView.setVisibility(GONE);
                    videoView.destroy();
                }
                if (closeButton != null) closeButton.setVisibility(GONE);
                if (callback != null) callback.bannerDidHide();
                if (callback != null) callback.bannerOnResize();
                destroyBanner();
            }
        });
    }

    private void notifyBannerOnResize() {
        if (callback != null) callback.bannerOnResize();
    }

    @Override
    public void webViewLoadFailed() {
        // Bridges the web view client's notifications onto the view callback. A null callback
        // silently drops them.
        if (callback != null) callback.bannerLoadFail();
    }

    @Override
    public void webViewDidClick(String url) {
        if (callback != null) callback.bannerRequestUrl(url);
    }

    @Override
    public void bannerWebViewDidPageFinished() {
        // A finished page load is reported as bannerWillShow, not as bannerDidShow.
        if (callback != null) callback.bannerWillShow();
    }

    @Override
    public void bannerStopAutoReload(){
        if (callback != null) callback.bannerStopAutoReload();
    }

    // Mark: MRAID related functions
    private void setUpMraid() {
        // Resets MRAID to the loading state with default properties, takes fresh display metrics,
        // creates empty sizes and positions, saves the requested orientation, and creates
        // mainHandler. It runs once, from the constructor.
        LorveraLog.mraidDebug("setUpMRAID()", this);
        state = 0; // STATE_LOADING
        isViewable = false;
        useCustomClose = false;

        orientationProperties = new MRAIDOrientationProperties();
        resizeProperties = new MRAIDResizeProperties();
        expandAnimationProperties = new MRAIDExpandAnimationProperties();

        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        currentPosition = new Rect();
        defaultPosition = new Rect();

        maxSize = new Size();
        screenSize = new Size();
        realScreenSize = new Size();
        originalOrientation = activity.getRequestedOrientation();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        // Only the metrics are refreshed here. Sizes and positions are recomputed, and sent to the
        // page, on the next layout pass.
        super.onConfigurationChanged(configuration);
        LorveraLog.mraidDebug(
                "onConfigurationChanged " + (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait": "landscape"), this);
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * The viewable state follows this view's own visibility, not the window visibility passed in.
     * The web view is given the same visibility, paused when the window is not visible and resumed
     * when it is.
     */
    public void onWindowVisibleChanged(final int visibility) {
        final int viewVisibility = getVisibility();
        LorveraLog.debug("onWindowVisibilityChanged " + LorveraMRAIDHelper.getVisibilityString(visibility)
                        + " (actual " + LorveraMRAIDHelper.getVisibilityString(viewVisibility) + ")", this);
        setViewable(viewVisibility);

        if (webView != null) {
            webView.setVisibility(viewVisibility);

            if (visibility != VISIBLE) {
                pauseWebView(webView);
            } else {
                webView.onResume();
            }
        }
    }

    private void setViewable(final int windowVisibility) {
        // An event is fired only when the value actually changes and the handshake has finished.
        // Before that, the ready sequence sends the current value itself.
        boolean viewable = windowVisibility == VISIBLE;

        if (viewable != isViewable) {
            isViewable = viewable;
            if (isMraidStarted && isLayoutReady) fireViewableChangeEvent();
        }
    }

    /**
     * Only MRAID campaigns are handled. Expanded and resized states refresh the screen and maximum
     * sizes. A pending close resets the current position; otherwise the default position is
     * measured. The first layout after MRAID has started moves an inline ad from loading to
     * default and fires its ready events. The web view step always runs last.
     */
    public void onLayoutChange(boolean changed, int left, int top, int right, int bottom) {
        LorveraLog.debug("onLayout (" + state + ") " + changed + " " + left + " "
                        + top + " " + right + " " + bottom, this);
        if ((banner.getCampaignType() != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID)) return;

        // While full screen is being forced, the window is still changing size, so only the web
        // view step runs.
        if (isForcingFullScreen) {
            LorveraLog.debug("onLayout ignored", this);
            onLayoutWebView(webView, changed, left, top, right, bottom);
            return;
        }

        // States 0 and 1 recompute these sizes in onLayoutWebView instead.
        if (state == 2 || state == 3) {
            calculateScreenSize();
            calculateMaxSize();
        }

        // After a close, reset the current position to the default position
        if (isClosePending) {
            isClosePending = false;
            currentPosition = new Rect(defaultPosition);
            setCurrentPosition();
        } else {
            // false measures this view into defaultPosition and injects it if it changed.
            calculatePosition(false);
        }

        if (state == 3 && changed) {
            // Posted so that the resized position is pushed after this layout pass has finished.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setResizedViewPosition();
                }
            });
        }

        isLayoutReady = true;

        // Interstitials are excluded here; their default transition happens in expandWebView or in
        // onLayoutWebView.
        if (state == 0 && isMraidStarted && !isInterstitial) {
            state = 1;
            fireStateChangeEvent();
            fireReadyEvent();
            if (isViewable) fireViewableChangeEvent();
        }

        onLayoutWebView(webView, changed, left, top, right, bottom);
    }

    /**
     * Ignores layout reports for any web view other than the current one. In loading and default
     * it refreshes the sizes, then measures the current position unless a close is pending. Any
     * state change deferred by an expand is fired at the end.
     */
    private void onLayoutWebView(WebView webView, boolean changed, int left, int top, int right, int bottom) {
        boolean isCurrent = webView == this.webView;
        LorveraLog.debug("onLayoutWebView " + (webView == this.webView ? "1 " : "2 ") + isCurrent + " ("
                + state + ") " + changed + " " + left + " " + top + " " + right + " " + bottom, this);
        if (!isCurrent) {
            LorveraLog.debug("onLayoutWebView ignored, not current", this);
            return;
        }
        if (isForcingFullScreen) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // If the visible frame differs from maxSize in both width and height, forced full
            // screen is considered over: the flag is cleared and this pass is skipped.
            if (rect.height() != maxSize.height && rect.width() != maxSize.width) {
                LorveraLog.debug("onLayoutWebView ignored, isForcingFullScreen", this);
                isForcingFullScreen = false;
                return;
            }
        }

        if (state == 0 || state == 1) {
            calculateScreenSize();
            calculateMaxSize();
        }

        if (!isClosePending) {
            calculatePosition(true);

            // Work-Around to update defaultPosition in interstitial mode
            if (isInterstitial && !defaultPosition.equals(currentPosition)) {
                defaultPosition = new Rect(currentPosition);
                setDefaultPosition();
            }
        }

        if (isStateChangePending) {
            isStateChangePending = false;

            // An interstitial becomes default once its expanded layout is done.
            if (isInterstitial) {
                state = 1;
                isLayoutReady = true;
            }
            LorveraLog.debug("calling fireStateChangeEvent 1", this);
            fireStateChangeEvent();
        }
    }

    /**
     * screenSize comes from displayMetrics, which gives the application area. realScreenSize comes
     * from getRealSize, which gives the full display and needs API 17. Only a change in screenSize
     * is pushed to the page.
     */
    private void calculateScreenSize() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LorveraLog.mraidDebug("calculateScreenSize orientation " + (isPortrait ? "portrait" : "landscape"), this);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        LorveraLog.mraidDebug("calculateScreenSize real screen size " + realSize.x + "x" + realSize.y, this);
        LorveraLog.mraidDebug("calculateScreenSize screen size " + width + "x" + height, this);

        realScreenSize.width = realSize.x;
        realScreenSize.height = realSize.y;

        if (width != screenSize.width || height != screenSize.height) {
            screenSize.width = width;
            screenSize.height = height;

            if (isMraidStarted) setScreenSize();
        }
    }

    /**
     * Derives the status bar height from the top of the visible frame, and the title bar height
     * from the content view top. The maximum height is the real screen height minus the status and
     * navigation bars, or minus only the navigation bar when the status bar will be hidden. The
     * width is the visible frame width, or the screen width when hiding the status bar.
     */
    private void calculateMaxSize() {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        LorveraLog.mraidDebug("calculateMaxSize frame [" + rect.left + "," + rect.top + "][" + rect.right + ","
                + rect.bottom + "] (" + rect.width() + "x" + rect.height() + ")", this);

        int statusBarHeight = rect.top;
        contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        int navigationBarHeight = LorveraUtil.getNavigationBarHeight(banner.getContext());
        LorveraLog.mraidDebug("calculateMaxSize frame height " + rect.height(), this);
        LorveraLog.mraidDebug("calculateMaxSize statusHeight " + statusBarHeight, this);
        LorveraLog.mraidDebug("calculateMaxSize titleHeight " + titleBarHeight, this);
        LorveraLog.mraidDebug("calculateMaxSize navigationBarHeight " + navigationBarHeight, this);
        LorveraLog.mraidDebug("calculateMaxSize contentViewTop " + contentViewTop, this);

        int width = rect.width();
        int height = screenSize.height - contentViewTop;
        int realWidth = realScreenSize.width;
        int realHeight = realScreenSize.height - statusBarHeight - navigationBarHeight;
        // For example, a real height of 2340 with a 63 px status bar and a 126 px navigation bar
        // gives 2151, or 2214 when the status bar is hidden.
        int maxHeight = realHeight;

        if (expandAnimationProperties != null && expandAnimationProperties.isNeedToHideStatusBar) {
            maxHeight = realScreenSize.height - navigationBarHeight;
        }

        LorveraLog.mraidDebug("calculateMaxSize max size width " + width + " height " + height, this);
        LorveraLog.mraidDebug("calculateMaxSize real max size width " + realWidth + " height " + realHeight, this);

        // Only a change is stored and, once MRAID has started, injected. The width test uses the
        // visible-frame width even when the stored width will be the screen width.
        if (width != maxSize.width || maxHeight != maxSize.height) {
            if (expandAnimationProperties != null && expandAnimationProperties.isNeedToHideStatusBar) {
                maxSize.width = screenSize.width;
                maxSize.height = maxHeight;
            } else {
                maxSize.width = width;
                maxSize.height = maxHeight;
            }

            if (isMraidStarted) {
                setMaxSize();
                LorveraLog.mraidDebug("calculateMaxSize update max size width " + maxSize.width + " height " + maxSize.height, this);
            }
        }
    }

    /**
     * true measures the view from banner.getLorveraBannerView() into currentPosition, and false
     * measures this view into defaultPosition. Y is made relative to the content view top; for
     * example, on-screen Y 300 with contentViewTop 210 gives 90. A new Rect is created on change
     * instead of editing the old one.
     */
    private void calculatePosition(boolean isCurrentPosition) {
        int[] location = new int[2];

        View view = isCurrentPosition ? banner.getLorveraBannerView() : LorveraBannerView.this;
        String viewName = isCurrentPosition ? "current" : "default";
        view.getLocationOnScreen(location);
        int x = location[0];
        // Despite the name, this holds the on-screen Y coordinate of the view.
        int statusBarHeight = location[1];
        LorveraLog.mraidDebug("calculatePosition " + viewName + " locationOnScreen [" + x + "," + statusBarHeight
                + "]", this);
        LorveraLog.mraidDebug("calculatePosition " + viewName + " contentViewTop " + contentViewTop, this);

        int y = statusBarHeight - contentViewTop;
        int width = view.getWidth();
        int height = view.getHeight();
        LorveraLog.mraidDebug("calculatePosition " + viewName + " position [" + x + "," + y + "] ("
                        + width + "x" + height + ")", this);

        Rect rect = isCurrentPosition ? currentPosition : defaultPosition;

        if (x != rect.left || y != rect.top || width != rect.width() || height != rect.height()) {
            if (isCurrentPosition) {
                currentPosition = new Rect(x, y, x + width, y + height);
            } else {
                defaultPosition = new Rect(x, y, x + width, y + height);
            }

            if (isMraidStarted) {
                if (isCurrentPosition) {
                    setCurrentPosition();
                } else {
                    setDefaultPosition();
                }
            }
        }
    }
    // Mark: MRAID related function

    @SuppressLint("NewApi")
    private void injectJavaScript(String js) {
        // Delegates to the web view client. Every exception is logged and swallowed, including the
        // null-pointer failure when the client has already been released by destroyBanner.
        try {
            webViewClient.injectJavaScript(js);
        } catch(Exception e) {
            LorveraLog.error("injectJavaScript Error : " + js, e, this);
            e.printStackTrace();
        }
    }

    private void fireReadyEvent() {
        LorveraLog.mraidDebug("fireReadyEvent", this);
        injectJavaScript("mraid.fireReadyEvent();");
    }

    @SuppressLint("DefaultLocale")
    private void fireStateChangeEvent() {
        LorveraLog.mraidDebug("fireStateChangeEvent", this);
        String[] states = {"loading", "default", "expanded", "resized", "hidden"};
        // The local variable shadows the state field. The field must be between 0 and 4, or the
        // array lookup throws.
        String state = states[this.state];
        injectJavaScript(String.format("mraid.fireStateChangeEvent('%s');", state));
    }

    /**
     * Integer math that truncates. For example, 300 px at 480 dpi gives 300 * 160 / 480 = 100 dp,
     * and 301 px also gives 100.
     */
    private int pxToDp(int valueInPixels) {
        return (valueInPixels * DisplayMetrics.DENSITY_DEFAULT) / displayMetrics.densityDpi;
    }

    private void setSupportedServices() {
        LorveraLog.mraidDebug("setSupportedServices", this);
        // Each feature flag comes from a constant. Together these announce to the page which MRAID
        // features the native side supports.
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_CALENDAR + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_INLINEVIDEO + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_SMS + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_STOREPICTURE + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_TEL + ");");
    }

    private void fireViewableChangeEvent() {
        LorveraLog.mraidDebug("fireViewableChangeEvent", this);
        injectJavaScript("mraid.fireViewableChangeEvent(" + isViewable + ");");
    }

    private void setScreenSize() {
        int width = screenSize.width;
        int height = screenSize.height;
        LorveraLog.mraidDebug("setScreenSize " + width + "x" + height, this);
        // The page receives dp values. For example, 1080 x 2160 px at 480 dpi is sent as 360 x
        // 720.
        injectJavaScript("mraid.setScreenSize(" + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setMaxSize() {
        int width = maxSize.width;
        int height = maxSize.height;
        LorveraLog.mraidDebug("setMaxSize " + width + "x" + height, this);
        injectJavaScript("mraid.setMaxSize(" + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setCurrentPosition() {
        int x = currentPosition.left;
        int y = currentPosition.top;
        int width = currentPosition.width();
        int height = currentPosition.height();
        LorveraLog.mraidDebug("setCurrentPosition [" + x + "," + y + "] (" + width + "x" + height + ")", this);
        injectJavaScript("mraid.setCurrentPosition(" + pxToDp(x) + "," + pxToDp(y) + "," + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setDefaultPosition() {
        int x = defaultPosition.left;
        int y = defaultPosition.top;
        int width = defaultPosition.width();
        int height = defaultPosition.height();
        LorveraLog.mraidDebug("setDefaultPosition [" + x + "," + y + "] (" + width + "x" + height + ")", this);
        injectJavaScript("mraid.setDefaultPosition(" + pxToDp(x) + "," + pxToDp(y) + "," + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    /**
     * The resize properties are converted from dp to pixels. The current position becomes the
     * default position shifted by the offsets, with the resize size. For example, offsetY 10 dp at
     * density 3 moves it down 30 px. The result is injected only if it changed.
     */
    private void setResizedViewPosition() {
        LorveraLog.mraidDebug("setResizedViewPosition", this);
        int width = resizeProperties.width;
        int height = resizeProperties.height;
        int offsetX = resizeProperties.offsetX;
        int offsetY = resizeProperties.offsetY;

        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);
        offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetX, displayMetrics);
        offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetY, displayMetrics);

        int x = defaultPosition.left + offsetX;
        int y = defaultPosition.top + offsetY;

        if (x != currentPosition.left || y != currentPosition.top || width != currentPosition.width() ||
                height != currentPosition.height()) {
            currentPosition.left = x;
            currentPosition.top = y;
            currentPosition.right = x + width;
            currentPosition.bottom = y + height;

            setCurrentPosition();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void pauseWebView(WebView webView) {
        // On API 11 and above the web view is paused. On older versions its content is replaced
        // with a blank page, which discards the ad.
        if (webView != null) {
            LorveraLog.mraidDebug("pauseWebView " + webView.toString(), this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) webView.onPause();
            else webView.loadUrl("about:blank");
        }
    }

    // Mark: MRAID core function
    public void handleMRAIDBanner() {
        LorveraLog.mraidDebug("handleMRAIDBanner", this);
        // The state is reset to loading right before the check, so the block always runs and a
        // repeated call restarts the handshake.
        state = 0;
        if (state == 0) {
            isMraidStarted = true;
            injectJavaScript("mraid.setPlacementType(" + "'" + (isInterstitial ? "interstitial" : "inline") + "'" + ");");
            setSupportedServices();

            // If layout has not happened yet, onLayoutChange finishes the handshake later, because
            // isMraidStarted is now true.
            if (isLayoutReady) {
                setScreenSize();
                setMaxSize();
                setCurrentPosition();
                setDefaultPosition();

                // Interstitials stay in loading; they move to default through the expand path.
                if (isInterstitial) return;
                state = 1;
                fireStateChangeEvent();
                fireReadyEvent();
                if (isViewable) fireViewableChangeEvent();
            }
        }
    }

    /**
     * Parses a command URL into a map holding the command and its arguments. Commands are grouped
     * by argument shape. One-argument commands read eventJSON, useCustomClose or url. Unknown
     * commands are ignored. Unsupported commands and parse errors throw, and are logged in the
     * catch block.
     */
    public void handleMRAIDBannerEvent(String url) {
        LorveraLog.mraidDebug("handleMRAIDBannerEvent event : " + url, this);
        LorveraMRAIDHelper helper = new LorveraMRAIDHelper();
        Map<String, String> arguments = helper.parseCommandUrl(url);
        String commandString = arguments.get("command");
        String[] noArgsCommands = { "close", "resize" };
        String[] oneArgCommands = { "createCalendarEvent", "expand", "open", "playVideo", "storePicture", "useCustomClose" };
        String[] propertiesCommands = { "setOrientationProperties", "setResizeProperties", "setExpandAnimationProperties"};

        String oneArg;

        try {
            if (Arrays.asList(noArgsCommands).contains(commandString)) {
                if( commandString.equals("close") ) {
                    handleMraidClose();
                } else if( commandString.equals("resize") ) {
                    handleMraidResize();
                }
            } else if (Arrays.asList(oneArgCommands).contains(commandString)) {
                // createCalendarEvent reads eventJSON and useCustomClose reads its own key; every
                // other one-argument command reads url.
                oneArg = arguments.get(commandString.equals("createCalendarEvent") ? "eventJSON" :
                        commandString.equals("useCustomClose") ? "useCustomClose" : "url");

                if (commandString.equals("createCalendarEvent")) {
                    handleCreateCalendarEvent(oneArg);
                } else if (commandString.equals("expand")) {
                    handleExpand(oneArg);
                } else if (commandString.equals("open")) {
                    openUrl(oneArg);
                } else if (commandString.equals("playVideo")) {
                    throw new Exception("playVideo is not support in this version");
                } else if (commandString.equals("storePicture")) {
                    throw new Exception("storePicture is not support in this version");
                } else if (commandString.equals("useCustomClose")) {
                    useCustomClose(oneArg);
                }
            } else if (Arrays.asList(propertiesCommands).contains(commandString)) {
                if (commandString.equals("setOrientationProperties")) {
                    setOrientationProperties(arguments);
                } else if (commandString.equals("setResizeProperties")) {
                    setResizeProperties(arguments);
                } else if (commandString.equals("setExpandAnimationProperties")) {
                    setExpandAnimationProperties(arguments);
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
                LorveraLog.mraidDebug("handleLorveraBannerEvent Exception event : " + url, this);
        }
    }

    /**
     * Handles lifecycle URLs sent by the page. The finish URL starts the MRAID handshake. The
     * unmute and mute URLs flip isMraidUnmuted once per change and pass the new sound state to the
     * banner's manager listener.
     */
    public void handleLorveraBannerEvent(String url) {
        LorveraLog.mraidDebug("handleLorveraBannerEvent event : " + url, this);
        if (url.equals("lorvera://onMraidFinish")) {
            handleMRAIDBanner();
        } else if (url.equals("lorvera://hmCeltraVideoUnmuted")) {
            if (!isMraidUnmuted) {
                LorveraLog.mraidDebug("handleLorveraBannerEvent() isMRaidUnmuted: true", this);
                isMraidUnmuted = true;
                // * Update sound setting
                banner.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(true);
            }
        } else if (url.equals("lorvera://hmCeltraVideoMuted")) {
            if (isMraidUnmuted) {
                LorveraLog.mraidDebug("handleLorveraBannerEvent() isMRaidUnmuted: false", this);
                isMraidUnmuted = false;
                // * Update sound setting
                banner.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(false);
            }
        }
    }

    private void removeResizeView() {
        // Only the reference is dropped; the button stays in whichever parent it was added to.
        LorveraLog.mraidDebug("removeResizeView", this);
        resizeCloseButton = null;
    }

    /**
     * Inline ads become expanded. The web view, which the caller has already detached, goes into a
     * new full-screen container. Orientation, animation and close button are applied before the
     * container is added to the decor view. Then the overlay broadcast is sent and the web view is
     * sized to maxSize. Interstitials instead fire the default state at once.
     */
    private void expandWebView(WebView webView) {
        LorveraLog.mraidDebug("expandHelper", this);
        if(!isInterstitial) {
            state = 2;
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

        expandedView = new RelativeLayout(activity);
        expandedView.addView(webView);
        applyOrientationProperties();
        applyExpandProperties();
        addDefaultCloseButton(expandedView);
        setCloseRegionPosition(expandedView);
        // -1 is MATCH_PARENT for both width and height.
        decorView.addView(expandedView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        sendOverlayShowBroadcast();
        // The state change is deferred so that onLayoutWebView fires it once the web view has been
        // laid out in its new container.
        isStateChangePending = true;
        resizeWebView(this.webView);

        if (isInterstitial) {
            isLayoutReady = true;
            state = 1;
            fireStateChangeEvent();
        }

        // Change banner view state to fullScreen
        if (callback != null) callback.bannerFullScreen(true);
    }

    /**
     * Runs on the UI thread. Expanded uses the full maxSize. Default restores the content size
     * centered in its parent.
     */
    private void resizeWebView(final WebView webview) {
        LorveraLog.mraidDebug("resizeWebview", this);
        LorveraLog.mraidDebug("resizeWebview: maxSize " + maxSize.width + "x" + maxSize.height, this);
        LorveraLog.mraidDebug("resizeWebview: webview " + contentWidth + "x" + contentHeight, this);
        LorveraLog.mraidDebug("resizeWebview: display " + bannerWidthDp + "x" + screenHeight, this);

        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (webview != null) {
                        RelativeLayout.LayoutParams layoutParams = null;
                        if (state == 2) {
                            LorveraLog.mraidDebug("resizeWebview: STATE_EXPANDED", LorveraBannerView.this);
                            layoutParams = new RelativeLayout.LayoutParams(maxSize.width, maxSize.height);
                        } else if (state == 1) {
                            LorveraLog.mraidDebug("resizeWebview: STATE_DEFAULT", LorveraBannerView.this);
                            layoutParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        }

                        if (layoutParams != null) {
                            LorveraLog.mraidDebug("resizeWebview width :" + layoutParams.width + " height : " + layoutParams.height, LorveraBannerView.this);
                            webview.setLayoutParams(layoutParams);
                        }
                    } else {
                        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        } catch (Exception e) {
            LorveraLog.error("resizeWebview", e , this);
        }
    }

    /**
     * Saves the window's full-screen flags and hides either the action bar or, failing that, the
     * title bar's parent, saving its visibility. Then it sets FLAG_FULLSCREEN and clears
     * FLAG_FORCE_NOT_FULLSCREEN. isForcingFullScreen is set only when the window was not already
     * full screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void forceFullScreen() {
        LorveraLog.mraidDebug("forceFullScreen", this);
        Activity activity = this.activity;
        int i = activity.getWindow().getAttributes().flags;
        boolean isFullScreen = (i & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        wasFullScreen = isFullScreen;
        boolean isForceNotFullScreen = (i & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0;
        wasForceNotFullScreen = isForceNotFullScreen;
        // -9 is a marker value that is not a View visibility constant. It is kept when no title
        // bar change is made.
        int mOriginalTitleBarVisibility = -9;

        boolean handled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                wasActionBarShowing = actionBar.isShowing();
                actionBar.hide();
                handled = true;
            }
        }
        if (!handled) {
            titleBarView = null;
            try {
                titleBarView = (View) activity.findViewById(android.R.id.title).getParent();
            } catch (NullPointerException exception) {
                // do nothing
            }
            if (titleBarView != null) {
                mOriginalTitleBarVisibility = titleBarView.getVisibility();
                titleBarView.setVisibility(GONE);
            }
        }

        originalTitleBarVisibility = mOriginalTitleBarVisibility;
        LorveraLog.mraidDebug("forceFullScreen : isFullScreen = " + isFullScreen, this);
        LorveraLog.mraidDebug("forceFullScreen : isForceNotFullScreen = " + isForceNotFullScreen, this);
        LorveraLog.mraidDebug("forceFullScreen : isActionBarShowing = " + wasActionBarShowing, this);
        LorveraLog.mraidDebug(
                "forceFullScreen : origTitleBarVisibility = " + LorveraMRAIDHelper.getVisibilityString(mOriginalTitleBarVisibility), this);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        isForcingFullScreen = !isFullScreen;
    }

    /**
     * Any previous button is detached and released before a new image-less button is built. Its
     * image is filled in by updateCloseButtonImage, or it is hidden when the page uses its own
     * close control. It is always added to the given view, so a later useCustomClose(false) can
     * show it.
     */
    private void addDefaultCloseButton(View view) {
        if (resizeCloseButton != null) {
            resizeCloseButton.setVisibility(View.INVISIBLE);
            ((ViewGroup) view).removeView(resizeCloseButton);
            resizeCloseButton.setOnClickListener(null);
            resizeCloseButton = null;
        }
        resizeCloseButton = new LorveraImageButton(
                activity,
                CLOSE_BUTTON_IMAGE_SIZE,
                CLOSE_BUTTON_IMAGE_SIZE,
                LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT
        );
        resizeCloseButton.setBackgroundColor(Color.TRANSPARENT);
        resizeCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleMraidClose();
            }
        });

        if (!useCustomClose) {
            updateCloseButtonImage();
        } else {
            removeDefaultCloseButton();
        }

        ((ViewGroup) view).addView(resizeCloseButton);
    }

    private void useCustomClose(String params) {
        LorveraLog.mraidDebug("useCustomClose " + params, this);

        // parseBoolean returns true only for "true", ignoring case; null and every other string
        // give false.
        boolean value = Boolean.parseBoolean(params);

        // Only an actual change updates the button: true hides it, and false restores its image
        // and shows it.
        if (useCustomClose != value) {
            useCustomClose = value;

            if (useCustomClose) {
                removeDefaultCloseButton();
            } else {
                updateCloseButtonImage();
            }
        }
    }

    private void updateCloseButtonImage() {
        // The resized state anchors the close image to the top-right of the button. Every other
        // state centers the same image. The button is then made visible and moved to the back of
        // its parent.
        if (resizeCloseButton != null) {
            if (state == 3) {
                Drawable closeButton_buttonDrawable = LorveraMRAIDHelper.getDrawableFromBase64(getResources(),
                        "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                resizeCloseButton.updateImage(closeButton_buttonDrawable);
                resizeCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            } else {
                Drawable closeButton_buttonDrawable = LorveraMRAIDHelper.getDrawableFromBase64(getResources(),
                        "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                resizeCloseButton.updateImage(closeButton_buttonDrawable);
                resizeCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_CENTER);
            }
            resizeCloseButton.setVisibility(View.VISIBLE);
            sendViewToBack(resizeCloseButton);
        }
    }

    /**
     * Removing the view and re-adding it at index 0 puts it first in drawing order, so later
     * siblings draw over it.
     */
    private void sendViewToBack(final View view) {
        final ViewGroup parent = (ViewGroup)view.getParent();
        if (null != parent) {
            parent.removeView(view);
            parent.addView(view, 0);
        }
    }

    private void removeDefaultCloseButton() {
        if (resizeCloseButton != null) {
            LorveraLog.mraidDebug("removeDefaultCloseButton", this);
            // The button is only hidden; it stays in the hierarchy.
            resizeCloseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The region is 30 dp in the resized and expanded states and 0 in all others. In the expanded
     * container it sits top-right. When the view's parent is this view, customClosePosition places
     * it: 0 top-left, 1 top-center, 2 top-right, 3 center, 4 bottom-left, 5 bottom-center, 6
     * bottom-right. Any other value adds no rules.
     */
    private void setCloseRegionPosition(View view) {
        int size = 0;
        if (state == 3) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_SIZE, displayMetrics);
        } else if (state == 2) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_SIZE, displayMetrics);
        }

        final RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(size, size);

        if (view == expandedView) {
            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (view.getParent() == this) {
            // Horizontal placement of the custom close region
            switch (resizeProperties.customClosePosition) {
                case 0:
                case 4:
                    buttonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1:
                case 3:
                case 5:
                    buttonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 2:
                case 6:
                    buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                default:
                    break;
            }
            // Vertical placement of the custom close region
            switch (resizeProperties.customClosePosition) {
                case 0:
                case 1:
                case 2:
                    buttonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3:
                    buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 4:
                case 5:
                case 6:
                    buttonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                default:
                    break;
            }
        }

        // resizeCloseButton must already exist; both callers run addDefaultCloseButton first.
        resizeCloseButton.setLayoutParams(buttonLP);
    }

    /**
     * forceOrientation 0 locks portrait and 1 locks landscape. Otherwise, allowOrientationChange
     * unlocks rotation, or else the current orientation is locked. For example, with no forced
     * orientation, changes disallowed and a landscape screen, the result is Landscape (0).
     */
    private void applyOrientationProperties() {
        LorveraLog.mraidDebug("applyOrientationProperties " + orientationProperties.allowOrientationChange + " "
                + orientationProperties.forceOrientationString(), this);
        Activity activity = this.activity;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LorveraLog.mraidDebug("currentOrientation " + (isPortrait ? "portrait" : "landscape"), this);
        // Every branch below overwrites this starting value.
        int requestedOrientation = originalOrientation;

        if (orientationProperties.forceOrientation == 0) {
            requestedOrientation = Orientation.Portrait;
        } else if (orientationProperties.forceOrientation == 1) {
            requestedOrientation = Orientation.Landscape;
        } else {
            requestedOrientation = orientationProperties.allowOrientationChange ?
                    Orientation.Unspecified : isPortrait ? Orientation.Portrait : Orientation.Landscape;
        }

        activity.setRequestedOrientation(requestedOrientation);
    }

    private void restoreOriginalOrientation() {
        LorveraLog.mraidDebug("restoreOriginalOrientation", this);
        Activity activity = this.activity;
        // The orientation is set only when it differs, which avoids an unneeded request to the
        // activity.
        if (activity.getRequestedOrientation() != originalOrientation) {
            activity.setRequestedOrientation(originalOrientation);
        }
    }

    /**
     * Every animation fades in from 0 to 1 after a 200 ms delay over 500 ms. Direction 1 also
     * slides up from screenHeight pixels below, and direction 2 slides in from bannerWidthDp
     * pixels to the right. Other directions get no animation. Hiding the status bar forces full
     * screen; otherwise the container is padded by the status bar height so content starts below
     * it.
     */
    private void applyExpandProperties() {
        LorveraLog.mraidDebug("applyExpandProperties " + expandAnimationProperties.isNeedToHideStatusBar + " " + expandAnimationProperties.fadeInDirection, this);

        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setStartOffset(200);
        alphaAnimation.setDuration(500);

        switch (expandAnimationProperties.fadeInDirection) {
            case 1: // bottom to top
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, (float) screenHeight, 0);
                translateAnimation.setStartOffset(200);
                translateAnimation.setDuration(500);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                expandedView.setAnimation(animationSet);
                animationSet.start();
                break;
            case 2: // right to left
                TranslateAnimation translateAnimation2 = new TranslateAnimation((float) bannerWidthDp, 0, 0, 0);
                translateAnimation2.setStartOffset(200);
                translateAnimation2.setDuration(500);
                animationSet.addAnimation(translateAnimation2);
                animationSet.addAnimation(alphaAnimation);
                expandedView.setAnimation(animationSet);
                animationSet.start();
                break;
        }

        if (expandAnimationProperties.isNeedToHideStatusBar) {
            forceFullScreen();
        } else {
            int statusBarHeight = 0;
            try {
                Rect rect = new Rect();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                statusBarHeight = rect.top;
            } catch (Exception e) {
                e.printStackTrace();
            }
            expandedView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Posted to the main thread. Close is ignored while loading, in the default state for inline
     * ads, and when hidden. An interstitial in default, or any ad that is expanded, closes through
     * closeFromExpanded; a resized ad closes through closeFromResized.
     */
    private void handleMraidClose() {
        LorveraLog.mraidDebug("MRAID Banner event close() ", this);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 0 || (state == 1 && !isInterstitial) || state == 4) {
                    return;
                }

                if (state == 1 || state == 2) {
                    closeFromExpanded();
                } else if (state == 3) {
                    closeFromResized();
                }
            }
        });
    }

    /**
     * The state is set to resized first, because both the close button image and the close region
     * size read state 3. The state event and the resize notification are posted, so they run after
     * the size change has been queued.
     */
    private void handleMraidResize() {
        LorveraLog.mraidDebug("MRAID Banner event resize() ", this);

        state = 3;
        addDefaultCloseButton(bannerLayout);
        setCloseRegionPosition(bannerLayout);
        setResizedViewSize();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
                notifyBannerOnResize();
            }
        });
    }

    /**
     * Only a one-part expand, with an empty URL, is handled; any other URL is ignored. Sizes are
     * recomputed first so that resizeWebView uses a fresh maxSize. The web view must be detached
     * from its parent before expandWebView adds it to the new container.
     */
    private void handleExpand(String url) {
        LorveraLog.mraidDebug("MRAID Banner event expand() ", this);
        // && binds tighter than ||. An interstitial may expand only while loading, and an inline
        // ad only from default or resized.
        if (isInterstitial && state != 0 || !isInterstitial && state != 1 && state != 3) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            calculateMaxSize();
            calculateScreenSize();

            if (isInterstitial || state == 1) {
                if (this.webView.getParent() != null) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                } else {
                    removeView(this.webView);
                }
            } else if (state == 3) {
                removeResizeView();
                if (this.webView.getParent() != null) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }
            }
            expandWebView(this.webView);
        }
    }

    private void openUrl(String param) {
        LorveraLog.mraidDebug("MRAID Banner event open() ", this);
        // Opening a URL also closes any expanded or resized state.
        webViewClient.openUrl(param);
        handleMraidClose();
    }

    private void handleCreateCalendarEvent(String param) {
        LorveraLog.mraidDebug("MRAID Banner event createCalendarEvent() ", this);
        LorveraMRAIDHelper.createCalendarEvent(activity, param);
    }

    /**
     * An interstitial in default becomes hidden, with its event posted. Expanded or resized ads
     * return to default. isClosePending makes the next layout reset the current position. Next the
     * overlay is removed, the web view is reattached, orientation and window flags are restored,
     * the state is fired, the web view is resized, and the dismiss broadcast and full-screen off
     * are sent.
     */
    private void closeFromExpanded() {
        LorveraLog.mraidDebug("closeFromExpanded() ", this);
        if (state == 1 && isInterstitial) {
            state = 4;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireStateChangeEvent();
                }
            });
        } else if (state == 2 || state == 3) {
            state = 1;
        }
        isClosePending = true;

        if (expandedView != null) {
            expandedView.removeAllViews();
            ((ViewGroup) expandedView.getParent()).removeView(expandedView);
        }
        expandedView = null;
        resizeCloseButton = null;

        if (this.webView != null) {
            // Index 0 places the web view beneath the close button and countdown label already in
            // bannerLayout.
            bannerLayout.addView(this.webView, 0);
        }

        LorveraLog.mraidDebug("closeFromExpanded() layout resized", this);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                restoreOriginalOrientation();
                restoreWindowFlags();
            }
        });

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });
        resizeWebView(this.webView);

        sendOverlayDismissBroadcast();

        // Change banner view back to default state
        if (callback != null) callback.bannerFullScreen(false);
    }

    /**
     * Converts the resize size from dp to pixels. The web view takes the full resized size, while
     * the banner keeps bannerWidth and takes only the new height. For example, 300 x 250 dp at
     * density 2 gives a 600 x 500 web view in a banner 500 px tall.
     */
    private void setResizedViewSize() {
        activity.runOnUiThread(new Runnable() {
            public void run(){
                int width = resizeProperties.width;
                int height = resizeProperties.height;
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);

                LorveraLog.mraidDebug("setResizedViewSize: " + resizeProperties.width + "-" + resizeProperties.height, LorveraBannerView.this);
                LorveraLog.mraidDebug("setResizedViewSize: " + width + "-" + height, LorveraBannerView.this);

                webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams)getLayoutParams();

                webLayoutParams.width = width;
                webLayoutParams.height = height;
                bannerLayoutParams.width = bannerWidth;
                bannerLayoutParams.height = height;

                resizeBannerWithMRAID(bannerWidth, height);

                if (webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(VISIBLE);
                }
            }
        });
    }


    /**
     * Returns to default: the web view gets its content size centered again, the banner gets its
     * original height, and the close region is hidden. mraid.close() is injected into the page,
     * and the state event and resize notification are posted afterwards.
     */
    private void closeFromResized() {
        LorveraLog.mraidDebug("closeFromResized() ", this);

        state = 1;
        isClosePending = true;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams)getLayoutParams();
                webLayoutParams.width = contentWidth;
                webLayoutParams.height = contentHeight;
                webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                bannerLayoutParams.width = bannerWidth;
                bannerLayoutParams.height = bannerHeight;

                resizeBannerWithMRAID(bannerWidth, bannerHeight);

                if (webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(VISIBLE);
                }

                if (resizeCloseButton != null) resizeCloseButton.setVisibility(View.INVISIBLE);
            }
        });

        // Injected right away, so the page may receive it before the posted layout runnable has
        // run.
        injectJavaScript("mraid.close()");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
                notifyBannerOnResize();
            }
        });
    }

    /**
     * Undoes forceFullScreen from the saved values. FLAG_FULLSCREEN is cleared only if the window
     * did not have it before, and FORCE_NOT_FULLSCREEN is re-added only if it was set before. The
     * action bar comes back if it had been showing; otherwise the title bar's saved visibility is
     * restored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void restoreWindowFlags() {
        Activity activity = this.activity;

        if (!wasFullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (wasForceNotFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && wasActionBarShowing) {
            activity.getActionBar().show();
        } else if (titleBarView != null) {
            titleBarView.setVisibility(originalTitleBarVisibility);
        }
    }

    private void setOrientationProperties(Map<String, String> arguments) {
        boolean allowOrientationChange =
                Boolean.parseBoolean(arguments.get("allowOrientationChange"));
        String forceOrientation = arguments.get("forceOrientation");
        LorveraLog.mraidDebug("MRAID Banner event setOrientationProperties() " +
                allowOrientationChange + " " + forceOrientation, this);

        // Properties are stored only on a change. They are applied right away only while expanded
        // or interstitial; otherwise the next expand applies them.
        if (orientationProperties.allowOrientationChange != allowOrientationChange ||
                orientationProperties.forceOrientation != MRAIDOrientationProperties.forceOrientationFromString(forceOrientation)) {
            orientationProperties.allowOrientationChange = allowOrientationChange;
            orientationProperties.forceOrientation = MRAIDOrientationProperties.forceOrientationFromString(forceOrientation);

            if (isInterstitial || state == 2) {
                applyOrientationProperties();
            }
        }
    }

    private void setResizeProperties(Map<String, String> arguments) {
        LorveraLog.mraidDebug("MRAID Banner event setResizeProperties() : " + arguments, this);

        // A missing or non-numeric value makes parseInt throw. handleMRAIDBannerEvent catches and
        // logs the error, leaving every resize property unchanged.
        int width = Integer.parseInt(arguments.get("width"));
        int height = Integer.parseInt(arguments.get("height"));
        int offsetX = Integer.parseInt(arguments.get("offsetX"));
        int offsetY = Integer.parseInt(arguments.get("offsetY"));
        String customClosePosition = arguments.get("customClosePosition");
        boolean allowOffscreen = Boolean.parseBoolean(arguments.get("allowOffscreen"));

        LorveraLog.mraidDebug("setResizeProperties()" + width + " " + height + " " + offsetX + " " + offsetY + " " + customClosePosition + " " + allowOffscreen, this);

        // Each value is passed through the MRAID helper along with the full argument map, the
        // display metrics and bannerWidthDp. The stored results are later treated as dp by the
        // resize paths.
        resizeProperties.width = LorveraMRAIDHelper.getResizedValue(width, arguments, displayMetrics, bannerWidthDp);
        resizeProperties.height = LorveraMRAIDHelper.getResizedValue(height, arguments, displayMetrics, bannerWidthDp);
        resizeProperties.offsetX = LorveraMRAIDHelper.getResizedValue(offsetX, arguments, displayMetrics, bannerWidthDp);
        resizeProperties.offsetY = LorveraMRAIDHelper.getResizedValue(offsetY, arguments, displayMetrics, bannerWidthDp);
        resizeProperties.customClosePosition = MRAIDResizeProperties.customClosePositionFromString(customClosePosition);
        resizeProperties.allowOffscreen = allowOffscreen;
    }

    private void setExpandAnimationProperties(Map<String, String> arguments) {
        LorveraLog.mraidDebug("MRAID Banner event setExpandProperties() : " + arguments, this);

        String fadeInDirection = arguments.get("fadeInDirection");
        boolean isNeedToHideStatusBar = Boolean.parseBoolean(arguments.get("isNeedToHideStatusBar"));

        LorveraLog.mraidDebug("setExpandProperties()" + fadeInDirection + " " + isNeedToHideStatusBar, this);

        // Only stored here; applyExpandProperties and calculateMaxSize read these values on the
        // next expand.
        expandAnimationProperties.fadeInDirection = MRAIDExpandAnimationProperties.getMRAIDFadeInDirectionFromString(fadeInDirection);
        expandAnimationProperties.isNeedToHideStatusBar= isNeedToHideStatusBar;
    }

    private void sendOverlayShowBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // the overlay show and dismiss notices.
        Intent intent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void sendOverlayDismissBroadcast() {
        Intent intent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The values match ActivityInfo's SCREEN_ORIENTATION_PORTRAIT (1),
     * SCREEN_ORIENTATION_LANDSCAPE (0) and SCREEN_ORIENTATION_UNSPECIFIED (-1), so they can be
     * passed to setRequestedOrientation directly.
     */
    private static final class Orientation {
        public static final int Portrait = 1;
        public static final int Landscape = 0;
        public static final int Unspecified = -1;
    }
}
