/*
 * Shows a popup ad in a web view that another component builds and hands over, with a delayed
 * close button and countdown, and acts as the MRAID container for that web view. onCreate looks up
 * a maker by an intent-extra key and takes the web view, its two clients and the controller from
 * it. It then builds the layout, close button, countdown label, close timer and overlay broadcast,
 * and finally resets the MRAID state. Once the page is running, the web view and its client call
 * back into the public layout, visibility and event handlers. Those handlers update shared fields
 * (mraidState, positions, sizes, flags) and push them into the page as injected mraid.*
 * JavaScript. Every exit, including onPause, goes through close(), and onDestroy then tears down
 * the views and tells the controller.
 */
package com.lorvera.sdk.popup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.settings.LorveraSettingsManager;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraImageButton;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.core.util.mraid.LorveraMRAIDHelper;
import com.lorvera.sdk.core.util.mraid.MRAIDExpandAnimationProperties;
import com.lorvera.sdk.core.util.mraid.MRAIDOrientationProperties;
import com.lorvera.sdk.core.util.mraid.MRAIDResizeProperties;
import com.lorvera.sdk.popup.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.popup.webview.LorveraPopupWebChromeClient;
import com.lorvera.sdk.popup.webview.LorveraPopupWebView;
import com.lorvera.sdk.popup.webview.LorveraPopupWebViewClient;
import com.lorvera.sdk.popup.webview.LorveraPopupWebViewClientCallback;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the web view client callback so that load failures and link clicks reach the
 * controller through webViewLoadFailed and webViewDidClick; the MRAID handlers further down are
 * public entry points for the web view side.
 */
public class LorveraPopupActivity extends LorveraActivity implements LorveraPopupWebViewClientCallback {

    /**
     * Taken from the maker in onCreate and stays null when no maker was found; it supplies the
     * campaign type, the modal size and the close config, and it receives popupDidClosed in
     * onDestroy.
     */
    protected LorveraPopup controller;

    /**
     * Root view passed to setContentView; webViewLayout is added to it at full size and centred.
     */
    private FrameLayout mainLayout;
    /**
     * Holds the web view, the close button and the countdown label, so the two overlay views are
     * placed relative to the popup area rather than the whole screen.
     */
    private RelativeLayout webViewLayout;

    /**
     * Starts as the fitted size computed in setUpWebView; applyResizeProperties later replaces it
     * with the web view's live params and overwrites their size.
     */
    private RelativeLayout.LayoutParams webViewLayoutParams;

    /**
     * Assigned from the same getController() call as controller, so both fields point to one
     * object; it is null only when onCreate found no maker.
     */
    private LorveraPopupActivityCallback callback;

    /**
     * Decides whether the modal size is converted with getRealPixel, and whether a hidden close
     * button still lets the back key close the popup.
     */
    protected  LorveraConstant.LorveraBannerCampaignType campaignType;

    private LorveraPopupWebView webView;
    private LorveraPopupWebViewClient webViewClient;
    private LorveraPopupWebChromeClient webChromeClient;

    /**
     * Added to webViewLayout as INVISIBLE; the delayed showCloseButtonTaskBlock makes it visible,
     * and shouldCloseOnBack reads its visibility.
     */
    public ImageButton closeButton;

    /**
     * Decoded once per activity and reused for the image and the margins; onDestroy recycles it.
     */
    private Bitmap closeButtonBitmap;

    /**
     * Handler whose delayed message shows the close button; cancelCloseTimer clears it and sets
     * the field to null.
     */
    private Handler closeButtonHandler;
    /**
     * Seconds left on the label; set on the main thread in setUpCloseTimer and decremented on the
     * Timer thread in tickCountdown.
     */
    private int closeCountdown;
    /**
     * Each startCountdown call creates a new Timer, which fires a tick every second;
     * cancelCountdown stops it.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private TextView countdownText;

    /**
     * Toggled only by the unmuted and muted events in handleLorveraBannerEvent.
     */
    private boolean isVideoUnmuted = false;
    /**
     * Makes close() run once; it is set inside the synchronized method, so concurrent callers
     * cannot both pass the check.
     */
    private boolean closed = false;

    // MRAID Stuff

    private boolean isInterstitial;

    // MRAID States
    private final static int STATE_LOADING = 0;
    /**
     * The numeric values index the states array in fireStateChangeEvent, so the order 0..4 must
     * match loading, default, expanded, resized, hidden.
     */
    private final static int STATE_DEFAULT = 1;
    private final static int STATE_EXPANDED = 2;
    private final static int STATE_RESIZED = 3;
    private final static int STATE_HIDDEN = 4;

    /**
     * Current MRAID state; it gates close and expand requests and picks the close image and the
     * size of the close region.
     */
    private int mraidState;
    /**
     * Set by handleMRAIDBanner when the page reports that MRAID is ready; until then the size and
     * position methods store new values but inject nothing.
     */
    private boolean mraidBannerReady;
    /**
     * Derived from the web view's own visibility in updateViewableState; it is reported to the
     * page only on change, once the banner is ready and layout is complete.
     */
    private boolean isViewable;
    /**
     * Set after the first onLayoutChange (or on expansion); handleMRAIDBanner pushes sizes and
     * fires ready right away only when this is already true.
     */
    private boolean layoutComplete;
    /**
     * True only while forceFullScreen switches a window that was not already fullscreen;
     * onWebViewLayout clears it when the visible frame does not match maxSize.
     */
    private boolean isForcingFullScreen;
    /**
     * Set by expandWebView so that the next onWebViewLayout fires a state change once the expanded
     * layout has been laid out.
     */
    private boolean isExpandingFromDefault;
    /**
     * One-shot flag from closeFromResized; the next onLayoutChange resets currentPosition to
     * defaultPosition and clears it.
     */
    private boolean isClosing;
    /**
     * When true, scheduleCloseButton and startCountdown return early and removeDefaultCloseButton
     * hides the built-in close views; setUpMraid resets it to false.
     */
    public boolean useCustomClose;

    // MRAID Member Objects
    private MRAIDOrientationProperties orientationProperties;
    /**
     * Filled from setResizeProperties and read in setResizedViewPosition, applyResizeProperties
     * and updateCloseButtonLayout.
     */
    private MRAIDResizeProperties resizeProperties;
    /**
     * Filled from setExpandAnimationProperties; it chooses the slide direction and whether
     * applyExpandProperties forces fullscreen.
     */
    private MRAIDExpandAnimationProperties expandProperties;
    /**
     * Captured once in onCreate and never refreshed, so every pixel and dip conversion in this
     * class uses the metrics from creation time.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Pixel rectangles with y measured from the top of the content view; the set*Position methods
     * convert them to dips before injecting.
     */
    private Rect currentPosition;
    private Rect defaultPosition;
    /**
     * Pixel sizes compared with freshly computed values, so the page hears about a size only when
     * it actually changes.
     */
    private Size maxSize;
    private Size screenSize;

    /**
     * Bound to the main looper so that posted MRAID work runs on the UI thread, after the current
     * call has returned.
     */
    private Handler mainHandler;

    /**
     * Window state saved by forceFullScreen before it adds FLAG_FULLSCREEN.
     */
    private boolean wasFullScreen;
    private boolean wasForceNotFullScreen;
    private boolean wasActionBarShowing;
    /**
     * Holds the title bar parent's visibility when forceFullScreen hides that view instead of an
     * action bar.
     */
    private int originalTitleBarVisibility;
    private View titleBarParent;

    /**
     * Created on expand and added over the whole decor view; it holds the web view and the MRAID
     * close region.
     */
    private RelativeLayout expandedLayout;
    /**
     * MRAID close region used in the resized and expanded states; addCloseRegion replaces any
     * earlier instance.
     */
    private LorveraImageButton resizeCloseButton;

    /**
     * Requested orientation recorded in setUpMraid.
     */
    private int originalOrientation;

    /**
     * Mutable width and height pair in pixels, used for the screen and maximum sizes.
     */
    private final class Size {
        public int width;
        public int height;
    }

    /**
     * Vertical start offset of the slide-in animation; onCreate sets it to the screen height in
     * pixels so the expanded layout slides up from below.
     */
    private double fadeOffsetY = 1;
    /**
     * Horizontal start offset for the direction-2 slide in applyExpandProperties; this class never
     * assigns it, so it keeps the default of 0.
     */
    private double fadeOffsetX;

    /**
     * Top of the content view in window pixels, set in calculateMaxSize; calculatePosition
     * subtracts it so positions are relative to the content area, and it is 0 until
     * calculateMaxSize first runs.
     */
    private int contentViewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LorveraLog.debug("onCreate()", this);

        // Metrics are read before anything else, because fadeOffsetY here and the countdown label
        // size later depend on them.
        this.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.fadeOffsetY = this.displayMetrics.heightPixels;

        // The key names the entry in temporary storage where the launcher left the prepared web
        // view maker.
        final String tempKey = getIntent().getStringExtra("LORVERA_POPUP_WEBVIEW_MAKER_KEY");

        final LorveraPopupWebViewMaker tempPopupWebViewMaker = LorveraUtil.getPopupWebViewMakerFromTempStorage(tempKey);

        // Without a maker there is no web view, client or controller, so the activity closes and
        // returns before anything dereferences controller.
        if (tempPopupWebViewMaker != null) {
            this.webView = tempPopupWebViewMaker.getLorveraPopupWebView();
            this.webViewClient = tempPopupWebViewMaker.getLorveraPopupWebViewClient();
            this.webChromeClient = tempPopupWebViewMaker.getLorveraPopupWebChromeClient();
            this.controller = tempPopupWebViewMaker.getController();
            this.callback = tempPopupWebViewMaker.getController();

            // Points the web view and its client back at this activity so that their layout,
            // visibility and MRAID callbacks reach the handlers below.
            this.webView.setPopUpActivity(this);
            this.webViewClient.setLorveraPopupWebViewClientCallback(this);
        } else {
            close();
            return;
        }

        this.campaignType = this.controller.getCampaignType();

        // Order matters: mainLayout must exist before setUpWebView adds to it, webViewLayout must
        // exist before the close button and label are added to it, and the label must exist before
        // setUpCloseTimer starts the countdown that updates it.
        initRootLayout();

        setUpWebView();

        setUpCloseButton();

        setUpCountdownLabel();

        setUpCloseTimer();

        // Sends the show-overlay local broadcast; close() sends the matching dismiss broadcast.
        sendShowOverlayBroadcast();

        // MRAID state comes last, so mainHandler and the MRAID property objects exist only from
        // this point on.
        setUpMraid();

    }

    /**
     * This can be reached from onPause, the close button, the back key and MRAID close; only the
     * first call runs. It stops both timers before notifying, so no countdown tick or delayed show
     * runs against a closing activity.
     */
    @Override
    public synchronized void close(){
        if (closed)
            return;
        // Setting the flag before cancelling anything means a second call, for example onPause
        // after the close button, returns at the check above.
        closed = true;
        cancelCloseTimer();
        cancelCountdown();
        sendDismissOverlayBroadcast();

        // callback is null when onCreate closed early for lack of a maker.
        if (callback != null) {
            callback.popupWillClose();
        }

        super.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, and only when shouldCloseOnBack allows it; that method may
        // instead leave a full-screen custom view or step back in the web view history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((this.webViewLayout != null) && shouldCloseOnBack()) {
                handleMraidClose();
            }
        }
        // super.onKeyDown is never called, so the back key closes the popup only through
        // handleMraidClose above.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LorveraLog.debug("onStop()", this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LorveraLog.debug("onPause()", this);

        // Any pause ends the popup, so the ad does not survive leaving the foreground.
        close();
    }

    @Override
    protected void onDestroy() {
        LorveraLog.debug("onDestroy()", this);

        // Views are detached from their layouts before the web view is cleared and destroyed, and
        // the controller is told only after teardown; an exception anywhere is logged, and finally
        // still calls super.onDestroy.
        try {

            if (this.webViewClient != null){
                LorveraLog.debug("destroy web view client.", this);

                this.webViewClient = null;
            }

            if (this.mainLayout != null) {
                LorveraLog.debug("remove all views in main layout.", this);
                this.mainLayout.removeAllViews();
            }

            if (this.webViewLayout != null) {
                LorveraLog.debug("remove all views in webViewLayout.", this);
                this.webViewLayout.removeAllViews();
            }

            if (this.webView != null) {
                LorveraLog.debug("remove all views in webview.", this);

                this.webView.removeAllViews();
                this.webView.clearHistory();
                this.webView.clearMatches();
                this.webView.clearCache(true);
                this.webView.clearFormData();
                this.webView.clearAnimation();
                this.webView.destroyDrawingCache();
                this.webView.freeMemory();
                this.webView.destroy();
                this.webView = null;
            }

            if (this.closeButton != null) {
                this.closeButton.destroyDrawingCache();
                this.closeButton = null;
            }

            if (this.closeButtonBitmap != null) {
                // Recycling the bitmap frees its pixels; the field is set to null so nothing draws
                // the recycled bitmap.
                this.closeButtonBitmap.recycle();
                this.closeButtonBitmap = null;
            }

            if (this.webViewClient != null){
                this.webViewClient = null;
            }
            if (this.webChromeClient != null){
                this.webChromeClient = null;
            }

            // When onCreate found no maker, controller is null here; the exception this raises is
            // caught below and teardown still ends with super.onDestroy.
            controller.popupDidClosed();

        }catch (Exception e){
            LorveraLog.error("destroy", e, this);
        }finally {
            super.onDestroy();
        }

    }

    private void handleMraidClose() {

        try {
            LorveraLog.debug("MRAID Popup event mraidClose()", this);

            // Posted to the main looper, so the state check runs after the synchronous close() at
            // the end of this method has already begun closing the activity.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No MRAID close handling for an inline ad in the default state, or in the
                    // loading or hidden states; setUpMraid sets isInterstitial to true, and
                    // nothing else in this class changes it.
                    if (mraidState == STATE_DEFAULT && !isInterstitial || mraidState == STATE_LOADING || mraidState == STATE_HIDDEN) {
                        return;
                    }
                    // An interstitial in the default state goes through the expanded path; both
                    // paths end in closeFromResized, which resets the state and tells the page.
                    if (mraidState == STATE_DEFAULT || mraidState == STATE_EXPANDED) {
                        closeFromExpanded();
                    } else if (mraidState == STATE_RESIZED) {
                        closeFromResized();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        LorveraLog.debug("Popup event mraidClose()", this);

        // The activity closes no matter what the MRAID state is; the posted block only updates the
        // page.
        close();
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; identifier 0 means it was not
        // found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean shouldCloseOnBack() {

        // Without a web view there is nothing to navigate back in, so the popup may close.
        if (this.webView == null) {
            return true;
        }

        if (this.webChromeClient != null) {

            // While the close button does not exist or is hidden, back is blocked; an MRAID
            // campaign with a hidden button is allowed through only when useCustomClose is true.
            if (closeButton == null) {
                return false;
            }

            if (closeButton.getVisibility() != View.VISIBLE) {
                if (this.campaignType != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
                    return false;
                } else {
                    if (!this.useCustomClose) {
                        return false;
                    }
                }
            }

            // A full-screen custom view (for example HTML5 video) is dismissed first and the back
            // press is consumed; onHideCustomView runs on the UI thread.
            if (this.webChromeClient.isInCustomView()) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webChromeClient.onHideCustomView();
                    }
                });
                return false;
            }
        }
        // Web view history is consumed next: back navigates one page and the popup stays open.
        if (this.webView.canGoBack()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goBack();
                }
            });
            return false;
        }

        return true;
    }

    private void initRootLayout(){
        this.mainLayout = new FrameLayout(this);
        // The fixed colour constant fills the area around the centred web view.
        this.mainLayout.setBackgroundColor(-436207616);
        this.setContentView(this.mainLayout);
    }

    @SuppressLint("NewApi")
    private void setUpWebView(){

        // The layout is reused if it already exists; otherwise a new RelativeLayout is made so the
        // web view can be centred with CENTER_IN_PARENT.
        if (this.webViewLayout == null) {
            this.webViewLayout = new RelativeLayout(this);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutParams.gravity= Gravity.CENTER;

        // If any of the three web view parts is missing, the popup closes, but webViewLayout is
        // still added to mainLayout at the end so the later setup steps have a parent.
        if ((this.webView == null) || (this.webViewClient == null) || (this.webChromeClient == null)) {
            close();
        } else {

            this.webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The web view asks for focus on the first touch-down; returning false leaves
                    // the event to the web view's own handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!v.isFocused()) {
                            v.requestFocus();
                        }
                    }
                    return false;
                }

            });

            if (LorveraSettingsManager.isRemoteDebug()) {
                // setWebContentsDebuggingEnabled exists only from API 19, and it applies only when
                // the settings manager has remote debugging turned on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            this.webViewClient.setPopupActivity(this);

            final int statusBarHeight = getStatusBarHeight();

            // The modal's width and height are the requested popup size; only MRAID campaigns pass
            // them through getRealPixel before the screen fit.
            int webViewWidth = this.controller.getLorveraModal().getWidth();
            int webViewHeight = this.controller.getLorveraModal().getHeight();

            if (campaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID){
                webViewWidth = LorveraUtil.getRealPixel(this,webViewWidth);
                webViewHeight = LorveraUtil.getRealPixel(this,webViewHeight);
            }

            int scrnW = LorveraUtil.getScreenWidth(this);
            int scrnH = LorveraUtil.getScreenHeight(this);

            // keep the shorter side as the width
            if (scrnW > scrnH) {
                // The XOR swap exchanges the values without a temporary: with scrnW 5 and scrnH 3,
                // scrnW becomes 6, scrnH becomes 6^3 = 5, then scrnW becomes 6^5 = 3.
                scrnW = scrnW ^ scrnH;
                scrnH = scrnW ^ scrnH;
                scrnW = scrnW ^ scrnH;
            }

            // The usable height excludes the status bar, so a popup that fits keeps clear of it.
            scrnH = scrnH - statusBarHeight;

            LorveraLog.debug("webViewWidth: " + webViewWidth, this);
            LorveraLog.debug("webViewHeight: " + webViewHeight, this);
            LorveraLog.debug("scrnW: " + scrnW, this);
            LorveraLog.debug("scrnH: " + scrnH, this);

            // Too wide: scale to the screen width and keep the aspect ratio. Example: 600x400 on a
            // 360-wide screen gives ratio 0.6, so the popup becomes 360x240.
            if (webViewWidth > scrnW) {
                double ratio = (((double) scrnW) / webViewWidth);
                int offsetY = (int) (ratio * webViewHeight);
                webViewWidth = scrnW;
                webViewHeight = offsetY;
            }

            // Too tall after the width fit: scale to the height limit. Example: 300x900 with a
            // limit of 600 gives ratio 0.667, so 200x600. Because the ratio is below 1, the width
            // stays within the limit.
            if (webViewHeight > scrnH) {
                double ratio = (((double) scrnH) / webViewHeight);
                int offsetX = (int) (ratio * webViewWidth);
                webViewHeight = scrnH;
                webViewWidth = offsetX;
            }

            LorveraLog.debug("webViewWidth after: " + webViewWidth, this);
            LorveraLog.debug("webViewHeight after: " + webViewHeight, this);

            this.webViewLayoutParams = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
            this.webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // The web view is added before the close button and label, so those two are later
            // children and draw above it.
            this.webViewLayout.addView(webView, this.webViewLayoutParams);

            webView.requestFocus();
        }

        this.mainLayout.addView(this.webViewLayout,layoutParams);
    }

    private void setUpCloseTimer(){

        // The config gives the close delay in seconds; a negative value is clamped to 0, which
        // shows the button at once and hides the label.
        this.closeCountdown = this.controller.getLorveraModal().getConfig().getClosetimeout();

        if (this.closeCountdown < 0) {
            this.closeCountdown = 0;
        }

        // When allowclose is 0, neither the delayed close button nor the countdown is started
        // here, and the button stays invisible.
        if (this.controller.getLorveraModal().getConfig().getAllowclose() != 0) {
            scheduleCloseButton(this.closeCountdown);
            startCountdown(this.closeCountdown);
        }

    }

    private void setUpCloseButton(){
        if (closeButtonBitmap == null) {
            // Decoded only while no bitmap is held, so one activity decodes it at most once; if
            // decoding returns null, the button has no image and no margins.
            closeButtonBitmap = LorveraUtil.getBitmapFromBase64String("iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=", 960);
        }

        this.closeButton = new ImageButton(this);

        this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.closeButton.setBackgroundResource(0);

        if (closeButtonBitmap != null) {
            this.closeButton.setImageBitmap(closeButtonBitmap);
        }

        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        if (closeButtonBitmap != null) {
            // Margins are derived from the bitmap width: a bitmap 120 px wide gives a top margin
            // of 30 px and a right margin of 20 px.
            closeButtonLayoutParams.setMargins(0, closeButtonBitmap.getWidth()/4, closeButtonBitmap.getWidth()/6, 0);
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking goes straight to close(), without the MRAID state handling of
                // handleMraidClose.
                close();
            }
        });

        this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.closeButton.setBackgroundResource(0);
        // Going GONE then INVISIBLE leaves the button not drawn but still taking its layout space
        // at top-right, until showCloseButton makes it visible.
        this.closeButton.setVisibility(View.GONE);

        if (this.webViewLayout != null) {
            this.webViewLayout.addView(this.closeButton,closeButtonLayoutParams);
        }

        this.closeButton.setVisibility(View.INVISIBLE);
    }

    private void setUpCountdownLabel() {
        this.countdownText = new TextView(this);
        this.countdownText.setTextColor(Color.parseColor("#f88a4c"));
        this.countdownText.setBackgroundColor(0);

        // A square of 20 dp; closeButtonMargin is also 20 dp, rounded to the nearest pixel: at
        // density 2.0 both are 40 px.
        final int closeButtonDimension = (int)(TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 20.0F, displayMetrics));
        final int closeButtonMargin = (int)(20 * getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams countdownTextLayoutParams = new RelativeLayout.LayoutParams(closeButtonDimension,closeButtonDimension);
        countdownTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        countdownTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // The label margins depend on the bitmap having decoded, the same condition as the close
        // button's margins.
        if (closeButtonBitmap != null) {
            countdownTextLayoutParams.setMargins(0, closeButtonMargin,closeButtonMargin, 0);
        }

        // setTextAlignment needs API 17 or later.
        countdownText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        if (this.webViewLayout != null) {
            this.webViewLayout.addView(this.countdownText,countdownTextLayoutParams);
        }

        // Stays hidden until startCountdown shows it with the first value.
        this.countdownText.setVisibility(View.INVISIBLE);

    }

    @Override
    public void webViewLoadFailed() {
        // Load failures are only passed on; the popup itself stays open.
        if (this.callback!= null){
            this.callback.popupLoadFail();
        }
    }

    @Override
    public void webViewDidClick(String linkString) {
        if (this.callback != null){
            // Passes this activity along with the link, so the controller can act on the popup
            // that raised the click.
            this.callback.popupRequestUrl(linkString,this);
        }
    }

    /**
     * A single runnable posted by scheduleCloseButton; cancelCloseTimer removes it together with
     * every other message on that handler.
     */
    public Runnable showCloseButtonTaskBlock = new Runnable() {
        @Override
        public void run() {
            showCloseButton();
        }
    };

    private void scheduleCloseButton(int seconds){
        // Cancelling first means repeated calls leave at most one pending show.
        cancelCloseTimer();

        if (this.useCustomClose) {
            return;
        }

        // new Handler() binds to the calling thread's looper; setUpCloseTimer calls this from
        // onCreate, so the show runs on the main thread. Example: 5 seconds posts the show after
        // 5000 ms.
        this.closeButtonHandler = new Handler();
        this.closeButtonHandler.postDelayed(showCloseButtonTaskBlock, seconds * 1000);
    }

    private void cancelCloseTimer(){
        if (this.closeButtonHandler != null) {
            this.closeButtonHandler.removeCallbacksAndMessages(null);
            this.closeButtonHandler = null;
        }
    }

    private void showCloseButton(){

        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }

    }

    private void startCountdown(int sec){

        // Any earlier timer is stopped first, so two countdowns never tick the same counter.
        cancelCountdown();

        if (this.useCustomClose) {
            return;
        }

        // With no delay the label is hidden, matching the close button that scheduleCloseButton
        // posts right away.
        if (sec == 0) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
        } else {
            countdownTimer = new Timer();

            // cancelCountdown above always clears countdownTask, so a fresh task is built here; a
            // cancelled TimerTask cannot be scheduled again.
            if (countdownTask == null) {
                countdownTask = new TimerTask() {

                    @Override
                    public void run() {
                        tickCountdown();
                    }
                };
            }

            // The first tick comes one second after start. With 3 seconds the label shows 3 now,
            // then 2 and 1, and hides at the third tick, when the close button is posted to
            // appear.
            countdownTimer.schedule(countdownTask, 1000, 1000);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setText(String.valueOf(closeCountdown));
                    countdownText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void cancelCountdown(){
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }

        if (this.countdownTask != null) {
            this.countdownTask.cancel();
            this.countdownTask = null;
        }
    }

    private void tickCountdown(){
        // Runs on the Timer thread, so all label changes are posted to the UI thread; the posted
        // text reads closeCountdown when it runs, not when it was posted.
        closeCountdown--;

        if (closeCountdown <= 0) {
            // At zero the timer stops itself, so no later tick drives the counter negative.
            cancelCountdown();
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setText(String.valueOf(closeCountdown));
                }
            });
        }
    }

    private void sendShowOverlayBroadcast() {
        // Local broadcast to receivers in the same process; close() sends the matching dismiss
        // action.
        Intent showOverlayIntent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showOverlayIntent);
    }

    private void sendDismissOverlayBroadcast() {
        Intent showOverlayIntent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showOverlayIntent);
    }

    // ---------------------------------------------------------------
    // MRAID Stuff
    // ---------------------------------------------------------------

    private void setUpMraid() {
        LorveraLog.mraidDebug("setUpMRAID()", this);

        // Starts in the loading state, not viewable and without custom close; the page moves it on
        // through handleMRAIDBanner or expansion.
        this.mraidState = STATE_LOADING;
        this.isViewable = false;
        this.useCustomClose = false;

        orientationProperties = new MRAIDOrientationProperties();
        resizeProperties = new MRAIDResizeProperties();
        expandProperties = new MRAIDExpandAnimationProperties();
        currentPosition = new Rect();
        defaultPosition = new Rect();
        maxSize = new Size();
        screenSize = new Size();

        originalOrientation = this.getRequestedOrientation();
        // Created here, so MRAID close, resize and state-change posts rely on setUpMraid having
        // run.
        mainHandler = new Handler(Looper.getMainLooper());
        // Always an interstitial here, which steers every isInterstitial branch below toward the
        // interstitial path.
        isInterstitial = true;
    }

    public void onWindowVisibleChanged(int visibility) {
        // The viewable state comes from the web view's own visibility; the window visibility
        // passed in only chooses between pausing and resuming the web view.
        int actualVisibility = this.webView.getVisibility();
        LorveraLog.debug("onWindowVisibilityChanged " + LorveraMRAIDHelper.getVisibilityString(visibility) + " (actual " + LorveraMRAIDHelper.getVisibilityString(actualVisibility) + ")",
                this);

        updateViewableState(actualVisibility);

        if (this.webView != null) {
            if (visibility != View.VISIBLE) {
                pauseWebView(this.webView);
            } else {
                this.webView.onResume();
            }
        }
    }

    private void updateViewableState(int actualVisibility) {
        // Fires the viewable event only on a real change and only once the banner is ready and
        // layout is complete; before that, handleMRAIDBanner or onLayoutChange report the current
        // value.
        boolean _isViewable = actualVisibility == View.VISIBLE;

        if (_isViewable != this.isViewable) {
            this.isViewable = _isViewable;

            if (this.mraidBannerReady && this.layoutComplete) {
                fireViewableChangeEvent();
            }
        }
    }

    public void onLayoutChange(boolean changed, int left, int top, int right, int bottom) {
        LorveraLog.debug("onLayout (" + this.mraidState + ") " + changed + " " + left + " " + top + " " + right + " " + bottom, this);

        // During the fullscreen switch this method does no recalculation; onWebViewLayout decides
        // whether the frame has settled.
        if (isForcingFullScreen) {
            LorveraLog.debug("onLayout ignored", this);
            onWebViewLayout(this.webView, changed, left, top, right, bottom);
            return;
        }

        // In the expanded or resized state the window may have changed size, so the screen size
        // and maximum size are recomputed before the position.
        if (mraidState == STATE_EXPANDED || mraidState == STATE_RESIZED) {
            LorveraLog.debug("onLayout STATE_EXPANDED || STATE_RESIZED", this);
            calculateScreenSize();
            calculateMaxSize();
        }

        // The first layout after an MRAID close puts currentPosition back to the default and
        // reports it, instead of measuring the web view.
        if (isClosing) {
            LorveraLog.debug("onLayout isClosing", this);
            isClosing = false;
            currentPosition = new Rect(defaultPosition);
            setCurrentPosition();
        } else {
            LorveraLog.debug("onLayout !isClosing", this);
            calculatePosition(false);
        }

        // The resized position is applied in a later main-thread pass, after this layout has
        // placed the web view.
        if (mraidState == STATE_RESIZED && changed) {
            LorveraLog.debug("onLayout STATE_RESIZED", this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setResizedViewPosition();
                }
            });
        }

        layoutComplete = true;

        // Inline placements become default and ready here once both layout and banner are ready;
        // interstitials reach the default state through handleMRAIDBanner or expansion.
        if (mraidState == STATE_LOADING && mraidBannerReady && !isInterstitial) {
            LorveraLog.debug("onLayout !isInterstitial", this);
            mraidState = STATE_DEFAULT;
            fireStateChangeEvent();
            fireReadyEvent();

            if (isViewable) {
                fireViewableChangeEvent();
            }
        }

        onWebViewLayout(this.webView, changed, left, top, right, bottom);
    }

    private void onWebViewLayout(WebView webView, boolean changed, int left, int top, int right, int bottom) {
        // Layout events from any other web view are ignored, so only the shown web view updates
        // positions.
        boolean isCurrentView = webView == this.webView;

        LorveraLog.debug("onLayoutWebView " + (webView == this.webView ? "1 " : "2 ") + isCurrentView + " (" + mraidState + ") " + changed + " " + left + " " + top + " " + right + " "
                + bottom, this);

        if (!isCurrentView) {
            LorveraLog.debug("onLayoutWebView ignored, not current", this);
            return;
        }

        if (isForcingFullScreen) {
            LorveraLog.debug("onLayoutWebView isForcingFullScreen", this);
            final Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // If the visible frame matches neither the maximum width nor the maximum height, the
            // fullscreen switch is treated as over: the flag is cleared and this pass does nothing
            // else.
            if (rect.height() != this.maxSize.height && rect.width() != this.maxSize.width) {
                LorveraLog.debug("onLayoutWebView ignored, isForcingFullScreen", this);
                this.isForcingFullScreen = false;
                return;
            }
        }

        // Before expansion or resize, every layout refreshes the screen and maximum sizes.
        if (mraidState == STATE_LOADING || mraidState == STATE_DEFAULT) {
            LorveraLog.debug("onLayoutWebView STATE_LOADING || STATE_DEFAULT", this);
            calculateScreenSize();
            calculateMaxSize();
        }

        if (!isClosing) {
            LorveraLog.debug("onLayoutWebView !isClosing", this);
            calculatePosition(true);

            // For an interstitial the default position follows the current one, so the page sees
            // both positions change together.
            if (isInterstitial && !defaultPosition.equals(currentPosition)) {
                defaultPosition = new Rect(currentPosition);
                LorveraLog.debug("onLayoutWebView !isClosing setDefaultPosition", this);
                setDefaultPosition();
            }
        }

        // Consumes the flag set by expandWebView, so each expansion fires exactly one state change
        // from layout.
        if (isExpandingFromDefault) {
            LorveraLog.debug("onLayoutWebView isExpandingFromDefault", this);
            isExpandingFromDefault = false;

            if (isInterstitial) { // Expanding from interstitial.
                mraidState = STATE_DEFAULT;
                layoutComplete = true;
            }

            LorveraLog.debug("calling fireStateChangeEvent 1", this);
            fireStateChangeEvent();
        }
    }

    private void calculateScreenSize() {
        int orientation = this.getResources().getConfiguration().orientation;

        // Orientation is only logged; the size comes from the metrics captured in onCreate, which
        // are not re-read on rotation.
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        LorveraLog.mraidDebug("calculateScreenSize orientation " + (portrait ? "portrait" : "landscape"), this);

        int screenWidth = this.displayMetrics.widthPixels;
        int screenHeight = this.displayMetrics.heightPixels;

        LorveraLog.mraidDebug("calculateScreenSize screen size " + screenWidth + "x" + screenHeight, this);

        // Injects only on change and only after the banner is ready; handleMRAIDBanner sends the
        // stored value itself once it is ready.
        if (screenWidth != screenSize.width || screenHeight != screenSize.height) {
            screenSize.width = screenWidth;
            screenSize.height = screenHeight;

            if (mraidBannerReady) {
                setScreenSize();
            }
        }
    }

    private void calculateMaxSize() {
        Rect rect = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        LorveraLog.mraidDebug("calculateMaxSize frame [" + rect.left + "," + rect.top + "][" + rect.right + "," + rect.bottom + "] (" + rect.width() + "x" + rect.height() + ")", this);

        // The visible display frame's top is the status bar height; the content view's top minus
        // that gives the title bar height, which is only logged.
        int statusHeight = rect.top;
        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        this.contentViewTop = contentView.getTop();
        int titleHeight = this.contentViewTop - statusHeight; // title bar height

        LorveraLog.mraidDebug("calculateMaxSize statusHeight " + statusHeight, this);
        LorveraLog.mraidDebug("calculateMaxSize titleHeight " + titleHeight, this);
        LorveraLog.mraidDebug("calculateMaxSize contentViewTop " + this.contentViewTop, this);

        int width = rect.width();
        // Example: a screen 1920 px tall with the content starting at 72 px gives a maximum height
        // of 1848 px; the width is the visible frame's width.
        int height = this.screenSize.height - this.contentViewTop;

        LorveraLog.mraidDebug("calculateMaxSize max size " + width + "x" + height, this);

        if (width != maxSize.width || height != maxSize.height) {
            maxSize.width = width;
            maxSize.height = height;

            if (this.mraidBannerReady) {
                setMaxSize();
            }
        }
    }

    private void calculatePosition(boolean current) {
        int[] location = new int[2];
        // Position on screen, with y shifted so it is relative to the content area, the same
        // origin the maximum size uses.
        this.webView.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1] - this.contentViewTop;
        int width = this.webView.getWidth();
        int height = this.webView.getHeight();

        LorveraLog.mraidDebug("calculatePosition position [" + x + "," + y + "] (" + width + "x" + height + ")", this);

        // The flag selects which stored rectangle is compared and replaced; only a change in
        // origin or size creates a new Rect.
        Rect r = current ? this.currentPosition : this.defaultPosition;

        if (x != r.left || y != r.top || width != r.width() || height != r.height()) {
            if (current) {
                // Rect takes left, top, right, bottom: x 0, y 100, 720x1000 gives right 720 and
                // bottom 1100.
                this.currentPosition = new Rect(x, y, width + x, height + y);
            } else {
                this.defaultPosition = new Rect(x, y, width + x, height + y);
            }

            if (this.mraidBannerReady) {
                if (current) {
                    setCurrentPosition();
                } else {
                    setDefaultPosition();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void injectJs(String js) {
        try {
            // Failures are logged and not rethrown, so one failed injection does not stop the rest
            // of an MRAID sequence.
            this.webViewClient.injectJavaScript(js);
        }catch (Exception e){
            LorveraLog.error("injectJavaScript Error : " + js,e,this);
            e.printStackTrace();
        }
    }

    private void fireReadyEvent() {
        LorveraLog.mraidDebug("fireReadyEvent", this);

        String js = "mraid.fireReadyEvent();";
        injectJs(js);
    }

    @SuppressLint("DefaultLocale")
    private void fireStateChangeEvent() {
        LorveraLog.mraidDebug("fireStateChangeEvent", this);
        String states[] = { "loading", "default", "expanded", "resized", "hidden" };
        // Maps the numeric state to its MRAID name by index: STATE_RESIZED (3) gives 'resized'.
        String js = String.format("mraid.fireStateChangeEvent('%s');", states[mraidState]);
        injectJs(js);
    }

    private int pxToDip(int px) {
        // Multiplying before dividing keeps integer precision: 1080 px at 480 dpi gives 360, and
        // 100 px at 440 dpi gives 36, with the fraction truncated.
        return px * 160 / this.displayMetrics.densityDpi;
    }

    private void setSupportedServices() {
        LorveraLog.mraidDebug("setSupportedServices", this);

        // One setSupports call per feature, each flag taken from LorveraConstant and concatenated
        // as a JavaScript literal.
        String js = "mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_CALENDAR + ");";
        injectJs(js);

        js = "mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_INLINEVIDEO + ");";
        injectJs(js);

        js = "mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_SMS + ");";
        injectJs(js);

        js = "mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_STOREPICTURE + ");";
        injectJs(js);

        js = "mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_TEL + ");";
        injectJs(js);
    }

    private void fireViewableChangeEvent() {
        LorveraLog.mraidDebug("fireViewableChangeEvent", this);

        // The Java boolean concatenates as the JavaScript literal true or false.
        String js = "mraid.fireViewableChangeEvent(" + isViewable + ");";
        injectJs(js);
    }

    private void setScreenSize() {
        int w = screenSize.width;
        int h = screenSize.height;

        LorveraLog.mraidDebug("setScreenSize " + w + "x" + h, this);

        // The page receives dips, not pixels; setMaxSize and the position setters below convert
        // the same way.
        String js = "mraid.setScreenSize(" + pxToDip(w) + "," + pxToDip(h) + ");";
        injectJs(js);
    }

    private void setMaxSize() {
        int w = this.maxSize.width;
        int h = this.maxSize.height;

        LorveraLog.mraidDebug("setMaxSize " + w + "x" + h, this);

        String js = "mraid.setMaxSize(" + pxToDip(w) + "," + pxToDip(h) + ");";
        injectJs(js);
    }

    private void setCurrentPosition() {
        int x = currentPosition.left;
        int y = currentPosition.top;
        int w = currentPosition.width();
        int h = currentPosition.height();

        LorveraLog.mraidDebug("setCurrentPosition [" + x + "," + y + "] (" + w + "x" + h + ")", this);

        String js = "mraid.setCurrentPosition(" + pxToDip(x) + "," + pxToDip(y) + "," + pxToDip(w) + "," + pxToDip(h) + ");";
        injectJs(js);
    }

    private void setDefaultPosition() {
        int x = this.defaultPosition.left;
        int y = this.defaultPosition.top;
        int w = this.defaultPosition.width();
        int h = this.defaultPosition.height();

        LorveraLog.mraidDebug("setDefaultPosition [" + x + "," + y + "] (" + w + "x" + h + ")", this);

        String js = "mraid.setDefaultPosition(" + pxToDip(x) + "," + pxToDip(y) + "," + pxToDip(w) + "," + pxToDip(h) + ");";
        injectJs(js);
    }

    private void setResizedViewPosition() {
        LorveraLog.mraidDebug("setResizedViewPosition", this);

        int w = this.resizeProperties.width;
        int h = this.resizeProperties.height;
        int x = this.resizeProperties.offsetX;
        int y = this.resizeProperties.offsetY;

        // The resize properties are converted from dips to pixels, and the offsets are then taken
        // from the default position. Example at density 2: offsetX 10 dp becomes 20 px, added to a
        // default left of 0.
        w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, this.displayMetrics);
        h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, this.displayMetrics);
        x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, this.displayMetrics);
        y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, this.displayMetrics);

        x = this.defaultPosition.left + x;
        y = this.defaultPosition.top + y;

        // currentPosition is changed in place and reported only when something differs, so
        // repeated layout passes do not flood the page.
        if (x != this.currentPosition.left || y != this.currentPosition.top || w != this.currentPosition.width() || h != this.currentPosition.height()) {
            this.currentPosition.left = x;
            this.currentPosition.top = y;
            this.currentPosition.right = x + w;
            this.currentPosition.bottom = y + h;

            setCurrentPosition();
        }
    }

    @TargetApi(11)
    private void pauseWebView(WebView webView) {
        if (webView != null) {
            LorveraLog.mraidDebug("pauseWebView " + webView.toString(), this);
            // Before API 11 there is no WebView.onPause, so the web view loads a blank page
            // instead, discarding its content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                webView.loadUrl("about:blank");
            }
        }
    }

    public void handleMRAIDBanner() {
        LorveraLog.mraidDebug("handleMRAIDBanner", this);

        // From here on, the size and position setters inject their values as they change.
        mraidBannerReady = true;

        String js = "mraid.setPlacementType('" + (this.isInterstitial ? "interstitial" : "inline") + "');";
        injectJs(js);

        setSupportedServices();

        // If layout already ran, all sizes and positions are pushed before the state change and
        // ready events, so the page knows its geometry when ready fires; otherwise later layout
        // callbacks send the values as they change.
        if (layoutComplete) {
            setScreenSize();
            setMaxSize();
            setCurrentPosition();
            setDefaultPosition();
            mraidState = STATE_DEFAULT;
            fireStateChangeEvent();
            fireReadyEvent();

            if (isViewable) {
                fireViewableChangeEvent();
            }
        }
    }

    public void handleMRAIDBannerEvent(String event) {

        LorveraLog.mraidDebug("handleMRAIDBannerEvent event : " + event, this);
        LorveraMRAIDHelper mraidHelper = new LorveraMRAIDHelper();

        // The helper splits the command URL into a map holding "command" and its named arguments.
        Map<String, String> map = mraidHelper.parseCommandUrl(event);

        String command = map.get("command");

        String noArgs[] = { "close", "resize" };
        String oneArg[] = { "createCalendarEvent", "expand", "open", "playVideo", "storePicture", "useCustomClose" };
        String oneObject[] = { "setOrientationProperties", "setResizeProperties", "setExpandAnimationProperties" };

        try {
            // Commands fall into three groups by argument shape; a command in none of them,
            // including a null one, is ignored.
            if (Arrays.asList(noArgs).contains(command)) {

                if (command.equals("close")) {
                    handleMraidClose();
                } else if (command.equals("resize")) {
                    handleResizeEvent();
                }

            } else if (Arrays.asList(oneArg).contains(command)) {

                // The argument key depends on the command: eventJSON for createCalendarEvent,
                // useCustomClose for useCustomClose, url for the rest.
                String url = map.get(command.equals("createCalendarEvent") ?
                        "eventJSON" : command.equals("useCustomClose") ?
                        "useCustomClose" : "url");

                if (command.equals("createCalendarEvent")) {
                    handleCreateCalendarEvent(url);
                } else if (command.equals("expand")) {
                    handleExpandEvent(url);
                } else if (command.equals("open")) {
                    handleOpenEvent(url);
                } else if (command.equals("playVideo")) {
                    // The unsupported commands throw so that the catch below logs them like any
                    // other failure.
                    throw new Exception("playVideo is not support in this version");
                } else if (command.equals("storePicture")) {
                    throw new Exception("storePicture is not support in this version");
                } else if (command.equals("useCustomClose")) {
                    setUseCustomClose(url);
                }

            } else if (Arrays.asList(oneObject).contains(command)) {

                if (command.equals("setOrientationProperties")) {
                    setOrientationProperties(map);
                } else if (command.equals("setResizeProperties")) {
                    setResizeProperties(map);
                } else if (command.equals("setExpandAnimationProperties")) {
                    setExpandAnimationProperties(map);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LorveraLog.mraidDebug("handleLorveraBannerEvent Exception event : " + event, this);
        }
    }

    public void handleLorveraBannerEvent(String event) {
        LorveraLog.mraidDebug("handleLorveraBannerEvent event : " + event, this);

        // Exact string matches only; an unknown event changes nothing.
        if (event.equals("lorvera://onMraidFinish")) {
            handleMRAIDBanner();
        }else if (event.equals("lorvera://hmCeltraVideoUnmuted")) {
            isVideoUnmuted = true;
        }else if (event.equals("lorvera://hmCeltraVideoMuted")) {
            isVideoUnmuted = false;
        }
    }

    private void removeResizeView() {
        LorveraLog.mraidDebug("removeResizeView", this);
        // Only the field is cleared; the button view is not removed from its parent here.
        resizeCloseButton = null;
    }

    private void expandWebView(WebView webView){
        LorveraLog.debug("expandHelper", this);

        // Only inline ads enter the expanded state; an interstitial is set back to default at the
        // end.
        if (!this.isInterstitial) {
            this.mraidState = STATE_EXPANDED;
        }

        ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView().getRootView();

        this.expandedLayout = new RelativeLayout(this);
        // addView needs a web view without a parent, which handleExpandEvent ensures before
        // calling.
        this.expandedLayout.addView(webView);

        // Properties are applied after the web view is in the new layout, because
        // applyExpandProperties animates expandedLayout and may pad it for the status bar.
        this.applyOrientationProperties();
        this.applyExpandProperties();

        // add close rectangle
        addCloseRegion(expandedLayout);
        updateCloseButtonLayout(expandedLayout);

        // Attached over the whole decor root view, so the expanded ad covers the activity's own
        // layout.
        contentView.addView(this.expandedLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        sendShowOverlayLocalBroadcast();

        // The next onWebViewLayout sees this flag and fires the state change once the new layout
        // is in place.
        isExpandingFromDefault = true;

        this.resizeWebView(this.webView);

        // An interstitial reports the default state right away instead of waiting for that layout.
        if (isInterstitial) { // Expanding from interstitial.
            layoutComplete = true;
            mraidState = STATE_DEFAULT;
            fireStateChangeEvent();
        }
    }

    public void resizeBannerWithMRAID(int newwidth, int newheight){

        LorveraLog.mraidDebug("resizeBanner!", this);

        // Changes the existing params object in place; the caller then passes the params back
        // through setLayoutParams.
        if(webView.getLayoutParams() != null) {
            this.webView.getLayoutParams().width = newwidth;
            this.webView.getLayoutParams().height = newheight;
        }
    }

    private void applyResizeProperties() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Resize values are in dips: 320x50 at density 3 becomes 960x150 px.
                int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizeProperties.width, displayMetrics);
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizeProperties.height, displayMetrics);

                // The cast requires the web view's parent to be a RelativeLayout, which holds for
                // webViewLayout and for expandedLayout.
                webViewLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();

                webViewLayoutParams.width = w;
                webViewLayoutParams.height = h;

                resizeBannerWithMRAID(w,h);

                if (webView != null) {
                    webView.setLayoutParams(webViewLayoutParams);
                    webView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void resizeWebView(final WebView webView) {

        LorveraLog.debug("resizeWebview", this);

        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null argument falls back to the activity's own web view, so callers can
                    // pass either.
                    if (webView != null) {
                        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }else{
                        LorveraPopupActivity.this.webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }catch (Exception e){
            LorveraLog.error("resizeWebview",e,this);
        }

    }

    @TargetApi(11)
    private void forceFullScreen() {
        LorveraLog.mraidDebug("forceFullScreen", this);

        // Store away state
        this.wasFullScreen = 0 != (this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.wasForceNotFullScreen = 0 != (this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.originalTitleBarVisibility = -9;
        boolean handled = false;

        // From API 11 the action bar is hidden if one exists; otherwise the parent of the platform
        // title view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = this.getActionBar();

            if (actionBar != null) {
                wasActionBarShowing = actionBar.isShowing();
                actionBar.hide();
                handled = true;
            }
        }

        if (!handled) {
            // Handle pre-3.0 by hiding the title bar.
            this.titleBarParent = null;

            try {
                // findViewById returns null when there is no title view, and the
                // NullPointerException from getParent is caught so the method carries on without
                // one.
                this.titleBarParent = (View) this.findViewById(android.R.id.title).getParent();
            } catch (final NullPointerException ex) {
            }

            if (titleBarParent != null) {
                this.originalTitleBarVisibility = titleBarParent.getVisibility();
                titleBarParent.setVisibility(View.GONE);
            }
        }

        LorveraLog.mraidDebug("forceFullScreen : isFullScreen = " + this.wasFullScreen, this);
        LorveraLog.mraidDebug("forceFullScreen : isForceNotFullScreen = " + this.wasForceNotFullScreen, this);
        LorveraLog.mraidDebug("forceFullScreen : isActionBarShowing = " + this.wasActionBarShowing, this);
        LorveraLog.mraidDebug("forceFullScreen : origTitleBarVisibility = " + LorveraMRAIDHelper.getVisibilityString(this.originalTitleBarVisibility), this);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Layout passes count as part of the switch only when the window actually changed mode.
        this.isForcingFullScreen = !this.wasFullScreen;
    }

    private void addCloseRegion(View view) {
        LorveraLog.mraidDebug("addCloseRegion", this);

        // Any earlier close region is hidden, detached and unhooked before a new one is built, so
        // one layout never holds two.
        if (resizeCloseButton != null){
            resizeCloseButton.setVisibility(View.INVISIBLE);
            ((ViewGroup) view).removeView(resizeCloseButton);
            resizeCloseButton.setOnClickListener(null);
            resizeCloseButton = null;
        }

        // Each click on this region goes through handleMraidClose, which updates the MRAID state
        // as well as closing the activity.
        resizeCloseButton = new LorveraImageButton(this, 16, 16, LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
        resizeCloseButton.setBackgroundColor(Color.TRANSPARENT);

        // insert close button
        resizeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMraidClose();
            }
        });

        // The image is chosen before the region is added; showDefaultCloseButton's sendToBack does
        // nothing yet because the button has no parent, so the addView below makes it the last
        // child.
        if (!useCustomClose) {
            showDefaultCloseButton();
        } else {
            removeDefaultCloseButton();
        }

        ((ViewGroup) view).addView(resizeCloseButton);
    }

    private void setUseCustomClose(String customClose) {
        LorveraLog.mraidDebug("useCustomClose " + customClose, this);

        // parseBoolean gives true only for "true" in any case; null or any other text gives false.
        boolean _useCustomClose = Boolean.parseBoolean(customClose);

        // Acts only on a change, so repeated requests do not reschedule or re-show anything.
        if (this.useCustomClose != _useCustomClose) {
            this.useCustomClose = _useCustomClose;

            if (_useCustomClose) {
                removeDefaultCloseButton();
            } else {
                showDefaultCloseButton();
            }
        }
    }

    private void showDefaultCloseButton() {
        LorveraLog.mraidDebug("showDefaultCloseButton", this);

        if (resizeCloseButton != null) {
            // The state decides the image anchor: a resized ad gets its close image at top-right,
            // any other state centred.
            if(mraidState == STATE_RESIZED) {
                final Drawable imgClose = LorveraMRAIDHelper.getDrawableFromBase64(getResources(),"iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                resizeCloseButton.updateImage(imgClose);
                resizeCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            } else {
                final Drawable imgClose = LorveraMRAIDHelper.getDrawableFromBase64(getResources(),"iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                resizeCloseButton.updateImage(imgClose);
                resizeCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_CENTER);
            }

            resizeCloseButton.setVisibility(View.VISIBLE);
            // A first child is drawn first, so later children of the same parent draw over it.
            sendToBack(resizeCloseButton);
        }
    }

    // re-adds the view as the first child of its parent
    private void sendToBack(View view) {
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
            parent.addView(view, 0);
        }
    }

    private void removeDefaultCloseButton() {
        LorveraLog.mraidDebug("removeDefaultCloseButton", this);

        // remove close button appearing in default screen
        this.cancelCloseTimer();

        if (this.closeButton != null) {
            this.closeButton.setVisibility(View.GONE);
        }

        if (resizeCloseButton != null) {
            resizeCloseButton.setVisibility(View.GONE);
        }

        if (this.countdownText != null) {
            this.countdownText.setVisibility(View.GONE);
        }
    }

    private void updateCloseButtonLayout(View view) {

        int handleEventDimension = 0;

        if (this.mraidState == STATE_RESIZED) {
            // The close region is 30 dp square in the resized and expanded states (60 px at
            // density 2); any other state leaves it at 0.
            handleEventDimension = (int) (TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 30.0F, this.displayMetrics));
        } else if (this.mraidState == STATE_EXPANDED) {
            handleEventDimension =  (int) (TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 30.0F, this.displayMetrics));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(handleEventDimension, handleEventDimension);

        // In the expanded layout the region is always at top-right; in the web view layout the
        // ad's customClosePosition chooses it.
        if (view == expandedLayout) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (view == webViewLayout || view.getParent() == webViewLayout) {
            // The first switch sets the horizontal rule and the second the vertical one; a code
            // outside 0 to 6 adds neither, which leaves RelativeLayout's default top-left
            // placement.
            switch (this.resizeProperties.customClosePosition) {
                case 0: // top left
                case 4: // bottom left
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1: // top center
                case 3: // center
                case 5: // bottom center
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 2: // top right
                case 6: // bottom right
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }

            switch (this.resizeProperties.customClosePosition) {
                case 0: // top left
                case 1: // top center
                case 2: // top right
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3: // center
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 4: // bottom left
                case 5: // bottom center
                case 6: // bottom right
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
        }

        // Called after addCloseRegion, so resizeCloseButton is never null here.
        resizeCloseButton.setLayoutParams(params);

    }

    private void applyOrientationProperties() {
        // Reports the stored orientation properties to the MRAID log; no window or orientation
        // setting changes here.
        LorveraLog.mraidDebug("applyOrientationProperties " + this.orientationProperties.allowOrientationChange + " " + this.orientationProperties.forceOrientationString(), this);
    }

    private void applyExpandProperties() {
        LorveraLog.mraidDebug("applyExpandProperties " + this.expandProperties.isNeedToHideStatusBar + " " + this.expandProperties.fadeInDirection, this);

        Animation animation = null;
        // With false, each animation in the set keeps its own interpolator; both start after 200
        // ms and run for 500 ms while fading from transparent to opaque.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(200);
        alphaAnimation.setDuration(500);

        // Direction 2 slides in horizontally from fadeOffsetX, direction 1 slides up from the
        // screen height, and any other value gives no animation.
        switch (this.expandProperties.fadeInDirection) {
            case 2:
                animation = new TranslateAnimation((float) this.fadeOffsetX, 0, 0, 0);
                animation.setStartOffset(200);
                animation.setDuration(500);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(alphaAnimation);
                expandedLayout.setAnimation(animationSet);
                animationSet.start();
                break;
            case 1:
                animation = new TranslateAnimation(0, 0, (float) this.fadeOffsetY, 0);
                animation.setStartOffset(200);
                animation.setDuration(500);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(alphaAnimation);
                expandedLayout.setAnimation(animationSet);
                animationSet.start();
                break;
        }

        // Either the window goes fullscreen, or the layout is padded by the status bar height so
        // the content starts below the bar; if reading the frame fails, the padding is 0.
        if (this.expandProperties.isNeedToHideStatusBar) {
            this.forceFullScreen();
        } else {
            // adjust for status bar
            int statusHeight = 0;
            try {
                final Rect rect = new Rect();
                this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                statusHeight = rect.top;
            } catch (Exception e) {
                e.printStackTrace();
            }

            expandedLayout.setPadding(0, statusHeight, 0, 0);
        }
    }

    private void handleResizeEvent() {
        LorveraLog.mraidDebug("MRAID Banner event resize() ", this);

        // The state is set first, so addCloseRegion picks the top-right image and
        // updateCloseButtonLayout uses the 30 dp size.
        mraidState = STATE_RESIZED;
        addCloseRegion(webViewLayout);
        updateCloseButtonLayout(webViewLayout);
        // The size change runs on the UI thread, and the state change is posted to the main
        // looper, so the page hears "resized" after the resize has been queued.
        applyResizeProperties();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });
    }

    private void handleExpandEvent(String url){
        LorveraLog.mraidDebug("MRAID Banner event expand() ", this);

        // An interstitial may expand only from loading; an inline ad only from default or resized.
        // Any other request is ignored.
        if (this.isInterstitial && mraidState != STATE_LOADING || !this.isInterstitial && mraidState != STATE_DEFAULT && mraidState != STATE_RESIZED) {
            return;
        }

        // Only an empty url triggers the in-place expansion below.
        if (TextUtils.isEmpty(url)) {
            // An inline ad in the resized state drops its close region reference. In every case
            // the web view is detached from its parent so it can move into the expanded layout.
            if (!this.isInterstitial && mraidState != STATE_DEFAULT) {
                if (mraidState == STATE_RESIZED) {
                    removeResizeView();
                    if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
                }
            } else if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }else{
                // With no parent, removeView on webViewLayout changes nothing, and expansion goes
                // ahead.
                webViewLayout.removeView(webView);
            }

            expandWebView(this.webView);
        }

    }

    private void handleOpenEvent(String url) {
        LorveraLog.mraidDebug("MRAID Banner event open() ", this);

        // The link is opened through the web view client, and the popup is then closed through the
        // MRAID close path.
        webViewClient.openUrl(url);
        this.handleMraidClose();
    }

    private void handleCreateCalendarEvent(String url) {
        LorveraLog.mraidDebug("MRAID Banner event createCalendarEvent() ", this);

        // The raw eventJSON argument is passed to the helper unchanged.
        LorveraMRAIDHelper.createCalendarEvent(this,url);
    }

    private void closeFromExpanded() {
        LorveraLog.mraidDebug("closeFromExpanded() ", this);
        // Both closing paths share the same reset of state and position.
        closeFromResized();
    }

    private void closeFromResized() {
        LorveraLog.mraidDebug("closeFromResized() ", this);

        // The state goes back to default at once, and isClosing makes the next layout restore the
        // default position.
        mraidState = STATE_DEFAULT;
        isClosing = true;
        injectJs("mraid.close()");

        // The state change is posted, so it reaches the page after the mraid.close() injection
        // above.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });
    }

    // ---------------------------------------------------------------
    // MRAID Stuff (handlers for oneObject)
    // ---------------------------------------------------------------

    private void setOrientationProperties(Map<String, String> map) {
        boolean allowOrientationChange = Boolean.parseBoolean(map.get("allowOrientationChange"));
        String forceOrientation = map.get("forceOrientation");
        LorveraLog.mraidDebug("MRAID Banner event setOrientationProperties() " + allowOrientationChange + " " + forceOrientation, this);

        // The properties are stored only on a change; they are applied only for an interstitial or
        // an expanded ad.
        if (this.orientationProperties.allowOrientationChange != allowOrientationChange || this.orientationProperties.forceOrientation != MRAIDOrientationProperties.forceOrientationFromString(forceOrientation)) {
            this.orientationProperties.allowOrientationChange = allowOrientationChange;
            this.orientationProperties.forceOrientation = MRAIDOrientationProperties.forceOrientationFromString(forceOrientation);

            if (this.isInterstitial || mraidState == STATE_EXPANDED) {
                applyOrientationProperties();
            }
        }
    }

    private void setResizeProperties(Map<String, String> map) {
        LorveraLog.mraidDebug("MRAID Banner event setResizeProperties() : " + map, this);

        // parseInt throws on a missing or non-numeric value; since every value is parsed before
        // any assignment, a bad request leaves resizeProperties unchanged, and the exception is
        // logged by handleMRAIDBannerEvent.
        int width = Integer.parseInt(map.get("width"));
        int height = Integer.parseInt(map.get("height"));
        int offsetX = Integer.parseInt(map.get("offsetX"));
        int offsetY = Integer.parseInt(map.get("offsetY"));
        String customClosePosition = map.get("customClosePosition");
        boolean allowOffscreen = Boolean.parseBoolean(map.get("allowOffscreen"));

        LorveraLog.mraidDebug("setResizeProperties()" + width + " " + height + " " + offsetX + " " + offsetY + " " + customClosePosition + " " + allowOffscreen, this);

        // Each dimension goes through the helper with the full argument map and the metrics before
        // it is stored; setResizedViewPosition and applyResizeProperties then treat the stored
        // values as dips.
        resizeProperties.width = LorveraMRAIDHelper.getResizedValue(width, map, this.displayMetrics);
        resizeProperties.height = LorveraMRAIDHelper.getResizedValue(height, map, this.displayMetrics);
        resizeProperties.offsetX = LorveraMRAIDHelper.getResizedValue(offsetX, map, this.displayMetrics);
        resizeProperties.offsetY = LorveraMRAIDHelper.getResizedValue(offsetY, map, this.displayMetrics);
        resizeProperties.customClosePosition = MRAIDResizeProperties.customClosePositionFromString(customClosePosition);
        resizeProperties.allowOffscreen = allowOffscreen;
    }

    private void setExpandAnimationProperties(Map<String, String> map) {
        LorveraLog.mraidDebug("MRAID Banner event setExpandProperties() : " + map, this);

        String fadeInDirection = map.get("fadeInDirection");
        boolean isNeedToHideStatusBar = Boolean.parseBoolean(map.get("isNeedToHideStatusBar"));

        LorveraLog.mraidDebug("setExpandProperties()" + fadeInDirection + " " + isNeedToHideStatusBar, this);

        // The direction string becomes the numeric code that applyExpandProperties switches on;
        // the flag decides between fullscreen and status bar padding.
        this.expandProperties.fadeInDirection = MRAIDExpandAnimationProperties.getMRAIDFadeInDirectionFromString(fadeInDirection);
        this.expandProperties.isNeedToHideStatusBar = isNeedToHideStatusBar;
    }

    private void sendShowOverlayLocalBroadcast() {
        // Same action as sendShowOverlayBroadcast, sent when an MRAID ad expands.
        Intent showOverlayIntent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(this).sendBroadcast(showOverlayIntent);
    }
}
