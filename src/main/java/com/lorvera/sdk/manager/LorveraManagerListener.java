package com.lorvera.sdk.manager;

import android.view.View;

/**
 * Lorvera event listener
 */
public class LorveraManagerListener {

    public void didLoadBanner(View bannerView) {
    }

    public void openNoAdCallback(View bannerView) {
    }

    public void willShowBanner(View bannerView) {
    }

    public void didShowBanner(View bannerView) {
    }

    public void willHideBanner(View bannerView) {
    }

    public void didHideBanner(View bannerView) {
    }

    public void willShowInAppBrowser(View bannerView) {
    }

    public void didShowInAppBrowser(View bannerView) {
    }

    public void didLoadFailed(View bannerView) {
    }

    public void didClick(View bannerView) {
    }

    /**
     * The spelling of this name must be kept as it is. LorveraManager calls it by this exact name,
     * so an override with a corrected name would never be invoked.
     */
    public void wilLCloseInAppBrowser(View bannerView) {
    }

    public void didCloseInAppBrowser(View bannerView) {
    }

    public void openInternalCallback(View bannerView, String url) {
    }

    public void onResizeBanner(View bannerView) {
    }

    public void lorveraBannerIsReadyChangeSoundSettings(boolean b) {
    }

    public void lorveraBannerIsChangeToFullscreenMode(boolean b) {
    }

}
