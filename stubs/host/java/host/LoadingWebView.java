/*
 * The host's web engine under Robolectric (a shadow of android.webkit.WebView): web views load nothing here, so it
 * notes each web view that is asked to load a page, and finishPages() tells each one's own WebViewClient that its
 * page has finished, as the page does once it has loaded. Used with @Config(shadows = LoadingWebView.class).
 */
package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {
    private static final List<WebView> LOADING = new ArrayList<>();

    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        LOADING.add(view);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        LOADING.add(view);
    }

    /** Tells the client of each web view asked to load a page since the last call that its page finished. */
    public static List<WebView> finishPages() {
        List<WebView> views = new ArrayList<>(LOADING);
        LOADING.clear();
        for (WebView v : views) {
            ShadowWebView page = Shadow.extract(v);
            if (page.getWebViewClient() != null) {
                page.getWebViewClient().onPageFinished(v, page.getLastLoadedUrl());
            }
        }
        return views;
    }

    @Resetter
    public static void reset() {
        LOADING.clear();
        ShadowWebView.reset();
    }
}
