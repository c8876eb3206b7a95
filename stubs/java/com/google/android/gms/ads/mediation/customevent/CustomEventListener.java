// Stand-in for Google Mobile Ads CustomEventListener: the calls a custom event makes on either listener.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {
    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();
}
