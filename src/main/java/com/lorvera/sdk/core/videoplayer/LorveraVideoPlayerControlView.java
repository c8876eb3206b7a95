/*
 * A LinearLayout that inflates the player's control layout into itself and exposes its buttons,
 * seek bar and time label as public fields, which the activity reads directly to set listeners and
 * switch visibility.
 */
package com.lorvera.sdk.core.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvera.sdk.R;

public class LorveraVideoPlayerControlView extends LinearLayout {

	/**
	 * Null until init runs; every constructor calls init, so all of them are set once construction
	 * finishes.
	 */
	public ImageButton mPlayButton;
	public ImageButton mPauseButton;
	public ImageButton mReplayButton;
	public SeekBar mSeekBar;
	public TextView mTimeLabelTextView;
	public ImageButton mSoundOffButton;
	public ImageButton mSoundOnButton;
	public ImageButton mCloseButton;
	
	public LorveraVideoPlayerControlView(Context context) {
		super(context);
		init();
	}
	
	public LorveraVideoPlayerControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("NewApi")
	public LorveraVideoPlayerControlView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	

	
	/**
	 * Inflating with this view as root attaches the layout as its children, which is why
	 * findViewById on this view finds them; an id missing from the layout leaves its field null.
	 */
	protected void init() {
		inflate(getContext(), R.layout.view_lorvera_video_player_control, this);
		mPlayButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_play_button);
		mPauseButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_pause_button);
		mReplayButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_replay_button);
		mSeekBar = (SeekBar) findViewById(R.id.lorvera_video_player_control_seek_bar);
		mTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_player_control_time_label);
		mSoundOffButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_sound_off_button);
		mSoundOnButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_sound_on_button);
		mCloseButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_close_button);
	}
	
}
