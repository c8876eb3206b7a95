package com.lorvera.sdk.handler;

import android.content.Context;
import android.os.Handler;

import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.manager.LorveraManager;

public class LorveraHandler {

    private static LorveraHandler instance;

    /**
     * Context passed to the Lorvera SDK manager when the app becomes active or inactive.
     */
    private Context context;
    private static int activeCount;
    private boolean started = false;

    /**
     * private constructor to restrict the retrieval for this singleton.
     */
    private LorveraHandler(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null.");
        }
        this.context = context;
    }

    /**
     * Returns the singleton reference for this handler.
     */
    public static LorveraHandler getInstance(Context context) {
        if (instance == null) {
            instance = new LorveraHandler(context);
        }
        return instance;
    }

    /**
     * Callback function of app on start. Counts started components; on the first one, waits 500 ms
     * and notifies Lorvera SDK manager if the app is still active.
     */
    public void onStart() {

        LorveraLog.debug("onStart()", this);
        LorveraLog.info("onStart active:" + activeCount, this);

        activeCount++;

        if (activeCount == 1) {
            LorveraLog.info("applicationWillEnterForeground", this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    LorveraLog.debug("after 500ms, active count: " + activeCount, LorveraHandler.this);

                    if (activeCount >= 1) {
                        LorveraManager.notifyApplicationBecomeActive(context);
                    } else {
                        LorveraLog.info("application enter background in a short time, not active", LorveraHandler.this);
                    }
                }
            }, 500L);
        }
    }

    /**
    * Callback function of app on stop. Notify Lorvera SDK manager when the app is inactive.
    */
    public void onStop() {

        LorveraLog.debug("onStop()", this);
        LorveraLog.info("onStop active:" + activeCount, this);
        activeCount--;

        if (activeCount <= 0) {
            LorveraLog.info("applicationDidEnterBackground", this);
            LorveraManager.notifyApplicationResignActive(context);
        }
    }
}
