/*
 * Drives one banner ad view from the received modal to its display, and optionally reloads it on a
 * one-shot timer. didLorveraModalReceived either reports no ad or clears the view and calls
 * makeBannerWebView, whose maker calls back didLorveraBannerViewCreated. That callback starts
 * loadContent only once bannerDidLoaded has set the status to LOADED. The view then calls
 * bannerWillShow, which reaches onBannerShown either at once or, with fade-in, through
 * bannerDidShow. onBannerShown, loadFail and the no-ad path may arm the reload timer, while hide,
 * destroy and openInappBrowser disarm it; bannerStatus and autoRefreshStarted are the state these
 * paths share.
 */
package com.lorvera.sdk.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorvera.sdk.banner.util.LorveraBannerWebViewMaker;
import com.lorvera.sdk.banner.util.LorveraBannerWebViewMakerCallback;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.manager.LorveraManager.LorveraBannerFadeinDirection;
import com.lorvera.sdk.manager.LorveraManager.LorveraBannerFadeoutDirection;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO;
import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_DESTROY;
import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_HIDDEN;
import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_INIT;
import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED;
import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_SHOWING;
import static com.lorvera.sdk.core.util.LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER;

/**
 * Banner controller that drives a LorveraBannerView through INIT, LOADED, SHOWING and HIDDEN states
 * and optionally reloads itself on a one-shot timer after each show or failure.
 */
public class LorveraBanner extends LorveraController implements LorveraBannerViewCallback, LorveraBannerWebViewMakerCallback {
    /**
     * Replaced by the view handed to didLorveraBannerViewCreated, so it may differ from the one
     * the constructor built.
     */
    private LorveraBannerView bannerView;

    /**
     * -1 means no fade-out; onBannerShown applies it only when both values are above zero.
     */
    private int fadeOutDelay = -1, fadeOutDuration = -1;
    private boolean fadeInAnimationEnabled;
    private LorveraBannerFadeinDirection fadeInDirection;

    /**
     * Only one pending task exists at a time; startAutoReload creates a new one only when this is
     * null.
     */
    private TimerTask autoReloadTask;
    /**
     * Reload delay in milliseconds; -1 means never set and 0 means stopped, so only positive
     * values arm a reload on a fresh show or failure.
     */
    private int autoReloadInterval = -1;
    private Timer autoReloadTimer;
    private boolean noAdCallbackEnabled;
    /**
     * True while a reload is armed; with it set, a reload is re-armed on the next show or failure
     * even if the interval is no longer positive.
     */
    private boolean autoRefreshStarted = false;
    /**
     * Defaults to fading toward the top when no other direction is set; it is applied to the view
     * in didLorveraBannerViewCreated.
     */
    private LorveraBannerFadeoutDirection fadeOutDirection = LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToTop;

    public LorveraBanner(LorveraControllerListener listener, Activity activity, Object container, String pid, String idfa, float width, float height, boolean isTest) {
        super(LORVERA_BANNER_TYPE_BANNER, activity, container, idfa, pid, width, height, listener);
        // This controller is passed both as the view's controller and as its
        // LorveraBannerViewCallback.
        bannerView = new LorveraBannerView(activity, this, displayWidth, this);
        // The isTest argument is stored as the flag that gates the no-ad callback in
        // didLorveraModalReceived.
        this.noAdCallbackEnabled = isTest;
    }

    public LorveraBannerView getLorveraBannerView() {
        return bannerView;
    }

    public boolean isAutoRefreshStarted() {
        return autoRefreshStarted;
    }

    /**
     * Takes effect only at the next startAutoReload; a task already scheduled keeps its old delay.
     */
    public void setLorveraBannerAutoReload(int milliseconds) {
        autoReloadInterval = milliseconds;
    }

    /**
     * Zeroing the interval first keeps the later show and failure checks from re-arming the
     * reload, because stopAutoReload also clears autoRefreshStarted.
     */
    public void stopLorveraBannerAutoReload() {
        setLorveraBannerAutoReload(0);
        stopAutoReload();
    }

    public void hide() {
        // Repeated calls and calls before anything was shown do nothing.
        if (bannerStatus == LORVERA_STATUS_HIDDEN || bannerStatus == LORVERA_STATUS_INIT) {
            return;
        }

        LorveraLog.debug("hide()", this);
        if (bannerView == null || activity == null) {
            return;
        }
        if (listener != null) {
            listener.willHideBanner(this);
        }
        stopAutoReload();

        // With a modal already received the banner returns to HIDDEN, otherwise back to INIT,
        // which makes makeBannerWebView skip building content.
        if (lorveraModal != null) {
            LorveraLog.debug("STATE: LORVERA_STATUS_HIDDEN", this);
            bannerStatus = LORVERA_STATUS_HIDDEN;
        } else {
            LorveraLog.debug("STATE: LORVERA_STATUS_INIT", this);
            bannerStatus = LORVERA_STATUS_INIT;
        }

        // View removal and resizing run on the UI thread because hide is also called from the
        // reload timer's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.destroyBanner();
                ViewGroup vg = (ViewGroup) bannerView.getParent();
                if (vg != null) {
                    vg.removeView(bannerView);
                }
                if (bannerView != null) {
                    // Collapsing the height to 0 leaves the container with no reserved space once
                    // the banner is gone.
                    bannerView.setBannerHeight(0);
                }
                if (listener != null) {
                    listener.didHideBanner(LorveraBanner.this);
                }
            }

        });
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    public void destroy() {
        super.destroy();
        stopAutoReload();
        try {
            // A failure while tearing down the view is only logged, so destroy still returns
            // normally.
            bannerView.destroyBanner();
        } catch (Exception e) {
            LorveraLog.debug("destroy", e, this);
        }
    }

    private void makeBannerWebView() {
        // INIT is the status hide leaves when no modal was received, so there is nothing to build.
        if (bannerStatus == LORVERA_STATUS_INIT) {
            return;
        }

        try {
            if (bannerView != null) {
                bannerView.getBannerLayout().removeAllViewsInLayout();
            }
            // A finishing activity turns the build into a load failure, which may schedule a
            // retry. An exception in this cleanup is only logged, and the web view is still built
            // afterwards.
            if (activity == null || activity.isFinishing()) {
                loadFail();
                return;
            }
        } catch (Exception e) {
            LorveraLog.error("setupCampaign()", e, this);
        }

        // The maker reports the resulting view through didLorveraBannerViewCreated.
        new LorveraBannerWebViewMaker(activity, this, bannerView)
                .setContentWidth(displayWidth)
                .setLorveraBannerWebViewMakerCallback(this)
                .make();

    }

    /**
     * Schedules a single run after autoReloadInterval ms with no repeat period. Later reloads come
     * from the next show or failure calling this again.
     */
    private synchronized void startAutoReload() {
        if (autoReloadTimer == null) {
            // A cancelled Timer cannot schedule again, which is why stopAutoReload nulls it and
            // this creates a fresh one.
            autoReloadTimer = new Timer("autoReloadTimer");
        }
        if (autoReloadTask == null) {
            autoReloadTask = new TimerTask() {
                @Override
                public void run() {
                    if (autoRefreshStarted) {
                        LorveraLog.debug(identifier + " Auto Reload!", this);
                        // hide calls stopAutoReload, so the timer is cancelled and
                        // autoRefreshStarted is cleared before the next load. After that, only a
                        // positive interval re-arms the reload.
                        hide();
                        LorveraBanner.this.loadAd();
                        synchronized (LorveraBanner.this) {
                            // The identity check keeps this task from clearing a newer task that
                            // another thread scheduled in the meantime.
                            if (autoReloadTask == this) {
                                autoReloadTask = null;
                            }
                        }
                    }
                }
            };
            autoReloadTimer.schedule(autoReloadTask, autoReloadInterval);
        }
        autoRefreshStarted = true;
    }

    private synchronized void stopAutoReload() {
        if (autoReloadTask != null) {
            autoReloadTask.cancel();
            autoReloadTask = null;
        }
        if (autoReloadTimer != null) {
            autoReloadTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue.
            autoReloadTimer.purge();
            autoReloadTimer = null;
        }
        autoRefreshStarted = false;
    }

    @Override
    protected void openInappBrowser(String url) {
        super.openInappBrowser(url);
        // Prevents a reload from replacing the banner while the in-app browser is open.
        stopAutoReload();
    }

    @Override
    protected void loadFail() {
        super.loadFail();
        hide();
        // This is the same as interval > 0 or autoRefreshStarted. For example, with an interval of
        // 30000 a failure arms a retry in 30 s, while after stopLorveraBannerAutoReload (interval
        // 0, not started) none is armed.
        if ((autoReloadInterval > 0 && !autoRefreshStarted) || autoRefreshStarted) {
            startAutoReload();
        }
    }

    @Override
    protected void didLorveraModalReceived() {
        super.didLorveraModalReceived();
        // When the modal allows auto refresh, only the no-ad path below runs and no content is
        // built.
        boolean autoRefreshModal = !lorveraModal.isNotAutoRefreshModal();
        LorveraLog.debug("autoRefreshModal:" + autoRefreshModal, this);
        if (activity == null) {
            return;
        }

        if (autoRefreshModal) {
            if (noAdCallbackEnabled) {
                if (bannerType == LORVERA_BANNER_TYPE_BANNER) {
                    bannerView.removeAllViews();
                    bannerView.stopFadeOutDelay();
                }
                if (listener != null) {
                    LorveraLog.debug("openNoAdCallback() " + adCode, this);
                    listener.openNoAdCallback(this);
                }
                // Only the plain banner type re-arms the reload here, under the same
                // interval-or-started rule used elsewhere.
                if (bannerType == LORVERA_BANNER_TYPE_BANNER && ((autoReloadInterval > 0 && !autoRefreshStarted) || autoRefreshStarted)) {
                    startAutoReload();
                }
            }
        } else {
            LorveraLog.info(String.format(Locale.ENGLISH, "%s requestAd - adCode: %s, activity.isFinishing(): %s", identifier, adCode, String.valueOf(activity.isFinishing())), this);
            if (!activity.isFinishing()) {
                if (bannerView != null) {
                    // The old content is cleared and any pending fade-out is stopped before a new
                    // web view is built into the same view.
                    bannerView.prepareLoadCampaign();
                    bannerView.removeAllViews();
                    bannerView.stopFadeOutDelay();
                }
                makeBannerWebView();
            }
        }
    }

    private void onBannerShown() {
        LorveraLog.debug("showBanner()", this);
        LorveraLog.debug("STATE: LORVERA_STATUS_SHOWING", this);
        bannerStatus = LORVERA_STATUS_SHOWING;

        if (listener != null) {
            listener.didShowBanner(this);
        }
        bannerView.requestFocus();
        bannerView.setFocusable(true);
        // With the default -1 values there is no fade-out; a delay of 5000 and a duration of 300
        // would schedule one.
        if (fadeOutDelay > 0 && fadeOutDuration > 0) {
            bannerView.setFadeOutDelay(fadeOutDelay, fadeOutDuration);
        }
        if ((autoReloadInterval > 0 && !autoRefreshStarted) || autoRefreshStarted) {
            startAutoReload();
        }
    }

    @Override
    public void didLorveraBannerViewCreated(LorveraBannerView view) {
        // A view that arrives after destroy is ignored.
        if (bannerStatus == LORVERA_STATUS_DESTROY) {
            return;
        }
        bannerView = view;
        bannerView.setLorveraController(this);

        // Before bannerDidLoaded sets LOADED, the new view is only stored and wired, and no
        // content is loaded.
        if (bannerStatus != LORVERA_STATUS_LOADED) {
            LorveraLog.debug("banner view created", this);
            return;
        }

        if (bannerView != null) {
            // The view is detached from any earlier parent so the host can add it to a container
            // again.
            ViewGroup vg = (ViewGroup) bannerView.getParent();
            if (vg != null) {
                vg.removeView(bannerView);
            }
        }
        bannerView.setFadeInAnimationEnabled(fadeInAnimationEnabled);
        if (fadeOutDirection != null) {
            bannerView.setBannerFadeOutDirection(fadeOutDirection);
        }
        if (fadeInDirection != null) {
            bannerView.setBannerFadeInDirection(fadeInDirection);
        }

        LorveraLog.debug("didLoadBanner, campaignType = " + campaignType, this);
        if (listener != null) {
            listener.didLoadBanner(this);
        }
        // Video campaigns start at height 1 and other campaigns at 0 until the view resizes itself
        // when shown.
        if (campaignType == LORVERA_CAMPAIGN_TYPE_VIDEO) {
            bannerView.setBannerHeight(1);
        } else {
            bannerView.setBannerHeight(0);
        }
        bannerView.loadContent();
    }


    // From LorveraBannerViewCallback
    @Override
    public void bannerDidLoaded() {
        LorveraLog.debug("bannerDidLoaded()", this);
        // LOADED is set only once; later calls just log.
        if (!bannerStatus.equals(LORVERA_STATUS_LOADED)) {
            LorveraLog.debug("STATE: LORVERA_STATUS_LOADED", this);
            bannerStatus = LORVERA_STATUS_LOADED;
        }
    }

    @Override
    public void bannerWillShow() {
        LorveraLog.debug("bannerWillShow()", this);
        if (bannerView == null) {
            return;
        }
        if (listener != null) {
            listener.willShowBanner(this);
        }
        // Without fade-in the banner is shown right away; with it, onBannerShown runs later from
        // bannerDidShow.
        if (!fadeInAnimationEnabled) {
            bannerView.resizeBanner();
            onBannerShown();

        } else {
            // The view calls bannerDidShow when the animation finishes, and that completes the
            // show.
            bannerView.setFadeInAnimation();
        }
    }

    @Override
    public void bannerDidShow() {
        onBannerShown();
    }

    @Override
    public void bannerWillHide() {
        LorveraLog.debug("bannerWillHide()", this);
        listener.willHideBanner(this);
    }

    @Override
    public void bannerDidHide() {
        LorveraLog.debug("bannerDidHide()", this);
        LorveraLog.debug("STATE: LORVERA_STATUS_HIDDEN", this);
        // Unlike hide, this path keeps the reload timer running and always reports HIDDEN.
        bannerStatus = LORVERA_STATUS_HIDDEN;
        listener.didHideBanner(this);
    }

    @Override
    public void bannerLoadFail() {
        LorveraLog.debug("bannerLoadFail()", this);
        loadFail();
    }

    @Override
    public void bannerNoAd() {
        LorveraLog.debug("bannerNoAd()", this);
        listener.openNoAdCallback(this);
    }

    @Override
    public void bannerDidClick() {
        LorveraLog.debug("bannerDidClick()", this);
        handleClickAction();

        if (listener != null) {
            listener.didClick(this);
        }
    }

    @Override
    public void bannerRequestUrl(String urlString) {
        LorveraLog.debug("bannerRequestUrl()", this);
        // A URL request is reported to the listener as a click, the same as bannerDidClick.
        handleUrlAction(urlString);

        if (listener != null) {
            listener.didClick(this);
        }
    }

    @Override
    public void mraidMute() {
        LorveraLog.debug("mraidMute()", this);
        // Mute requests from the ad content are forwarded to the manager with the value false.
        managerListener.lorveraBannerIsReadyChangeSoundSettings(false);
    }

    @Override
    public void bannerStopAutoReload() {
        // The view can stop auto reload permanently, with the same effect as the public stop
        // method.
        stopLorveraBannerAutoReload();
    }

    @Override
    public void bannerOnResize() {
        LorveraLog.debug("bannerOnResize()", this);
        listener.onResizeBanner(this);
    }

    @Override
    public void bannerFullScreen(boolean isFullScreen) {
        LorveraLog.debug("bannerFullScreen()", this);
        listener.willShowingTheFullScreenLayout(this, isFullScreen);
    }

    @Override
    public void videoPlayerMuteStatusChanged(boolean isMuted) {
        listener.didVideoPlayerMuteStatusChanged(this, isMuted);
    }

}
