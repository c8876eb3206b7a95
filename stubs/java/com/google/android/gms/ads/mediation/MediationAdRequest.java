// Stand-in for Google Mobile Ads MediationAdRequest: passed through to custom events, no members used.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
