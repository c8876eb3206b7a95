// Stand-in for ExoPlayer 2.x PlaybackParameters: only passed to listeners, no members used.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
