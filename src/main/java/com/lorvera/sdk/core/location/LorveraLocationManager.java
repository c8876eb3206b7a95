/*
 * Keeps the device's latest known coordinates in a process-wide singleton that a background timer
 * refreshes. setLocationGetter starts the timer, which calls refreshLocation at once and then
 * every geoTimeout seconds. Each run builds a fresh LorveraGPSTracker and copies its coordinates
 * into the shared fields, which the static getters read. removeLocationGetter stops the timer, and
 * a later setLocationGetter can then start a new one.
 */
package com.lorvera.sdk.core.location;

import android.content.Context;

import com.lorvera.sdk.core.settings.LorveraSettingsManager;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LorveraLocationManager {
    private static final LorveraLocationManager instance = new LorveraLocationManager();

    private Timer locationTimer;

    /**
     * Both values stay 0 until a refresh gets a non-zero fix, so callers see (0, 0) before then.
     */
    private double latitude = 0;
    private double longitude = 0;

    private LorveraLocationManager() {}

    public static LorveraLocationManager getInstance() {
        return instance;
    }

    public static double getLatitude() {
        return instance.latitude;
    }

    public static double getLongitude() {
        return instance.longitude;
    }

    public void setLocationGetter(final Context context) {
        LorveraLog.debug("setLocationGetter()", this);
        // A second call while the timer is running is ignored, so the context passed on the first
        // call is the one every refresh uses.
        if (locationTimer == null) {
            LorveraLog.debug("set locationTimer", this);
            locationTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    refreshLocation(context);
                }
            };
            int geoTimeout = LorveraSettingsManager.getGeoTimeout();
            // Zero or negative settings fall back to 600 seconds. For example, geoTimeout 30 gives
            // a period of 30 * 1000 = 30000 ms.
            if (geoTimeout <= 0) {
                geoTimeout = 600;
            }
            locationTimer.schedule(timerTask, 0, geoTimeout * 1000);
        }
    }

    public void removeLocationGetter() {
        LorveraLog.debug("removeLocationGetter()", this);
        if (locationTimer != null) {
            locationTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared to let
            // setLocationGetter create a new one.
            locationTimer = null;
        }
    }

    private void refreshLocation(Context context) {
        LorveraLog.debug("handleLocationRefresh()", this);
        if (context != null) {
            if (LorveraUtil.isApplicationSupportLocationService(context)) {
                // A new tracker is built on each run, and its constructor reads the providers'
                // last known locations.
                LorveraGPSTracker location = new LorveraGPSTracker(context);

                if(location.canGetLocation()){

                    // When no provider gives a fix these come back as 0.0, and the last value is kept.
                    double newLatitude = location.getLatitude();
                    double newLongitude = location.getLongitude();
                    if (newLatitude != 0 || newLongitude != 0) {
                        latitude = newLatitude;
                        longitude = newLongitude;
                    }

                    LorveraLog.debug("latitude: " + latitude + ", longitude: " + longitude, this);
                } else {
                    LorveraLog.debug("cannot get location", this);
                }
            } else {
                LorveraLog.debug("no permission", this);
            }
        } else {
            LorveraLog.debug("context = null", this);
        }

    }
}
