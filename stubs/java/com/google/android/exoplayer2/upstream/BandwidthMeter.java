// Stand-in for ExoPlayer 2.x BandwidthMeter: type only.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
