// Stand-in for ExoPlayer 2.x DefaultBandwidthMeter: measures nothing (the stand-in player downloads no media).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
