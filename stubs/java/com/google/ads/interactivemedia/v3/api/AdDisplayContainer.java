// Stand-in for the Google IMA SDK AdDisplayContainer: the view group the stand-in ad shows its label in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class AdDisplayContainer {

    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
        this.adContainer = container;
    }

    ViewGroup getAdContainer() {
        return adContainer;
    }
}
