/*
 * Callback hooks for controller events. Every method has an empty body, so a subclass overrides
 * only the events it cares about and the rest do nothing. Each hook receives the controller that
 * raised the event. The in-app browser hooks also get the URL, and a few hooks get a boolean flag.
 */
package com.lorvera.sdk.core.controller;

/**
 * It is a class rather than an interface, so adding a new hook with an empty body does not break
 * existing subclasses.
 */
public class LorveraControllerListener {
    public void didLoadFailed(LorveraController lorveraController) {}

    public void didLoadBanner(LorveraController lorveraController) {}

    public void didShowBanner(LorveraController lorveraController) {}

    public void willShowBanner(LorveraController lorveraController) {}

    public void willHideBanner(LorveraController lorveraController) {}

    public void didHideBanner(LorveraController lorveraController) {}

    public void didClick(LorveraController lorveraController) {}

    public void willShowingTheFullScreenLayout(LorveraController lorveraController, boolean showAdOverHost) {}

    public void lorveraBannerIsChangeToFullscreenMode(LorveraController lorveraController, boolean fullScreen) {}

    public void onResizeBanner(LorveraController lorveraController) {}

    public void didVideoPlayerMuteStatusChanged(LorveraController lorveraController, boolean isMute) {}

    public void willShowInAppBrowser(LorveraController lorveraController, String url) {}

    public void didShowInAppBrowser(LorveraController lorveraController, String url) {}

    public void willCloseInAppBrowser(LorveraController lorveraController, String url) {}

    public void didCloseInAppBrowser(LorveraController lorveraController, String url) {}

    public void openInAppCallback(LorveraController lorveraController, String url) {}

    public void openNoAdCallback(LorveraController lorveraController) {}
}
