/*
 * Base class for one ad slot: it fetches an ad description, tracks load state and routes clicks on
 * the ad to the right action. loadAd sets status to LOADING and asks for the advertising ID.
 * didAdvertisingIdReceived then requests the modal from the network, and the reply ends in
 * didLorveraModalReceived (LOADED) or noAdCallback (NOAD). Click URLs go through handleUrlAction,
 * which classifies each URL and opens a browser, the store, the dialer, a video player or the
 * in-app browser. The in-app browser reports back through the LorveraBrowserActivityCallback
 * methods, and results are passed on to the LorveraControllerListener given at construction.
 */
package com.lorvera.sdk.core.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvera.sdk.core.browser.LorveraBrowserActivity;
import com.lorvera.sdk.core.browser.LorveraBrowserActivityCallback;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraClickHandler;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetterCallback;
import com.lorvera.sdk.manager.LorveraManagerListener;
import com.lorvera.sdk.network.LorveraNetworkManager;
import com.lorvera.sdk.network.LorveraNetworkManagerListener;
import com.lorvera.sdk.popup.LorveraPopupActivity;
import com.lorvera.sdk.video.LorveraVideoPopupActivity;

import java.util.Locale;

public abstract class LorveraController implements LorveraBrowserActivityCallback, LorveraAdvertisingIdGetterCallback {

	protected LorveraConstant.LorveraBannerType bannerType;
	protected LorveraConstant.LorveraBannerCampaignType campaignType;
	protected LorveraModal lorveraModal;
	protected LorveraManagerListener managerListener = new LorveraManagerListener();
	protected Activity activity;
	/**
	 * Kept untyped; here it is only stored and returned by getRootElement.
	 */
	protected Object rootElement;
	protected String adCode;
	protected LorveraControllerListener listener;
	protected String identifier;
	/**
	 * Screen width truncated from the constructor's float; sent with every modal request.
	 */
	protected int displayWidth = 0;
	protected int displayHeight = 0;

	/**
	 * Null until the first video link is opened, and set back to null when the receiver is
	 * unregistered.
	 */
	private BroadcastReceiver videoPlayerReceiver;
	/**
	 * Load state: INIT, then LOADING, then LOADED or NOAD; DESTROY after destroy. loadAd only
	 * starts from INIT or HIDDEN.
	 */
	protected LorveraConstant.LorveraBannerStatus bannerStatus;

	/**
	 * The float sizes are truncated toward zero, so 360.9 becomes 360. Status starts at INIT so
	 * the first loadAd can run.
	 */
	public LorveraController(LorveraConstant.LorveraBannerType bannerType, Activity activity, Object rootElement, String adcode, String identifier, float cururr_screen_size_width, float cururr_screen_size_height, LorveraControllerListener listener) {
		this.bannerType = bannerType;
		this.activity = activity;
		this.rootElement = rootElement;
		this.adCode = adcode;
		this.listener = listener;
		this.identifier = identifier;
		this.displayWidth = (int)cururr_screen_size_width;
		this.displayHeight = (int)cururr_screen_size_height;

		LorveraLog.debug("STATE: LORVERA_STATUS_INIT", this);
		this.bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_INIT;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getIdentifier() {
		return identifier;
	}

	public LorveraManagerListener getLorveraManagerListener() {
		return managerListener;
	}

	// Campaign type derived from the modal's type (1-based)
	public LorveraConstant.LorveraBannerCampaignType getCampaignType() {
		// Modal types are 1-based: type 1 maps to the first enum constant and type 3 to the third.
		// With no modal, or type 0, the result is UNKNOWN.
		if (lorveraModal != null && lorveraModal.getType() != 0) {
			return LorveraConstant.LorveraBannerCampaignType.values()[lorveraModal.getType() - 1];
		}

		return LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_UNKNOWN;
	}

	public Context getContext() {
		// Needs a non-null activity; returns its application context, which the network manager
		// uses.
		return this.activity.getApplicationContext();
	}

	public LorveraModal getLorveraModal() {
		return lorveraModal;
	}

	public Object getRootElement() {
		return rootElement;
	}

	public void loadAd() {
		LorveraLog.debug(String.format(Locale.ENGLISH, "%s loadAd() bannerStatus: %s", this.identifier, this.bannerStatus), this);
		// Only INIT or HIDDEN may start a load. LOADING, LOADED, NOAD and DESTROY return here, so
		// a repeated call while loading sends no second request.
		if (bannerStatus != LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_HIDDEN && bannerStatus != LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_INIT) {
			LorveraLog.reloadDebug("loadAd() blocked, bannerStatus: " + bannerStatus, this);
			return;
		}
		LorveraLog.debug("loadAd() starts now!", this);

		// Start to load
		LorveraLog.debug("STATE: LORVERA_STATUS_LOADING", this);
		// Status is set before the asynchronous ID lookup, so a loadAd call made during the wait
		// is blocked.
		bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADING;
		try {
			// The load continues in didAdvertisingIdReceived. If this call throws, status stays
			// LOADING and later loadAd calls are blocked.
			LorveraAdvertisingIdGetter.getInstance(this.activity).getAdvertisingId(this);
		} catch (Exception e) {
			LorveraLog.error("loadAd()",e, this);
		}
	}

	public void destroy() {
		LorveraLog.debug("STATE: LORVERA_STATUS_DESTROY", this);
		LorveraLog.reloadDebug("destory()", this);
		// Only the status changes here. The video receiver and listener stay as they are, and
		// loadAd refuses to run afterwards.
		this.bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_DESTROY;
	}

	// openVideoPlayer handle the user click, we need to create the receiver to receive the mute status
	protected void createVideoPlayerBroadcastReceiver() {
		LorveraLog.debug("createVideoPlayerBroadcastReceiver()", this);
		IntentFilter intentFilter = new IntentFilter("mLorveraVideoPlayerMute");
		intentFilter.addAction("mLorveraVideoPlayerUnmute");
		intentFilter.addAction("mLorveraVideoPlayerClose");

		// The receiver is built once and reused, but registerReceiver runs on every call, so each
		// video open registers the same instance again.
		if (this.videoPlayerReceiver == null) {
			this.videoPlayerReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only intents tagged "video_ads_popup" by LorveraVideoPlayerActivity are handled;
					// other intents carrying these actions are ignored.
					if (intent.getStringExtra("type") != null) {
						if (intent.getStringExtra("type").equals("video_ads_popup")) {
							String action = intent.getAction();
							switch (action) {
								case "mLorveraVideoPlayerMute": {
									LorveraLog.debug("received mute", LorveraController.this);
									// true means muted; the unmute case below passes false.
									if (listener != null) listener.didVideoPlayerMuteStatusChanged(LorveraController.this, true);
									break;
								}
								case "mLorveraVideoPlayerUnmute": {
									LorveraLog.debug("received unmute", LorveraController.this);
									if (listener != null) listener.didVideoPlayerMuteStatusChanged(LorveraController.this, false);
									break;
								}
								case "mLorveraVideoPlayerClose": {
									// Close unregisters the receiver and clears the field, so the
									// next openVideoPlayer builds a new one.
									destroyVideoPlayerBroadcastReceiver();
									break;
								}
							}
						}
					}
				}
			};
		}
		LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).registerReceiver(this.videoPlayerReceiver, intentFilter);
	}

	protected void destroyVideoPlayerBroadcastReceiver() {
		LorveraLog.debug("destroyVideoPlayerBroadcastReceiver()", this);
		// Called from the receiver itself when the player sends its close action.
		LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).unregisterReceiver(this.videoPlayerReceiver);
		this.videoPlayerReceiver = null;
	}

	// Protected Method
	protected void handleClickAction() {
		// Uses the modal's URL, so it requires that a modal has been received.
		handleUrlAction(lorveraModal.getUrl(), activity);
	}

	protected void handleClickAction(Activity rootActivity) {
		handleUrlAction(lorveraModal.getUrl(), rootActivity);
	}

	protected void handleUrlAction(String url) {
		handleUrlAction(url, activity);
	}

	/**
	 * Dispatch point for every clicked URL. Any exception from classification or a handler is
	 * logged and swallowed, so the method never throws. MRAID and ERROR types do nothing. The
	 * in-app browser ignores rootActivity and starts from the controller's own activity.
	 */
	protected void handleUrlAction(String url, Activity rootActivity) {
		LorveraLog.debug("handleUrlAction() " + url, this);
		try {
			switch (LorveraClickHandler.getLorveraWebRequestActionType(url)) {
				case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK", this);
					openExternalBrowser(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK", this);
					openGooglePlay(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK", this);
					openVideoPlayer(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK", this);
					// YouTube links open outside the app, the same way as external links.
					openExternalBrowser(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK", this);
					openExternalBrowser(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK", this);
					requestInternalLink(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK", this);
					openEmail(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK", this);
					openDial(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK", this);
					openSMS(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK", this);
					// Banner action and Lorvera action links are both resolved by the server before
					// anything is opened.
					handleLorveraAction(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION", this);
					handleLorveraAction(url, rootActivity);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION", this);
					// mraid action from webview should not be passed to here, just drop it.
					LorveraLog.error("Mraid action should not be passed to here", this);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK", this);
					openInappBrowser(url);
					break;
				}
				case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR: {
					LorveraLog.debug("LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR", this);
					break;
				}
			}
		} catch (Exception e) {
			LorveraLog.error("handleUrlAction()",e, this);
		}
	}

	/**
	 * Strips the first prefix in INAPP_BROWSER_PREFIX_LIST that the URL starts with, only at the
	 * start: with prefix "ab", "abcab" becomes "cab".
	 */
	protected void openInappBrowser(String url) {

		// Matching Url Prefix
		for(String postfix : LorveraConstant.INAPP_BROWSER_PREFIX_LIST) {
			if (url.startsWith(postfix)) {
				url = url.substring(postfix.length());
				LorveraLog.debug("match inapp postfix, resultUrl = [" + url + "]" , this);
				break;
			}
		}

		LorveraLog.debug("Start Create LorveraBrowser. URL = " + url, this);
		if (listener != null) {
			LorveraLog.debug("call willShowInAppBrowser", this);
			listener.willShowInAppBrowser(this, url);
		}

		// Register this controller as the browser activity callback
		String key = this.identifier;
		// The same identifier is put into the intent below, under LORVERA_BROWSER_CALLBACK_KEY.
		LorveraUtil.registerTempStoreBrowserActivityCallbacks(this, key);

		// Handle Intent Call
		Intent intent = new Intent(this.activity, LorveraBrowserActivity.class);
		intent.putExtra("LORVERA_BROWSER_CALLBACK_KEY", key);
		intent.putExtra("LORVERA_BROWSER_LOAD_URL", url);
		// SINGLE_TOP reuses a browser activity that is already on top instead of stacking a second
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		this.activity.startActivity(intent);

		// didShowInAppBrowser fires as soon as startActivity returns, which can be before the
		// browser is on screen.
		if (listener != null) {
			LorveraLog.debug("call didShowInAppBrowser", this);
			listener.didShowInAppBrowser(this, url);
		}
	}

	// User click external link
	protected void openExternalBrowser(String url, Activity rootActivity) {
		LorveraClickHandler.openExternalBrowser(url, rootActivity);
	}

	protected void openGooglePlay(String url, Activity rootActivity) {
		// The store, SMS, dial and email handlers all pass the modal's message, so they need
		// lorveraModal to be set.
		LorveraClickHandler.openGooglePlay(url, rootActivity, lorveraModal.getMessage());
	}

	protected void openSMS(String url, Activity rootActivity) {
		LorveraClickHandler.openSMSRequest(url, rootActivity, lorveraModal.getMessage());
	}

	protected void openDial(String url, Activity rootActivity) {
		LorveraClickHandler.openDialRequest(url, rootActivity, lorveraModal.getMessage());
	}

	protected void openEmail(String url, Activity rootActivity) {
		LorveraClickHandler.openEmailRequest(url, rootActivity, lorveraModal.getMessage());
	}

	protected void openVideoPlayer(String url, Activity rootActivity){
		LorveraClickHandler.openVideoPlayer(url, rootActivity);
		// The receiver is registered after the player is launched, so it can report mute changes
		// and close.
		this.createVideoPlayerBroadcastReceiver(); // add broadcast receiver to catch muteStatus change
	}

	protected void requestInternalLink(String url, Activity rootActivity) {
		// With no listener nothing happens at all, not even closing the popup.
		if (listener != null) {
			if (rootActivity instanceof LorveraPopupActivity)
				((LorveraPopupActivity)rootActivity).close();

			if (rootActivity instanceof LorveraVideoPopupActivity)
				((LorveraVideoPopupActivity)rootActivity).close();

			// The internal prefix is cropped before the URL reaches openInAppCallback.
			url = LorveraClickHandler.cropInternalPrefix(url);
			LorveraLog.debug("requestInternalLink url : " + url, this);
			listener.openInAppCallback(this, url);
		}
	}

	protected void handleLorveraAction(String url, final Activity rootActivity) {
		// Asks the server to resolve the action URL. The reply text is dispatched again through
		// handleUrlAction, so a reply that is itself an action link starts another request.
		LorveraNetworkManager.getInstance(rootActivity).lorveraAction(url, new LorveraNetworkManagerListener() {
			@Override
			public void onSuccess(String html) {
				LorveraLog.debug("handleLorveraAction() onSuccess() " + html, LorveraController.this);
				handleUrlAction(html, rootActivity);
			}

			@Override
			public void onError(Exception ex) {
				LorveraLog.error("handleLorveraAction()",ex, LorveraController.this);
			}
		});
	}

	/**
	 * Sets the same NOAD status as noAdCallback, but reports didLoadFailed instead of
	 * openNoAdCallback.
	 */
	protected void loadFail() {
		LorveraLog.error(" Load Fail - type: " + bannerType, this);
		// Change to No Ads
		LorveraLog.debug("STATE: LORVERA_STATUS_NOAD", this);
		bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_NOAD;

		// Callback
		if (listener != null) {
			LorveraLog.reloadDebug("loadFail " + this.adCode, this);
			listener.didLoadFailed(this);
		}
	}

	protected void noAdCallback() {
		LorveraLog.debug("noAdCallback()", this);
		// Change to No Ads
		LorveraLog.debug("STATE: LORVERA_STATUS_NOAD", this);
		bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_NOAD;

		// Callback
		if (listener != null) {
			LorveraLog.reloadDebug("openNoAdCallback " + this.adCode, this);
			listener.openNoAdCallback(this);
		}
	}

	private void requestLorveraModal(String deviceIdentifier, boolean isLAT) {
		LorveraLog.debug(String.format(Locale.ENGLISH, "%s getLorveraModal(%s %s) start request adcode: %s", this.identifier, deviceIdentifier, String.valueOf(isLAT), this.adCode), this);

		// This local listener hides the listener field within this method; noAdCallback still uses
		// the field.
		LorveraNetworkManagerListener listener = new LorveraNetworkManagerListener() {
			@Override
			public void onSuccess(LorveraModal hotmobmodal) {
				// A missing modal, a missing id or the id "0" counts as no ad rather than as an
				// error.
				if (hotmobmodal == null || hotmobmodal.getId() == null || hotmobmodal.getId().equals("0")) {
					noAdCallback();
				} else {
					lorveraModal = hotmobmodal;
					didLorveraModalReceived();
				}
			}

			@Override
			public void onError(Exception ex) {
				LorveraLog.error("getLorveraModal()",ex, LorveraController.this);
				// Network errors are reported as no ad, not through loadFail.
				noAdCallback();
			}
		};

		// Only the width is sent; displayHeight is not part of the request.
		LorveraNetworkManager.getInstance(getContext()).getLorveraModal(this.identifier, this.adCode, this.displayWidth, deviceIdentifier, isLAT, listener);
	}

	protected void didLorveraModalReceived() {
		LorveraLog.debug("didLorveraModalReceived() creative id: " + lorveraModal.getId(), this);
		// Change to Loaded
		LorveraLog.debug("STATE: LORVERA_STATUS_LOADED", this);
		bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED;

		try {
			// Type 2 gives the second constant. Type 0, or one past the last constant, throws and
			// falls back to UNKNOWN.
			campaignType = LorveraConstant.LorveraBannerCampaignType.values()[lorveraModal.getType() - 1];
		} catch (Exception e) {
			campaignType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_UNKNOWN;
			LorveraLog.debug("campaignType", e, this);
		}
	}

	@Override
	public void didAdvertisingIdReceived(LorveraAdvertisingIdGetter getter) {
		LorveraLog.debug("didAdvertisingIdReceived", this);
		try {
			// A lookup made for the settings API does not lead to an ad request; only the other
			// API types continue the load.
			if (getter.apiType != LorveraConstant.LorveraBannerAPIType.LORVERA_BANNER_API_SETTINGS) {
				this.requestLorveraModal(getter.getAdvertisingId(), getter.getAdvertisingIdStatus());
			}
		} catch (Exception e) {
			LorveraLog.error("didAdvertisingIdReceived()", e, this);
		}
	}

	/**
	 * LorveraBrowserActivityCallback
	 * Callback channel from LorveraBrowserActivity to LorveraController
	 */
	@Override
	public void browserUrlRequest(String url, Activity rootActivity) {
		LorveraLog.debug("browserUrlRequest()", this);
		// URLs the browser hands back are dispatched like ad clicks, using the browser's own
		// activity.
		handleUrlAction(url, rootActivity);
	}

	@Override
	public void browserWillClose() {
		LorveraLog.debug("browserWillClose()", this);
		if (listener != null) {
			// Listeners receive the ad code, not the URL being shown.
			listener.willCloseInAppBrowser(this, this.adCode);
		}
	}

	@Override
	public void browserDidClose() {
		LorveraLog.debug("browserDidClose()", this);
		if (listener != null) {
			listener.didCloseInAppBrowser(this, this.adCode);
		}
	}
}
