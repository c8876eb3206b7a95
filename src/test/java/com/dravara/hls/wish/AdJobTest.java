/*
 * Drives the ad SDK's banner and interstitial mediation adapters under Robolectric and checks the
 * callbacks each sends back to its host. Each test requests an ad with a server parameter naming
 * an ad code and waits through AppHost.runUntil until the Events listener records "loaded". It
 * then shows the ad, completes web page loads through LoadingWebView and follows the activity the
 * ad starts. One Events object collects every callback of a test in arrival order, so comparing
 * its list checks both which callbacks came and their order. StubServer.store() is read afterwards
 * to see which ad events the server recorded.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvera.mediation.LorveraCustomEventBanner;
import com.lorvera.mediation.LorveraCustomEventInterstitial;
import com.lorvera.sdk.R;
import com.lorvera.sdk.core.browser.LorveraBrowserActivity;
import com.lorvera.sdk.core.videoplayer.LorveraVideoPlayerActivity;
import com.lorvera.sdk.popup.LorveraPopupActivity;
import com.lorvera.sdk.video.LorveraVideoPopupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.LoadingWebView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's banner, popup and video ads, reached through its two mediation adapters as their host does. */
@Config(shadows = LoadingWebView.class)
public class AdJobTest extends JobTest {
    /**
     * Passed to every request in a test as both banner and interstitial listener; JUnit builds a
     * new test object per test, so each test starts with an empty list.
     */
    private final Events events = new Events();
    /**
     * Context handed to every ad request; built and set up before each test so the adapters get a
     * resumed activity.
     */
    private Activity publisher;

    @Before
    public void openPublisherScreen() {
        publisher = Robolectric.buildActivity(Activity.class).setup().get();
        // The device plays any ad video as a 5-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void bannerLoadsShowsAndItsClickOpensTheInAppBrowser() {
        LorveraCustomEventBanner banner = new LorveraCustomEventBanner();
        // The string is the adapter's server parameter, and its adCode picks the answer, as the
        // no-fill test shows with an unknown code; the remaining arguments are left null.
        banner.requestBannerAd(publisher, events, "adCode=home_banner", new AdSize(), null, null);
        // onAdLoaded(View) is the only callback that sets view, so a non-null view means the
        // banner loaded.
        assertTrue(AppHost.runUntil(() -> events.view != null));
        // The banner view is placed inside the publisher's content view so it is attached to a
        // window before its page is checked.
        LinearLayout screen = new LinearLayout(publisher);
        screen.addView(events.view);
        publisher.setContentView(screen);
        // The first WebView that LoadingWebView.finishPages() returns is taken as the banner's
        // page, and it must become visible once attached.
        WebView page = LoadingWebView.finishPages().get(0);
        AppHost.runUntil(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.getVisibility());

        // The greedy leading .* makes the capture the href of the last anchor in the loaded HTML,
        // e.g. `<a href="x?a=1&amp;b=2">` gives x?a=1&amp;b=2; with no anchor the whole data
        // string stays unchanged.
        String link = shadowOf(page).getLastLoadData().data.replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1");
        // HTML escapes & as &amp;, so it is turned back into a plain URL before the page's
        // WebViewClient is asked to handle it, as a tap would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.replace("&amp;", "&"));
        Activity browser = AppHost.follow();
        assertEquals(LorveraBrowserActivity.class, browser.getClass());
        // The browser activity loads the link in its own WebView, which is now the first page
        // LoadingWebView finishes.
        assertEquals("https://www.example.com/en/mobile/about-us", shadowOf(LoadingWebView.finishPages().get(0)).getLastLoadedUrl());
        // Exactly these two callbacks in this order; a second load or a missing click callback
        // changes the string.
        assertEquals("[loaded, clicked]", events.list.toString());
        assertTrue(StubServer.store().adEvents.contains("click:c100"));
    }

    @Test
    public void interstitialOpensThePopupAndItsCloseReportsBack() {
        LorveraCustomEventInterstitial interstitial = new LorveraCustomEventInterstitial();
        interstitial.requestInterstitialAd(publisher, events, "adCode=home_popup", null, null);
        assertTrue(AppHost.runUntil(() -> events.list.contains("loaded")));
        interstitial.showInterstitial();
        LoadingWebView.finishPages();
        // followController keeps the ActivityController, so the test can later pause, stop and
        // destroy the popup itself.
        ActivityController<? extends Activity> popup = followController();
        assertEquals(LorveraPopupActivity.class, popup.get().getClass());

        // Advances the main looper's clock by three seconds before the close button is expected to
        // be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ImageButton close = find(popup.get().getWindow().getDecorView(), ImageButton.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The popup is taken through the end of its lifecycle before the callback order is read.
        popup.pause().stop().destroy();
        // The interstitial's onAdLoaded() takes no view, so view stays null here and only the list
        // is checked.
        assertEquals("[loaded, opened, closed]", events.list.toString());
    }

    @Test
    public void videoCampaignPlaysInThePopupAndItsActionOpensThePlayer() {
        LorveraCustomEventInterstitial interstitial = new LorveraCustomEventInterstitial();
        interstitial.requestInterstitialAd(publisher, events, "adCode=video_popup", null, null);
        assertTrue(AppHost.runUntil(() -> events.list.contains("loaded")));
        interstitial.showInterstitial();
        LoadingWebView.finishPages();
        Activity popup = AppHost.follow();
        assertEquals(LorveraVideoPopupActivity.class, popup.getClass());
        // The display gives the video its surface, as it does once the view is on screen.
        TextureView video = find(popup.getWindow().getDecorView(), TextureView.class);
        // A SurfaceTexture with texture name 0 at 320 by 180 pixels is passed directly to the
        // view's listener, since nothing under Robolectric calls it.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // The progress bar going GONE is the screen's sign that playback has begun, and the server
        // is then expected to record a play event for c300.
        assertTrue(AppHost.runUntil(() -> popup.findViewById(R.id.lorvera_video_ad_progress_bar).getVisibility() == View.GONE));
        assertTrue(AppHost.runUntil(() -> StubServer.store().adEvents.contains("play:c300")));

        popup.findViewById(R.id.lorvera_video_action_view).performClick();
        Activity player = AppHost.follow();
        assertEquals(LorveraVideoPlayerActivity.class, player.getClass());
        assertEquals("https://ad.adnetwork.example/media/c300.mp4", player.getIntent().getStringExtra("videoURL"));
        // Only checks that a click was reported, not the full order of callbacks.
        assertTrue(events.list.contains("clicked"));

        // Muting the player is told to the host's app through the adapter.
        List<String> told = new ArrayList<>();
        // The receiver records the action of every broadcast matching the filter, so the test can
        // wait for the mute notification by name.
        LocalBroadcastManager.getInstance(publisher).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("LorveraVideoPlayerMuteNotification"));
        player.findViewById(R.id.lorvera_video_player_control_sound_on_button).performClick();
        assertTrue(AppHost.runUntil(() -> told.contains("LorveraVideoPlayerMuteNotification")));
    }

    @Test
    public void serverParameterWithAFlagWithoutValueStillLoads() {
        // The trailing "test" is a key with no "=" and no value, and loading must still succeed.
        new LorveraCustomEventInterstitial().requestInterstitialAd(publisher, events, "adCode=home_popup&test", null, null);
        assertTrue(AppHost.runUntil(() -> events.list.contains("loaded")));
    }

    @Test
    public void noAdAnswerIsReportedAsNoFill() {
        new LorveraCustomEventBanner().requestBannerAd(publisher, events, "adCode=no_such_slot", new AdSize(), null, null);
        assertTrue(AppHost.runUntil(() -> !events.list.isEmpty()));
        // 3 is AdRequest.ERROR_CODE_NO_FILL in the Google Mobile Ads SDK; the adapter must report
        // it once and nothing else.
        assertEquals("[failed 3]", events.list.toString());
    }

    /**
     * Resolves the component class of the next started intent and builds and sets it up through
     * Robolectric; with no started intent, getComponent fails with a NullPointerException.
     */
    private ActivityController<? extends Activity> followController() {
        Intent next = AppHost.nextStartedIntent();
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first, pre-order search that checks the view itself first, so the first match in child
     * order wins; returns null when no view of that type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the adapters tell their host. */
    private static class Events implements CustomEventBannerListener, CustomEventInterstitialListener {
        final List<String> list = new ArrayList<>();
        /**
         * Last view given to onAdLoaded(View); null until a banner loads.
         */
        View view;

        @Override
        public void onAdLoaded(View view) {
            this.view = view;
            list.add("loaded");
        }

        @Override
        public void onAdLoaded() {
            list.add("loaded");
        }

        @Override
        public void onAdOpened() {
            list.add("opened");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The code is appended after a space, e.g. error code 3 gives "failed 3".
            list.add("failed " + errorCode);
        }

        @Override
        public void onAdClosed() {
            list.add("closed");
        }

        @Override
        public void onAdClicked() {
            list.add("clicked");
        }
    }
}
