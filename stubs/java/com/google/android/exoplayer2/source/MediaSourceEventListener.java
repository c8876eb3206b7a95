// Stand-in for ExoPlayer 2.7 MediaSourceEventListener: type only (the app passes null).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
