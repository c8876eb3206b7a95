// Stand-in for ExoPlayer 2.x TrackSelectionArray: only passed to listeners and the LoadControl, no members used.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
