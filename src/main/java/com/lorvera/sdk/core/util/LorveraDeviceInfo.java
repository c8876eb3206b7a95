/*
 * Collects a snapshot of app, device, OS and screen data from a Context in its constructor and
 * exposes it through getters. The constructor fills local variables first, each with a fallback,
 * and assigns the fields only at the end. There are no setters, so the values never change after
 * construction. The SDK version, model, brand and OS version strings are stored URL-encoded.
 */
package com.lorvera.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LorveraDeviceInfo {
	
	private String appVersion;
	private String appIdentifier;
	private String deviceManufacturer;
	private String deviceModel;
	private String os;
	private int osType;
	private String osVersion;
	private int sdkType;
	private String sdkVersion;
	private String sdkBuildVersion;
	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	
	public String getAppVersion() {
		return appVersion;
	}

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getOS() {
		return os;
	}

	public int getOSType() {
		return osType;
	}

	public String getOSVersion() {
		return osVersion;
	}
	
	public int getSDKType() {
		return sdkType;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getSDKBuildVersion() {
		return sdkBuildVersion;
	}

	/**
	 * Returns the int field boxed as an Integer, so the result is never null.
	 */
	public Integer getScreenWidth() {
		return screenWidth;
	}

	public Integer getScreenHeight() {
		return screenHeight;
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	public LorveraDeviceInfo(Context ctx) {
		String appVersion = "";
		try {
			// If the package lookup throws, appVersion stays as the empty string.
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			appVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LorveraLog.error("NameNotFoundException:", e, this);
		}
		
		String appIdentifier = ctx.getPackageName();
		String deviceManufacturer = "";
		String deviceModel = "";
		String os = "Android";
		int osType = 2;
		String osVersion = "";
		int sdkType = 2;
		String sdkVersion = "";
		String sdkBuildVersion = "";
		
		// The strings are encoded in sequence, so if one call threw, the rest would keep their
		// empty defaults. UTF-8 is a charset every Java platform must support. A model such as
		// "ABC 12" is stored as "ABC+12".
		try {
			sdkVersion = URLEncoder.encode("4.5.1", "utf-8");
			deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");
			deviceManufacturer = URLEncoder.encode(Build.BRAND, "utf-8");
			osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
			sdkBuildVersion = URLEncoder.encode(String.valueOf(6), "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			LorveraLog.error("UnsupportedEncodingException:", e, this);
		}
		
		Point point = new Point();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// Without a WindowManager the point stays at 0,0, so the screen width and height are
		// reported as 0.
		if(wm != null){
			wm.getDefaultDisplay().getSize(point);
		}else{
			LorveraLog.debug("display.getSize() fail", this);
		}
		
		this.appVersion = appVersion;
		this.appIdentifier = appIdentifier;
		this.deviceManufacturer = deviceManufacturer;
		this.deviceModel = deviceModel;
		this.os = os;
		this.osType = osType;
		this.osVersion = osVersion;
		this.sdkType = sdkType;
		this.sdkVersion = sdkVersion;
		this.sdkBuildVersion = sdkBuildVersion;
		this.screenWidth = point.x;
		this.screenHeight = point.y;
		// Uses the plain display density, which does not include the user's font scale.
		this.screenDensity = ctx.getResources().getDisplayMetrics().density;
		
	}
}
