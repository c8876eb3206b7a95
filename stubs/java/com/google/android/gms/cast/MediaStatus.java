// Stand-in for Play services cast MediaStatus: no cast device is ever found, so none is ever reported.
package com.google.android.gms.cast;

public final class MediaStatus {

    private MediaStatus() {
    }
}
