// Stand-in for ExoPlayer 2.x PlaybackControlView: only its VisibilityListener type is used.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
