// Stand-in for the Play services cast framework CastContext: there is no cast device on this host, so
// its session manager never has a session and its cast state never changes.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {

    private static CastContext sInstance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastContext();
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * The state never changes, so the listener is never called.
     */
    public void addCastStateListener(CastStateListener listener) {
    }

    public void removeCastStateListener(CastStateListener listener) {
    }
}
