/*
 * Sets up the process-wide application object: it applies a stored locale when the base context
 * attaches and again on configuration changes. On creation it starts push notifications, records
 * itself as the shared instance, opens a disk cache, and then creates the data providers and
 * daemons. The instance and the cache are exposed through getters and stay null if their setup
 * hasn't run or has failed.
 */
package com.dravara.hls.wish.ApiUtil;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.dravara.hls.wish.daemon.AccountDaemon;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.daemon.PaypalDaemon;
import com.draralia.QueueDataProvider;
import com.jakewharton.disklrucache.DiskLruCache;
import com.onesignal.OneSignal;
import com.util.LocalManageUtil;

import java.io.File;
import java.io.IOException;

public class QueueApplication extends Application {
    private DiskLruCache diskLruCache;
    /**
     * Assigned in onCreate, so getInstance returns null before that runs.
     */
    private static QueueApplication sInstance;
    public static QueueApplication getInstance() {
        return sInstance;
    }
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the cache's size limit.
     */
    private static final int DISK_MAX_SIZE = 50 * 1024 * 1024;

    @Override
    protected void attachBaseContext(Context base) {
        // The system language is saved from the unwrapped base context, before setLocal's result
        // is handed to super.
        LocalManageUtil.saveSystemCurrentLanguage(base);
        super.attachBaseContext(LocalManageUtil.setLocal(base)); //update language
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //update language
        LocalManageUtil.onConfigurationChanged(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        sInstance = this;
        LocalManageUtil.setApplicationLanguage(this);
        try {
            // DiskLruCache drops existing entries when the version passed differs from the stored
            // one, so a new versionCode starts an empty cache, and each key holds one value. On
            // IOException the field stays null.
            diskLruCache = DiskLruCache.open(new File(getCacheDir().getPath()+ File.separator + "DiskLruCache")
                    , getAppVersion()
                    , 1, DISK_MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These run after sInstance is set, so code they reach through getInstance sees this
        // object.
        QueueDataProvider.generate(getApplicationContext());
        AjaxApi.generate(getApplicationContext());

        MovieDaemon.generate();
        AccountDaemon.generate();
        PaypalDaemon.generate();
        GAnalyticsDaemon.generate(this);
    }

    public int getAppVersion(){
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    public DiskLruCache getDiskLruCache(){
        return diskLruCache;
    }
}
