package com.draralia;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

/**
 * Made once at application start. Making the shared CastContext here starts the search for cast
 * devices early, so the route button can offer them by the time a screen shows it.
 */
public final class QueueDataProvider {
    private static QueueDataProvider sInstance;

    public static void generate(Context context) {
        if (sInstance != null) {
            return;
        }

        sInstance = new QueueDataProvider(context);
    }

    private QueueDataProvider(Context context) {
        CastContext.getSharedInstance(context);
    }
}
