/*
 * Hosts a video ad as a player view with a control overlay stacked on top, set up from a modal's
 * video URL and options. The player and control views call back through their listener interfaces,
 * and this class turns those events and user taps into play, pause and mute changes, forwards them
 * to a LorveraVideoViewListener, and sends tracking actions once the advertising id arrives.
 * Inline banners pause and resume as they leave and re-enter the visible content area, and local
 * broadcasts can show or dismiss the overlay or mute. Boolean flags record which actions were
 * already tracked, so most are sent at most once per view. destroy() unregisters the receiver and
 * restores the activity's requested orientation.
 */
package com.lorvera.sdk.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.modal.ad.LorveraModalOption;
import com.lorvera.sdk.core.util.LorveraImageButton;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetterCallback;
import com.lorvera.sdk.network.LorveraNetworkManager;
import com.lorvera.sdk.video.control.LorveraVideoControlView;
import com.lorvera.sdk.video.control.LorveraVideoControlViewListener;
import com.lorvera.sdk.video.player.LorveraVideoPlayerView;
import com.lorvera.sdk.video.player.LorveraVideoPlayerViewListener;

public class LorveraVideoView extends RelativeLayout implements LorveraVideoControlViewListener, LorveraVideoPlayerViewListener {

   private boolean buffering = false;
   private boolean firstPlayed = false;
   private boolean userPaused = false;
   /**
    * The three quartile flags are set strictly in order 25, 50, 75 by updateVideoControlView, and
    * "end" is tracked only when all three are true.
    */
   private boolean played25 = false;
   private boolean played50 = false;
   private boolean played75 = false;
   private boolean endTracked = false;
   /**
    * Once set by a replay it is never cleared, so from then on play, quartile and end tracking are
    * all skipped for this view.
    */
   private boolean replayed = false;
   private boolean userInteracted = false;
   private boolean playTracked = false;
   private boolean pauseTracked = false;
   private boolean soundOnTracked = false;
   private boolean unmuteTracked = false;
   private boolean portraitToLandscapeTracked = false;
   private boolean landscapeToPortraitTracked = false;
   private boolean clickTracked = false;

   /**
    * Passed to the control view's setHideOverlayTimeout each time the overlay is shown or playback
    * resumes; the control view decides what the unit means.
    */
   private int hideOverlayTimeout = 2;
   /**
    * Requested orientation captured in the constructor, written back by destroy() only if it has
    * changed.
    */
   private int originalOrientation;

   private String clickToActionTitle = "More";

   private BroadcastReceiver broadcastReceiver;
   private LocalBroadcastManager localBroadcastManager;

   private DisplayMetrics displayMetrics;

   private Activity activity;

   private int screenHeight;

   /**
    * Top of the activity's content view, taken once by measureScreen(); a banner above this line
    * counts as scrolled off screen.
    */
   private int contentTop;

   private boolean inlineBanner;

   private LorveraVideoViewListener videoViewListener;

   private boolean allowInstantPlay;
   private String trackingId;

   private VideoSize videoSize;
   private VideoSize bannerSize;

   /**
    * Defaults to 2 (always instant play) unless the modal's option overrides it in
    * applyModalOption().
    */
   private int instantPlayOption = 2;
   private int clickToActionDisplay = 0;
   private int muteButtonDisplay = 0;

   private LorveraVideoPlayerView playerView;
   private LorveraVideoControlView controlView;

   private LorveraModal modal;

   public LorveraVideoView(Activity activity, LorveraModal modal, String trackingId) {
      this(activity, modal, trackingId, false);
   }

   /**
    * A view built from XML this way creates no player or control view, so getViewState() returns 0
    * and getVideoState() returns 5 for it.
    */
   public LorveraVideoView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public LorveraVideoView(Activity activity, LorveraModal modal, String trackingId, boolean inlineBanner) {

      super(activity);

      LorveraLog.debug("create", this);

      this.modal = modal;
      this.activity = activity;
      this.trackingId = trackingId;
      this.inlineBanner = inlineBanner;

      setBackgroundColor(0xFF000000);

      videoSize = new VideoSize();
      videoSize.height = 1;
      videoSize.width = 1;

      bannerSize = new VideoSize();
      bannerSize.height = 1;
      bannerSize.width = 1;

      displayMetrics = new DisplayMetrics();
      this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      // Options must be read before createControlView(), which checks clickToActionTitle, and
      // before setupInstantPlay(), which uses instantPlayOption.
      applyModalOption();

      createPlayerView();

      createControlView();

      // Runs after both child views exist because it ends in handleMuteSetting(), which reads the
      // control view's state and may call mute().
      setupInstantPlay();

      setSoundEffectsEnabled(false);

      setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!userInteracted) {
               userInteracted = true;
            }

            // Player states: 1 playing, 2 paused, 3 finished
            if ((playerView.getVideoPlayerState() != 2 || playerView.getCurrentPosition() != 0)
                  && getVideoState() != 3 && getVideoState() != 2) {
               LorveraLog.debug("showOverlay()", LorveraVideoView.this);
               controlView.showOverlay();
               controlView.showMuteBtnAndActionBtn();
               controlView.setHideOverlayTimeout(hideOverlayTimeout);
            }
         }
      });

      originalOrientation = this.activity.getRequestedOrientation();
      LorveraLog.debug("originalRequestedOrientation " + originalOrientation, this);

      // Screen metrics are taken once here; later visibility checks keep using these values.
      measureScreen();
      registerReceivers();
   }

   public void setListener(LorveraVideoViewListener listener) {
      videoViewListener = listener;
   }

   /**
    * Returns the control view's state (1 inline, 2 fullscreen), or 0 while no control view exists.
    */
   public int getViewState() {
      if (controlView != null) {
         return controlView.getVideoViewState();
      }
      else{
         return 0;
      }
   }

   /**
    * Returns the player's state (1 playing, 2 paused, 3 finished), or 5 once the player is gone,
    * for example after destroy().
    */
   public int getVideoState() {
      if (playerView != null) {
         return playerView.getVideoPlayerState();
      }
      else{
         return 5;
      }
   }

   public DisplayMetrics getDisplayMetrics() {
      return displayMetrics;
   }

   public int getClickToActionDisplay() {
      return clickToActionDisplay;
   }

   public int getMuteButtonDisplay() {
      return muteButtonDisplay;
   }

   public String getModalUrl() {
      return modal.getUrl();
   }

   public boolean getIsUserPause() {
      return userPaused;
   }

   public String getClickToActionTitle() {
      return clickToActionTitle;
   }

   public int getPlayerCurrentPosition() {
      return playerView.getCurrentPosition();
   }

   public boolean isBuffering() {
      return buffering;
   }

   /**
    * Only inline banners re-check their position; other views ignore this call.
    */
   public void bannerPositionUpdate() {
      if (inlineBanner) {
         calculateVideoBannerOnScreen();
      }
   }

   /**
    * Pauses a playing banner that is partly off screen and resumes a paused one that is fully on
    * screen. With contentTop 75, screenHeight 1920 and banner height 600, a playing banner at y
    * 1400 ends at 2000, past 1920, so it pauses; at y 300 it ends at 900 and a paused one resumes.
    * Resuming uses strict comparisons, so a banner exactly at contentTop is neither paused nor
    * resumed. pause(false) leaves userPaused unset, which lets the banner resume on its own later.
    */
   public void calculateVideoBannerOnScreen() {
      // View state 2: fullscreen
      if (getViewState() == 2) {
         return;
      }

      int[] location = new int[2];
      getLocationOnScreen(location);

      int bannerWidth = bannerSize.width;
      int bannerHeight = bannerSize.height;
      int bannerX = location[0];
      int bannerY = location[1];

      int bannerMinX = location[0];
      int bannerMaxY = location[1] + bannerHeight;

      if (playerView.getVideoPlayerState() == 1) {
         if (bannerY < contentTop) {
            LorveraLog.videoDebug("Video Banner out of screen, pause", this);
            pause(false);
         }
         else if(bannerMaxY > screenHeight) {
            LorveraLog.videoDebug("Video Banner out of screen, pause",  this);
            pause(false);
         }
      }
      else if (playerView.getVideoPlayerState() == 2) {
         if (bannerY > contentTop && bannerMaxY < screenHeight) {
            if (!userPaused) {
               LorveraLog.videoDebug("Video Banner is on screen, play", this);

               LorveraLog.debug("allowInstantPlay " + allowInstantPlay + " isFirstPlayed " + firstPlayed, this);
               // Scrolling back into view starts playback only if instant play is allowed or the
               // video has already played once.
               if (allowInstantPlay || firstPlayed) {
                  play();

                  if (controlView.isOverlayShowing()) {
                     controlView.setHideOverlayTimeout(hideOverlayTimeout);
                  }
               }
            }
         }
      }
   }

   public void addCloseButtonToControlView(LorveraImageButton closeButton){
      controlView.addView(closeButton);
   }

   public void addCloseButtonLabelToControlView(TextView closeButtonLabel){
      controlView.addView(closeButtonLabel);
   }

   /**
    * Steps run in order: the receiver is unregistered first so no broadcast can reach a
    * half-torn-down view, then the orientation is restored, and the player is muted before it is
    * removed and destroyed.
    */
   public void destroy() {
      LorveraLog.debug("destroy", this);

      unregisterReceivers();

      restoreOriginalOrientation();

      if (playerView != null) {
         playerView.setMute(true);

         removeView(playerView);
         playerView.destroy();
         playerView = null;
      }

      removeAllViews();

      if (videoViewListener != null) {
         videoViewListener = null;
      }
   }

   private void setViewState(int state) {
      if (controlView != null) {
         controlView.setVideoViewState(state);
      }
   }

   /**
    * The null check makes repeated calls register only one receiver. LocalBroadcastManager
    * delivers only broadcasts sent inside this app process.
    */
   private void registerReceivers() {
      if (broadcastReceiver == null) {
         broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               String action = intent.getAction();
               if (action.equals("mLorveraVideoShowOverlay")){
                  LorveraLog.debug("received LORVERA_NOTIFICATION_VIDEO_SHOW_OVERLAY", this);
                  // This pause shows the overlay but leaves userPaused false, so an inline banner
                  // can still resume automatically.
                  pauseAndShowOverlay();
               }
               else if (action.equals("mLorveraVideoDismissOverlay")){
                  LorveraLog.debug("received LORVERA_NOTIFICATION_VIDEO_DISMISS_OVERLAY", this);
                  play();
                  controlView.hideOverlay();
               }
               else if (action.equals("kLorveraVideoAdsBannerShouldMuteNotification")){
                  mute();
               }
            }
         };

         IntentFilter filter = new IntentFilter("mLorveraVideoShowOverlay");
         filter.addAction("mLorveraVideoDismissOverlay");
         filter.addAction("kLorveraVideoAdsBannerShouldMuteNotification");

         localBroadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
         localBroadcastManager.registerReceiver(broadcastReceiver, filter);
      }
   }

   private void unregisterReceivers() {
      if (broadcastReceiver != null) {
         localBroadcastManager.unregisterReceiver(broadcastReceiver);
         broadcastReceiver = null;
         localBroadcastManager = null;
      }
   }

   /**
    * "play" is tracked on the first play only, and never after a replay.
    */
   private void play() {
      if (playerView != null) {
         LorveraLog.debug("play", this);

         if (!playTracked && !replayed) {
            trackVideoAction("play");
            playTracked = true;
         }

         playerView.play();

         controlView.updatePlayerStatus();
      }
   }

   private void pauseAndShowOverlay() {
      pause(true);
   }

   /**
    * The overlay is shown and its auto-hide stopped only when asked and not already showing, so a
    * pause from scrolling off screen leaves the overlay as it is.
    */
   private void pause(boolean showOverlay) {
      if (playerView != null) {
         LorveraLog.debug("pause", this);

         playerView.pause();
         controlView.updatePlayerStatus();

         if (!controlView.isOverlayShowing() && showOverlay) {
            controlView.showOverlay();
            controlView.stopHidingOverlayView();
         }
      }
   }

   /**
    * Both mute() and unmute() do nothing once the video has finished (state 3) or the player is
    * gone.
    */
   private void mute() {
      if (playerView != null && getVideoState() != 3) {
         LorveraLog.debug("mute", this);

         playerView.setMute(true);
         controlView.setControlViewMute(true);
      }
   }

   private void unmute() {
      if (playerView != null && getVideoState() != 3) {
         LorveraLog.debug("unmute", this);

         playerView.setMute(false);
         controlView.setControlViewMute(false);
      }
   }

   private void applyModalOption() {
      LorveraModalOption modalOption = modal.getOption();

      if (modalOption != null) {
         clickToActionTitle = modalOption.getClicktoaction();
         instantPlayOption = modalOption.getInstantplay();
         clickToActionDisplay = modalOption.getClicktoactiondisplay();
         muteButtonDisplay = modalOption.getMutebuttondisplay();
      }
   }

   /**
    * Values other than 0, 1 and 2 leave allowInstantPlay at its default false.
    */
   private void setupInstantPlay() {
      // Instant play option: 0 never, 1 on Wi-Fi only, 2 always
      if (instantPlayOption == 0) {
         allowInstantPlay = false;
      }
      else if (instantPlayOption == 1) {
         // Any exception while querying Wi-Fi, such as the service having no Wi-Fi info, is
         // printed and falls back to allowing instant play.
         try {
            ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo.isConnected()) {
               allowInstantPlay = true;
            }
            else {
               allowInstantPlay = false;
            }
         }
         catch (Exception e) {
            e.printStackTrace();
            allowInstantPlay = true;
         }
      }
      else if (instantPlayOption == 2) {
         allowInstantPlay = true;
      }

      handleMuteSetting();
   }

   /**
    * Inline view state mutes and fullscreen state unmutes; any other state, such as 0 without a
    * control view, leaves the sound unchanged.
    */
   private void handleMuteSetting() {
      LorveraLog.debug("handleMuteSetting()", this);

      // View state 1: inline, 2: fullscreen
      if (getViewState() == 1) {
         mute();
      }
      else if (getViewState() == 2) {
         unmute();
      }
   }

   private void measureScreen() {
      Rect screenRect = new Rect();

      Window window = activity.getWindow();

      window.getDecorView().getWindowVisibleDisplayFrame(screenRect);
      contentTop = window.findViewById(android.R.id.content).getTop();

      // Uses the display metrics captured in the constructor rather than the visible frame
      // measured above.
      screenHeight = displayMetrics.heightPixels;
   }

   private void createPlayerView() {
      // The player starts at the 1x1 placeholder size until onReceiveVideoSize reports the real
      // dimensions.
      playerView = new LorveraVideoPlayerView(activity, modal.getVideoUrl(), inlineBanner);

      LayoutParams params = new LayoutParams(videoSize.width, videoSize.height);
      playerView.setLayoutParams(params);
      playerView.setLorveraVideoPlayerViewListener(this);

      addView(playerView);
   }

   private void createControlView() {
      controlView = new LorveraVideoControlView(this);

      controlView.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      controlView.setControlViewListener(this);

      if (clickToActionTitle != null) {
         controlView.updateClickToActionText();
      }

      addView(controlView);
   }

   /**
    * Scales the reported video size to the screen and stores the result in bannerSize, which the
    * on-screen check uses as the banner's height.
    */
   private void updateVideoSize() {
      LorveraLog.debug("updateVideoSize() " + videoSize.width + "x" + videoSize.height, this);

      if (playerView != null) {
         LayoutParams videoViewLayoutParams = (LayoutParams)playerView.getLayoutParams();
         VideoSize v = calculateVideoSize(videoSize.width, videoSize.height);

         videoViewLayoutParams.height = v.height;
         videoViewLayoutParams.width = v.width;

         bannerSize.height = v.height;
         bannerSize.width = v.width;

         playerView.setLayoutParams(videoViewLayoutParams);
      }
   }

   /**
    * "init" is tracked each time the player reports the view as created, even with no listener
    * set.
    */
   private void notifyViewCreated() {
      trackVideoAction("init");

      if (videoViewListener != null) {
         videoViewListener.onVideoViewCreate();
      }
   }

   /**
    * The mute setting and the first showing of the controls are applied only when a listener is
    * set.
    */
   private void notifyVideoReady() {
      if (videoViewListener != null) {
         handleMuteSetting();

         controlView.showControlViewForFirstTime();
         videoViewListener.onVideoReady();
      }
   }

   private void handleVideoError(){
      trackVideoAction("error");
      mute();
      controlView.updatePlayerStatus();
      controlView.showOverlay();
      controlView.showMuteBtnAndActionBtn();

      if (videoViewListener != null) {
         videoViewListener.onVideoFail();
      }
   }

   private void restoreOriginalOrientation() {
      LorveraLog.debug("restoreOriginalOrientation", this);

      if (activity.getRequestedOrientation() != originalOrientation) {
         activity.setRequestedOrientation(originalOrientation);
      }
   }

   /**
    * Portrait scales the video width to the screen width; landscape scales the video height to the
    * same captured screen width. For a 1080-pixel-wide display and a 640x360 video, portrait gives
    * factor 1.6875 and 1080x607 (607.5 truncated), while landscape gives factor 3 and 1920x1080.
    */
   private VideoSize calculateVideoSize(int width, int height) {
      int w = displayMetrics.widthPixels;
      double scaleFactor = 0;
      VideoSize newVideoSize;

      boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

      if (isPortrait) {
         scaleFactor = (double)w / (double)width;
      }
      else {
         scaleFactor = (double)w / (double)height;
      }

      newVideoSize = new VideoSize();
      newVideoSize.width = (int)(width * scaleFactor);
      newVideoSize.height = (int)(height * scaleFactor);

      LorveraLog.debug("calculateVideoSize - " + newVideoSize.width + "x" + newVideoSize.height, this);

      return newVideoSize;
   }

   /**
    * Each call asks for the advertising id and sends the action only from its callback, so the
    * request goes out later, once the id is available.
    */
   private void trackVideoAction(final String action) {
      LorveraAdvertisingIdGetter.getInstance(activity).getAdvertisingId(new LorveraAdvertisingIdGetterCallback() {
         @Override
         public void didAdvertisingIdReceived(LorveraAdvertisingIdGetter advertisingId) {
            LorveraLog.debug("didAdvertisingIdReceived", LorveraVideoView.this);
            LorveraNetworkManager.getInstance(activity).trackVideoAction(modal, trackingId, action, advertisingId.getAdvertisingId(), advertisingId.getAdvertisingIdStatus());
         }
      });
   }

   @Override
   public void onVideoPlay() {
      LorveraLog.debug("onVideoPlay()", this);

      // Marks that playback has started, which later lets an inline banner resume on scroll even
      // when instant play is off.
      firstPlayed = true;
   }

   @Override
   public void onSurfaceTextureAvailable() {
      LorveraLog.debug("onSurfaceTextureAvailable()", this);

      if (videoViewListener != null) {
         videoViewListener.onSurfaceTextureAvailable();
      }
   }

   @Override
   public void onSurfaceTextureSizeChanged() {
      LorveraLog.debug("onSurfaceTextureSizeChanged()", this);

      if (videoViewListener != null) {
         videoViewListener.onSurfaceTextureSizeChanged();
      }
   }

   @Override
   public void onVideoViewCreated(LorveraVideoPlayerView view) {
      notifyViewCreated();
   }

   @Override
   public void onVideoFail(LorveraVideoPlayerView view) {
      handleVideoError();
   }

   @Override
   public void onVideoViewReady(LorveraVideoPlayerView view) {
      buffering = false;
      // The state is set to inline before notifyVideoReady(), whose handleMuteSetting() therefore
      // mutes the video.
      setViewState(1);
      notifyVideoReady();

      if (allowInstantPlay == false) {
         // Without instant play, the video is rewound to the start, paused, and shown with its
         // overlay so the user can start it.
         playerView.setCurrentPosition(0);
         playerView.pause();

         LorveraLog.debug("no instant play", this);

         controlView.updatePlayerStatus();
         controlView.showOverlay();
         controlView.showMuteBtnAndActionBtn();
      }else{
         play();
      }
   }

   @Override
   public void onVideoFinish(LorveraVideoPlayerView view) {
      LorveraLog.debug("onVideoFinish", this);

      // Only acts when the player reports state 3, and "end" is sent once, only if all three
      // quartiles were tracked first.
      if (getVideoState() == 3) {
         // Track "end"
         if (!endTracked && !replayed) {
            if (played25 && played50 && played75) {
               endTracked = true;
               trackVideoAction("end");
            }
         }

         mute();
         controlView.updatePlayerStatus();
         controlView.showOverlay();
         controlView.showMuteBtnAndActionBtn();
      }
   }

   @Override
   public void onVideoBufferingStateUpdate(LorveraVideoPlayerView view, Boolean isBuffering) {
      LorveraLog.debug("onVideoBufferingStateUpdate: isBuffering " + isBuffering, this);

      buffering = isBuffering;

      controlView.updatePlayerStatus();
   }

   @Override
   public void onReceiveVideoSize(LorveraVideoPlayerView view, int width, int height) {
      videoSize.height = height;
      videoSize.width = width;
      updateVideoSize();

      // An inline banner that already has its size is checked right away, so it can start or pause
      // without waiting for a position update.
      if (controlView.getVideoViewState() == 1) {
         if (inlineBanner) {
            calculateVideoBannerOnScreen();
         }
      }
   }

   @Override
   public void updateVideoControlView(final int duration, final int currentPosition) {
      // The control view update is posted to the UI thread, while the quartile check below runs on
      // the calling thread.
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            controlView.updateControlView(duration, currentPosition);
         }
      });

      // Track "play25","play50","play75"
      int playPercentage = currentPosition * 100 / duration;

      // Each quartile needs the earlier ones and the branches are exclusive, so at most one action
      // is sent per call. With duration 20000 and position 16000 (80 percent) before any tracking,
      // only "play25" fires; the following calls send "play50" and then "play75".
      if (!replayed) {
         if (playPercentage >= 75 && !played75 && played50 && played25) {
            played75 = true;
            trackVideoAction("play75");
         }
         else if (playPercentage >= 50 && !played50 && played25) {
            played50 = true;
            trackVideoAction("play50");
         }
         else if (playPercentage >= 25 && !played25) {
            played25 = true;
            trackVideoAction("play25");
         }
      }
   }

   @Override
   public void videoPlayerMuteStatusChange(boolean isMute) {
      LorveraLog.debug("videoPlayerMuteStatusChange: " + isMute, this);
      controlView.setControlViewMute(isMute);

      if (videoViewListener != null) {
         videoViewListener.videoPlayerMuteStatusChanged(isMute);
      }
   }

   @Override
   public void didClickPlayButton() {
      LorveraLog.debug("didClickPlayButton()", this);

      // Only a paused video (state 2) is resumed; clearing userPaused lets scroll-based resuming
      // work again.
      if (getVideoState() == 2) {
         userPaused = false;
         play();
         controlView.setHideOverlayTimeout(hideOverlayTimeout);
      }
   }

   @Override
   public void didClickPauseButton() {
      LorveraLog.debug("didClickPauseButton()", this);

      // "pause" is tracked on the first tap only, even if the video was not playing at the time.
      if (!pauseTracked) {
         trackVideoAction("pause");
         pauseTracked = true;
      }

      if (getVideoState() == 1) {
         userPaused = true;
         pauseAndShowOverlay();
      }
   }

   @Override
   public void didClickReplayButton() {
      LorveraLog.debug("didClickReplayButton()", this);

      // "replay" is tracked once; the flag stays set, so later play, quartile and end tracking are
      // skipped.
      if (!replayed) {
         trackVideoAction("replay");
      }

      replayed = true;
      userPaused = false;
      playerView.replay();
      controlView.updatePlayerStatus();
      controlView.setHideOverlayTimeout(hideOverlayTimeout);
   }

   @Override
   public void didClickSoundButton(boolean isMute) {
      LorveraLog.debug("didClickSoundButton()", this);

      if (!userInteracted) {
         userInteracted = true;
      }

      // isMute true means the user asked for sound off; only turning sound on is tracked, once.
      if (isMute) {
         if (!soundOnTracked) {
            soundOnTracked = true;
         }

         mute();
      }
      else {
         if (!unmuteTracked) {
            trackVideoAction("unmute");
            unmuteTracked = true;
         }

         unmute();
      }
   }

   @Override
   public void didClickToAction() {
      LorveraLog.debug("didClickToAction()", this);

      if (!userInteracted) {
         userInteracted = true;
      }

      // Nothing happens, not even tracking, while no listener is set.
      if (videoViewListener != null) {
         if (!clickTracked) {
            clickTracked = true;
            trackVideoAction("click");
         }

         // userPaused keeps an inline banner from resuming on scroll after the click, until the
         // user presses play or replay.
         userPaused = true;
         if (playerView != null && getVideoState() != 3) {
            pauseAndShowOverlay();
         }

         videoViewListener.didVideoBannerClick();
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      LorveraLog.debug("onSizeChanged()", this);
      super.onSizeChanged(w, h, oldw, oldh);

      // Centers the player in both directions and the control view vertically each time the size
      // changes.
      if (playerView != null) {
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)playerView.getLayoutParams();
         params.addRule(RelativeLayout.CENTER_VERTICAL);
         params.addRule(RelativeLayout.CENTER_HORIZONTAL);

         playerView.setLayoutParams(params);
      }

      if (controlView != null) {
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)controlView.getLayoutParams();
         params.addRule(RelativeLayout.CENTER_VERTICAL);

         controlView.setLayoutParams(params);
      }
   }

   @Override
   protected void onConfigurationChanged(Configuration newConfig) {
      LorveraLog.debug("onConfigurationChanged " + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"), this);

      // Only non-inline views react to rotation: portrait leaves fullscreen and landscape enters
      // it, and each direction is tracked once.
      if (!inlineBanner) {
         if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (controlView != null) {
               controlView.updateFullScreenStatus(false);
            }

            if (playerView != null) {
               playerView.updateFullScreenStatus(true, LorveraUtil.getScreenWidth(activity), LorveraUtil.getScreenHeight(activity));
            }

            if (!landscapeToPortraitTracked) {
               landscapeToPortraitTracked = true;
               trackVideoAction("l2p");
            }

            // Portrait mutes a playing video and landscape unmutes it, unless the user has tapped
            // the mute button or has paused the video.
            if (!userPaused && getVideoState() != 3 && getVideoState() != 2) {
               if (controlView.isMuteButtonClickedByUser() == false) {
                  if (playerView != null) {
                     playerView.setMute(true);
                  }

                  if (controlView != null) {
                     controlView.setControlViewMute(true);
                  }
               }
            }

            if (videoViewListener != null) {
               videoViewListener.lorveraVideoBannerIsChangeToFullscreenMode(false);
            }
         }
         else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (controlView != null) {
               controlView.updateFullScreenStatus(true);
            }

            if (playerView != null) {
               playerView.updateFullScreenStatus(true, LorveraUtil.getScreenWidth(activity), LorveraUtil.getScreenHeight(activity));
            }

            if (!portraitToLandscapeTracked) {
               portraitToLandscapeTracked = true;
               trackVideoAction("p2l");
            }

            if (!userPaused && getVideoState() != 3 && getVideoState() != 2) {
               if (controlView.isMuteButtonClickedByUser() == false) {
                  if (playerView != null) {
                     playerView.setMute(false);
                  }

                  if (controlView != null) {
                     controlView.setControlViewMute(false);
                  }
               }
            }

            if (videoViewListener != null) {
               videoViewListener.lorveraVideoBannerIsChangeToFullscreenMode(true);
            }
         }

         // Rescales the player for the new orientation using calculateVideoSize().
         updateVideoSize();
      }

      super.onConfigurationChanged(newConfig);
   }

   /**
    * Mutable width and height pair: videoSize holds the size the player reports, and bannerSize
    * holds the scaled size on screen.
    */
   private final class VideoSize {
      public int width;
      public int height;
   }
}
