// Stand-in for Google Mobile Ads MediationAdapter: the lifecycle calls a custom event receives.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}
