// Stand-in for ExoPlayer 2.x MediaSource: the stand-in player only asks a source for its duration.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Called on a loading thread once the source knows its duration, or has failed to load.
     */
    interface Listener {
        void onSourceInfoRefreshed(MediaSource source, long durationMs);

        void onSourceError(MediaSource source, IOException error);
    }

    void prepareSource(Listener listener);

    void releaseSource();
}
