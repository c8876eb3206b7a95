// Stand-in for ExoPlayer 2.x DefaultTrackSelector: the stand-in player renders nothing, so nothing is selected.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
