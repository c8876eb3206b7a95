// Stand-in for ExoPlayer 2.x TrackGroupArray: only passed to listeners and the LoadControl, no members used.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
