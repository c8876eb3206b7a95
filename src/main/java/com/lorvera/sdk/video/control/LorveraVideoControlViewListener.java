/*
 * Receives taps from LorveraVideoControlView; didClickSoundButton gets true from mute, false from
 * unmute.
 */
package com.lorvera.sdk.video.control;

public interface LorveraVideoControlViewListener {
    void didClickSoundButton(boolean isMute);

    void didClickPlayButton();

    void didClickPauseButton();

    void didClickReplayButton();

    void didClickToAction();
}
