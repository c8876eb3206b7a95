// Stand-in for the Google IMA SDK AdsManagerLoadedEvent.
package com.google.ads.interactivemedia.v3.api;

public final class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
