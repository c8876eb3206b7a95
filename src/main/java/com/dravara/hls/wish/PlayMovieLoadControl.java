package com.dravara.hls.wish;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * Buffering policy of the players. Loading runs until 30 s are buffered and resumes when less
 * than 15 s are left. Playback starts with 2.5 s buffered, or 5 s after a rebuffer: the same
 * windows the players' buffering indicator measures against.
 */
class PlayMovieLoadControl implements LoadControl {
    private static final long MIN_BUFFER_US = 15000000L;
    private static final long MAX_BUFFER_US = 30000000L;
    private static final long START_BUFFER_US = 2500000L;
    private static final long REBUFFER_US = 5000000L;

    private final DefaultAllocator allocator = new DefaultAllocator(true, 64 * 1024);
    private boolean isLoading;

    @Override
    public void onPrepared() {
        reset();
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onStopped() {
        reset();
    }

    @Override
    public void onReleased() {
        reset();
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        return 0;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        if (bufferedDurationUs < MIN_BUFFER_US) {
            isLoading = true;
        } else if (bufferedDurationUs >= MAX_BUFFER_US) {
            isLoading = false;
        }
        return isLoading;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        long needed = rebuffering ? REBUFFER_US : START_BUFFER_US;
        return bufferedDurationUs >= (long) (needed * playbackSpeed);
    }

    private void reset() {
        isLoading = false;
        allocator.reset();
    }
}
