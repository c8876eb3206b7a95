/*
 * Connects Google mobile ads custom-event banner requests to a LorveraBanner. requestBannerAd
 * parses the server parameter into key/value pairs, reads adCode, and works out a width. It then
 * builds a LorveraBanner whose listener turns Lorvera callbacks into CustomEventBannerListener
 * calls, and starts the load. When the banner loads, its view is wrapped in a centered
 * LinearLayout and passed to Google, and video campaigns also register a local broadcast receiver
 * that forwards position updates to the video view. onDestroy destroys the banner and removes that
 * receiver.
 */
package com.lorvera.mediation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.lorvera.sdk.banner.LorveraBanner;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link CustomEventBanner} to integrate LorveRa SDK with Google's SDK.
 */
public class LorveraCustomEventBanner implements CustomEventBanner {
	/**
     * The {@link LorveraBanner} object.
     */
	private LorveraBanner controller;
	
	/**
	 * Static, so every instance shares it: computed from the first requesting activity's display,
	 * then reused. Example: 1920x1080 landscape gives 1920/2 = 960, and 1080x1920 portrait gives
	 * 1080.
	 */
	public static float bannerWidth;
	
	/**
	 * Set together with receiver in registerVideoReceiver and cleared together in
	 * unregisterVideoReceiver, so a non-null receiver implies a non-null manager.
	 */
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	
	/**
	 * Static, so it switches verbose logging for every instance at once.
	 */
	public static boolean debug = false;
	private String logTag = "HMGoogleMediationBanner";

	
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
		// Null when onDestroy runs before any requestBannerAd.
		if (this.controller != null) {
			this.controller.destroy();
		}
		// Does nothing when no video campaign registered a receiver.
		unregisterVideoReceiver();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener,
			String serverParameter, AdSize size, MediationAdRequest mediationAdRequest,
			Bundle customEventExtra) {
		
		// Throws ClassCastException if the context is not an Activity. The activity supplies the
		// window metrics and the LorveraBanner's context.
		final Activity activity = ((Activity) context);
		
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Zero only before the first request in the process, so later rotations or other
        // activities keep the first value.
        if (bannerWidth == 0) {
        	bannerWidth = (metrics.widthPixels > metrics.heightPixels) ? (metrics.widthPixels/2) : metrics.widthPixels;
        }

		if (debug) Log.v(logTag, "LorveraCustomEventBanner called");
		// Get parameters
		Map<String, String> lorveraParams = new HashMap<String, String>();
		// Expects "k=v&k=v". A pair without "=" is skipped, a later duplicate key overwrites an
		// earlier one, and a value keeps anything after a second "=".
		for (String keyvaluepair : serverParameter.split("&")) {
			String[] keyvalue = keyvaluepair.split("=", 2);
			if (keyvalue.length == 2) {
				lorveraParams.put(keyvalue[0], keyvalue[1]);
			}
		}
		
		// Null when the server parameter carries no adCode key; it is passed to LorveraBanner
		// unchecked.
		final String adCode = lorveraParams.get("adCode");
		
		if (debug) Log.v(logTag, "width = " + bannerWidth);
		
		// Load failure maps to code 0 and no ad to code 3, which are AdMob's internal-error and
		// no-fill codes. Browser and in-app callbacks only log.
		LorveraControllerListener controllerListener =  new LorveraControllerListener() {
			@Override
			public void didLoadBanner(LorveraController controller) {
				super.didLoadBanner(controller);
				if (debug) Log.v(logTag, "didLoadBanner");
				// The wrapper centers a banner view narrower than Google's ad slot.
				LinearLayout rootView = new LinearLayout(activity);
		        rootView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		        rootView.addView(((LorveraBanner) controller).getLorveraBannerView());

		        if (debug) Log.v(logTag, "banner added!");
		        listener.onAdLoaded(rootView);
		        if (debug) Log.v(logTag, "onAdLoaded called!");
		        // Runs after onAdLoaded, and only for video campaigns, so other banners never
		        // register a receiver.
		        if (controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
		        	registerVideoReceiver(activity, controller);
		        }
		        
			}

			@Override
			public void didShowBanner(LorveraController controller) {
				super.didShowBanner(controller);
				if (debug) Log.v(logTag, "didShowBanner");
			}

			@Override
			public void didHideBanner(LorveraController controller) {
				super.didHideBanner(controller);
				if (debug) Log.v(logTag, "didHideBanner");
				// Hiding the banner is reported to Google as the ad being closed.
				listener.onAdClosed();
			}

			@Override
			public void didLoadFailed(LorveraController controller) {
				super.didLoadFailed(controller);
				if (debug) Log.v(logTag, "didLoadFailed");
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
				if (debug) Log.v(logTag, "didVideoPlayerMuteStatusChanged");
				if (isMuted) {
					// Only the action name carries the state, with no extras, so receivers must
					// tell mute and unmute apart by action string.
					Intent intent = new Intent("LorveraVideoPlayerMuteNotification");
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent("LorveraVideoPlayerUnmuteNotification");
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
				}
			}

			@Override
			public void lorveraBannerIsChangeToFullscreenMode(
					LorveraController controller, boolean isFullScreen) {
				if (debug) Log.v(logTag, "lorveraBannerIsChangeToFullscreenMode");
				if (isFullScreen) {
					Intent intent = new Intent("LorveraVideoPlayerExpandFullscreenNotification");
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent("LorveraVideoPlayerCollapseFullscreenNotification");
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
				}
			}
		};
		
		// Width is the shared bannerWidth and height is the full screen height from LorveraUtil.
		// The activity fills both context-style arguments.
		this.controller = new LorveraBanner(
        		controllerListener,
        		activity,
        		activity,
        		"hm_mediation_banner",
        		adCode,
        		bannerWidth,
        		LorveraUtil.getScreenHeight(activity),
        		false
        );
        
        // The load finishes later through controllerListener, so requestBannerAd returns before
        // any Google callback fires.
        this.controller.loadAd();
        if (debug) Log.v(logTag, "LorveraBannerController created with adcode: " + lorveraParams.get("adCode") + ".");
	}

	/**
	 * The banner is captured as final so the anonymous receiver can reach its video view.
	 */
	private void registerVideoReceiver(final Activity activity, LorveraController controller) {
		final LorveraBanner lorveraBanner = (LorveraBanner) controller;
		// Registers at most once per instance, so repeated video loads reuse the first receiver,
		// and its captured lorveraBanner, instead of stacking receivers.
		if (this.receiver == null) {
        	// create BroadcastReceiver
        	this.receiver = new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				if (intent.getAction().equals("LorveraVideoPlayerBannerPositionNotification")) {
    					// The view or its video view may not exist yet, or may already be gone, so
    					// the update is skipped rather than dereferencing null.
    					if (lorveraBanner != null && lorveraBanner.getLorveraBannerView() != null && lorveraBanner.getLorveraBannerView().getVideoView() != null) {
    						lorveraBanner.getLorveraBannerView().getVideoView().bannerPositionUpdate();
    					}
    				}			
    			}
    		};
    		IntentFilter filter = new IntentFilter("LorveraVideoPlayerBannerPositionNotification");
    		this.broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
    		this.broadcastManager.registerReceiver(receiver, filter);
        }
	}
	
	/**
	 * Clearing both fields lets a later video load register a fresh receiver.
	 */
	private void unregisterVideoReceiver() {
		if (this.receiver != null) {
			this.broadcastManager.unregisterReceiver(this.receiver);
			this.broadcastManager = null;
			this.receiver = null;
		}
	}
	
	
}
