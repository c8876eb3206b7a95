/*
 * Wraps an inflated bottom control bar for the video player and exposes its child views as public
 * fields, which LorveraVideoControlView reads and changes directly. Every constructor runs init,
 * which looks up the children, marks the player as muted and hides the bar until firstShow is
 * called. setMute swaps which sound button is visible, and setExpandToLandscape swaps the bar
 * height and button padding between two sets of dimension resources.
 */
package com.lorvera.sdk.video.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.util.LorveraLog;

public class LorveraVideoBottomControlView extends LinearLayout {
    /**
     * Looked up once in init, so the inflated layout must contain every id it searches for, or the
     * cast fields stay null.
     */
    public ImageButton muteButton, unmuteButton;
    public RelativeLayout controlView, muteView, unMuteView, actionView;
    public ProgressBar progressBar;
    public TextView actionButton;
    /**
     * Starts true in init and is written by every setMute call, even when the views are left
     * alone; the control view reads it to pick which sound view to fade.
     */
    public boolean isMute;
    /**
     * Set by LorveraVideoControlView when there is no modal URL, and checked there so the action
     * button is never faded back in.
     */
    public boolean actionBtnNeverShow = false;

    public LorveraVideoBottomControlView(Context context) {
        super(context);
        init();
    }

    public LorveraVideoBottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LorveraVideoBottomControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly, which is why
     * findViewById on this view finds them.
     */
    public void init() {
        inflate(getContext(), R.layout.view_lorvera_video_bottom_control, this);

        controlView = (RelativeLayout) findViewById(R.id.lorvera_video_control_view);
        progressBar = (ProgressBar) findViewById(R.id.lorvera_video_progress);
        unmuteButton = (ImageButton) findViewById(R.id.lorvera_video_sound_on_button);
        muteButton = (ImageButton) findViewById(R.id.lorvera_video_sound_off_button);
        actionButton = (TextView) findViewById(R.id.lorvera_video_action_btn);
        unMuteView = (RelativeLayout) findViewById(R.id.lorvera_video_sound_on_view);
        muteView = (RelativeLayout) findViewById(R.id.lorvera_video_sound_off_view);
        actionView = (RelativeLayout) findViewById(R.id.lorvera_video_action_view);

        // Matches the muted state the bar is first drawn for, so the first setMute or fade picks
        // the unmute view.
        isMute = true;
        // INVISIBLE rather than GONE keeps the bar's space in the layout while it waits for
        // firstShow.
        controlView.setVisibility(View.INVISIBLE);
    }

    public void firstShow() {
        controlView.setVisibility(View.VISIBLE);
    }

    /**
     * Shorthand that always updates the button views as well as the flag.
     */
    public void setMute(boolean value) {
        setMute(value, true);
    }

    /**
     * With show false only isMute changes, so a caller can record the state while the buttons are
     * faded out and leave them hidden.
     */
    public void setMute(boolean value, boolean show) {
        if (show) {
            // Muted shows the sound-on view (the way to unmute) and hides the sound-off view;
            // unmuted is the reverse.
            if (value) {
                LorveraLog.debug("[LorveraVideoBottomControlView] mute");
                unMuteView.setVisibility(View.VISIBLE);
                muteView.setVisibility(View.GONE);
            } else {
                LorveraLog.debug("[LorveraVideoBottomControlView] unmute");
                unMuteView.setVisibility(View.GONE);
                muteView.setVisibility(View.VISIBLE);
            }
        }

        // Written after the views so the flag is updated even when show is false.
        isMute = value;
    }

    /**
     * The new height is written into the existing layout params object in place rather than
     * through setLayoutParams.
     */
    public void setExpandToLandscape(boolean expand) {
        if (expand) {
            MarginLayoutParams params = (MarginLayoutParams) controlView.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.lorvera_video_control_view_height_landscape);
            // Both sound views get the same left and bottom padding, so whichever one is visible
            // sits in the same place.
            unMuteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right_landscape),
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom_landscape));
            muteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right_landscape),
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom_landscape));
            // The action view is padded on the right and bottom, placing it on the opposite side
            // from the sound views.
            actionView.setPadding(0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_right_landscape),
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_bottom_landscape));
        } else {
            MarginLayoutParams params = (MarginLayoutParams) controlView.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.lorvera_video_control_view_height);
            unMuteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right),
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom));
            muteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right),
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom));
            actionView.setPadding(0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_right),
                    getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_bottom));
        }
    }
}
