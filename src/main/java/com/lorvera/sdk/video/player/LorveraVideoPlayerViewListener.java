package com.lorvera.sdk.video.player;

/**
 * These are callbacks from LorveraVideoPlayerView. Most come from MediaPlayer listeners or the
 * progress Timer, and updateVideoControlView runs on a background thread.
 */
public interface LorveraVideoPlayerViewListener {
   void onSurfaceTextureAvailable();
   void onSurfaceTextureSizeChanged();
   void onVideoViewCreated(LorveraVideoPlayerView videoView);
   void onVideoViewReady(LorveraVideoPlayerView videoView);
   void onVideoFinish(LorveraVideoPlayerView videoView);
   void onVideoFail(LorveraVideoPlayerView videoView);
   void onVideoBufferingStateUpdate(LorveraVideoPlayerView videoPlayer, Boolean isBuffering);
   void onReceiveVideoSize(LorveraVideoPlayerView videoView, int width, int height);
   void onVideoPlay();
   void updateVideoControlView(int totalDuration, int playingPosition);
   void videoPlayerMuteStatusChange(boolean isMute);
}
