package com.lorvera.sdk.video.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.manager.LorveraManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A TextureView that plays one video URL through its own MediaPlayer and listens to its own
 * surface. Playback only starts once the surface exists, and state codes are 0 idle, 1 playing, 2
 * paused, 3 completed and 5 error.
 */
public class LorveraVideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Used to schedule a video progress update
     */
    private Timer progressTimer;

    /**
     * Task to gather information about current video progress
     */
    private TimerTask progressTask;

    /**
     * A reference to our playback service
     */
    private MediaPlayer mediaPlayer;

    /**
     * The local video player view listener
     */
    private LorveraVideoPlayerViewListener listener;

    /**
     * The context
     */
    private Context context;

    /**
     * The video URL
     */
    private String url;

    /**
     * The video player state, default is 0 (idle)
     * 0 = idle, 1 = playing, 2 = pause, 3 = completed, 5 = error
     */
    private int videoPlayerState = 0;

    /**
     * The SurfaceTexture width
     */
    private int surfaceWidth = -1;

    /**
     * The SurfaceTexture height
     */
    private int surfaceHeight = -1;

    /**
     * The Surface
     */
    private Surface surface;

    /**
     * The position of the video
     */
    private Integer position = 0;

    /**
     * To track whether the video has been started
     */
    private boolean started = false;

    /**
     * The video needs to restart after this
     */
    private boolean needRestart = false;

    /**
     * To track whether the video is muted
     */
    private boolean muted = true;

    /**
     * To track whether the video is prepared
     */
    private boolean prepared = false;

    /**
     * To track whether the has any error
     */
    private boolean hasError = false;

    /**
     * When true and LorveraManager.shouldBlockVideoPlayerAutoPlaying() returns true, play() does
     * nothing, so only playInFullscreen() can start this view.
     */
    private boolean blockAutoPlay;

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     */
    public LorveraVideoPlayerView(Context context, AttributeSet attrs) {
        // This constructor sets no listener, URL or MediaPlayer, so the surface callbacks never
        // fire and play() returns early because mediaPlayer is null.
        super(context, attrs);
        this.context = context;
    }

    /**
     * Constructor
     * @param context context
     * @param url video's url
     */
    public LorveraVideoPlayerView(Context context, String url, boolean blockAutoPlay) {
        super(context);

        // Registering the listener first lets onSurfaceTextureAvailable start loading the video as
        // soon as the view gets a surface.
        this.setSurfaceTextureListener(this);
        this.context = context;
        this.url = url;
        this.mediaPlayer = new MediaPlayer();
        this.prepared = false;
        this.blockAutoPlay = blockAutoPlay;
    }

    /**
     * Set video player view listener
     * @param listener listener
     */
    public void setLorveraVideoPlayerViewListener(LorveraVideoPlayerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Get video player state
     * @return state
     */
    public int getVideoPlayerState() {
        return videoPlayerState;
    }

    /**
     * Set mute/unmute
     */
    public void setMute(boolean mute) {
        LorveraLog.debug("setMute: " + mute, this);

        if (mediaPlayer == null) return;

        // The audio focus request is made only when unmuting. If focus is refused the volume and
        // the muted state stay as they were.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (mute) {
            mediaPlayer.setVolume(0, 0);
            audioManager.abandonAudioFocus(null);
        } else {
            int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer.setVolume(1, 1);
            } else {
                return;
            }
        }

        // The listener hears only real changes. It must be set before the first change, because
        // this call does not check for null.
        if (muted != mute) {
            LorveraLog.debug("videoPlayerMuteStatusChange: " + mute, this);
            listener.videoPlayerMuteStatusChange(mute);
        }

        muted = mute;
    }

    /**
     * Set the playing position
     * @param position position (ms)
     */
    public void setCurrentPosition(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    /**
     * Get the playing position
     * @return position (ms)
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();

        } else {
            return 0;
        }
    }

    /**
     * Get the video width
     * @return width
     */
    public int getVideoWidth() {
        // 0 once destroy() or an error has set mediaPlayer to null.
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    /**
     * Get the video height
     * @return height
     */
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Start or resume playing the video
     */
    public void play() {
        LorveraLog.debug("play()", this);

        // Playback needs a prepared player and a live surface. With blockAutoPlay set and blocking
        // enabled, this path is closed and playInFullscreen() is used instead.
        if (mediaPlayer == null || this.prepared == false || surface == null || (LorveraManager.shouldBlockVideoPlayerAutoPlaying() && blockAutoPlay)) {
            LorveraLog.debug("play() blocked. mediaPlayer: " + mediaPlayer + ", isPrepared: " + prepared + ", surface: " + surface, this);
            return;
        }

        LorveraLog.debug("Play banner video", this);

        mediaPlayer.start();
        startProgressTimer();
        listener.onVideoPlay();
        videoPlayerState = 1;
    }

    /**
     * Start or resume playing the video (for full screen version)
     */
    public void playInFullscreen() {
        LorveraLog.debug("playInFullscreen()", this);

        // This is the opposite gate to play(): it runs only while auto-play blocking is on, and it
        // does not call onVideoPlay.
        if (mediaPlayer == null || this.prepared == false || surface == null || !LorveraManager.shouldBlockVideoPlayerAutoPlaying()) {
            return;
        }

        LorveraLog.debug("Play banner video", this);

        mediaPlayer.start();
        startProgressTimer();
        videoPlayerState = 1;
    }

    /**
     * Pause the video
     */
    public void pause() {
        LorveraLog.debug("pause()", this);

        if (mediaPlayer != null && this.prepared && mediaPlayer.isPlaying()) {
            LorveraLog.debug("Pause banner video", this);
            mediaPlayer.pause();
            stopProgressTimer();
        }

        // The completed state is kept, so replay() can still tell that the video reached its end.
        if (videoPlayerState != 3) videoPlayerState = 2;
    }

    /**
     * Replay the video
     */
    public void replay() {
        LorveraLog.debug("replay()", this);

        if (mediaPlayer != null) {

            // After completion on API levels below 18, a fresh player is built on the same surface
            // and the URL is loaded again. prepareVideo() only calls prepareAsync, so playback
            // starts once the player is prepared.
            if (videoPlayerState == 3 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Recreate the MediaPlayer on old versions of Android
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(surface);
                prepared = false;
                prepareVideo();
                this.videoPlayerState = 1;

            } else {
                // Seek to begin
                mediaPlayer.seekTo(0);
                play();
                this.videoPlayerState = 1;
            }
        }
    }

    /**
     * Update full screen status
     * @param isFullScreen is full screen
     * @param activityWidth width of the Activity
     * @param activityHeight height of the Activity
     */
    public void updateFullScreenStatus(boolean isFullScreen, int activityWidth, int activityHeight) {
        if (isFullScreen) {
            // A false value sizes the view to fit the given area instead of filling it.
            resizeToFullScreen(activityWidth, activityHeight);

        } else {
            resizeToFit(activityWidth, activityHeight);
        }
    }

    /**
     * Destroy the media player and all stuff
     */
    public void destroy() {
        LorveraLog.debug("destroy", this);

        if (mediaPlayer != null) {

            // Report the muted state back before releasing the player
            if (!muted) {
                // The host is told audio is muted again before the player goes away, so it can
                // restore its own sound state.
                listener.videoPlayerMuteStatusChange(true);
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                LorveraLog.debug("destroy return muted event", this);
            }

            // Listeners are cleared before release so a late completion callback cannot call
            // pause() or notify on a released player.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setDisplay(null);
            mediaPlayer.setSurface(null);

            pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Adjust the video player aspect ratio
     * @param surfaceWidth the surface's width
     * @param surfaceHeight the surface's height
     * @param videoWidth the video's width
     * @param videoHeight the video's height
     */
    private void adjustAspectRatio(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        LorveraLog.debug("adjustAspectRatio: " + surfaceWidth + "x" + surfaceHeight + " " + videoWidth + "x" + videoHeight, this);

        // The ratio is height over width. A 1280x720 video gives 0.5625, so a 1080-wide surface
        // would fit a 607-high picture.
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;

        // If the surface is taller than the video would need at full width, width is the limit.
        // For example, on a 1080x1920 surface a 1280x720 video scales to 1080x607 and is offset by
        // (0, 656).
        if (surfaceHeight > (int) (surfaceWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = surfaceWidth;
            newHeight = (int) (surfaceWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = surfaceHeight;
            newWidth = (int) (surfaceHeight / aspectRatio);
        }

        int xoff = ((surfaceWidth - newWidth) / 2);
        int yoff = ((surfaceHeight - newHeight) / 2);

        Matrix txform = new Matrix();
        this.getTransform(txform);
        // setScale replaces what getTransform loaded, so only the scale and the centring offset
        // are kept.
        txform.setScale((float) newWidth / surfaceWidth, (float) newHeight / surfaceHeight);

        // Final adjust
        txform.postTranslate(xoff, yoff);
        this.setTransform(txform);
    }

    /**
     * Resize to full screen mode
     **/
    private void resizeToFullScreen(int maxWidth, int maxHeight) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        double videoProportion = 0;
        if (videoHeight > 0) {
            videoProportion = (double) videoWidth / videoHeight;
        }

        double screenProportion = 0;
        try {
            // A zero height leaves screenProportion at 0.
            if (maxHeight != 0) screenProportion = (double) maxWidth / maxHeight;
        } catch (ArithmeticException e) {
            // Cannot divide by 0
        } catch (Exception e) {
            LorveraLog.debug("Error: ", e);
        }

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        try {
            // A wider video fills the width and takes its height from the ratio. Otherwise the
            // height is filled. The new LayoutParams take effect on the next layout pass.
            if (videoProportion > screenProportion) {
                lp.width = maxWidth;
                lp.height = (int) Math.ceil(maxWidth * videoHeight / videoWidth);
            } else {
                lp.width = (int) Math.ceil(videoWidth * maxHeight / videoHeight);
                lp.height = maxHeight;
            }

        } catch (ArithmeticException e) {
            LorveraLog.debug("resizeToFullScreenMode: ", e, this);

        } catch (Exception e) {
            LorveraLog.error("resizeToFullScreenMode: ", e, this);
        }
    }

    /**
     * Resize to fit width with correct ratio
     *
     * @param screenWidth the screen width
     * @param screenHeight the screen height
     */
    private void resizeToFit(int screenWidth, int screenHeight) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();

        // Nothing is resized while the video height is still 0.
        if (videoHeight <= 0) return;
        double videoProportion = (double) videoWidth / videoHeight;
        // The height available for the video is taken as the screen height minus the screen width.
        // For a 1080x1920 screen that is 840.
        double screenProportion = screenWidth / (double) (screenHeight - screenWidth);

        ViewGroup.LayoutParams lp = LorveraVideoPlayerView.this.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) Math.ceil(screenWidth * videoHeight / videoWidth);

        } else {
            lp.width = (int) Math.ceil((double)(screenHeight - screenWidth) * videoWidth / videoHeight);
            lp.height = (screenHeight - screenWidth);
        }
    }

    /**
     * Start progress timer
     */
    private void startProgressTimer() {

        // The timer is reused while it exists. Only one task is scheduled at a time, and it
        // reports progress every 500 ms after a 500 ms delay.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // This runs on the Timer thread, not the UI thread. Exceptions are
                        // swallowed, including the one thrown once mediaPlayer becomes null.
                        updateVideoControl(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // stopProgressTimer cancels the Timer itself, because a cancelled Timer cannot
            // schedule again. That is why a new one is created each time.
            progressTimer.schedule(progressTask, 500, 500);
        }
    }

    /**
     * Stop progress timer
     */
    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Start video
     */
    private void prepareVideo() {
        LorveraLog.debug("startVideo", this);

        try {
            LorveraLog.debug("url: " + url, this);

            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous, and the listeners below are attached right after
            // prepareAsync returns. Any failure here is logged and reported as a fail.
            mediaPlayer.prepareAsync();

            notifyVideoViewCreated();

            LorveraLog.debug("create media player listener", this);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    LorveraLog.debug("onPrepared", LorveraVideoPlayerView.this);

                    // The timer starts before play() so progress is reported while the player is
                    // prepared but paused.
                    prepared = true;
                    startProgressTimer();
                    adjustAspectRatio(surfaceWidth, surfaceHeight, mp.getVideoWidth(), mp.getVideoHeight());
                    notifyVideoReady();
                    if (videoPlayerState == 1) play();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LorveraLog.debug("onCompletion", LorveraVideoPlayerView.this);
                    pause();
                    videoPlayerState = 3;

                    // After an error, completion is still marked but onVideoFinish is not sent, so
                    // the host gets onVideoFail alone.
                    if (hasError) {
                        LorveraLog.debug("onCompletion after error, no callback", LorveraVideoPlayerView.this);
                    } else {
                        notifyVideoFinish();
                    }
                }
            });

            mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    LorveraLog.debug("onTimedText: " + text.toString(), LorveraVideoPlayerView.this);
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    // Logging is limited to the start, middle and end of buffering.
                    if (percent <= 5 ||
                            percent == 50 ||
                            percent >= 95) {
                        LorveraLog.debug("onBufferingUpdate: " + percent, LorveraVideoPlayerView.this);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LorveraLog.debug("onError: what: " + what + " extra: " + extra, LorveraVideoPlayerView.this);

                    // The player is released here; later size callbacks see no player and skip
                    // their work. Returning true stops a completion callback from following.
                    videoPlayerState = 5;
                    hasError = true;

                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                    stopProgressTimer();

                    notifyVideoFail();
                    return true;
                }
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    LorveraLog.debug("onInfo: what: " + what + " extra: " + extra, LorveraVideoPlayerView.this);

                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            notifyVideoBuffering();
                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            notifyVideoEndBuffering();
                            break;
                    }
                    // Returning false leaves the info event unhandled by this listener.
                    return false;
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    LorveraLog.debug("onVideoSizeChanged: " + width + "x" + height, LorveraVideoPlayerView.this);
                    notifyVideoSizeChanged(width, height);
                }
            });

        } catch (IllegalArgumentException | IOException | IllegalStateException | SecurityException e) {
            LorveraLog.error("startVideo()", e, this);
            notifyVideoFail();
        }
    }

    /**
     * Update the surface
     * @param surfaceTexture surfaceTexture obj
     * @throws IllegalStateException IllegalStateException
     */
    private void updateSurface(SurfaceTexture surfaceTexture)
            throws IllegalStateException {

        LorveraLog.debug("updateSurface()", this);

        // A new Surface is created on each attach. The previous one is released here.
        if (surface != null) surface.release();
        surface = new Surface(surfaceTexture);

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Notify listener about the video view was created
     */
    private void notifyVideoViewCreated() {
        LorveraLog.debug("onVideoViewCreated()", this);

        if (listener != null) {
            listener.onVideoViewCreated(this);
        }
    }

    /**
     * Notify the listener about the video player is ready
     */
    private void notifyVideoReady() {
        LorveraLog.debug("onVideoReady()", this);

        if (listener != null) {
            listener.onVideoViewReady(this);
        }
    }

    /**
     * Notify the listener about the video playing fail
     */
    private void notifyVideoFail() {
        LorveraLog.debug("onVideoFail()", this);

        if (listener != null) {
            listener.onVideoFail(this);
        }
    }

    /**
     * Notify the listener about the video playing is finished
     */
    private void notifyVideoFinish() {
        LorveraLog.debug("onVideoFinish()", this);
        // Passing (1, 1) shows the progress control as full at the end.
        updateVideoControl(1, 1);
        stopProgressTimer();
        // The video is muted when it finishes, which sends a mute change if it had sound.
        setMute(true);

        if (listener != null) {
            listener.onVideoFinish(this);
        }
    }

    /**
     * Notify listener about we're buffering
     */
    private void notifyVideoBuffering() {
        LorveraLog.debug("onVideoBuffering()", this);

        if (listener != null) {
            listener.onVideoBufferingStateUpdate(this, true);
        }
    }

    /**
     * Notify listener about we're finished buffering
     */
    private void notifyVideoEndBuffering() {
        LorveraLog.debug("onVideoEndBuffering()", this);

        if (listener != null) {
            listener.onVideoBufferingStateUpdate(this, false);
        }
    }

    private void notifyVideoSizeChanged(int width, int height) {
        LorveraLog.debug("onReceiveVideoSize - " + width + "x" + height, this);

        if (this.listener != null) {
            this.listener.onReceiveVideoSize(this, width, height);
        }
    }

    /**
     * Update video controls
     * @param totalDuration current total duration
     * @param playingPosition current playing position
     */
    private void updateVideoControl(int totalDuration, int playingPosition) {
        this.position = playingPosition;

        if (this.listener != null) {
            this.listener.updateVideoControlView(totalDuration, playingPosition);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LorveraLog.debug("onSurfaceTextureAvailable: " + width + ", " + height, this);

        this.surfaceWidth = width;
        this.surfaceHeight = height;

        updateSurface(surfaceTexture);

        if (listener != null) {
            listener.onSurfaceTextureAvailable();
        }

        // The first surface starts loading the video. Later surfaces, such as after a detach and
        // reattach, restore the saved position and resume only if the state was playing.
        if (!started) {
            started = true;
            prepareVideo();

        } else {

            if (mediaPlayer != null && prepared) {
                adjustAspectRatio(width, height, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                // position comes from the last progress tick, so it can be up to about 500 ms
                // behind.
                mediaPlayer.seekTo(this.position);

                if (this.videoPlayerState == 1) {

                    // needRestart is never set to true in this file, so this branch only runs if
                    // something else sets it.
                    if (this.needRestart) {
                        this.needRestart = false;
                        mediaPlayer.seekTo(0);
                    }

                    if (!LorveraManager.shouldBlockVideoPlayerAutoPlaying())
                        play();
                    else
                        playInFullscreen();

                }

            } else {
                LorveraLog.error("onSurfaceTextureAvailable(): MediaPlayer is not ready yet", this);
                LorveraLog.debug("onSurfaceTextureAvailable() - mediaPlayer: " + mediaPlayer + ", isPrepared: " + prepared + ", isError: " + hasError, this);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        LorveraLog.debug("onSurfaceTextureSizeChanged()", this);

        this.surfaceWidth = width;
        this.surfaceHeight = height;

        if (listener != null) {
            listener.onSurfaceTextureSizeChanged();
        }

        // This is skipped if the player was released after an error.
        if (mediaPlayer != null) this.adjustAspectRatio(width, height, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LorveraLog.debug("onSurfaceTextureDestroyed", this);

        // pause() also records state 2 unless the video is completed, so a later surface will not
        // resume playback.
        this.pause();
        if (this.surface != null) this.surface.release();
        this.surface = null;

        // Returning true lets the system release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do nothing
    }

}
