/*
 * Keeps the user's language choice in private SharedPreferences and applies it both as the process
 * default Locale and as resource configuration. setLocal wraps a given context in a configuration
 * for the chosen locale, while setApplicationLanguage rewrites the application's own Resources in
 * place, and both get the locale from getSetLanguageLocale. The system locale sits in a static
 * field, set at class load or by saveSystemCurrentLanguage, so choice 0 can go back to it after
 * Locale.setDefault has changed the default.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * App language: 0 (or unset) follows the system, 2 Traditional Chinese (zh_HK), 3 English. The
 * choice is kept in its own preferences, since it is read in attachBaseContext before AjaxApi
 * exists.
 */
public class LocalManageUtil {

    private static final String TAG = LocalManageUtil.class.getCanonicalName();
    private static final String PREFS = "LANGUAGE_SETTING";
    private static final String KEY_SELECT = "SELECT_LANGUAGE";
    private static Locale systemLocale = Locale.getDefault();

    public static void saveSystemCurrentLanguage(Context context) {
        systemLocale = getLocale(context.getResources().getConfiguration());
    }

    public static void saveSelectLanguage(Context context, int select) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value, so setApplicationLanguage reads the new choice at once.
        getPrefs(context).edit().putInt(KEY_SELECT, select).apply();
        setApplicationLanguage(context);
    }

    private static Locale getSetLanguageLocale(Context context) {
        // Any stored value other than 2 or 3 falls back to systemLocale, including 0, which an
        // unset key also returns, and 1.
        switch (getPrefs(context).getInt(KEY_SELECT, 0)) {
            case 2:
                return new Locale("zh", "HK");
            case 3:
                return Locale.ENGLISH;
            default:
                return systemLocale;
        }
    }

    /**
     * A context whose resources use the chosen language.
     */
    public static Context setLocal(Context context) {
        Locale locale = getSetLanguageLocale(context);
        Locale.setDefault(locale);
        // The configuration is copied, so the base context's own Configuration object stays
        // unchanged and only the returned context carries the locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static void onConfigurationChanged(Context context) {
        setApplicationLanguage(context);
    }

    /**
     * Applies the chosen language to the application's own resources.
     */
    @SuppressWarnings("deprecation")
    public static void setApplicationLanguage(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(context);
        Log.e(TAG, "----->language = " + locale);
        Locale.setDefault(locale);
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
    }

    private static Locale getLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
