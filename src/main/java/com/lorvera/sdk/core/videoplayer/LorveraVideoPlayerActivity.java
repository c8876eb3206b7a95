/*
 * Plays the video whose address arrives in the "videoURL" intent extra, full screen on a
 * TextureView, under an overlay with play, pause, replay, seek, sound and close controls. onCreate
 * animates the root in and wires the controls, but the MediaPlayer is created only when the
 * TextureView reports its SurfaceTexture; onPrepared then sizes the view to the video's aspect
 * ratio, starts playback and starts the progress and auto-hide timers. Both timer tasks share one
 * Timer and post their UI work back with runOnUiThread. Mute, unmute, show and close events go out
 * as local broadcasts, and releasePlayer tears down the player, surface and timer before
 * announcing the close.
 */
package com.lorvera.sdk.core.videoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LorveraVideoPlayerActivity extends LorveraActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		TextureView.SurfaceTextureListener {

	/**
	 * Static, so every instance of the activity shares it: onStop sets it after hiding the root
	 * view, and onResume and releasePlayer clear it.
	 */
	private static boolean delayClose = false;
	private boolean isDismissed = false;
	/**
	 * Becomes true only when the fade-out animation finishes and false only when the fade-in
	 * finishes; the tap handler built in onPrepared uses it to choose between revealing the
	 * controls and toggling playback.
	 */
	private boolean controlsHidden = false;

	private String videoUrl;
	private MediaPlayer mediaPlayer;
	/**
	 * Stored by onSurfaceTextureAvailable; updateSurface creates the player only once this is set.
	 */
	private SurfaceTexture surfaceTexture;
	/**
	 * Wraps surfaceTexture for the player; attachSurface replaces it and releases the one it
	 * replaces.
	 */
	private Surface videoSurface;

	private RelativeLayout rootView;
	private RelativeLayout frameLayout;
	private ProgressBar progressBar;

	private TextureView textureView;
	private boolean isCompleted = false;

	private LorveraVideoPlayerControlView controlView;
	private View.OnClickListener playClickListener;
	private View.OnClickListener pauseClickListener;
	private View.OnClickListener replayClickListener;
	private SeekBar.OnSeekBarChangeListener seekBarListener;

	/**
	 * Each task reference is set back to null once its task is cancelled or has fired, which is
	 * what lets the next start or schedule call create a fresh task on the shared timer.
	 */
	private TimerTask hideControlsTask;
	private TimerTask progressTask;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoUrl = getIntent().getStringExtra("videoURL");
		// Asks a music app listening for this action to pause, so its audio does not mix with the
		// video.
		Intent intent = new Intent("com.android.music.musicservicecommand"); 
		intent.putExtra("command", "pause");
		sendBroadcast(intent);
		
        Intent unmuteIntent = new Intent("mLorveraVideoPlayerUnmute");
		unmuteIntent.putExtra("type", "video_ads_popup");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(unmuteIntent);

		// Create entry animation
		startEntryAnimation();

		// Bind views and set listeners
		bindVideoViews();
		setupControls();
		setupCloseButton();
	}

	/**
	 * Grows the root view from half size to full size around its centre while fading alpha from
	 * 0.4 to 1 over 200 ms; fill-after keeps the final state, and the show broadcasts are sent
	 * only when the animation ends.
	 */
	private void startEntryAnimation() {
		rootView = (RelativeLayout) findViewById(R.id.lorvera_video_player_root_view);
		rootView.setBackgroundColor(0xFF000000);
		rootView.setVisibility(View.INVISIBLE);

		AnimationSet set = new AnimationSet(true);

		AlphaAnimation fadeAnimation = new AlphaAnimation(0.4f, 1.0f);
		fadeAnimation.setDuration(200);
		fadeAnimation.setFillAfter(true);
		set.addAnimation(fadeAnimation);

		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillAfter(true);
		set.addAnimation(scaleAnimation);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sendShowBroadcasts();
			}
		});

		rootView.startAnimation(set);
		rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * The progress bar stays visible until onPrepared hides it; registering this activity as the
	 * surface texture listener is what later leads, through onSurfaceTextureAvailable, to the
	 * player being created.
	 */
	private void bindVideoViews() {
		frameLayout = (RelativeLayout) findViewById(R.id.lorvera_video_activity_video_frame_layout);

		progressBar = (ProgressBar) findViewById(R.id.lorvera_video_player_progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		textureView = (TextureView) findViewById(R.id.lorvera_video_activity_texture_view);
		textureView.setSurfaceTextureListener(this);
	}

	/**
	 * The click and seek listeners are created once and kept in fields, so a second call rebinds
	 * the same instances instead of building new ones.
	 */
	private void setupControls() {
		controlView = (LorveraVideoPlayerControlView) findViewById(R.id.lorvera_video_player_control_view);
		controlView.mCloseButton.setVisibility(View.VISIBLE);
		controlView.setBackgroundColor(0x99999999);

		// Play button
		if (playClickListener == null) {
			createPlayListener();
		}
		controlView.mPlayButton.setOnClickListener(playClickListener);

		// Pause button
		if (pauseClickListener == null) {
			createPauseListener();
		}
		controlView.mPauseButton.setOnClickListener(pauseClickListener);

		// Replay button
		if (replayClickListener == null) {
			createReplayListener();
		}
		controlView.mReplayButton.setOnClickListener(replayClickListener);

		// Seek bar
		if (seekBarListener == null) {
			createSeekBarListener();
		}
		controlView.mSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// Sound off
		controlView.mSoundOffButton
				.setOnClickListener(new View.OnClickListener() {
					// Unmutes: restores full volume, requests music-stream audio focus, swaps in
					// the sound-on button, asks music apps to pause again and broadcasts the
					// unmute event.
					@Override
					public void onClick(View v) {
						if (mediaPlayer != null) {
							mediaPlayer.setVolume(1.0f, 1.0f);
						}
				        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
				        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); 
						controlView.mSoundOffButton.setVisibility(View.GONE);
						controlView.mSoundOnButton.setVisibility(View.VISIBLE);
						
						Intent intent = new Intent("com.android.music.musicservicecommand"); 
						intent.putExtra("command", "pause");
						sendBroadcast(intent);
						
				        Intent unmuteIntent = new Intent("mLorveraVideoPlayerUnmute");
						unmuteIntent.putExtra("type", "video_ads_popup");
				        LocalBroadcastManager.getInstance(LorveraVideoPlayerActivity.this.getApplicationContext()).sendBroadcast(unmuteIntent);
					}
				});

		// Sound on
		controlView.mSoundOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(0.0f, 0.0f);
				}
				controlView.mSoundOffButton.setVisibility(View.VISIBLE);
				controlView.mSoundOnButton.setVisibility(View.GONE);
				Intent muteIntent = new Intent("mLorveraVideoPlayerMute");
				muteIntent.putExtra("type", "video_ads_popup");
		        LocalBroadcastManager.getInstance(LorveraVideoPlayerActivity.this.getApplicationContext()).sendBroadcast(muteIntent);
			}
		});

		// Initialize control view
		controlView.setVisibility(View.VISIBLE);
	}

	/**
	 * The progress timer is stopped and the player released and nulled before close(), so later
	 * handlers that check mediaPlayer for null stop using it.
	 */
	private void setupCloseButton() {
		controlView.mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopProgressTimer();
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		stopProgressTimer();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		
		double deviceWidth = LorveraUtil.getScreenWidth(this);
		double deviceHeight = LorveraUtil.getScreenHeight(this);
		double mVideoWidth = mediaPlayer.getVideoWidth();
		double mVideoHeight = mediaPlayer.getVideoHeight();
		double ratioWidth = mVideoWidth / mVideoHeight;

		
		if (deviceWidth > deviceHeight) {
			// Landscape mode
			LorveraLog.debug("[HomtobVideoPlayer] Change to Landscape");
			ViewGroup.LayoutParams params = textureView.getLayoutParams();
			try {
				if (ratioWidth > (deviceWidth / deviceHeight)) {
					// Video fits screen width
					params.width = (int) deviceWidth;
					params.height = (int) Math.ceil((double) (deviceWidth * mVideoHeight) / mVideoWidth);
				} else {
					// Video fits screen height
					params.width = (int) Math.ceil((double) (deviceHeight * mVideoWidth) / mVideoHeight);
					params.height = (int) deviceHeight;
				}
			} catch (ArithmeticException e) {
				LorveraLog.error("ArithmeticException Error", e);
			} catch (Exception e) {
				LorveraLog.error("Exception Error", e);
			}
			textureView.setLayoutParams(params);
		} else {
			// Portrait mode
			LorveraLog.debug("[LorveraVideoPlayerActivity] Change to Portrait");
			ViewGroup.LayoutParams params = textureView.getLayoutParams();
			// Portrait example: a 1280x720 video (ratio 1.78) on a 1080x1920 screen (ratio 0.5625)
			// fits the width, giving 1080 by ceil(1080*720/1280) = 608.
			if (ratioWidth > (double) (deviceWidth / deviceHeight)) {
				// Video fits screen width
				params.width = (int) deviceWidth;
				params.height = (int) Math.ceil((double) (deviceWidth * mVideoHeight) / mVideoWidth);
			} else {
				// Video fits screen height
				params.width = (int) Math.ceil((double) (deviceHeight * mVideoWidth) / mVideoHeight);
				params.height = (int) deviceHeight;
			}
			textureView.setLayoutParams(params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (delayClose) {
			rootView.setVisibility(View.GONE);
			delayClose = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		close();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!delayClose) {
			rootView.setVisibility(View.GONE);
			delayClose = true;
			LorveraLog.debug("[LorveraVideoPlayerActivity] set delay to mraidClose browser");
		}
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Listener and surface detachment come before release so no more callbacks or frames reach
	 * this activity. pause() runs before release(); timer purge and cancel stop both scheduled
	 * tasks. The finally block clears delayClose and sends the close broadcasts on every call,
	 * even when the player is already null or a step threw, so they go out again if both surface
	 * destruction and onDestroy reach here.
	 */
	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.setDisplay(null);
				mediaPlayer.setSurface(null);
				// pause() on a player that is not in a started or paused state can throw
				// IllegalStateException, which is ignored so release and cleanup still run.
				try {
					mediaPlayer.pause();
				} catch (IllegalStateException e) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (videoSurface != null) {
				videoSurface.release();
				videoSurface = null;
			}

			if (timer != null) {
				timer.purge();
				timer.cancel();
				timer = null;
			}

			if (progressTask != null) {
				progressTask = null;
			}

			if (hideControlsTask != null) {
				hideControlsTask = null;
			}
		} catch (Exception e) {
		} finally {
			if (delayClose) {
				delayClose = false;
			}
			// Send closing broadcasts
			sendCloseBroadcasts();
		}
	}

	@Override
	public synchronized void close() {
		Intent muteIntent = new Intent("mLorveraVideoPlayerMute");
		muteIntent.putExtra("type", "video_ads_popup");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(muteIntent);


		Intent intent = new Intent("mLorveraVideoPlayerClose");
		intent.putExtra("type", "video_ads_popup");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
		
		super.close();
	}

	/**
	 * Creates the timer if needed and schedules the progress task only when none exists, so
	 * repeated calls never stack tasks; it first runs after 500 ms and then every 500 ms on the
	 * timer's thread.
	 */
	private void startProgressTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (progressTask == null) {
			progressTask = new TimerTask() {
				@Override
				public void run() {
					// Reads the field once into a local, so a concurrent release that nulls the
					// field cannot make the later calls hit null.
					MediaPlayer player = mediaPlayer;
					if (player == null) {
						return;
					}
					int duration;
					int currentPosition;
					try {
						duration = player.getDuration();
						currentPosition = player.getCurrentPosition();
					} catch (IllegalStateException e) {
						return;
					}
					// A duration of zero or less, which includes an unknown duration, skips the
					// update and also avoids dividing by zero below.
					if (duration <= 0) {
						return;
					}

					// Calculate percentage
					final int percent = currentPosition * 100 / duration;

					// Calculate time
					int time = currentPosition / 1000;
					// For 3,725 s this is 3,600, so minutes becomes 125/60 = 2 and the label reads
					// "02:05", i.e. minutes within the current hour.
					int hours = time / 3600 * 60 * 60;
					int minutes = (int) ((time - hours) / 60);
					int seconds = time % 60;
					DecimalFormat formatter = new DecimalFormat("00");
					final String minutesText = formatter.format(minutes);
					final String secondsText = formatter.format(seconds);

					// Update UI
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Progress bar
							controlView.mSeekBar.setProgress(percent);

							// Time label
							controlView.mTimeLabelTextView.setText(minutesText + ":" + secondsText);
						}
					});
				}
			};
			timer.schedule(progressTask, 500, 500);
		}
	}

	/**
	 * Cancels only the task; the Timer thread stays alive so startProgressTimer can reuse it.
	 */
	private void stopProgressTimer() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * One-shot hide after 3 s; while one is pending further calls do nothing, so a new tap does
	 * not push the hide back. The task clears its own reference after fading so the next call can
	 * schedule again.
	 */
	private void scheduleHideControls() {
		if (timer == null) {
			timer = new Timer();
		}

		if (hideControlsTask == null) {
			hideControlsTask = new TimerTask() {
				@Override
				public void run() {
					fadeOutControls();
					hideControlsTask.cancel();
					hideControlsTask = null;
				}
			};
			timer.schedule(hideControlsTask, 3000);
		}
	}

	/* Controls */
	private void fadeOutControls() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(500);
				controlView.startAnimation(fadeAnimation);

				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						controlView.setVisibility(View.GONE);
						controlsHidden = true;
					}
				});
			}
		});
	}

	/**
	 * The view is made visible before fading from alpha 0, and controlsHidden stays true until the
	 * fade ends, so taps during the fade still only reveal the controls.
	 */
	private void fadeInControls() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				controlView.setVisibility(View.VISIBLE);

				Animation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeAnimation.setDuration(500);
				controlView.startAnimation(fadeAnimation);

				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						controlsHidden = false;
					}
				});
			}
		});
	}

	/**
	 * Each of these three helpers leaves exactly one of the play, pause and replay buttons
	 * visible.
	 */
	private void showPlayingControls() {
		controlView.mPlayButton.setVisibility(View.GONE);
		controlView.mPauseButton.setVisibility(View.VISIBLE);
		controlView.mReplayButton.setVisibility(View.GONE);
	}

	private void showPausedControls() {
		controlView.mPlayButton.setVisibility(View.VISIBLE);
		controlView.mPauseButton.setVisibility(View.GONE);
		controlView.mReplayButton.setVisibility(View.GONE);
	}

	private void showReplayControls() {
		controlView.mPlayButton.setVisibility(View.GONE);
		controlView.mPauseButton.setVisibility(View.GONE);
		controlView.mReplayButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike replayVideo, this does not schedule the auto-hide, so the controls stay shown after a
	 * tap on play.
	 */
	private void playVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			startProgressTimer();
			showPlayingControls();
		}
	}

	private void pauseVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			showPausedControls();
		}
	}

	/**
	 * Seeks to the start before starting, and restarts the progress timer that onCompletion
	 * stopped.
	 */
	private void replayVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			startProgressTimer();
			showPlayingControls();
			scheduleHideControls();
		}
	}

	private void createPlayListener() {
		playClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		};
	}

	private void createPauseListener() {
		pauseClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseVideo();
			}
		};
	}

	private void createReplayListener() {
		replayClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replayVideo();
			}
		};
	}

	/**
	 * The listener's own fields carry state across one drag: start records whether the video was
	 * playing, pauses it and caches the duration; tracking stays false if that failed, so stop
	 * then does nothing. Stop seeks to the chosen position, resumes only if it was playing, and
	 * restarts the progress timer.
	 */
	private void createSeekBarListener() {
		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			private boolean wasPlaying;
			private int duration;
			private int targetPosition;
			private boolean tracking;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!tracking || mediaPlayer == null) {
					return;
				}
				tracking = false;
				mediaPlayer.seekTo(targetPosition);
				if (wasPlaying) {
					mediaPlayer.start();
				}
				startProgressTimer();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = false;
				if (mediaPlayer == null) {
					return;
				}
				stopProgressTimer();
				try {
					wasPlaying = mediaPlayer.isPlaying();
					mediaPlayer.pause();
					duration = mediaPlayer.getDuration();
					tracking = true;
				} catch (IllegalStateException e) {
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Converts the 0 to 100 bar value to milliseconds, e.g. duration 120,000 and
				// progress 25 give 30,000; it also runs for the timer's own setProgress calls, but
				// the value is used only at the end of a tracked drag.
				targetPosition = duration * progress / 100;
			}
		};
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LorveraLog.debug("[LorveraVideoPlayerActivity] MediaPlayer error (" + what + ", " + extra + ")", this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Cannot play the video. Please try again later.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				close();
			}
		});
		builder.create().show();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		showReplayControls();
		stopProgressTimer();
		fadeInControls();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		double mVideoWidth = mediaPlayer.getVideoWidth();
		double mVideoHeight = mediaPlayer.getVideoHeight();
		double deviceWidth = LorveraUtil.getScreenWidth(this);
		double deviceHeight = LorveraUtil.getScreenHeight(this);
		double ratioWidth = mVideoWidth / mVideoHeight;
		if (ratioWidth > (deviceWidth / deviceHeight)) {
			// Video fits screen width
			params.width = (int) deviceWidth;
			params.height = (int) (deviceWidth * mVideoHeight / mVideoWidth);
		} else {
			// Video fits screen height
			params.width = (int) (mVideoWidth * deviceHeight / mVideoHeight);
			params.height = (int) deviceHeight;
		}
		textureView.setLayoutParams(params);
		controlView.mSoundOffButton.setVisibility(View.GONE);
		controlView.mSoundOnButton.setVisibility(View.VISIBLE);
		showPlayingControls();
		mp.start();
		progressBar.setVisibility(View.GONE);
		startProgressTimer();
		scheduleHideControls();

		// Play/pause video
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlsHidden) {
					fadeInControls();
					scheduleHideControls();
				} else {
					if (mediaPlayer.isPlaying()) {
						pauseVideo();
					} else {
						playVideo();
					}
				}
			}
		};
		textureView.setOnClickListener(l);
		frameLayout.setOnClickListener(l);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}


	/**
	 * This activity receives the prepared, completion and error callbacks; prepareAsync returns at
	 * once and onPrepared arrives later. Setup exceptions are only logged, and no prepare callback
	 * follows them.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			mediaPlayer.setDataSource(LorveraVideoPlayerActivity.this,
					Uri.parse(videoUrl));
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			LorveraLog.error("[LorveraVideoPlayerActivity] IllegalArgumentException: ", e);
		} catch (SecurityException e) {
			LorveraLog.error("[LorveraVideoPlayerActivity] SecurityException: ", e);
		} catch (IllegalStateException e) {
			LorveraLog.error("[LorveraVideoPlayerActivity] IllegalStateException: ", e);
		} catch (IOException e) {
			LorveraLog.error("[LorveraVideoPlayerActivity] IOException", e);
		} catch (Exception e) {
			LorveraLog.error("[LorveraVideoPlayerActivity] Error: ", e);
		}
	}

	/**
	 * Sent once the entry animation ends.
	 */
	private void sendShowBroadcasts() {
		// Show full screen player visible indicator
		Intent intent = new Intent("kLorveraShowVideoPlayerNotification");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// Show overlay
		Intent overlayIntent = new Intent("mLorveraVideoShowOverlay");
		LocalBroadcastManager.getInstance(this).sendBroadcast(overlayIntent);
	}

	/**
	 * Sent from releasePlayer's finally block.
	 */
	private void sendCloseBroadcasts() {
		// Notify close player
		Intent closeIntent = new Intent("kLorveraCloseVideoPlayerNotification");
		LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);

		// Dismiss overlay
		Intent overlayIntent = new Intent("mLorveraVideoDismissOverlay");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(overlayIntent);
	}

	/**
	 * Acts only on instances of exactly SurfaceTexture and MediaPlayer, not subclasses. The first
	 * available surface creates the player and attaches the surface; a later surface with an
	 * existing player is only reattached.
	 */
	private void updateSurface() throws IllegalStateException {
		if (surfaceTexture != null
				&& surfaceTexture.getClass().equals(SurfaceTexture.class)) {
			if (mediaPlayer == null) {
				initMediaPlayer();
				attachSurface();
			} else if (mediaPlayer != null
					&& mediaPlayer.getClass().equals(MediaPlayer.class)) {
				attachSurface();
			}
		}
	}

	/**
	 * The new Surface is handed to the player before the old one is released, so the player never
	 * holds a released surface.
	 */
	private void attachSurface() {
		Surface previous = videoSurface;
		videoSurface = new Surface(surfaceTexture);
		mediaPlayer.setSurface(videoSurface);
		if (previous != null) {
			previous.release();
		}
	}

	/**
	 * Playback setup begins here: the texture is stored and updateSurface builds or rewires the
	 * player.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		LorveraLog.debug("[LorveraVideoPlayerActivity] onSurfaceTextureAvailable");
		surfaceTexture = surface;
		updateSurface();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		releasePlayer();
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

}
