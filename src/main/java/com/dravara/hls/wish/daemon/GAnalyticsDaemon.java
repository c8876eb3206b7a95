/*
 * Sends screen views, events and timings to Google Analytics through one lazily built Tracker, and
 * measures three durations with Counter objects. generate stores the Application once, and
 * getsInstance returns null until then. Screen names get a platform prefix plus a login or
 * non-login prefix chosen at send time; events and timings get only the login prefix. To report a
 * duration, call a reset method to start it, then a track method to read and clear it.
 */
package com.dravara.hls.wish.daemon;

import android.app.Application;
import android.util.Log;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public final class GAnalyticsDaemon {
    private static GAnalyticsDaemon sInstance;

    public static GAnalyticsDaemon getsInstance() {
        return sInstance;
    }

    public static void generate(Application application) {
        if (sInstance != null) {
            return;
        }

        sInstance = new GAnalyticsDaemon(application);
    }

    private GAnalyticsDaemon(Application application) {
        this.application = application;
    }


    private static String PLATFORM_PREFIX = "and/";

    private final Application application;
    private Tracker tracker;
    private final Counter appCounter = new Counter();
    private final Counter browsingB4PlayingCounter = new Counter();
    private final Counter loadPageCounter = new Counter(true);

    /**
     * This method is synchronized, so concurrent first calls build only one tracker. The tracker
     * is created from the global_tracker XML resource, turns on advertising ID collection, and
     * sets custom dimensions 1 and 2 to the fixed labels "Age" and "Gender".
     */
    private synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(application).newTracker(R.xml.global_tracker);
            //自动采集设备标识信息
            tracker.enableAdvertisingIdCollection(true);

            tracker.set("&cd1", "Age");
            tracker.set("&cd2", "Gender");
        }
        return tracker;
    }

    private String getLoginPrefix() {
        return AjaxApi.getInstance().isLogin() ? "login/" : "nonLogin/";
    }


    public void resetAppCounter() {
        appCounter.reset();
    }

    public void resetLoadPageCounter() {
        loadPageCounter.reset();
    }

    public void resetBrowsingB4PlayingCounter() {
        browsingB4PlayingCounter.reset();
    }

    public void track_enterScreen(String screenName) {
        // For the screen "Home" with a logged-in user, the name becomes "and/login/Home".
        Log.i("GA", ">>> track_enterScreen: " + PLATFORM_PREFIX + getLoginPrefix() + screenName);

        // Set screen name.
        getTracker().setScreenName(PLATFORM_PREFIX + getLoginPrefix() + screenName);

        // Send a screen view.
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void track_event(String eventName) {
        Log.i("GA", ">>> track_event: " + getLoginPrefix() + eventName);

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("androidEvent")
                .setAction(getLoginPrefix() + eventName)
                .build());
    }

    public void track_timing(String variable, long value) {
        // Zero and negative values are dropped. This also discards the large negative result of a
        // counter that is read without a reset.
        if (value <= 0) return;
        //使用hit类型为timing进行上报
        Log.i("GA", ">>> track_timing: " + getLoginPrefix() + variable + " = " + value);

        getTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("androidTiming")
                .setVariable(getLoginPrefix() + variable)
                .setValue(value)
                .build());
    }

    public void track_appDuration() {
        track_timing("appDuration", appCounter.getDuration());
    }

    public void track_loadPageDuration(String pageName) {
        track_timing(pageName+"Loading", loadPageCounter.getDuration());
    }

    public void track_browsingB4PlayingDuration() {
        track_timing("browsingB4PlayingDuration", browsingB4PlayingCounter.getDuration());
    }

    public class Counter {
        /**
         * Long.MAX_VALUE marks "not started". Reading the counter then gives now minus MAX_VALUE,
         * a negative number that track_timing skips.
         */
        private long startTime = Long.MAX_VALUE;
        private boolean isAlreadyReset = false;
        private final boolean isForceReset;

        private Counter(boolean isForceReset) {
            this.isForceReset = isForceReset;
        }

        private Counter() {
            this(false);
        }

        /**
         * Without force reset, the first call fixes the start until getDuration clears the flag.
         * For example, reset at 1000 ms, reset again at 5000, and read at 9000 gives 8000. With
         * force reset, which the page-loading counter uses, each call restarts, so the same calls
         * give 4000.
         */
        private void reset() {
            if (isAlreadyReset) return;

            isAlreadyReset = !isForceReset;
            startTime = Calendar.getInstance().getTimeInMillis();
        }

        /**
         * Each read also clears the start time and the flag, so a second read without a reset
         * returns a negative value.
         */
        private long getDuration() {
            long ret = Calendar.getInstance().getTimeInMillis() - startTime;

            //重置相关参数
            {
                startTime = Long.MAX_VALUE;
                isAlreadyReset = false;
            }

            return ret;
        }
    }
}
