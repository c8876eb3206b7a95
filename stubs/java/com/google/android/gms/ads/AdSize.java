// Stand-in for Google Mobile Ads AdSize: passed through to custom events, no members used.
package com.google.android.gms.ads;

public final class AdSize {
}
