// Stand-in for the Play services cast framework RemoteMediaClient: never created, since no device is found.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

public final class RemoteMediaClient {

    private RemoteMediaClient() {
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
    }
}
