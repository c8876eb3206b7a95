package com.lorvera.sdk.banner;

/**
 * Events a LorveraBannerView reports to its controller, covering load, show and hide order, clicks,
 * resizing and video sound.
 */
public interface LorveraBannerViewCallback {
    /**
     * Signals that content loaded; the controller moves to LOADED before showing.
     */
    void bannerDidLoaded();

    void bannerWillShow();

    void bannerDidShow();

    void bannerWillHide();

    void bannerDidHide();

    void bannerLoadFail();

    void bannerNoAd();

    void bannerDidClick();

    void bannerRequestUrl(String urlString);

    void mraidMute();

    /**
     * Lets the view stop timed reloads, for example while the user is interacting with the ad.
     */
    void bannerStopAutoReload();

    void bannerOnResize();

    void bannerFullScreen(boolean isFullScreen);

    void videoPlayerMuteStatusChanged(boolean isMuted);
}
