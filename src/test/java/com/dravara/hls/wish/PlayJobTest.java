/*
 * Drives the title detail, season, player and offline-download screens end to end under
 * Robolectric. AppHost follows each activity the app starts, and StubServer.store() holds the
 * logged-in user's balance, rentals, favourites and bookmarks, which the asserts read back.
 * Private helpers open a detail screen from a built intent, find the front AlertDialog, tap its
 * buttons and move the main looper's clock on. runOn advances playback time only while AjaxApi's
 * queue has no request in flight, so server answers land before the clock jumps. The offline test
 * writes download records and playlists to disk and removes them in a finally block.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.helper.DBHelper;
import com.helper.DownloadHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import host.AppHost;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayJobTest extends JobTest {

    /** Opens a title's detail with the intent the home rows build (CategoryProgramListFragment). */
    private Activity openDetail(Activity from, String guid, String title) {
        // The path follows the guid's prefix: "SE0001" loads seasonDetail.action, and any other
        // guid, such as "MV0001", loads detail.action. The query repeats the guid, which is also
        // put in the extras below.
        Intent intent = SeasonDetailActivity.getDetailIntent(from, StubServer.API
                + (guid.startsWith("SE") ? "seasonDetail" : "detail") + ".action?programGuid=" + guid, "home");
        intent.putExtra("title", title);
        intent.putExtra("programGuid", guid);
        from.startActivity(intent);
        // The activity was started through the calling activity, so follow() picks its intent off
        // the application's started-activity queue and creates it. It returns null when no start
        // shows within the host's 30-second wait.
        return AppHost.follow();
    }

    /** The dialog in front, once one shows (the loading dialog aside). */
    private static AlertDialog dialog() {
        // A one-element array lets the lambda hand out the dialog it found, since a lambda can
        // only capture effectively final locals. If front() still finds none after the wait, the
        // assert fails the test.
        AlertDialog[] d = new AlertDialog[1];
        assertTrue("no dialog showed", AppHost.runUntil(() -> (d[0] = front()) != null));
        return d[0];
    }

    private static AlertDialog front() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog backwards, so the latest one wins. ProgressDialog is
        // a subclass of AlertDialog and must be excluded explicitly, and isShowing drops dialogs
        // already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
    }

    /**
     * Runs the clock on, half a second at a time, until the condition holds (false when it doesn't in the host's wait).
     * It stands while a call of the app to the server is under way, which a device's answers in a moment.
     */
    private static boolean runOn(BooleanSupplier condition) {
        // Reads the request queue's private mCurrentRequests field by reflection. The returned
        // reference is the queue's own set, so every poll sees requests as they are added and
        // finished.
        Set<?> calls = ReflectionHelpers.getField(AjaxApi.getInstance().getQueue(), "mCurrentRequests");
        return AppHost.runUntil(() -> {
            synchronized (calls) {
                // While any request is in flight, the clock is not moved and only the condition is
                // checked again. runUntil still idles the looper 50 ms on each pass, so a reply is
                // handled before playback time jumps past it.
                if (!calls.isEmpty()) {
                    return condition.getAsBoolean();
                }
            }
            // With no request in flight, each poll moves the clock half a second. Over runUntil's
            // 30 seconds of wall time this covers far more than 30 s of playback.
            advance(500);
            return condition.getAsBoolean();
        });
    }

    private static void advance(long ms) {
        // Steps in 500 ms slices, rounding up: advance(5000) runs ten slices and advance(1200)
        // runs three. After each slice, runUntil(() -> true) idles the looper once and closes
        // finished activities.
        for (long t = 0; t < ms; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AppHost.runUntil(() -> true);
        }
    }

    /** Waits until the detail screen shows the title's orders. */
    private static void loaded(Activity detail) {
        // A non-empty title is taken as the sign that the detail request has answered and the
        // screen is bound.
        assertTrue(AppHost.runUntil(() -> ((TextView) detail.findViewById(R.id.detail_title)).length() > 0));
    }

    private static void passcode(String code) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.passcode)).setText(code);
        click(d, AlertDialog.BUTTON_POSITIVE);
    }

    private static Store.User demo() {
        // Users are keyed by "852:" plus the mobile number. The map hands back its stored object,
        // so tests can change its fields before a run and read them afterwards.
        return StubServer.store().users.get("852:" + MOBILE);
    }

    @Test
    public void movieDetail() {
        Activity detail = openDetail(startLoggedIn(), "MV0001", "海港燈火");
        TextView title = detail.findViewById(R.id.detail_title);
        assertTrue(AppHost.runUntil(() -> "海港燈火".contentEquals(title.getText())));
        // rating: five stars
        detail.findViewById(R.id.ll_rating).performClick();
        AlertDialog d = dialog();
        // clickOnItem(4) picks the fifth entry of the rating list, which the check below expects
        // to become a rating of 5.
        shadowOf(d).clickOnItem(4);
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.runUntil(() -> ((RatingBar) detail.findViewById(R.id.detail_ratingbar)).getRating() == 5f));
        // favourite
        TextView favourite = detail.findViewById(R.id.tv_favorite);
        // The label is checked only before the tap; afterwards the result is checked on the
        // server's record, not on the label.
        assertTrue(AppHost.runUntil(() -> detail.getString(R.string.add_to_favorite2_up).contentEquals(favourite.getText())));
        detail.findViewById(R.id.ll_favorite).performClick();
        assertTrue(AppHost.runUntil(() -> demo().favourites.contains("MV0001")));
        // resolution: HD
        detail.findViewById(R.id.ll_resolution).performClick();
        // The resolution choices open in a PopupWindow rather than a dialog or activity, so they
        // are taken from the application shadow. The list fills later, hence the wait for two
        // rows; row 1 is the choice expected to show the HD 1080 label.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = popup.getContentView().findViewById(R.id.rv_resolution);
        assertTrue(AppHost.runUntil(() -> rv.getChildCount() == 2));
        rv.getChildAt(1).performClick();
        assertEquals(detail.getString(R.string.movie_type_hd_1080_1), ((TextView) detail.findViewById(R.id.tv_resolution_value)).getText().toString());
        // share
        detail.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing starts a chooser, so the shared text sits in the chooser intent's EXTRA_INTENT
        // extra rather than in the started intent itself.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/zh_hk/movie/MV0001"));
        // comments
        detail.findViewById(R.id.btn_comment).performClick();
        Activity comments = AppHost.follow();
        WebView web = comments.findViewById(R.id.myWebView);
        // The URL is built from StubServer.APP_DOMAIN and compared with the last URL handed to the
        // WebView, which the shadow records.
        assertTrue(AppHost.runUntil(() -> ("https://" + StubServer.APP_DOMAIN + "/movie-comments/MV0001").equals(shadowOf(web).getLastLoadedUrl())));
        // trailer
        detail.findViewById(R.id.ll_preview).performClick();
        Activity player = AppHost.follow();
        assertTrue(player.getIntent().getStringExtra("PLAY_MOVIE_VIDEO_URI_KEY").contains("displayType=trailer"));
    }

    @Test
    public void payPerPlayWithCredit() {
        Activity detail = openDetail(startLoggedIn(), "MV0001", "海港燈火");
        loaded(detail);
        // the cast route button is offered; with no device found, playback stays on the phone
        assertNotNull(shadowOf(detail).getOptionsMenu().findItem(R.id.draralia_media_route_menu_item));
        detail.findViewById(R.id.ll_play).performClick();
        AlertDialog confirm = dialog();
        // The first dialog, titled with the SD video string, confirms the choice. The second
        // positive tap confirms the charge, and only then does the player start.
        assertEquals(detail.getString(R.string.sd_video), shadowOf(confirm).getTitle().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Activity player = AppHost.follow();
        assertTrue(player instanceof PlayMovieActivity);
        assertEquals(80, demo().balance());
        // The rental record and the ap=ap_movie parameter in the ad URL check, on the server side
        // and in the player intent, that the purchase happened.
        assertTrue(demo().rentals.stream().anyMatch(r -> r.guid.equals("MV0001")));
        assertTrue(player.getIntent().getStringExtra("PLAY_MOVIE_VAST_URL_KEY").contains("ap=ap_movie"));
    }

    @Test
    public void paidTitleRefusedWithoutCredit() {
        // With pointsRecharge zeroed, the test expects play to offer the plan screen with a "0
        // credits" message and to record no rental.
        demo().pointsRecharge = 0;
        Activity detail = openDetail(startLoggedIn(), "MV0001", "海港燈火");
        loaded(detail);
        detail.findViewById(R.id.ll_play).performClick();
        AlertDialog subscribe = dialog();
        assertTrue(shadowOf(subscribe).getMessage().toString().contains("0 credits"));
        click(subscribe, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.follow() instanceof SubscribableMonthlyPlanActivity);
        assertTrue(demo().rentals.isEmpty());
    }

    @Test
    public void adultTitleAsksParentalPasscode() {
        Activity detail = openDetail(startLoggedIn(), "AD0001", "絲絨房間");
        click(dialog(), AlertDialog.BUTTON_POSITIVE); // the title's warning
        loaded(detail);
        detail.findViewById(R.id.ll_play).performClick();
        // "1234" is refused: a toast shows and front() finds no dialog left open. After "0000" the
        // charge prompt asks for 30 credits.
        passcode("1234");
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertNull(front());
        detail.findViewById(R.id.ll_play).performClick();
        passcode("0000");
        AlertDialog confirm = dialog();
        assertTrue(shadowOf(confirm).getMessage().toString(), shadowOf(confirm).getMessage().toString().contains("30 credits"));
    }

    @Test
    public void guestPlaysOnlyFreeTitles() {
        MainActivity main = startApp();
        Activity free = openDetail(main, "MV0002", "山谷回音");
        loaded(free);
        // Without logging in, play goes through ll_play_2. A free title opens the player on its SD
        // playlist, while a paid one leads to the plan screen.
        free.findViewById(R.id.ll_play_2).performClick();
        Activity player = AppHost.follow();
        assertTrue(player.getIntent().getStringExtra("PLAY_MOVIE_VIDEO_URI_KEY").endsWith("/hls/MV0002/sd/index.m3u8"));
        player.findViewById(R.id.iv_back).performClick();
        Activity paid = openDetail(main, "MV0001", "海港燈火");
        loaded(paid);
        paid.findViewById(R.id.ll_play_2).performClick();
        assertEquals(SubscribableMonthlyPlanActivity.class, AppHost.follow().getClass());
    }

    @Test
    public void playOnlineWithAdAndBookmarks() {
        // The 60-second bookmark is where playback resumes, and the later thresholds count from
        // it.
        demo().bookmarks.put("MV0002", 60L);
        Activity detail = openDetail(startLoggedIn(), "MV0002", "山谷回音");
        loaded(detail);
        detail.findViewById(R.id.ll_play).performClick();
        Activity player = AppHost.follow();
        ViewGroup ad = player.findViewById(R.id.player_container);
        assertTrue(AppHost.runUntil(() -> ad.getChildCount() == 2)); // the pre-roll over the film
        // runOn lets playback time run until the pre-roll view is removed, leaving only the film
        // in the container.
        assertTrue(runOn(() -> ad.getChildCount() == 1));
        assertTrue(runOn(() -> demo().bookmarks.get("MV0002") >= 70)); // saved every 15 s
        long saved = demo().bookmarks.get("MV0002");
        advance(5000);
        player.findViewById(R.id.iv_back).performClick();
        // Five seconds were advanced after the last periodic save, so the save on leaving must be
        // at least four seconds later, which allows one second of slack.
        assertTrue(AppHost.runUntil(() -> demo().bookmarks.get("MV0002") >= saved + 4)); // and on leaving
    }

    @Test
    public void seasonEpisodesAndNextEpisode() {
        Activity season = openDetail(startLoggedIn(), "SE0001", "城市故事 第一季");
        RecyclerView episodes = season.findViewById(R.id.rv_episode);
        assertTrue(AppHost.runUntil(() -> episodes.getChildCount() == 3));
        TextView favourite = season.findViewById(R.id.my_favorite_text);
        assertTrue(AppHost.runUntil(() -> season.getString(R.string.add_to_favorite).contentEquals(favourite.getText())));
        // The season screen uses its own favourite view and its own string, my_favorite_text and
        // add_to_favorite, rather than the movie screen's.
        favourite.performClick();
        assertTrue(AppHost.runUntil(() -> demo().favourites.contains("SE0001")));
        // the number grid: episode 2
        season.findViewById(R.id.buttonEpisode).performClick();
        assertTrue(AppHost.runUntil(() -> episodes.getChildCount() == 3));
        // The bookmark puts episode 2 near its end, so the run soon reaches the credits and the
        // next-episode countdown.
        demo().bookmarks.put("EP0002", 2510L);
        episodes.getChildAt(1).findViewById(R.id.root).performClick();
        Activity player = AppHost.follow();
        assertTrue(player instanceof PlayMovieActivity);
        TextView title = player.findViewById(R.id.tv_title);
        // past the pre-roll to the end credits: the countdown runs, then episode 3 starts
        assertTrue(runOn(() -> "第3集".contentEquals(title.getText())));
        // its bookmark is its own
        assertTrue(demo().bookmarks.toString(), runOn(() -> demo().bookmarks.containsKey("EP0003")));
    }

    @Test
    public void skipIntro() {
        Activity season = openDetail(startLoggedIn(), "SE0001", "城市故事 第一季");
        RecyclerView episodes = season.findViewById(R.id.rv_episode);
        assertTrue(AppHost.runUntil(() -> episodes.getChildCount() == 3));
        // The row's play view is tapped, not its root, and starts episode 1.
        episodes.getChildAt(0).findViewById(R.id.play).performClick();
        Activity player = AppHost.follow();
        View skip = player.findViewById(R.id.rel_SkipIntroduction);
        assertTrue(AppHost.runUntil(() -> skip.getVisibility() == View.VISIBLE)); // once the pre-roll is over
        player.findViewById(R.id.btn_skipIntroduce).performClick();
        // The panel hides at once on the tap, without the looper being run.
        assertEquals(View.GONE, skip.getVisibility());
        advance(3000);
        player.findViewById(R.id.iv_back).performClick();
        // After the skip and three more seconds, the test expects the position saved on leaving to
        // be at least 30 s.
        assertTrue(AppHost.runUntil(() -> demo().bookmarks.get("EP0001") != null && demo().bookmarks.get("EP0001") >= 30));
    }

    @Test
    public void seasonEpisodeBoughtThenNextOneAsksForPlan() {
        // EP0101 starts at 2895 s, close to its end, so the purchased episode quickly reaches its
        // credits and the countdown.
        demo().bookmarks.put("EP0101", 2895L);
        Activity season = openDetail(startLoggedIn(), "SE0002", "紅燈籠 第一季");
        RecyclerView episodes = season.findViewById(R.id.rv_episode);
        assertTrue(AppHost.runUntil(() -> episodes.getChildCount() == 2));
        episodes.getChildAt(0).findViewById(R.id.movie_item).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE); // 5 credits?
        AlertDialog paid = dialog();
        assertTrue(shadowOf(paid).getMessage().toString().startsWith("Payment successful"));
        click(paid, AlertDialog.BUTTON_POSITIVE);
        Activity player = AppHost.follow();
        // The 5-credit purchase leaves 95. The same check after the svod panel appears shows that
        // episode 2 was not charged.
        assertEquals(95, demo().balance());
        // past the pre-roll to the credits and through the countdown: episode 2 is not bought
        assertTrue(runOn(() -> player.findViewById(R.id.rel_svod).getVisibility() == View.VISIBLE));
        assertEquals(95, demo().balance());
        player.findViewById(R.id.btn_register).performClick();
        assertEquals(SubscribableMonthlyPlanActivity.class, AppHost.follow().getClass());
    }

    /** A downloaded episode as the app's download layout holds it: its record and its local playlist (45 min). */
    private static DownloadItemInfo downloaded(Context c, String guid, String id, String title) throws Exception {
        // The folder name is the mobile number, "_" and the id, for example MOBILE_2001.
        // setDownloadFileName below uses the same name with a leading slash.
        File dir = new File(DownloadHelper.getDownloadDir(c), MOBILE + "_" + id);
        dir.mkdirs();
        File playlist = new File(dir, "index.m3u8");
        // Three 900-second segments add up to 2700 s, the 45 minutes; ENDLIST marks the playlist
        // as complete.
        Files.write(playlist.toPath(), ("#EXTM3U\n#EXT-X-TARGETDURATION:900\n#EXTINF:900.0,\n0.ts\n#EXTINF:900.0,\n1.ts\n"
                + "#EXTINF:900.0,\n2.ts\n#EXT-X-ENDLIST\n").getBytes());
        DownloadItemInfo info = new DownloadItemInfo();
        info.setMemberId(MOBILE);
        info.setMovieId(id);
        info.setResolutionId("sd");
        info.setProgramGuid(guid);
        info.setMovieTitle_zh_HK(title);
        info.setMovieTitle_en(title);
        info.setDramaId("D01");
        info.setSeasonId("S01");
        // The episode number is the id from its fourth character: "2001".substring(3) gives "1".
        info.setEpisode(id.substring(3));
        // The offline test's comments treat start 30 and end 2520, in seconds, as the intro's end
        // and the start of the credits.
        info.setStartPosition("30");
        info.setEndPosition("2520");
        // Expiry is one day after now in epoch milliseconds, so the record stays valid through the
        // test.
        info.setExpiryDate(String.valueOf(System.currentTimeMillis() + 86400000L));
        info.setDownloadRootPath(DownloadHelper.getDownloadDir(c));
        info.setDownloadFileName("/" + MOBILE + "_" + id);
        info.setDownloadPath(playlist.getPath());
        info.setDownloadStatus("1");
        info.setProgress("100");
        DBHelper.getInstance().saveDownloadItemInfo(info);
        return info;
    }

    @Test
    public void offlineEpisodeDeletedAndNextPlayed() throws Exception {
        MainActivity main = startLoggedIn();
        downloaded(main, "EP0001", "2001", "第1集");
        DownloadItemInfo second = downloaded(main, "EP0002", "2002", "第2集");
        DownloadItemInfo third = downloaded(main, "EP0003", "2003", "第3集");
        second.setEndPosition("60"); // its credits come early
        // Saved again so the database record carries the 60-second end position, not the 2520
        // written by downloaded().
        DBHelper.getInstance().saveDownloadItemInfo(second);
        try {
            // 2517 s is three seconds before episode 1's end position of 2520, so the end panel
            // comes up almost at once.
            demo().bookmarks.put("EP0001", 2517L);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            // the season's downloads, opened as My downloads opens them
            main.startActivity(new Intent(main, MyDownloadDramasActivity.class).putExtra("dramaId", "D01").putExtra("seasonId", "S01"));
            Activity dramas = AppHost.follow();
            RecyclerView list = dramas.findViewById(R.id.rv_download);
            // Expects one row for each of the three records saved under drama D01, season S01.
            assertTrue(AppHost.runUntil(() -> list.getChildCount() == 3));
            list.getChildAt(0).findViewById(R.id.start_download_box).performClick();
            Activity player = AppHost.follow();
            assertTrue(player instanceof PlayOfflineMovieActivity);
            View end = player.findViewById(R.id.rel_EndMovie);
            assertTrue(AppHost.runUntil(() -> end.getVisibility() == View.VISIBLE));
            assertEquals("第2集", ((TextView) player.findViewById(R.id.tv_next_movie_title)).getText().toString());
            player.findViewById(R.id.btn_delete_and_play_next).performClick();
            // The delete removes both the record, looked up by member, movie id and resolution,
            // and its folder on disk.
            assertNull(DownloadHelper.getDownloadInfo(MOBILE, "2001", "sd"));
            assertFalse(new File(DownloadHelper.getDownloadDir(main), MOBILE + "_2001").exists());
            assertEquals("第2集", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
            // from its intro's end (30 s) past its own credits (60 s): the next panel is up, counting down
            advance(35000);
            assertEquals(View.VISIBLE, end.getVisibility());
            assertEquals("第3集", ((TextView) player.findViewById(R.id.tv_next_movie_title)).getText().toString());
        } finally {
            DownloadHelper.deleteDownload(third);
            DownloadHelper.deleteDownload(second);
            DownloadItemInfo first = DownloadHelper.getDownloadInfo(MOBILE, "2001", "sd");
            if (first != null) {
                DownloadHelper.deleteDownload(first);
            }
        }
    }
}
