package com.dravara.hls.wish.lorvera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvera.sdk.vast.LorveraGetVASTUrlCallback;
import com.lorvera.sdk.vast.LorveraVASTUrlBuilder;

/**
 * Turns an AdTag into the VAST URL that the player hands to IMA, through the ad SDK's
 * LorveraVASTUrlBuilder.
 */
public final class LorveRaHelper {
    private static final String TAG = "LorveRaHelper";

    public interface OnVastUrlListener {
        void onVastUrl(String vastUrl);
    }

    private LorveRaHelper() {
    }

    /**
     * Always calls back, on the main thread, since the player is started from the callback. A
     * null tag means no ad: the listener gets null at once.
     */
    public static void getVastUrl(Context context, AdTag adTag, final OnVastUrlListener listener) {
        if (adTag == null) {
            listener.onVastUrl(null);
            return;
        }

        LorveraVASTUrlBuilder builder = new LorveraVASTUrlBuilder(context.getApplicationContext())
                .setVideoAdProfile(adTag.adProfile)
                .setVideoContentDuration(adTag.duration);
        if (adTag.category != null) {
            builder.addCustomParam("category", adTag.category);
        }
        if (!adTag.rating.isEmpty()) {
            builder.addCustomParam("rating", adTag.rating);
        }

        // The first build runs done() on the advertising-id worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        builder.build(new LorveraGetVASTUrlCallback() {
            @Override
            public void done(final String vastUrl) {
                Log.e(TAG, "----->vastUrl = " + vastUrl);
                handler.post(() -> listener.onVastUrl(vastUrl));
            }
        });
    }
}
