// Stand-in for the Play services cast framework SessionManager: no device is found, so there is no session.
package com.google.android.gms.cast.framework;

public final class SessionManager {

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }
}
