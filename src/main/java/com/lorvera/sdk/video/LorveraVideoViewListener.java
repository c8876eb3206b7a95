package com.lorvera.sdk.video;

/**
 * Events that LorveraVideoView forwards to its owner; every call is skipped while no listener is
 * set.
 */
public interface LorveraVideoViewListener {

   void onVideoViewCreate();

   void onVideoFail();

   void onVideoReady();

   void onSurfaceTextureAvailable();

   void onSurfaceTextureSizeChanged();

   void didVideoBannerClick();

   void videoPlayerMuteStatusChanged(boolean isMute);

   void lorveraVideoBannerIsChangeToFullscreenMode(boolean fullscreenMode);

}
