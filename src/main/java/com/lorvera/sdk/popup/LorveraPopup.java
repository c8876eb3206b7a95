/*
 * Drives one full-screen popup ad through the status field inherited from LorveraController. When
 * the ad model arrives, didLorveraModalReceived tells the listener and, if showWhenLoaded is set,
 * runs a LorveraPopupWebViewMaker; otherwise a caller runs it through showPopup while the status
 * is LOADED. When the maker reports success, startPopupActivity stores it under the controller's
 * identifier and launches either the video or the plain popup activity, then sets SHOWING. Those
 * activities report close, click, URL and failure events back through
 * LorveraPopupActivityCallback, and a local broadcast receiver relays video mute, click and
 * fullscreen events to the listener. Load failure, no ad and closing all set HIDDEN.
 */
package com.lorvera.sdk.popup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.popup.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.popup.util.LorveraPopupWebViewMakerCallback;
import com.lorvera.sdk.video.LorveraVideoPopupActivity;

import java.util.Locale;

public class LorveraPopup extends LorveraController implements LorveraPopupActivityCallback, LorveraPopupWebViewMakerCallback {

    /**
     * Exposed only through isShowWhenResume; nothing in this class acts on it.
     */
    private boolean showWhenResume;
    /**
     * When true, didLorveraModalReceived starts the web view maker at once instead of waiting for
     * showPopup.
     */
    private boolean showWhenLoaded;

    /**
     * actBase is passed as both of the first two context arguments, and the size is the full
     * screen width and height measured from actBase; super takes placementID before LorveraAppID,
     * the reverse of this constructor's parameter order.
     */
    public LorveraPopup(LorveraControllerListener listener, Activity actBase, String LorveraAppID, String placementID, boolean isShowWhenResume, boolean showWhenLoaded) {
        super(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP, actBase,
                actBase, placementID, LorveraAppID,
                LorveraUtil.getScreenWidth(actBase), LorveraUtil.getScreenHeight(actBase),
                listener);
        this.showWhenResume = isShowWhenResume;
        this.showWhenLoaded = showWhenLoaded;
    }

    public boolean isShowWhenResume() {
        return showWhenResume;
    }

    /**
     * True from loading through showing, so a caller can tell a popup is still pending or on
     * screen; HIDDEN and any other status give false.
     */
    public boolean isPopupNeedToShow() {
        return (bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADING ||
                bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED ||
                bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_SHOWING);
    }

    /**
     * HIDDEN is also set by loadFail and noAdCallback, so this returns true for popups that never
     * appeared, not only for closed ones.
     */
    public boolean isPopupClosing() {
        return bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_HIDDEN;
    }

    public boolean isPopupShowing() {
        return bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_SHOWING;
    }

    /**
     * Any status other than LOADED is ignored silently; for example a call while still LOADING
     * does nothing, and the caller must call again later.
     */
    public void showPopup() {
        if (bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED) {
            // show popup webviewmaker
            makePopupWebView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Any exception from unregistering is only logged, so destroy always finishes after the
        // base cleanup.
        try{
            unregisterVideoPopupReceiver();
        }
        catch (Exception e) {
            LorveraLog.debug("destroy", e, this);
        }

    }

    private void startPopupActivity(LorveraPopupWebViewMaker newLorveraPopupWebViewMaker) {
        LorveraLog.debug("showPopupContent()", this);

        // Without a modal there is nothing to show; loadFail marks the status HIDDEN and nothing
        // is launched.
        if (lorveraModal == null) {
            LorveraLog.error("modal == null", this);
            loadFail();
            return;
        }

        // When the manager reports the application as not active, the popup is dropped as a failed
        // load rather than deferred.
        if (!LorveraManager.getApplicationStats()) {
            LorveraLog.error("application resign active. Will not display popup", this);
            loadFail();
            return;
        }

        // willShowBanner fires before the maker is stored and the activity is launched;
        // didShowBanner fires only after the status becomes SHOWING.
        if (listener != null) {
            LorveraLog.debug("willShowBanner()", this);
            listener.willShowBanner(this);
        }

        // Only this string key goes into the Intent; the launched activity must look the maker up
        // with the same key under LORVERA_POPUP_WEBVIEW_MAKER_KEY.
        String keyReference = identifier;
        LorveraUtil.registerTempStorePopupWebViewMaker(newLorveraPopupWebViewMaker, keyReference);

        // A non-empty video URL selects the video activity and registers the receiver for its
        // broadcasts; a null or empty URL selects the plain popup activity, which also receives
        // adCode.
        if ((lorveraModal.getVideoUrl() != null) && !lorveraModal.getVideoUrl().isEmpty()) {
            registerVideoPopupReceiver();

            Intent intent = new Intent(activity, LorveraVideoPopupActivity.class);
            intent.putExtra("LORVERA_POPUP_WEBVIEW_MAKER_KEY", keyReference);

            activity.startActivity(intent);
        } else {
            Intent i = new Intent(activity, LorveraPopupActivity.class);
            i.putExtra("LORVERA_POPUP_DYNAMIC_AD_CODE_KEY", adCode);
            i.putExtra("LORVERA_POPUP_WEBVIEW_MAKER_KEY", keyReference);

            activity.startActivity(i);
        }

        // Applies the show animation to the launch just started; the exit animation is 0, meaning
        // none.
        activity.overridePendingTransition(R.anim.lorvera_activity_show, 0);

        LorveraLog.debug("STATE: LORVERA_STATUS_SHOWING", this);
        // Status becomes SHOWING only after launch; a second didLorveraPopupWebViewCreated then no
        // longer matches LOADED.
        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_SHOWING;

        if (listener != null) {
            LorveraLog.debug("Show Popup Content - didShowBanner", this);
            listener.didShowBanner(this);
        }
    }

    /**
     * Each call creates a new maker; its result comes back through didLorveraPopupWebViewCreated
     * or onLorveraPopupWebViewError.
     */
    private void makePopupWebView() {
        new LorveraPopupWebViewMaker(activity, this)
                .setContentWidth(displayWidth)
                .setContentHeight(displayHeight)
                .setLorveraPopupWebViewMakerCallback(this)
                .make();
    }


    // region Video Pop Up

    private BroadcastReceiver videoPopupReceiver;

    /**
     * Called on every video popup launch: the receiver object is built once and reused while the
     * field is non-null, but it is registered again with the five actions each time.
     */
    private void registerVideoPopupReceiver() {
        IntentFilter filter = new IntentFilter("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_MUTE");
        filter.addAction("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_UNMUTE");
        filter.addAction("LORVERA_NOTIFICATION_VIDEO_POPUP_DIDCLICK");
        filter.addAction("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_EXPAND_FULLSCREEN");
        filter.addAction("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_COLLAPSE_FULLSCREEN");

        if (videoPopupReceiver == null) {
            videoPopupReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts on these actions are ignored unless their
                    // LORVERA_NOTIFICATION_TYPE extra is exactly the video popup type, so other
                    // senders of the same action names do not reach the listener.
                    if (intent.getStringExtra("LORVERA_NOTIFICATION_TYPE") == null)
                        return;

                    if (!intent.getStringExtra("LORVERA_NOTIFICATION_TYPE").equals("LORVERA_NOTIFICATION_TYPE_VIDEO_POPUP"))
                        return;

                    // The listener is null-checked here, like the other callbacks.
                    if (listener == null)
                        return;

                    // Mute and expand pass true, while unmute and collapse pass false; a video
                    // click only calls didClick and does not run handleClickAction as
                    // popupDidClick does.
                    switch (intent.getAction()) {
                        case "LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_MUTE":
                            listener.didVideoPlayerMuteStatusChanged(LorveraPopup.this, true);
                            break;
                        case "LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_UNMUTE":
                            listener.didVideoPlayerMuteStatusChanged(LorveraPopup.this, false);
                            break;
                        case "LORVERA_NOTIFICATION_VIDEO_POPUP_DIDCLICK":
                            listener.didClick(LorveraPopup.this);
                            break;
                        case "LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_EXPAND_FULLSCREEN":
                            listener.lorveraBannerIsChangeToFullscreenMode(LorveraPopup.this, true);
                            break;
                        case "LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_COLLAPSE_FULLSCREEN":
                            listener.lorveraBannerIsChangeToFullscreenMode(LorveraPopup.this, false);
                            break;
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(videoPopupReceiver, filter);
    }

    /**
     * Clearing the field makes the next registerVideoPopupReceiver build a fresh receiver.
     */
    private void unregisterVideoPopupReceiver() {
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(videoPopupReceiver);
        videoPopupReceiver = null;
    }


    // endregion

    // region Parent LorveraController Override

    @Override
    protected void requestInternalLink(String url, Activity activity) {
        // After the base handling, the hosting popup activity of either kind is closed; any other
        // activity stays open.
        super.requestInternalLink(url, activity);

        if (activity instanceof LorveraPopupActivity) {
            LorveraPopupActivity lorveraPopupActivity = (LorveraPopupActivity) activity;
            lorveraPopupActivity.close();
        }

        if (activity instanceof LorveraVideoPopupActivity) {
            LorveraVideoPopupActivity lorveraVideoPopupActivity = (LorveraVideoPopupActivity) activity;
            lorveraVideoPopupActivity.close();
        }
    }

    @Override
    protected void loadFail() {
        super.loadFail();

        LorveraLog.debug("Popup closed by loadFail()", this);
        LorveraLog.debug("STATE: LORVERA_STATUS_HIDDEN", this);
        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_HIDDEN;
    }

    @Override
    protected void noAdCallback() {
        super.noAdCallback();

        LorveraLog.debug("Popup closed by noAdCallback()", this);
        LorveraLog.debug("STATE: LORVERA_STATUS_HIDDEN", this);
        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_HIDDEN;
    }

    @Override
    protected void didLorveraModalReceived() {
        // Base handling runs before the listener is told and before any automatic show.
        super.didLorveraModalReceived();

        // Modal is ready to be shown
        if (activity != null) {
            LorveraLog.info(String.format(Locale.ENGLISH, "%s requestAd - adCode: %s, activity.isFinishing(): %s", identifier, adCode, String.valueOf(activity.isFinishing())), this);
            // A null or finishing activity gets neither didLoadBanner nor an automatic show.
            if (!activity.isFinishing()) {
                if (listener != null) {
                    LorveraLog.debug("didLoadBanner, type = PopUp", this);
                    listener.didLoadBanner(this);
                }

                if (showWhenLoaded)
                    makePopupWebView();
            }
        }
    }

    // endregion

    // region LorveraPopupWebViewMakerCallback

    @Override
    public void didLorveraPopupWebViewCreated(LorveraPopupWebViewMaker webViewMaker) {
        // Only LOADED launches; a callback arriving after a failure, when the status is HIDDEN, is
        // dropped.
        if (bannerStatus == LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED) {
            // show popup page
            startPopupActivity(webViewMaker);
        }
    }

    @Override
    public void onLorveraPopupWebViewError() {
        // A web view failure is treated like any load failure and ends in HIDDEN.
        LorveraLog.debug("onLorveraPopupWebViewError()", this);
        loadFail();
    }

    // endregion

    // #region for Popup Activity

    @Override
    public void popupWillClose() {
        // Only notifies the listener; the status stays SHOWING until popupDidClosed.
        LorveraLog.debug("popupWillClose()", this);
        if (listener != null) {
            listener.willHideBanner(this);
        }
    }

    @Override
    public void popupDidClosed() {
        LorveraLog.debug("popupDidClosed()", this);

        // The status becomes HIDDEN before didHideBanner, so a listener checking isPopupShowing
        // inside that callback sees false.
        LorveraLog.debug("STATE: LORVERA_STATUS_HIDDEN", this);
        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_HIDDEN;

        // Removes the video receiver so mute and click broadcasts stop reaching the listener once
        // the popup is closed.
        unregisterVideoPopupReceiver();

        if (listener != null) {
            listener.didHideBanner(this);
        }
    }

    @Override
    public void popupLoadFail() {
        LorveraLog.debug("popupLoadFail()", this);
        loadFail();
    }

    @Override
    public void popupDidClick(Activity activity) {
        LorveraLog.debug("popupDidClick()", this);

        // The click action runs before the listener hears didClick.
        handleClickAction(activity);

        if (listener != null) {
            listener.didClick(this);
        }
    }

    @Override
    public void popupRequestUrl(String url, Activity activity) {
        LorveraLog.debug("popupRequestUrl()", this);

        // A URL request from the popup counts as a click too: handleUrlAction runs first, then the
        // listener gets didClick.
        handleUrlAction(url, activity);

        if (listener != null) {
            listener.didClick(this);
        }
    }

    // #endregion
}
