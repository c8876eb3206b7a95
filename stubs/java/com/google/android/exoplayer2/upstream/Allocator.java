// Stand-in for ExoPlayer 2.x Allocator: type only (the stand-in player buffers no bytes).
package com.google.android.exoplayer2.upstream;

public interface Allocator {
}
