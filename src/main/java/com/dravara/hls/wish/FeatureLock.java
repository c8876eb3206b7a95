/*
 * Holds constant boolean flags, one per named feature, for other code to test; the private
 * constructor prevents creating instances.
 */
package com.dravara.hls.wish;

/**
 * Feature on/off control
 */
public final class FeatureLock {
    public static final boolean LOCK_TEST_GOOGLE_CAST_WITH_GOOGLE_LOGO_POSTER = true;
    public static final boolean LOCK_GOOGLE_CAST = false;
    public static final boolean LOCK_GOOGLE_ANALYTICS = false;
    public static final boolean LOCK_PAYPAL_BUY_SINGLE_MOVIE = true;
    public static final boolean LOCK_SEASON = false;
    public static final boolean LOCK_AUTO_LOGIN = false;

    private FeatureLock() {
    }
}
