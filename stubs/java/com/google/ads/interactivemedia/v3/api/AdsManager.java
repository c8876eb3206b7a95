// Stand-in for the Google IMA SDK AdsManager: plays one linear ad from the VAST answer without drawing
// it (a plain "Ad" label covers the ad container). init() reports LOADED; start() asks the content to
// pause, waits the ad's <Duration> (10 s if the answer gives none; the wait stops while paused), then
// reports COMPLETED, asks the content to resume and reports ALL_ADS_COMPLETED. Events come on the main Looper.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the IMA SDK, no media file is played and no impression or tracking URL is requested. The
 * ad is only a timer plus a label, and one ad is all that ever plays.
 */
public final class AdsManager {

    private static final long DEFAULT_AD_DURATION_MS = 10000;
    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)\\s*</Duration>");

    private final Context context;
    private final AdDisplayContainer container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Runnable complete = this::complete;
    private long remainingMs;
    private long startedAtMs;
    private boolean playing;
    private boolean destroyed;
    private TextView label;

    AdsManager(Context context, AdDisplayContainer container, String vast) {
        this.context = context;
        this.container = container;
        Matcher m = DURATION.matcher(vast);
        // Only the first <Duration> in the answer sets the timer, not the ad's media. For example,
        // 00:01:02.5 gives (0*3600 + 1*60 + 2.5) * 1000 = 62500 ms.
        remainingMs = m.find()
                ? (long) ((Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1000)
                : DEFAULT_AD_DURATION_MS;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (destroyed || playing || startedAtMs != 0) {
            return;
        }
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        post(AdEvent.AdEventType.STARTED);
        ViewGroup adContainer = container != null ? container.getAdContainer() : null;
        if (adContainer != null) {
            label = new TextView(context);
            label.setText("Ad");
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.BLACK);
            label.setGravity(Gravity.CENTER);
            adContainer.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        play();
    }

    public void pause() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(complete);
            remainingMs -= SystemClock.elapsedRealtime() - startedAtMs;
            post(AdEvent.AdEventType.PAUSED);
        }
    }

    public void resume() {
        if (!playing && startedAtMs != 0 && !destroyed) {
            post(AdEvent.AdEventType.RESUMED);
            play();
        }
    }

    public void destroy() {
        destroyed = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        removeLabel();
    }

    private void play() {
        playing = true;
        startedAtMs = SystemClock.elapsedRealtime();
        handler.postDelayed(complete, Math.max(remainingMs, 0));
    }

    private void complete() {
        playing = false;
        removeLabel();
        post(AdEvent.AdEventType.COMPLETED);
        post(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        post(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void removeLabel() {
        if (label != null && label.getParent() != null) {
            ((ViewGroup) label.getParent()).removeView(label);
        }
        label = null;
    }

    private void post(AdEvent.AdEventType type) {
        final AdEvent event = new AdEvent(type);
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            for (AdEvent.AdEventListener listener : eventListeners) {
                listener.onAdEvent(event);
            }
        });
    }
}
