/*
 * Holds the SDK's remote settings in a process-wide singleton and exposes them through static
 * accessors. start first restores the last saved JSON from private SharedPreferences, then
 * requests the advertising ID. Once the ID arrives, it fetches fresh settings from the network. A
 * successful reply replaces the in-memory object and is written back as JSON. The static readers
 * treat a null settings object as all flags off, geoTimeout 0 and no web view settings, so they
 * can be called before start or while it is running.
 */
package com.lorvera.sdk.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvera.sdk.core.modal.settings.LorveraSettings;
import com.lorvera.sdk.core.modal.settings.LorveraWebViewSettings;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetterCallback;
import com.lorvera.sdk.network.LorveraNetworkManager;
import com.lorvera.sdk.network.LorveraNetworkManagerListener;

public class LorveraSettingsManager {
    private static final LorveraSettingsManager instance = new LorveraSettingsManager();

    /**
     * Starts as an empty object with every flag at 0, but loading from preferences can replace it
     * with null. Every static getter checks for that null.
     */
    private LorveraSettings settings = new LorveraSettings();

    private static final String SETTINGS_PREFERENCE_KEY = "LorveraSettingsManager";
    private static final String SETTINGS_PREFERENCE_SETTING_OBJECT = "SettingObject";

    private LorveraSettingsManager() {}

    public static LorveraSettingsManager getInstance() {
        return instance;
    }

    public static boolean isRemoteDebug() {
        // Only the value 1 counts as on, so values such as 2 or -1 read as off.
        return (instance.settings != null && instance.settings.getDebugMode() == 1);
    }

    public static boolean isAffiliateHandleRefreshBanner() {
        return (instance.settings != null && instance.settings.getIsAffiliateHandleRefreshBanner() == 1);
    }

    public static boolean enableLocation() {
        return (instance.settings != null && instance.settings.getEnableLocation() == 1);
    }

    public static int getGeoTimeout() {
        // 0 here makes LorveraLocationManager use its 600-second default.
        if (instance.settings == null) { return 0; }
        return instance.settings.getGeoTimeout();
    }

    public static LorveraWebViewSettings getInAppBrowserWebViewSetting() {
        if (instance.settings == null) { return null; }
        return instance.settings.getInAppBrowserWebViewSetting();
    }

    public static LorveraWebViewSettings getBannerWebViewSetting() {
        if (instance.settings == null) { return null; }
        return instance.settings.getBannerWebViewSetting();
    }

    public void start(final Context context) {
        LorveraLog.debug("start()", this);
        // Preferences are loaded synchronously before the network request starts. The cached
        // settings therefore stay in effect until the callback saves new ones, whenever it runs.
        loadSettingsFromPreferences(context);
        LorveraAdvertisingIdGetter.getInstance(context).getAdvertisingId(new LorveraAdvertisingIdGetterCallback() {
            @Override
            public void didAdvertisingIdReceived(LorveraAdvertisingIdGetter advertisingIdGetter) {
                LorveraLog.debug("didAdvertisingIdReceived", LorveraSettingsManager.this);
                LorveraNetworkManager.getInstance(context).getSettings(
                        advertisingIdGetter.getAdvertisingId(), new LorveraNetworkManagerListener() {
                            @Override
                            public void onSuccess(LorveraSettings settings) {
                                saveSettings(context, settings);
                            }

                            @Override
                            public void onError(Exception exception) {
                                LorveraLog.debug("Get setting error", exception, LorveraSettingsManager.this);
                            }
                        });
            }
        });
    }

    private void loadSettingsFromPreferences(Context context) {
        LorveraLog.debug("getSettingsFromSharedPreferences()", this);
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE);
        LorveraSettings tempSettings = null;
        if (prefs != null) {
            try {
                String jsonString = prefs.getString(SETTINGS_PREFERENCE_SETTING_OBJECT, "");
                // With nothing stored, the empty default string makes Gson return null, so
                // settings ends up null rather than keeping the default object.
                tempSettings = new Gson().fromJson(jsonString, LorveraSettings.class);
            } catch (JsonSyntaxException e) {
                LorveraLog.error("readSettings error", e, this);
            }
            // This assignment also runs after a parse failure, so corrupt stored JSON leaves
            // settings null.
            settings = tempSettings;
        } else {
            LorveraLog.debug("SettingsPreferences == null", this);
        }
    }

    private void saveSettings(Context context, LorveraSettings settings) {
        // Memory is updated before storage, so the new values take effect even if the preferences
        // cannot be reached.
        this.settings = settings;
        String jsonString = new Gson().toJson(settings);
        LorveraLog.debug("update() " + jsonString, this);

        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE);
        if (prefs == null) { return; }

        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor == null) { return; }

        prefsEditor.putString(SETTINGS_PREFERENCE_SETTING_OBJECT, jsonString);
        // apply writes in the background, and readers use the in-memory copy set above.
        prefsEditor.apply();

    }
}
