// Stand-in for ExoPlayer 2.x DefaultAllocator: the stand-in player buffers no bytes, so nothing is ever allocated.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }

    public void reset() {
    }
}
