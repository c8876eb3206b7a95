// Stand-in for ExoPlayer 2.x TrackSelector: type only.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
