/*
 * Reads app and device identity from the given Context: the package name, the installed version
 * name, and a device id that is taken from the telephony service when it yields one and otherwise
 * from the secure ANDROID_ID setting.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getCanonicalName();

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The versionName, as compared with the server's "version".
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string, not null, comes back when the package is not found.
            return "";
        }
    }

    /**
     * The IMEI where the app may read it, else the ANDROID_ID.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, is only logged, and id stays null so the fallback below runs.
            Log.e(TAG, "----->getDeviceId: " + e.getMessage());
        }
        // An empty IMEI counts as missing, just as null does.
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
