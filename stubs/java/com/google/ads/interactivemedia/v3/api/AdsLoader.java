// Stand-in for the Google IMA SDK AdsLoader: fetches the VAST ad tag on a background thread and, on the
// main Looper, hands over an ads manager when the answer holds an ad, or reports an ad error when the
// tag cannot be read or holds no ad.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the IMA SDK, this loader fetches the ad tag with a plain URLConnection and never parses
 * it, so no wrappers are followed and no ad rules schedule breaks.
 */
public final class AdsLoader {
    private static final String TAG = "AdsLoader";

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader(Context context) {
        this.context = context;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(() -> {
            String vast;
            try {
                vast = fetch(request.getAdTagUrl());
            } catch (IOException e) {
                Log.e(TAG, "----->ad tag failed: " + e.getMessage());
                handler.post(() -> reportError("Ad tag could not be loaded: " + e.getMessage()));
                return;
            }
            // A substring test stands in for VAST parsing: any answer whose text contains "<VAST"
            // and "<Ad" counts as holding an ad.
            if (!vast.contains("<VAST") || !vast.contains("<Ad")) {
                handler.post(() -> reportError("VAST response contained no ad"));
                return;
            }
            handler.post(() -> {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(context, request.getAdDisplayContainer(), vast));
                for (AdsLoadedListener listener : loadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            });
        }, TAG).start();
    }

    /**
     * Content has ended. The stand-in serves no post-roll ads, so there is nothing to play.
     */
    public void contentComplete() {
        Log.i(TAG, "content complete");
    }

    private void reportError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        for (AdErrorEvent.AdErrorListener listener : errorListeners) {
            listener.onAdError(event);
        }
    }

    private static String fetch(String adTagUrl) throws IOException {
        if (adTagUrl == null) {
            throw new IOException("No ad tag URL");
        }
        URLConnection connection = new URL(adTagUrl).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
