// Stand-in for the Google IMA SDK AdError: why an ad could not be loaded or played.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
