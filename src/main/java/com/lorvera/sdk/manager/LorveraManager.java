/*
 * Keeps one process-wide manager that tracks ad banners and popups along with the app and overlay
 * state that decides whether banners reload or hide and whether video may autoplay. The static
 * methods forward to the single instance built in the static initializer. start empties and
 * destroys the tracked lists, registers a local broadcast receiver on its first call only, and
 * then starts the settings manager. Local broadcasts flip the in-app browser, video player and
 * app-active flags, and these flips trigger hiding, reloading or the resume popup. The controller
 * listener forwards each controller's events to that controller's LorveraManagerListener, and it
 * updates the resume-popup and overlay flags on the way.
 */
package com.lorvera.sdk.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvera.sdk.banner.LorveraBanner;
import com.lorvera.sdk.banner.LorveraBannerView;
import com.lorvera.sdk.core.browser.LorveraBrowserActivity;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.location.LorveraLocationManager;
import com.lorvera.sdk.core.settings.LorveraSettingsManager;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.datacollection.HMDataCollection;
import com.lorvera.sdk.popup.LorveraPopup;

import java.util.ArrayList;

/**
 * The constructor is private, so the instance made in the static initializer is the only one, and
 * callers reach it only through the static methods.
 */
public class LorveraManager {
	/**
	 * Animation fade out direction for banner view
	 */
	public enum LorveraBannerFadeoutDirection {
		/**
		 * Not using animation
		 */
		LorveraBannerFadeoutDirectionNone, 
		/**
		 * Fade out view to top
		 */
		LorveraBannerFadeoutDirectionToTop, 
		/**
		 * Fade out view to bottom
		 */
		LorveraBannerFadeoutDirectionToBottom
	}

	/**
	 * Animation fade in direction for banner view
	 */
	public enum LorveraBannerFadeinDirection {
		/**
		 * Not using animation
		 */
		LorveraBannerFadeinDirectionNone, 
		/**
		 * Fade in view from top
		 */
		LorveraBannerFadeinDirectionFromTop, 
		/**
		 * Fade in view from bottom
		 */
		LorveraBannerFadeinDirectionFromBottom
	}
	
	/**
	 * Stores a screen's name, class name and hash code rather than a reference to the screen
	 * object; isCurrentScreen and reloadBanners compare banner root elements against it.
	 */
	private static class ScreenIdentity {
		String name;
		String className;
		int hash;
		
		/**
		 * Gives a log label, for example name "Main" with hash 42 becomes "Main@42".
		 */
		public String describe() {
			return name + "@" + hash;
		}
		
		/**
		 * Compares against the screen object itself, not against another ScreenIdentity: it is
		 * true only when the object's hashCode equals hash and the full name of its runtime class
		 * equals className, so a different object of the same class with another hash does not
		 * match.
		 */
		@Override
		public boolean equals(Object object) {
			return hash == object.hashCode() && object.getClass().getName().equals(className);
		}
	}

	/**
	 * Set by the static initializer before any static method can run, so the static accessors read
	 * it without a null check.
	 */
	private static LorveraManager instance;

    // Local in-app notifications
    private static final String LORVERA_NOTIFICATION_CLOSE_INAPPBROWSER = "kLorveraCloseInAppBrowserNotification";
    private static final String LORVERA_NOTIFICATION_SHOW_INAPPBROWSER = "kLorveraShowInAppbrowserNotification";
    private static final String LORVERA_NOTIFICATION_CLOSE_POPUP = "kLorveraClosePopupNotification";
    private static final String LORVERA_NOTIFICATION_SHOW_VIDEOPLAYER = "kLorveraShowVideoPlayerNotification";
    private static final String LORVERA_NOTIFICATION_CLOSE_VIDEOPLAYER = "kLorveraCloseVideoPlayerNotification";
    /**
     * Handled the same way as notifyApplicationBecomeActive, except that the receiver passes its
     * own Context.
     */
    private static final String LORVERA_NOTIFICATION_RESUME_APPLICATION_FROM_BACKGROUND = "kLorveraResumeAppNotification";
    private static final String LORVERA_NOTIFICATION_RESIGN_ACTIVE = "kLorveraResignActiveNotification";
    /**
     * The matching handler, onActivityFocusChanged, only logs; this broadcast changes no state.
     */
    private static final String LORVERA_NOTIFICATION_ACTIVITY_CHANGE = "kLorveraActivityFocusDidChange";
    /**
     * Triggers reloadBanners, which still applies all of its blocking checks.
     */
    private static final String LORVERA_NOTIFICATION_REFRESH_BANNER = "kLorveraReloadBanner";
	
	static {
		instance = new LorveraManager();
	}

	/**
	 * Identities of the screen on which banners count as visible; reloadBanners stops early while
	 * currentActivity is null, and isCurrentScreen tries currentFragment before currentActivity.
	 */
	private ScreenIdentity currentActivity;
	private ScreenIdentity currentFragment;
	
	// Manager States
	private boolean debug = false;
	/**
	 * False between a resign-active and the next become-active; reloadBanners refuses to run while
	 * it is false, and onApplicationBecomeActive does its resume work only on a false-to-true
	 * change.
	 */
	private boolean appActive = false;
	/**
	 * Cleared by the controller listener when a resume popup hides, gets no ad or fails to load.
	 */
	private boolean resumePopupShowing;
	/**
	 * A one-shot skip: while true, the next become-active skips reloadResumePopup and then resets
	 * this flag to false.
	 */
	private boolean resumePopupSkipped = false;
	/**
	 * This flag and the two below block banner reloads and video autoplay while an in-app browser,
	 * a video player or a full-screen overlay is up.
	 */
	private boolean inAppBrowserShowing;
	private boolean videoPlayerShowing;
	private boolean overlayShowing;
	/**
	 * Only the constructor sets this to false and resetManager leaves it alone, so calling start
	 * again never registers a second receiver.
	 */
	private boolean receiverRegistered = false;
	private int pendingCount = 0;
	
	/**
	 * Shared by every reload, hide and popup check; resetManager replaces both lists with new
	 * empty ones.
	 */
	private ArrayList<LorveraBanner> banners;
	private ArrayList<LorveraPopup> popups;

	private LorveraManager() {
		banners = new ArrayList<LorveraBanner>();
		popups = new ArrayList<LorveraPopup>();
		appActive = true;
		inAppBrowserShowing = false;
		receiverRegistered = false;
		overlayShowing = false;
	}
	
    public static boolean isDebug() {
    	return instance.debug;
    }
    
    public static boolean getApplicationStats() {
    	return instance.appActive;
    }
	
	public static ScreenIdentity getCurrentActivity() {
		return instance.currentActivity;
	}

	public static ScreenIdentity getCurrentFragment() {
		return instance.currentFragment;
	}
	
	/**
	 * Pass a live Activity; it serves as the Context for the local broadcast manager and the
	 * settings request. The reset runs first, so banners and popups from an earlier start are
	 * hidden or destroyed before settings are requested again.
	 */
	public static void start(Activity currentActivity) {
		LorveraManager manager = instance;
		
		manager.resetManager();
		manager.registerBroadcastReceiver(currentActivity);
		
		// Request new settings
		LorveraSettingsManager.getInstance().start(currentActivity);		
		
		LorveraLog.debug("start()", manager);
	}
	
	/**
	 * Returns true while an in-app browser, a video player, an overlay or a popup that is not
	 * closing is up; see needsToPauseVideoPlaying for the order of the checks.
	 */
	public static boolean shouldBlockVideoPlayerAutoPlaying() {
		return instance.needsToPauseVideoPlaying();
	}
	
	public static void notifyApplicationBecomeActive(Context context) {
		instance.onApplicationBecomeActive(context);
	}
	
	/**
	 * Hides all banners, clears the showing flags and stops location updates through
	 * onApplicationResignActive.
	 */
	public static void notifyApplicationResignActive(Context context) {
		instance.onApplicationResignActive();
	}
	
	/**
	 * Clearing the flag lifts this block on banner reloads and video autoplay; a null browser is
	 * ignored.
	 */
	public static void handleCloseInAppBrowser(Activity browser) {
		// The exact class is compared, so a subclass of LorveraBrowserActivity does not clear the
		// in-app browser flag.
		if (browser != null && browser.getClass().equals(LorveraBrowserActivity.class)) {
			instance.onInAppBrowserClosed();
		}
	}
	
	/**
	 * Hides and destroys every tracked banner and destroys every popup, then starts over with
	 * empty lists, appActive set to true and the browser and overlay flags cleared;
	 * videoPlayerShowing and resumePopupSkipped keep their values.
	 */
	private void resetManager() {
		LorveraLog.debug("resetManager()", this);

		if (banners != null) {
			// Passing banners itself works because removeBanners finishes iterating before it
			// calls removeAll on the same list, which then empties it.
			removeBanners(banners);
			banners.clear();
			banners = null;
		}
		
		if (popups != null) {
			removePopups(popups);
			popups.clear();
			popups = null;
		}
		
		banners = new ArrayList<LorveraBanner>();
		popups = new ArrayList<LorveraPopup>();
		appActive = true;
		inAppBrowserShowing = false;
		overlayShowing = false;
	}

	/**
	 * A fragment match wins for any kind of root, while the activity match is tried only for
	 * Activity roots; for example, a Fragment root whose fragment is not current returns false
	 * even when its host activity is current.
	 */
	private boolean isCurrentScreen(Object rootElement) {
		if (rootElement == null) {
			return false;
		}
		
		ScreenIdentity currentActivity = getCurrentActivity();
		ScreenIdentity currentFragment = getCurrentFragment();

		if (currentFragment != null) {
			if (currentFragment.equals(rootElement)) {
				return true;
			}
		}

		if (rootElement instanceof Activity && currentActivity != null) {
			if (currentActivity.equals(rootElement)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns without touching any banner if any guard trips, checked in this order: affiliate
	 * refresh, pending popup, app inactive, browser, video, no current activity. Otherwise each
	 * banner is removed if its activity is finishing, reloaded if it is on the current screen and
	 * not auto-refreshing, hidden if it is off screen, or left alone if it has no activity.
	 */
	private void reloadBanners() {
		if (LorveraSettingsManager.isAffiliateHandleRefreshBanner()) {
			LorveraLog.reloadDebug("reloadBanner() - Blocked, Affiliate handle refresh.", this);
			return;
		}
		
		// A popup that still needs to show takes priority, so banners stay as they are until it is
		// handled.
		if (isAnyPopupNeedToShow()) {
			LorveraLog.reloadDebug("reloadBanner() - Blocked. Popup is loading.", this);
			return;
		}
		
		if (!this.appActive) {
			LorveraLog.reloadDebug("reloadBanner() - Blocked. App is not active.", this);
			return;
		}
		
		if (this.inAppBrowserShowing) {
			LorveraLog.reloadDebug("reloadBanner() - Blocked. In-app browser showing.", this);
			return;
		}
		
		if (this.videoPlayerShowing) {
			LorveraLog.reloadDebug("reloadBanner() - Blocked. Video Player showing.", this);
			return;
		}
		
		ScreenIdentity currentActivity = getCurrentActivity();
		if (currentActivity == null) {
			LorveraLog.reloadDebug("reloadBanner() - Blocked, current activity == null", this);
			return;
		}

		ScreenIdentity currentFragment = getCurrentFragment();

		LorveraLog.reloadDebug("/-LorveraManager reloadBanner()-----------------------------------", this);
		LorveraLog.reloadDebug("| Current Activity: " + currentActivity.describe(), this);
		
		if (currentFragment != null) {
			LorveraLog.reloadDebug("| Current Fragment: " + currentFragment.describe(), this);
		}
		
		LorveraLog.reloadDebug("| Loop Banners: ", this);

		// Removals are collected here and applied after the loop, because removing from banners
		// during the for-each would throw ConcurrentModificationException.
		ArrayList<LorveraBanner> needRemovedBanners = new ArrayList<LorveraBanner>();
		
		for (LorveraBanner banner : banners) {
			if (banner == null) {
				continue;
			}

			Object rootElement = banner.getRootElement();
			
			if (rootElement != null) {
				LorveraLog.reloadDebug("| = " + banner.getIdentifier() + " - " + rootElement.getClass().getSimpleName() + "@" + rootElement.hashCode(), this);

				if (LorveraUtil.getActivityFromRootElement(rootElement) != null) {
					// Remove the finished activity banner.
					Activity rootActivity = LorveraUtil.getActivityFromRootElement(rootElement);
					// A banner whose activity is finishing cannot be shown again, so it is queued
					// for removal and skips the screen check.
					if (rootActivity.isFinishing()) {
						LorveraLog.reloadDebug("|   Banner root activity is finished. Will be destroyed.", this);
						needRemovedBanners.add(banner);
						continue;
					}

					if (isCurrentScreen(rootElement)) {
						// Auto-refreshing banners reload themselves, and calling loadAd here would
						// trigger a second load.
						if (banner.isAutoRefreshStarted()) {
							// auto-reload, no need to reload in this part
							LorveraLog.reloadDebug("|   Auto-reload banner. No need to do reloading", this);
						} else {
							LorveraLog.reloadDebug("|   Banner showing on screen. reload now.", this);
							banner.loadAd();
						}
					} else {
						LorveraLog.reloadDebug("|   Banner not in current View, hide it", this);
						// The banner is only hidden, not destroyed, so it is reloaded once its
						// screen becomes current again.
						banner.hide();					
					}
				} else {
					// Such banners stay in the list and are neither hidden nor reloaded.
					LorveraLog.reloadDebug("|   Banner is not attached to any Activity", this);
				}
			} else {
				LorveraLog.debug("| = " + banner.getIdentifier(), this);
				LorveraLog.debug("|   Cannot be identified. Will be destroyed.", this);
				needRemovedBanners.add(banner);
				banner.hide();
				banner.destroy();
			}
		}
		
		// Hides and destroys each banner collected above, then removes them from banners.
		removeBanners(needRemovedBanners);
		
		LorveraLog.reloadDebug("\\-END------------------------------------------------------------", this);
	}
	
	/**
	 * Loads at most one resume popup: the first one flagged show-when-resume while no popup
	 * already needs to show. For example, with popups [A (not resume), B (resume), C (resume)] and
	 * none pending, only B.loadAd runs before the break.
	 */
	private void reloadResumePopup() {
		LorveraLog.reloadDebug("/-LorveraManager reloadResumePopup()------------------------------", this);
		LorveraLog.reloadDebug("| Loop Popups: ", this);
		
		for (LorveraPopup popup : popups) {
			LorveraLog.reloadDebug("| Find " + popup.getIdentifier(), this);
			
			// The pending-popup check runs again on each pass, so a popup that began loading
			// earlier stops any further resume popup.
			if (popup.isShowWhenResume() && !isAnyPopupNeedToShow()) {
				LorveraLog.reloadDebug("| Is Resume Popup, loadAd", this);
				popup.loadAd();
				break;
			}
		}
		
		LorveraLog.reloadDebug("\\-END------------------------------------------------------------", this);
	}
	
	/**
	 * Each banner is hidden before it is destroyed. removeAll matches by equals, so every copy of
	 * a listed banner leaves the list.
	 */
	private void removeBanners(ArrayList<LorveraBanner> needRemovedBanners) {
		LorveraLog.debug("| Need to remove: " + needRemovedBanners, this);
		
		for (LorveraBanner banner : needRemovedBanners) {
			LorveraLog.debug("| Removing: " + banner.getIdentifier(), this);
			
			// Hide first
			banner.hide();
			banner.destroy();
		}
		
		banners.removeAll(needRemovedBanners);
	}
	
	/**
	 * Popups are destroyed without a separate hide step, unlike banners.
	 */
	private void removePopups(ArrayList<LorveraPopup> needRemovedPopups) {
		LorveraLog.debug("| Need to remove: " + needRemovedPopups, this);
		
		for (LorveraPopup popup : needRemovedPopups) {
			LorveraLog.debug("| Removing: " + popup.getIdentifier(), this);
			popup.destroy();
		}
		
		popups.removeAll(needRemovedPopups);
	}

	/**
	 * Banners stay in the list, so a later reloadBanners can show them again.
	 */
	private void hideAllBanners() {
		LorveraLog.debug("hideAllBanner() - hide banner " + banners, this);
		for (LorveraBanner banner : banners) {
			banner.hide();
		}
	}
	
	/**
	 * The browser, video and overlay flags block autoplay unconditionally. A closing popup is
	 * checked before a showing one, so with one popup closing and another showing the result is
	 * false.
	 */
	private boolean needsToPauseVideoPlaying() {
		LorveraLog.debug("isNeedToPauseVideoPlaying()");

		if (inAppBrowserShowing) {
			LorveraLog.debug("in-app browser showing. The request will be stopped.", this);
			return true;
		}

		if (videoPlayerShowing) {
			LorveraLog.debug("Video Player showing. The request will be stopped.", this);
			return true;
		}

		// overlay view showing
		if (overlayShowing) {
			LorveraLog.debug("overlay view showing. The request will be stopped.", this);
			return true;
		}

		if (isAnyPopupClosing()) {
			LorveraLog.debug("popup closing. The request will be started.", this);
			return false;
		}

		if (isAnyPopupShowing()) {
			LorveraLog.debug("popup showing. The request will be stopped.", this);
			return true;
		}		

		LorveraLog.debug("No interrupt progress. The request will be started.", this);

		return false;

	}
	
	/**
	 * receiverRegistered is set before registration, so any later call returns at once.
	 * LocalBroadcastManager delivers only intents sent through it within this process.
	 */
	private void registerBroadcastReceiver(Context context) {
		if (receiverRegistered) {
			return;
		}
		
		receiverRegistered = true;
		
		LorveraLog.debug("createBroadcastReceiver()", this);

        IntentFilter intentFilter = new IntentFilter(LORVERA_NOTIFICATION_CLOSE_INAPPBROWSER);
        intentFilter.addAction(LORVERA_NOTIFICATION_SHOW_INAPPBROWSER);
        intentFilter.addAction(LORVERA_NOTIFICATION_CLOSE_POPUP);
        // The system screen on and off actions reach this receiver only if they are re-sent
        // through LocalBroadcastManager, and they are only logged here.
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(LORVERA_NOTIFICATION_SHOW_VIDEOPLAYER);
        intentFilter.addAction(LORVERA_NOTIFICATION_CLOSE_VIDEOPLAYER);
        intentFilter.addAction(LORVERA_NOTIFICATION_RESUME_APPLICATION_FROM_BACKGROUND);
        intentFilter.addAction(LORVERA_NOTIFICATION_RESIGN_ACTIVE);
        intentFilter.addAction(LORVERA_NOTIFICATION_ACTIVITY_CHANGE);
        intentFilter.addAction(LORVERA_NOTIFICATION_REFRESH_BANNER);

        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter matched one of its actions, so action is not null and equals can be
				// called on it.
				String action = intent.getAction();
				if (action.equals(LORVERA_NOTIFICATION_CLOSE_INAPPBROWSER)) {
					LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_CLOSE_INAPPBROWSER", LorveraManager.this);
					onInAppBrowserClosed();
				} else if (action.equals(LORVERA_NOTIFICATION_SHOW_INAPPBROWSER)) {
					LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_SHOW_INAPPBROWSER", LorveraManager.this);
					onInAppBrowserShown();
				} else if (action.equals(LORVERA_NOTIFICATION_CLOSE_POPUP)) {
					// The close-popup and screen actions only log and change no state.
					LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_CLOSE_POPUP", LorveraManager.this);
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					LorveraLog.debug("onReceive(): Intent.ACTION_SCREEN_ON", LorveraManager.this);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					LorveraLog.debug("onReceive(): Intent.ACTION_SCREEN_OFF", LorveraManager.this);
                } else if (action.equals(LORVERA_NOTIFICATION_SHOW_VIDEOPLAYER)) {
    				LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_SHOW_VIDEOPLAYER", LorveraManager.this);
    				onVideoPlayerShown();
				} else if (action.equals(LORVERA_NOTIFICATION_CLOSE_VIDEOPLAYER)) {
    				LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_CLOSE_VIDEOPLAYER", LorveraManager.this);
    				onVideoPlayerClosed();
				} else if (action.equals(LORVERA_NOTIFICATION_RESUME_APPLICATION_FROM_BACKGROUND)) {
    				LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_RESUME_APPLICATION_FROM_BACKGROUND", LorveraManager.this);
    				onApplicationBecomeActive(context);
				} else if (action.equals(LORVERA_NOTIFICATION_RESIGN_ACTIVE)) {
    				LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_RESIGN_ACTIVE", LorveraManager.this);
    				onApplicationResignActive();
				} else if (action.equals(LORVERA_NOTIFICATION_ACTIVITY_CHANGE)) {
    				LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_ACTIVITY_CHANGE", LorveraManager.this);
    				onActivityFocusChanged();
				} else if (action.equals(LORVERA_NOTIFICATION_REFRESH_BANNER)) {
    				LorveraLog.debug("onReceive(): LORVERA_NOTIFICATION_REFRESH_BANNER", LorveraManager.this);
    				onReloadBannerRequest();
				}
			}
        	
        }, intentFilter);
	}

	/**
	 * Only clears the flag; banners hidden when the browser opened wait for a later reloadBanners.
	 */
	private void onInAppBrowserClosed() {
		LorveraLog.debug("handleCloseInAppBrowserNotification()", this);

		if (inAppBrowserShowing) {
			inAppBrowserShowing = false;
		}
	}

	/**
	 * Only the first show hides banners, and it does so unless a popup needs to show and the
	 * affiliate handles refresh both hold; for example, a pending popup with affiliate refresh off
	 * still hides them.
	 */
	private void onInAppBrowserShown() {
		LorveraLog.debug("handleShowInAppBrowserNotification()", this);
		
		if (inAppBrowserShowing == false) {
			inAppBrowserShowing = true;
			
			if (!isAnyPopupNeedToShow() || LorveraSettingsManager.isAffiliateHandleRefreshBanner() == false) {
				hideAllBanners();	
			}
		}
	}

	private void onActivityFocusChanged() {
		LorveraLog.debug("handleActivityChangeNotification()", this);
	}
	
	private void onReloadBannerRequest() {
		LorveraLog.debug("handleReloadBannerNotification()", this);
		reloadBanners();
	}

	/**
	 * Clearing the showing flags means no browser, video or overlay flag from before the
	 * background can block video autoplay or banner reloads after the app returns.
	 */
	private void onApplicationResignActive() {
		LorveraLog.debug("applicationWillResignActive()", LorveraManager.this);
		LorveraLog.debug("application becomes inactive", LorveraManager.this);
		
		appActive = false;
		
		// Reset the showing flags while the app is in the background
		inAppBrowserShowing = false;
		overlayShowing = false;
		videoPlayerShowing = false;
		
		LorveraLog.debug("hide all banner & popup", LorveraManager.this);
		hideAllBanners();
		
		// Location updates stop here and start again in onApplicationBecomeActive when settings
		// enable location.
		LorveraLocationManager.getInstance().removeLocationGetter();
	}
	
	/**
	 * All work runs only when changing from inactive to active, so repeated calls while active
	 * only set appActive. The resume popup reload is skipped when a resume popup is already
	 * pending or the skip flag is set, and that else branch also resets the skip flag in the
	 * pending case.
	 */
	private void onApplicationBecomeActive(Context context) {
		LorveraLog.debug("applicationDidBecomeActive(): appIsActive: " + appActive, this); 
		if (appActive == false) {
			if (!hasPendingResumePopup() && !resumePopupSkipped) {
				LorveraLog.debug("start reload resume Popup", this);
				reloadResumePopup();
			} else {
				resumePopupSkipped = false;
			}
			
			if (LorveraSettingsManager.enableLocation()) {
				LorveraLocationManager.getInstance().setLocationGetter(context);
			}
            
            // Each return from the inactive state opens a new data-collection session.
            HMDataCollection.startNewSession();

		}		
		appActive = true;
	}
	
	private void onVideoPlayerClosed() {
		LorveraLog.debug("handleCloseVideoPlayerNotification()", this);
		if (videoPlayerShowing) {
			videoPlayerShowing = false;
		}
	}
	
	/**
	 * Only the first show hides all banners; closing the player later only clears the flag.
	 */
	private void onVideoPlayerShown() {
		LorveraLog.debug("handleShowVideoPlayerNotification()", this);
		if (videoPlayerShowing == false) {
			videoPlayerShowing = true;
			hideAllBanners();			
		}
	}

	/**
	 * True if any show-when-resume popup still needs to show; an empty list gives false.
	 */
	private boolean hasPendingResumePopup() {
		for (LorveraPopup popup : popups) {
			if (popup.isShowWhenResume() && popup.isPopupNeedToShow()) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * A linear scan that returns false for an empty list; it blocks reloadBanners and
	 * reloadResumePopup.
	 */
	private boolean isAnyPopupNeedToShow() {
		for (LorveraPopup popup : popups) {
			if (popup.isPopupNeedToShow()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Both this scan and the closing scan below feed needsToPauseVideoPlaying, which checks
	 * closing first.
	 */
	private boolean isAnyPopupShowing() {
		for (LorveraPopup popup : popups) {
			if (popup.isPopupShowing()) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isAnyPopupClosing() {
		for (LorveraPopup popup : popups) {
			if (popup.isPopupClosing()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This listener bridges controller events to each controller's LorveraManagerListener. It
	 * passes the banner view when the controller is a LorveraBanner and null otherwise, such as for
	 * a popup.
	 */
	private LorveraControllerListener controllerListener = new LorveraControllerListener() {

		// Each override calls super first, then builds a view that is null for non-banners and
		// forwards it only when the controller has a listener.
		@Override
		public void didLoadBanner(LorveraController controller) {
			super.didLoadBanner(controller);

			LorveraBannerView tmpBannerView = null;

			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didLoadBanner(tmpBannerView);
			}
		}

		@Override
		public void willShowBanner(LorveraController controller) {
			super.willShowBanner(controller);
			LorveraBannerView tmpBannerView = null;

			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().willShowBanner(tmpBannerView);
			}
		}

		@Override
		public void didShowBanner(LorveraController controller) {
			super.didShowBanner(controller);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didShowBanner(tmpBannerView);
			}
		}

		@Override
		public void willHideBanner(LorveraController controller) {
			super.willHideBanner(controller);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().willHideBanner(tmpBannerView);
			}
		}

		@Override
		public void didHideBanner(LorveraController controller) {
			super.didHideBanner(controller);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didHideBanner(tmpBannerView);
			}

			// The resume-popup flag is cleared after the listener has been told about the hide.
			if (controller instanceof LorveraPopup) {
				LorveraPopup tmpPopup = (LorveraPopup)controller;
				if (tmpPopup.isShowWhenResume()) {
					resumePopupShowing = false;
				}
			}
		}
		
		
		@Override
		public void openNoAdCallback(LorveraController controller) {
			super.openNoAdCallback(controller);
			
			// A resume popup with no ad clears its flag and tries a banner reload at once, and
			// reloadBanners still applies its own guards.
			if (controller instanceof LorveraPopup) {
				LorveraPopup tmpPopup = (LorveraPopup)controller;
				if (tmpPopup.isShowWhenResume()) {
					resumePopupShowing = false;
					reloadBanners();
				}
			}

			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().openNoAdCallback(tmpBannerView);
			}
		}


		@Override
		public void didLoadFailed(LorveraController controller) {
			super.didLoadFailed(controller);
			// A failed resume popup follows the same path as the no-ad case: clear the flag, then
			// reload banners.
			if (controller instanceof LorveraPopup) {
				LorveraPopup tmpPopup = (LorveraPopup)controller;
				if (tmpPopup.isShowWhenResume()) {
					resumePopupShowing = false;
					reloadBanners();
				}
			}

			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didLoadFailed(tmpBannerView);
			}
		}

		@Override
		public void didClick(LorveraController controller) {
			super.didClick(controller);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didClick(tmpBannerView);
			}
		}

		@Override
		public void willShowInAppBrowser(LorveraController controller, String url) {
			super.willShowInAppBrowser(controller, url);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().willShowInAppBrowser(tmpBannerView);
			}
		}

		@Override
		public void didShowInAppBrowser(LorveraController controller, String url) {
			super.didShowInAppBrowser(controller, url);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didShowInAppBrowser(tmpBannerView);
			}
		}

		@Override
		public void willCloseInAppBrowser(LorveraController controller, String url) {
			super.willCloseInAppBrowser(controller, url);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().wilLCloseInAppBrowser(tmpBannerView);
			}
		}

		@Override
		public void didCloseInAppBrowser(LorveraController controller, String url) {
			super.didCloseInAppBrowser(controller, url);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().didCloseInAppBrowser(tmpBannerView);
			}
		}

		@Override
		public void openInAppCallback(LorveraController controller, String url) {
			super.openInAppCallback(controller, url);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				// This is the only browser event that passes the url on; it reaches the listener
				// as openInternalCallback.
				controller.getLorveraManagerListener().openInternalCallback(tmpBannerView, url);
			}
		}

		@Override
		public void onResizeBanner(LorveraController controller) {
			super.onResizeBanner(controller);
			LorveraBannerView tmpBannerView = null;
			if (controller instanceof LorveraBanner) {
				LorveraBanner tmpBanner = (LorveraBanner) controller;
				tmpBannerView = tmpBanner.getLorveraBannerView();
			}

			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().onResizeBanner(tmpBannerView);
			}
		}

		@Override
		public void didVideoPlayerMuteStatusChanged(LorveraController controller, boolean isMutedOrNot) {
			LorveraLog.debug("[LorveraManager] didVideoPlayerMuteStatusChanged: " + isMutedOrNot);
			
			super.didVideoPlayerMuteStatusChanged(controller, isMutedOrNot);
			if (controller.getLorveraManagerListener() != null) {
				// The listener gets the negation, so muted true arrives as false; no banner view
				// is passed.
				controller.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(isMutedOrNot == false);
			}
		}

		@Override
		public void willShowingTheFullScreenLayout(
				LorveraController controller, boolean isFullScreenOrNot) {
			super.willShowingTheFullScreenLayout(controller, isFullScreenOrNot);
			// Not forwarded to any listener; while true, needsToPauseVideoPlaying blocks autoplay,
			// and resign-active clears it.
			overlayShowing = isFullScreenOrNot;
		}

		@Override
		public void lorveraBannerIsChangeToFullscreenMode(LorveraController controller, boolean isChangeFullScreenModeOrNot) {
			super.lorveraBannerIsChangeToFullscreenMode(controller, isChangeFullScreenModeOrNot);
			
			if (controller.getLorveraManagerListener() != null) {
				controller.getLorveraManagerListener().lorveraBannerIsChangeToFullscreenMode(isChangeFullScreenModeOrNot);
			}
		}


	};

}
