// Stand-in for ExoPlayer 2.x SimpleExoPlayerView: a plain FrameLayout that draws no video. A tap shows or
// hides its controller (one play/pause button), which hides itself again after 5 s, and the visibility
// listener hears each change.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private static final long CONTROLLER_TIMEOUT_MS = 5000;

    private final ImageButton playPauseButton;
    private SimpleExoPlayer player;
    private PlaybackControlView.VisibilityListener visibilityListener;
    private final Runnable hideController = () -> setControllerVisibility(View.GONE);

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        playPauseButton.setVisibility(View.GONE);
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                boolean play = !player.getPlayWhenReady();
                player.setPlayWhenReady(play);
                playPauseButton.setImageResource(play ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                removeCallbacks(hideController);
                postDelayed(hideController, CONTROLLER_TIMEOUT_MS);
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        playPauseButton.setImageResource(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        setControllerVisibility(playPauseButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        return true;
    }

    private void setControllerVisibility(int visibility) {
        removeCallbacks(hideController);
        if (visibility == View.VISIBLE) {
            postDelayed(hideController, CONTROLLER_TIMEOUT_MS);
        }
        if (playPauseButton.getVisibility() != visibility) {
            playPauseButton.setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
