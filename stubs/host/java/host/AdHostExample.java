/*
 * The ad example's program (build/ad-example.sh): does the part of the Google Mobile Ads host and no more. It creates
 * the SDK's two mediation adapters as that host does, asks each for an ad of the stand-in server with a server
 * parameter "adCode=…" and a listener, puts the banner it is given into the publisher's screen, and shows the
 * interstitial. Web views load nothing under Robolectric: LoadingWebView tells their pages finished.
 */
package host;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvera.mediation.LorveraCustomEventBanner;
import com.lorvera.mediation.LorveraCustomEventInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LoadingWebView.class)
public class AdHostExample {
    private final List<String> events = new ArrayList<>();
    private View bannerView;

    @Test
    public void showAds() throws Exception {
        AppHost.startServer();
        File dir = new File(System.getProperty("ad.screenshots", "target"));
        Activity publisher = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(publisher);
        publisher.setContentView(screen);

        LorveraCustomEventBanner banner = new LorveraCustomEventBanner();
        banner.requestBannerAd(publisher, new CustomEventBannerListener() {
            public void onAdLoaded(View view) { bannerView = view; events.add("banner loaded"); }
            public void onAdFailedToLoad(int errorCode) { events.add("banner failed " + errorCode); }
            public void onAdClosed() { events.add("banner closed"); }
            public void onAdClicked() { events.add("banner clicked"); }
        }, "adCode=home_banner", new AdSize(), null, null);
        AppHost.runUntil(() -> !events.isEmpty());
        if (bannerView != null) {
            screen.addView(bannerView);
            LoadingWebView.finishPages();
            AppHost.runUntil(() -> true);
            AppHost.screenshot(publisher, new File(dir, "ad-banner.png"));
        }

        LorveraCustomEventInterstitial interstitial = new LorveraCustomEventInterstitial();
        interstitial.requestInterstitialAd(publisher, new CustomEventInterstitialListener() {
            public void onAdLoaded() { events.add("interstitial loaded"); }
            public void onAdOpened() { events.add("interstitial opened"); }
            public void onAdFailedToLoad(int errorCode) { events.add("interstitial failed " + errorCode); }
            public void onAdClosed() { events.add("interstitial closed"); }
            public void onAdClicked() { events.add("interstitial clicked"); }
        }, "adCode=home_popup", null, null);
        AppHost.runUntil(() -> events.stream().anyMatch(e -> e.startsWith("interstitial")));
        interstitial.showInterstitial();
        LoadingWebView.finishPages();
        Activity popup = AppHost.follow();
        if (popup != null) {
            AppHost.screenshot(popup, new File(dir, "ad-interstitial.png"));
        }
        System.out.println("Ad events: " + events + "; screenshots in " + dir.getAbsolutePath());
    }
}
