/*
 * Adds banner events to the core callback: stopping auto reload and page-finished notices.
 */
package com.lorvera.sdk.banner.webview;

import com.lorvera.sdk.core.webview.LorveraWebViewClientCallback;

public interface LorveraBannerWebViewClientCallback extends LorveraWebViewClientCallback {

    public void	bannerStopAutoReload();

    public void bannerWebViewDidPageFinished();

}
