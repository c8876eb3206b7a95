/*
 * Connects Google mobile ads custom-event interstitial requests to a LorveraPopup.
 * requestInterstitialAd parses the server parameter, builds the popup with a listener that turns
 * Lorvera callbacks into CustomEventInterstitialListener calls, and starts the load. After
 * onAdLoaded, Google calls showInterstitial to display the popup, and onDestroy destroys it. Mute
 * and fullscreen changes are rebroadcast as local intents with the same action names the banner
 * adapter uses.
 */
package com.lorvera.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.popup.LorveraPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link CustomEventInterstitial} to integrate LorveRa SDK with Google's SDK.
 */
public class LorveraCustomEventInterstitial implements CustomEventInterstitial {
	
	/**
	 * Non-null from requestInterstitialAd until onDestroy. showInterstitial depends on this.
	 */
	private LorveraPopup popup;
	
	/**
	 * Static, so it switches logging for every instance.
	 */
	public static boolean debug = false;
	private String logTag = "HMGoogleMediationPopup";

	@Override
	public void requestInterstitialAd(Context context,
			final CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtra) {		
		
		// Throws ClassCastException if the context is not an Activity.
		final Activity activity = ((Activity) context);
		
		Map<String, String> lorveraParams = new HashMap<String, String>();
		// Expects "k=v&k=v". A pair without "=" is skipped and a later
		// duplicate key wins.
		for (String keyvaluepair : serverParameter.split("&")) {
			// The limit of 2 keeps a second "=" in the value: "adCode=x=y" gives key adCode and
			// value "x=y".
			String[] keyvalue = keyvaluepair.split("=", 2);
			if (keyvalue.length == 2) {
				lorveraParams.put(keyvalue[0], keyvalue[1]);
			}
		}
		
		// Null when adCode is missing. It is passed to LorveraPopup unchecked.
		final String adCode = lorveraParams.get("adCode");
		
		LorveraControllerListener controllerListener =  new LorveraControllerListener() {
			@Override
			public void didLoadBanner(LorveraController controller) {
				super.didLoadBanner(controller);
				if (debug) Log.v(logTag, "didLoadBanner");
				// Unlike the banner, no view is handed over here, because display waits for
				// showInterstitial.
				listener.onAdLoaded();
		        if (debug) Log.v(logTag, "onAdLoaded called!");
			}

			@Override
			public void didShowBanner(LorveraController controller) {
				super.didShowBanner(controller);
				if (debug) Log.v(logTag, "didShowBanner");
				// The popup appearing on screen is reported as onAdOpened.
				listener.onAdOpened();
			}

			@Override
			public void didHideBanner(LorveraController controller) {
				super.didHideBanner(controller);
				if (debug) Log.v(logTag, "didHideBanner");
				// Hiding the popup reports onAdClosed, once per ad: closing the in-app browser
				// that a tap opens after it does not report it again.
				listener.onAdClosed();
			}

			@Override
			public void didLoadFailed(LorveraController controller) {
				super.didLoadFailed(controller);
				if (debug) Log.v(logTag, "didLoadFailed");
				// Code 0 is AdMob's internal-error code. openNoAdCallback uses 3, its no-fill
				// code.
				listener.onAdFailedToLoad(0);
			}

			@Override
			public void didClick(LorveraController controller) {
				super.didClick(controller);
				if (debug) Log.v(logTag, "didClick");
				listener.onAdClicked();
			}

			@Override
			public void openNoAdCallback(LorveraController controller) {
				super.openNoAdCallback(controller);
				if (debug) Log.v(logTag, "openNoAdCallback");
				listener.onAdFailedToLoad(3);
			}

			@Override
			public void openInAppCallback(LorveraController controller, String URL) {
				super.openInAppCallback(controller, URL);
				if (debug) Log.v(logTag, "openInAppCallback");
			}

			@Override
			public void didShowInAppBrowser(LorveraController controller, String URL) {
				super.didShowInAppBrowser(controller, URL);
				if (debug) Log.v(logTag, "didShowInAppBrowser");
			}

			@Override
			public void didCloseInAppBrowser(LorveraController controller, String URL) {
				super.didCloseInAppBrowser(controller, URL);
				if (debug) Log.v(logTag, "didCloseInAppBrowser");
			}

			@Override
			public void didVideoPlayerMuteStatusChanged(
					LorveraController controller, boolean isMuted) {
				
				if (isMuted) {
					Intent intent = new Intent("LorveraVideoPlayerMuteNotification");
					// Uses the controller's context rather than the activity's, so these
					// broadcasts need no captured activity.
					LocalBroadcastManager.getInstance(controller.getContext()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent("LorveraVideoPlayerUnmuteNotification");
					LocalBroadcastManager.getInstance(controller.getContext()).sendBroadcast(intent);
				}
			}

			@Override
			public void lorveraBannerIsChangeToFullscreenMode(
					LorveraController controller, boolean isFullScreen) {
				
				if (isFullScreen) {
					Intent intent = new Intent("LorveraVideoPlayerExpandFullscreenNotification");
					LocalBroadcastManager.getInstance(controller.getContext()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent("LorveraVideoPlayerCollapseFullscreenNotification");
					LocalBroadcastManager.getInstance(controller.getContext()).sendBroadcast(intent);
				}
			}
		};
		if (debug) Log.d(logTag, "start creating popup!");
        // The activity is both context and host. The two false flags are passed as given.
        this.popup = new LorveraPopup(
	        	controllerListener,
	    		activity,
	    		"hm_mediation_popup",
	        	adCode,
	        	false,
	        	false
        );
        
        // The outcome arrives later through controllerListener, not as a return value.
        this.popup.loadAd();
	}

	/**
     * {@inheritDoc}
     */	
	@Override
	public void showInterstitial() {
		if (debug) Log.d(logTag, "showInterstitial");
		// Needs a prior requestInterstitialAd and no onDestroy since then, because popup is null
		// otherwise.
		this.popup.showPopup();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onDestroy() {
		if (debug) Log.d(logTag, "Mediation destroy()");
		if (this.popup != null) {
			this.popup.destroy();
			// Nulling the field makes a repeated onDestroy do nothing.
			this.popup = null;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onPause() {
		
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onResume() {
		
	}

}
