/*
 * Turns the player's state and settings into what the overlay shows: updatePlayerStatus sets play,
 * pause and replay flags plus spinner visibility, and updateOverlayView applies those flags only
 * while the overlay is marked showing. showOverlay and hideOverlay flip that mark first and then
 * fade the views over 500 ms, while a Handler timer set by setHideOverlayTimeout later hides both
 * the overlay and the bottom buttons. When the player's display settings equal 1, the sound and
 * action buttons start hidden and are faded in and out, with sound clicks blocked during a fade.
 * The context is cast to Activity to inflate layouts and post to the UI thread, so it must be one.
 */
package com.lorvera.sdk.video.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.video.LorveraVideoView;

/**
 * Overlay placed over a LorveraVideoView. It holds a centred buffering spinner, the
 * play/pause/replay overlay buttons and the bottom control bar. User actions are passed to a
 * LorveraVideoControlViewListener.
 */
public class LorveraVideoControlView extends RelativeLayout {

    /**
     * The player's context, cast to Activity wherever the class inflates a layout or posts to the
     * UI thread.
     */
    private Context context;
    private LorveraVideoView videoView;
    private LorveraVideoControlViewListener controlViewListener;
    private View overlayView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton replayButton;
    /**
     * Stored and returned unchanged; nothing else in this class reads it.
     */
    private int videoViewState = 0;
    /**
     * Target visibility for the overlay buttons, set by updatePlayerStatus; updateOverlayView
     * applies them, and the fade methods animate only the buttons whose flag is set.
     */
    private boolean showPlayButton = false;
    private boolean showPauseButton = false;
    private boolean showReplayButton = false;
    /**
     * Set at the start of showOverlay and cleared at the start of hideOverlay, before the fade
     * runs; the overlay button click handlers check it.
     */
    private boolean overlayShowing = false;
    /**
     * Holds only the auto-hide runnable, so removeCallbacksAndMessages(null) on it cancels that
     * timer and nothing else.
     */
    private Handler handler;
    private ProgressBar progressBar;
    private LorveraVideoBottomControlView bottomControlView;
    /**
     * Whether the action button is currently shown; starts true, is cleared in
     * addBottomControlView when the click-to-action display setting is 1, and stops the fade
     * methods from repeating a fade.
     */
    private boolean actionButtonShown = true;
    /**
     * Same role as actionButtonShown for the sound buttons; it is also passed as the show argument
     * of setMute so hidden buttons are not redrawn.
     */
    private boolean muteButtonShown = true;

    /**
     * Set on the first tap of either sound view and never cleared in this class, so callers can
     * tell whether the user has touched the sound control.
     */
    private boolean muteClickedByUser = false;
    /**
     * True while a sound-button fade runs; sound and action clicks are dropped while it is set and
     * the matching display setting is 1.
     */
    private boolean muteButtonAnimating = false;

    /**
     * This constructor leaves the child views, context and handler unset. Most methods need the
     * LorveraVideoView constructor and would throw if called after this one.
     */
    public LorveraVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds all child views at once, and addBottomControlView reads the player's modal URL and
     * display settings, so those must be set on the player before this constructor runs.
     */
    public LorveraVideoControlView(LorveraVideoView playerView) {
        super(playerView.getContext());
        this.context = playerView.getContext();
        this.videoView = playerView;

        initViews();

        handler = new Handler();
    }

    public void setVideoViewState(int state) {
        videoViewState = state;
    }

    public int getVideoViewState() {
        return videoViewState;
    }

    public boolean isOverlayShowing() {
        return overlayShowing;
    }

    public boolean isMuteButtonClickedByUser() {
        return muteClickedByUser;
    }

    public void setControlViewListener(LorveraVideoControlViewListener listener) {
        controlViewListener = listener;
    }

    /**
     * With a non-empty modal URL the title gets one space added on each side, e.g. "Buy" becomes "
     * Buy "; otherwise the action view is hidden and marked never to be faded in again.
     */
    public void updateClickToActionText() {
        if (bottomControlView.actionButton != null) {
            if (videoView.getModalUrl() != null && !videoView.getModalUrl().isEmpty()) { // has url
                bottomControlView.actionButton.setText(" " + videoView.getClickToActionTitle() + " ");
            } else {
                bottomControlView.actionView.setVisibility(View.GONE);
                bottomControlView.actionBtnNeverShow = true;
            }
        }
    }

    /**
     * Posted to the UI thread, so it may be called from player callback threads.
     */
    public void updatePlayerStatus() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LorveraLog.debug("updateStatus : " + videoView.getVideoState(), LorveraVideoControlView.this);

                // States 3 and 5 are logged as finished and show only the replay button.
                if (videoView.getVideoState() == 3 ||
                        videoView.getVideoState() == 5) {
                    LorveraLog.debug("updateStatus : STATE_VIDEO_FINISH", LorveraVideoControlView.this);
                    showPlayButton = false;
                    showPauseButton = false;
                    showReplayButton = true;
                } else if (videoView.getVideoState() == 2) {
                    LorveraLog.debug("updateStatus : STATE_VIDEO_PAUSE", LorveraVideoControlView.this);
                    LorveraLog.debug("getCurrentPosition() : " + videoView.getPlayerCurrentPosition(), LorveraVideoControlView.this);
                    // At position 0 nothing has played yet, so replay is hidden and only play
                    // shows; at any later position both play and replay show.
                    if (videoView.getPlayerCurrentPosition() == 0) {
                        showPlayButton = true;
                        showPauseButton = false;
                        showReplayButton = false;
                    } else {
                        showPlayButton = true;
                        showPauseButton = false;
                        showReplayButton = true;
                    }
                } else if (videoView.getVideoState() == 1) {
                    LorveraLog.debug("updateStatus : STATE_VIDEO_PLAY", LorveraVideoControlView.this);
                    showPlayButton = false;
                    showPauseButton = true;
                    showReplayButton = true;
                }

                // Any other state keeps the previous flags, so this call then just reapplies them.
                updateOverlayView();

                // The spinner follows the buffering flag whether the overlay is showing or not.
                if (videoView.isBuffering()) {
                    LorveraLog.debug("mIsBuffering: " + videoView.isBuffering(), LorveraVideoControlView.this);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    LorveraLog.debug("mIsBuffering: " + videoView.isBuffering(), LorveraVideoControlView.this);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Converts the position to a whole percentage with integer division, e.g. progress 50 of max
     * 200 gives 5000 / 200 = 25, and progress 1 of max 3 gives 33.
     */
    public void updateControlView(int max, final int progress) {
        int wholeProgressTime;
        // A max of 0 would divide by zero, so the bar is set to 0 instead.
        if (max != 0) {
            wholeProgressTime = progress * 100 / max;
        } else {
            wholeProgressTime = 0;
        }
        bottomControlView.progressBar.setProgress(wholeProgressTime);
    }

    /**
     * While the sound buttons are faded out, only the mute flag changes, so they are not made
     * visible outside a fade.
     */
    public void setControlViewMute(boolean isMute) {
        bottomControlView.setMute(isMute, muteButtonShown);
    }

    public void updateFullScreenStatus(boolean enable) {
        if (enable)
            bottomControlView.setExpandToLandscape(true);
        else
            bottomControlView.setExpandToLandscape(false);
    }

    /**
     * Does nothing if the overlay is already marked showing, so repeated calls do not restart the
     * fade.
     */
    public void showOverlay() {
        if (!overlayShowing) {
            LorveraLog.debug("showOverlay false -> true", this);
            // Set before the animation so the updateOverlayView call in onAnimationStart makes the
            // flagged buttons visible.
            overlayShowing = true;

            Animation animFadein = new AlphaAnimation(0, 1);
            animFadein.setInterpolator(new DecelerateInterpolator());
            animFadein.setDuration(500);

            // One AnimationSet is shared by the overlay and all animated buttons, so they fade
            // together and its listener covers them all.
            AnimationSet animations = new AnimationSet(false);
            animations.addAnimation(animFadein);

            if (overlayView != null)
                overlayView.startAnimation(animations);
            // Only buttons whose flag is set are animated, since the others stay GONE.
            if (playButton != null && showPlayButton)
                playButton.startAnimation(animations);
            if (pauseButton != null && showPauseButton)
                pauseButton.startAnimation(animations);
            if (replayButton != null && showReplayButton)
                replayButton.startAnimation(animations);

            animations.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    updateOverlayView();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Views are set straight from the current flags, so this can be called at any time to
     * resynchronise the overlay.
     */
    public void updateOverlayView() {
        LorveraLog.debug("updateOverlayView", this);
        LorveraLog.debug("isOverlayShowing: " + overlayShowing, this);
        if (overlayShowing) {
            overlayView.setVisibility(VISIBLE);

            // Update Play Button
            if (playButton != null) {
                if (showPlayButton)
                    playButton.setVisibility(VISIBLE);
                else
                    playButton.setVisibility(GONE);
            }

            // Update Pause Button
            if (pauseButton != null) {
                if (showPauseButton)
                    pauseButton.setVisibility(VISIBLE);
                else
                    pauseButton.setVisibility(GONE);
            }

            // Update Replay button
            if (replayButton != null) {
                if (showReplayButton)
                    replayButton.setVisibility(VISIBLE);
                else
                    replayButton.setVisibility(GONE);
            }
        } else {
            // When the overlay is hidden, every button is GONE regardless of its flag.
            overlayView.setVisibility(GONE);
            if (playButton != null)
                playButton.setVisibility(GONE);
            if (pauseButton != null)
                pauseButton.setVisibility(GONE);
            if (replayButton != null)
                replayButton.setVisibility(GONE);
        }
    }

    public void hideOverlay() {
        hideOverlay(false);
    }

    /**
     * With force false a finished video keeps its overlay; force true hides it in that state too.
     */
    public void hideOverlay(boolean force) {
        // A user pause keeps the overlay on screen so the play button stays reachable.
        if (videoView.getVideoState() == 2 && videoView.getIsUserPause()) {
            return;
        }

        // State 3 is one of the states updatePlayerStatus logs as finished, so the replay button
        // stays up unless the hide is forced.
        if (videoView.getVideoState() == 3
                && force == false) {
            return;
        }

        if (overlayShowing) {
            // Cleared before the fade, so taps on buttons that are still fading out are ignored by
            // their click handlers.
            overlayShowing = false;

            Animation animFadeout = new AlphaAnimation(1, 0);
            animFadeout.setInterpolator(new DecelerateInterpolator());
            animFadeout.setDuration(500);

            AnimationSet animations = new AnimationSet(false);
            animations.addAnimation(animFadeout);

            if (overlayView != null)
                overlayView.startAnimation(animations);
            if (playButton != null && showPlayButton)
                playButton.startAnimation(animations);
            if (pauseButton != null && showPauseButton)
                pauseButton.startAnimation(animations);
            if (replayButton != null && showReplayButton)
                replayButton.startAnimation(animations);

            animations.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The views stay visible during the fade and become GONE here, once
                    // overlayShowing is already false.
                    updateOverlayView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The overlay is now hidden, so any pending auto-hide timer is dropped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels a pending auto-hide so the overlay stays until something hides it explicitly.
     */
    public void stopHidingOverlayView() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setHideOverlayTimeout(int delayTimeout) {
        handler.removeCallbacksAndMessages(null);
        // The timeout is in seconds, e.g. 3 becomes 3000 ms; calling this again before it fires
        // replaces the earlier timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the unforced hide, so a finished or user-paused video keeps its overlay
                // when the timer fires.
                hideOverlay();
                hideMuteBtnAndActionBtn();
            }
        }, delayTimeout * 1000);
    }

    /**
     * The bottom bar starts INVISIBLE in its init; this is what first reveals it.
     */
    public void showControlViewForFirstTime() {
        bottomControlView.firstShow();
    }

    /**
     * Only buttons whose display setting is 1 take part in the fades; with any other setting they
     * were never hidden here.
     */
    public void showMuteBtnAndActionBtn() {
        LorveraLog.debug("controlView.isMute: " + bottomControlView.isMute, this);

        // The action button fades in only when it is currently hidden and was not marked
        // never-show for lacking a modal URL.
        if (videoView.getClickToActionDisplay() == 1
                && actionButtonShown == false && bottomControlView.actionBtnNeverShow == false) {
            // fade in
            actionButtonShown = true;
            ((Activity) context).runOnUiThread(new Runnable() {
                // The view is made VISIBLE in onAnimationStart, so it appears already at alpha 0
                // and fades up.
                public void run() {
                    Animation loading = new AlphaAnimation(0.0f, 1.0f);
                    loading.setDuration(500);
                    loading.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            bottomControlView.actionView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                    bottomControlView.actionView.startAnimation(loading);
                }
            });
        }

        // The sound button fades in only when its display setting is 1 and it is currently hidden.
        if (videoView.getMuteButtonDisplay() == 1
                && muteButtonShown == false) {
            // fade in
            muteButtonShown = true;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Animation loading = new AlphaAnimation(0.0f, 1.0f);
                    loading.setDuration(500);
                    loading.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Picks the view setMute would show: the mute view when sound is on,
                            // the unmute view when muted.
                            if (bottomControlView.isMute == false) {
                                // (unmute) -> can mute
                                bottomControlView.muteView.setVisibility(View.VISIBLE);
                            } else {
                                // (mute) -> can unmute
                                bottomControlView.unMuteView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // can click
                            bottomControlView.muteView.setClickable(true);
                            // Clicks are re-enabled only once the fade has finished.
                            bottomControlView.unMuteView.setClickable(true);
                            muteButtonAnimating = false;
                        }
                    });

                    // The view to animate is chosen from the mute state at the time the fade
                    // starts.
                    if (bottomControlView.isMute == false) {
                        bottomControlView.muteView.startAnimation(loading);
                    } else {
                        bottomControlView.unMuteView.startAnimation(loading);
                    }

                    // If a fade is already running, clicks are already off and the flag is already
                    // set, so the setup below is skipped.
                    if (muteButtonAnimating) return;
                    muteButtonAnimating = true;

                    // cannot click
                    bottomControlView.muteView.setClickable(false);
                    // Both sound views are made unclickable, whichever one is fading.
                    bottomControlView.unMuteView.setClickable(false);
                }
            });
        }
    }

    /**
     * Mirrors showMuteBtnAndActionBtn, fading the buttons out and making them GONE only when the
     * fade ends.
     */
    public void hideMuteBtnAndActionBtn() {
        // A user pause keeps the bottom buttons visible, just as hideOverlay keeps the overlay.
        if (videoView.getVideoState() == 2 && videoView.getIsUserPause()) {
            return;
        }
        LorveraLog.debug("controlView.isMute: " + bottomControlView.isMute, this);

        // Only a shown action button with display setting 1 is faded out; the flag is cleared at
        // once so a second call does nothing.
        if (videoView.getClickToActionDisplay() == 1
                && actionButtonShown == true) {
            // fade out
            actionButtonShown = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Animation loading = new AlphaAnimation(1.0f, 0.0f);
                    loading.setDuration(500);
                    loading.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // fade out finish
                            bottomControlView.actionView.setVisibility(View.GONE);
                        }
                    });
                    bottomControlView.actionView.startAnimation(loading);
                }
            });
        }

        // The sound button is faded out only when its display setting is 1 and it is currently
        // shown.
        if (videoView.getMuteButtonDisplay() == 1
                && muteButtonShown == true) {
            // fade out
            muteButtonShown = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Animation loading = new AlphaAnimation(1.0f, 0.0f);
                    loading.setDuration(500);
                    loading.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view to hide is picked from isMute when the fade ends, which can
                            // differ from the view that was animated if the mute state changed in
                            // between.
                            if (bottomControlView.isMute == false) {
                                // (unmute) -> can mute
                                bottomControlView.muteView.setVisibility(View.GONE);
                            } else {
                                // (mute) -> can unmute
                                bottomControlView.unMuteView.setVisibility(View.GONE);
                            }

                            // can click
                            bottomControlView.muteView.setClickable(true);
                            bottomControlView.unMuteView.setClickable(true);
                            // Clearing the flag here lets sound and action clicks through again.
                            muteButtonAnimating = false;
                        }
                    });

                    if (bottomControlView.isMute == false) {
                        bottomControlView.muteView.startAnimation(loading);
                    } else {
                        bottomControlView.unMuteView.startAnimation(loading);
                    }

                    if (muteButtonAnimating) return;
                    muteButtonAnimating = true;

                    // cannot click
                    bottomControlView.muteView.setClickable(false);
                    bottomControlView.unMuteView.setClickable(false);
                }
            });
        }
    }

    /**
     * Private Methods
     */

    private void initViews() {
        // Children added later draw on top, so the bottom bar sits above the overlay buttons,
        // which sit above the spinner.
        addProgressBar();
        addOverlayView();
        addBottomControlView();
    }

    // Overlay buttons
    private void addOverlayView() {
        // Inflating with a null root drops the layout's own layout params, which is why
        // MATCH_PARENT params are set explicitly below.
        Activity activity = (Activity) context;
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.view_video_player_overlaybuttons, null);
        LayoutParams lparams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lparams);
        // Returning false lets touches on the full-screen overlay pass on instead of being
        // consumed here.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Does not consume the touch
                return false;
            }
        });

        overlayView = view;
        playButton = (ImageButton) view.findViewById(
                R.id.lorvera_video_player_control_overlay_play_button);
        pauseButton = (ImageButton) view.findViewById(
                R.id.lorvera_video_player_control_overlay_pause_button);
        replayButton = (ImageButton) view.findViewById(
                R.id.lorvera_video_player_control_overlay_replay_button);

        // Play Button
        playButton.setVisibility(View.GONE);
        // A click counts only while the overlay is marked showing, so a button caught mid fade-out
        // does nothing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayShowing) {
                    onPlayButtonClicked();
                }
            }
        });

        // Pause Button
        pauseButton.setVisibility(View.GONE);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayShowing) {
                    onPauseButtonClicked();
                }
            }
        });

        // Replay Button
        replayButton.setVisibility(View.GONE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayShowing) {
                    onReplayButtonClicked();
                }
            }
        });

        addView(view);
    }

    /**
     * The bar spans the full width and is pinned to the bottom of this overlay.
     */
    private void addBottomControlView() {
        bottomControlView = new LorveraVideoBottomControlView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomControlView.setLayoutParams(layoutParams);

        // Setup Events
        bottomControlView.unMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sound taps are ignored in states 2 and 3.
                if (videoView.getVideoState() == 3 ||
                        videoView.getVideoState() == 2) {
                    return;
                }

                // Ignored while a sound-button fade runs, when that button uses the fade display
                // setting.
                if (videoView.getMuteButtonDisplay() == 1
                        && muteButtonAnimating) {
                    return;
                }

                // The unmute view asks for sound on, so the listener gets false.
                notifySoundButtonClicked(false);
            }
        });
        bottomControlView.muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.getVideoState() == 3 ||
                        videoView.getVideoState() == 2) {
                    return;
                }

                if (videoView.getMuteButtonDisplay() == 1
                        && muteButtonAnimating) {
                    return;
                }

                // The mute view asks for sound off, so the listener gets true.
                notifySoundButtonClicked(true);
            }
        });

        // The action click handler is registered only if the modal URL is non-empty at
        // construction; without it, tapping the action view does nothing.
        if (videoView.getModalUrl() != null && videoView.getModalUrl().length() > 0) {
            bottomControlView.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Action taps are dropped while a sound-button fade runs and the action
                    // display setting is 1.
                    if (videoView.getClickToActionDisplay() == 1
                            && muteButtonAnimating) {
                        return;
                    }

                    notifyActionClicked();
                }
            });
        }

        // With display setting 1 the action button starts hidden and waits for
        // showMuteBtnAndActionBtn to fade it in.
        if (videoView.getClickToActionDisplay() == 1) {
            LorveraLog.debug("hide action first", this);
            actionButtonShown = false;
            bottomControlView.actionView.setVisibility(View.GONE);
        }
        // Both sound views start GONE, and muteButtonShown is cleared so setControlViewMute will
        // not reveal them.
        if (videoView.getMuteButtonDisplay() == 1) {
            LorveraLog.debug("hide mute first", this);
            muteButtonShown = false;
            bottomControlView.muteView.setVisibility(View.GONE);
            bottomControlView.unMuteView.setVisibility(View.GONE);
        }

        addView(bottomControlView);
    }

    // Progress Bar
    private void addProgressBar() {
        // A large indeterminate spinner, hidden until updatePlayerStatus sees the player
        // buffering.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setVisibility(View.INVISIBLE);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(CENTER_HORIZONTAL);
        progressBar.setLayoutParams(layoutParams);

        addView(progressBar);
    }

    // Overlay Buttons Events

    private void onPlayButtonClicked() {
        notifyPlayButtonClicked();
    }

    private void onPauseButtonClicked() {
        notifyPauseButtonClicked();
    }

    private void onReplayButtonClicked() {
        notifyReplayButtonClicked();
    }


    // Controller View Events

    private void notifyPlayButtonClicked() {
        LorveraLog.debug("didClickPlayButton()", this);

        // With no listener set, the tap is only logged.
        if (controlViewListener != null) {
            controlViewListener.didClickPlayButton();
        }

    }

    private void notifyPauseButtonClicked() {
        LorveraLog.debug("didClickPauseButton()", this);

        if (controlViewListener != null) {
            controlViewListener.didClickPauseButton();
        }
    }

    private void notifyReplayButtonClicked() {
        LorveraLog.debug("didClickReplayButton()", this);
        if (controlViewListener != null) {
            controlViewListener.didClickReplayButton();
        }
    }

    private void notifySoundButtonClicked(boolean isMute) {
        LorveraLog.debug("didClickSoundButton(): " + (isMute ? "Mute" : "Un Mute"), this);
        // Set before the listener check, so a tap counts as user input even with no listener.
        muteClickedByUser = true;

        if (controlViewListener != null) {
            controlViewListener.didClickSoundButton(isMute);
        }
    }

    private void notifyActionClicked() {
        LorveraLog.debug("didClickToAction()", this);
        if (controlViewListener != null) {
            controlViewListener.didClickToAction();
        }
    }
}
