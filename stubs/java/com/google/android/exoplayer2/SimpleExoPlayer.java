// Stand-in for ExoPlayer 2.x SimpleExoPlayer: a renderer that plays nothing. It keeps the player state
// (playWhenReady, IDLE/BUFFERING/READY/ENDED, a position that advances with the clock while playing, the
// duration the media source reports), fills a simulated buffer as the LoadControl allows, and tells its
// listeners on the main Looper.
// Choices of this stand-in: stop() returns the position to 0; a seekTo() made before prepare(source) is
// where the new media starts.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only time passes here, unlike ExoPlayer. The source is asked for nothing but a duration and is
 * never read for samples. Listeners get an empty Timeline and track arrays with no content.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /**
     * Milliseconds between state updates while prepared.
     */
    private static final long TICK_MS = 100;
    /**
     * Media milliseconds the simulated download adds per real millisecond.
     */
    private static final long LOAD_SPEED = 4;
    /**
     * Returned by getDuration() while the duration is unknown.
     */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final LoadControl loadControl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean loading;
    private boolean rebuffering;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long bufferedMs;
    private long lastUpdateMs;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            if (playbackState == STATE_BUFFERING || playbackState == STATE_READY) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        // Passes resetPosition as false, while ExoPlayer's prepare(source) means prepare(source,
        // true, true). So the old or seeked-to position carries over into the new media.
        prepare(mediaSource, false, true);
    }

    @Override
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (mediaSource != null) {
            mediaSource.releaseSource();
        }
        mediaSource = source;
        if (resetPosition) {
            positionMs = 0;
        }
        if (resetState) {
            durationMs = TIME_UNSET;
        }
        bufferedMs = positionMs;
        rebuffering = false;
        loadControl.onPrepared();
        setState(STATE_BUFFERING);
        setLoading(true);
        source.prepareSource(new MediaSource.Listener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource s, long duration) {
                handler.post(() -> sourcePrepared(s, duration));
            }

            @Override
            public void onSourceError(MediaSource s, IOException error) {
                handler.post(() -> sourceFailed(s, error));
            }
        });
    }

    private void sourcePrepared(MediaSource source, long duration) {
        if (source != mediaSource || playbackState == STATE_IDLE) {
            return;
        }
        durationMs = duration;
        positionMs = Math.min(positionMs, durationMs);
        // The load control is told of zero renderers and no tracks, since this player builds none.
        loadControl.onTracksSelected(new Renderer[0], TrackGroupArray.EMPTY, new TrackSelectionArray());
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(new Timeline(), null);
        }
        lastUpdateMs = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void sourceFailed(MediaSource source, IOException error) {
        if (source != mediaSource || playbackState == STATE_IDLE) {
            return;
        }
        handler.removeCallbacks(tick);
        setLoading(false);
        setState(STATE_IDLE);
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
        });
    }

    /**
     * Advances the position by the time played since the last update, fills the buffer while the
     * load control asks for more, and moves between BUFFERING, READY and ENDED.
     */
    private void update() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastUpdateMs;
        lastUpdateMs = now;
        if (durationMs == TIME_UNSET || (playbackState != STATE_BUFFERING && playbackState != STATE_READY)) {
            return;
        }
        if (playbackState == STATE_READY && playWhenReady) {
            positionMs = Math.min(positionMs + elapsed, Math.min(bufferedMs, durationMs));
        }
        if (loading) {
            // The buffer is simulated, not read from the source: each 100 ms tick adds 400 ms of
            // media, capped at the duration.
            bufferedMs = Math.min(bufferedMs + elapsed * LOAD_SPEED, durationMs);
        }
        long bufferedUs = (bufferedMs - positionMs) * 1000;
        setLoading(bufferedMs < durationMs && loadControl.shouldContinueLoading(bufferedUs, 1f));
        if (positionMs >= durationMs) {
            setState(STATE_ENDED);
        } else if (playbackState == STATE_BUFFERING) {
            if (bufferedMs >= durationMs || loadControl.shouldStartPlayback(bufferedUs, 1f, rebuffering)) {
                setState(STATE_READY);
            } else if (!loading) {
                setLoading(true);
            }
        } else if (playWhenReady && bufferedMs <= positionMs) {
            rebuffering = true;
            setLoading(true);
            setState(STATE_BUFFERING);
        }
    }

    private void setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            handler.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(isLoading);
                }
            });
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        update();
        long target = Math.max(0, durationMs == TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        if (target < this.positionMs || target > bufferedMs) {
            // Outside the buffered range: the buffer is loaded again from the new position.
            bufferedMs = target;
            if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
                rebuffering = false;
                setLoading(true);
                setState(STATE_BUFFERING);
                handler.removeCallbacks(tick);
                handler.post(tick);
            }
        } else if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
            handler.post(tick);
        }
        this.positionMs = target;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity();
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        // Unlike ExoPlayer, where this getter only reads, here it runs update(). That call can
        // change the state and queue listener events.
        update();
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getBufferedPosition() {
        update();
        return Math.max(bufferedMs, positionMs);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        positionMs = 0;
        bufferedMs = 0;
        durationMs = TIME_UNSET;
        setLoading(false);
        if (playbackState != STATE_IDLE) {
            loadControl.onStopped();
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        loadControl.onReleased();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
