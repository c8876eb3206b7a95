// Stand-in for the Play services cast framework CastSession: never created, since no device is found.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastSession {

    private CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
