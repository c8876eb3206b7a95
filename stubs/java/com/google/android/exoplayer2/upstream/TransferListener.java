// Stand-in for ExoPlayer 2.x TransferListener: type only (the stand-in data sources report no transfers).
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
