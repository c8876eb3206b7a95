/*
 * Extends the core chrome client with a stored banner view, set through setBannerView; the
 * constructor only passes the activity to the parent.
 */
package com.lorvera.sdk.banner.webview;

import android.app.Activity;

import com.lorvera.sdk.banner.LorveraBannerView;
import com.lorvera.sdk.core.webview.LorveraWebChromeClient;

public class LorveraBannerWebChromeClient extends LorveraWebChromeClient {

	private LorveraBannerView bannerView;

	public LorveraBannerWebChromeClient(Activity activity) {
        super(activity);
    }

    public void setBannerView(LorveraBannerView bannerView) {
        this.bannerView = bannerView;
    }

}
