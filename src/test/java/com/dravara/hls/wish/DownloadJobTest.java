/*
 * Follows downloads under Robolectric from a title's detail screen through the app's database
 * records and DownloadService to "My downloads" and offline play. Tests tap download, answer
 * dialogs with confirm(), and poll DownloadHelper records by program id and resolution. A record
 * reads "0" right after the tap, "2" when paused or waiting, and "1" when complete. Robolectric
 * does not run started services on its own, so runStartedServices replays the app's service
 * intents on a ServiceController. The database singleton is emptied before and after each test,
 * and answered holds dialogs already tapped, so confirm never answers one twice.
 */
package com.dravara.hls.wish;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.dao.DownloadTaskInfo;
import com.dravara.hls.wish.downloader.dialog.EstMovieChoiceFragment;
import com.dravara.hls.wish.downloader.dialog.MovieExpiredFragment;
import com.dravara.hls.wish.service.DownloadService;
import com.helper.DBHelper;
import com.helper.DownloadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads started from a detail screen, then managed on "My downloads" and played offline. */
public class DownloadJobTest extends JobTest {
    /**
     * Live service instance between commands; null when none runs, so the next command creates a
     * fresh one.
     */
    private ServiceController<DownloadService> service;
    /**
     * Dialogs confirm() has tapped, kept for the whole test because answered dialogs can remain in
     * the shown list.
     */
    private final Set<Dialog> answered = new HashSet<>();

    /** The database helper is a singleton that outlives a test here: no test sees another's downloads. */
    @Before
    @After
    public void clearDownloads() {
        DBHelper.getInstance().deleteDownloadItemInfoDB();
        DBHelper.getInstance().deleteDownloadTaskInfoDB();
    }

    /** The logged-in user, who has granted storage access. */
    private MainActivity startUser() {
        MainActivity main = startLoggedIn();
        // Granted on the application after login, before any download is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return main;
    }

    /** The detail screen of a title, opened by the intent the browse lists build. */
    private MovieDetailActivity openDetail(Activity from, String guid) {
        // The test expects this detail.action URL to open MovieDetailActivity, hence the cast
        // after follow().
        Intent intent = SeasonDetailActivity.getDetailIntent(from, StubServer.API + "detail.action?programGuid=" + guid, "home");
        intent.putExtra("title", guid);
        intent.putExtra("programGuid", guid);
        from.startActivity(intent);
        MovieDetailActivity detail = (MovieDetailActivity) AppHost.follow();
        // The download button gets its listener only once the detail has loaded.
        assertTrue(AppHost.runUntil(() -> detail.findViewById(R.id.iv_download).hasOnClickListeners()));
        return detail;
    }

    /** Waits for the next dialog the app asks a question with (not its loading sign) and taps its OK. */
    private void confirm() {
        // One-element array so the polling lambda can hand the dialog out.
        AlertDialog[] d = new AlertDialog[1];
        assertTrue(AppHost.runUntil(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog and is skipped as the loading sign;
                // answered.add is false for a dialog seen before, so a later call waits for a new
                // one.
                if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing() && answered.add(shown)) {
                    d[0] = (AlertDialog) shown;
                    return true;
                }
            }
            return false;
        }));
        d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> true);
    }

    /** Taps download and, not being on Wi-Fi, accepts the warning. */
    private void tapDownload(MovieDetailActivity detail) {
        detail.findViewById(R.id.iv_download).performClick();
        confirm();
    }

    /** Runs the service commands the app sent, on one service instance until it stops itself, as the system does. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // the downloader's thread starts the service just after it saves the record
        AppHost.runUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // Reads the queue until empty, so intents sent while a command runs are handled in the
        // same loop.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 1);
            // After stopSelf the instance is destroyed and dropped, so a later intent creates a
            // new service as the system would.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    private DownloadItemInfo record(String programId, String res) {
        return DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programId, res);
    }

    private boolean hasStatus(String programId, String res, String status) {
        DownloadItemInfo item = record(programId, res);
        // A missing record gives false, letting polls run before the record is saved.
        return item != null && status.equals(item.getDownloadStatus());
    }

    /** The first row of "My downloads", once laid out. */
    private View firstRow(MyDownloadsActivity downloads) {
        RecyclerView list = downloads.findViewById(R.id.rv_download);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0));
        return list.getChildAt(0);
    }

    /** Downloads MV0002 whole from its detail screen. */
    private MovieDetailActivity downloadWhole(MainActivity main) {
        MovieDetailActivity detail = openDetail(main, "MV0002");
        tapDownload(detail);
        // MV0002 is saved as program 1002 at resolution sd.
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "0")));
        runStartedServices();
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "1")));
        return detail;
    }

    @Test
    public void movieDownloadsWholeAndPlaysOffline() throws Exception {
        MovieDetailActivity detail = downloadWhole(startUser());
        DownloadItemInfo item = record("1002", "sd");
        assertEquals("100", item.getProgress());
        File playlist = new File(item.getDownloadPath());
        for (String line : Files.readAllLines(playlist.toPath())) {
            // For key lines the URI attribute is taken as the local file; other lines are left as
            // the same String object. Thus a plain tag such as #EXTINF passes by itself, while a
            // segment name or key URI must name a non-empty file beside the playlist.
            String local = line.startsWith("#EXT-X-KEY") ? line.replaceAll(".*URI=\"([^\"]+)\".*", "$1") : line;
            assertTrue(line, line.startsWith("#") && local == line || new File(playlist.getParent(), local).length() > 0);
        }

        detail.findViewById(R.id.ll_play).performClick();
        // The play intent is read without starting it, then started through AppHost to check the
        // player opens.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayOfflineMovieActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(item.getDownloadPath(), play.getStringExtra("PLAY_MOVIE_VIDEO_URI_KEY"));
        assertTrue(AppHost.start(play) instanceof PlayOfflineMovieActivity);
    }

    @Test
    public void pausedDownloadResumesFromMyDownloads() {
        MainActivity main = startUser();
        tapDownload(openDetail(main, "MV0002"));
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "0")));
        MyDownloadsActivity downloads = (MyDownloadsActivity) openFromMenu(main, R.id.main_menu_my_downloads);

        // Tapping the start box on a running download pauses it, and the service run leaves status
        // "2" with the pause label.
        firstRow(downloads).findViewById(R.id.start_download_box).performClick();
        runStartedServices();
        AppHost.runUntil(() -> true);
        assertTrue(hasStatus("1002", "sd", "2"));
        assertEquals(downloads.getString(R.string.label_dl_status_pause),
                ((TextView) firstRow(downloads).findViewById(R.id.download_status)).getText().toString());

        // Tapping it again asks a question first, then resumes the download to completion.
        firstRow(downloads).findViewById(R.id.start_download_box).performClick();
        confirm();
        runStartedServices();
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "1")));
        assertEquals("100", record("1002", "sd").getProgress());
        TextView status = firstRow(downloads).findViewById(R.id.download_status);
        assertTrue(AppHost.runUntil(() -> downloads.getString(R.string.label_dl_status_complete).equals(status.getText().toString())));
    }

    @Test
    public void deleteRemovesFilesAndRecord() {
        MainActivity main = startUser();
        downloadWhole(main);
        File folder = new File(record("1002", "sd").getDownloadPath()).getParentFile();
        MyDownloadsActivity downloads = (MyDownloadsActivity) openFromMenu(main, R.id.main_menu_my_downloads);

        firstRow(downloads).findViewById(R.id.tv_item_del).performClick();
        AppHost.runUntil(() -> true);
        // Delete asks through an EstMovieChoiceFragment dialog, whose positive button removes the
        // record and the download folder and shows the empty-list view.
        DialogFragment confirm = (DialogFragment) downloads.getSupportFragmentManager().findFragmentByTag(EstMovieChoiceFragment.TAG);
        confirm.getDialog().findViewById(R.id.positive_button).performClick();
        assertNull(record("1002", "sd"));
        assertFalse(folder.exists());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.no_record).getVisibility());
    }

    @Test
    public void secondDownloadWaitsAndIsRefusedWhileOneRuns() {
        MainActivity main = startUser();
        tapDownload(openDetail(main, "MV0002"));
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "0")));

        // A title bought with credit: the price, then the payment, is confirmed.
        MovieDetailActivity detail = openDetail(main, "MV0001");
        tapDownload(detail);
        confirm();
        confirm();
        // While MV0002 runs, MV0001 is saved as waiting, with status "2".
        assertTrue(AppHost.runUntil(() -> hasStatus("1001", "sd", "2")));

        // A further tap on the waiting title shows the "_movieDownloading" fragment and leaves its
        // status as it was.
        tapDownload(detail);
        assertTrue(AppHost.runUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("_movieDownloading") != null));
        assertTrue(hasStatus("1001", "sd", "2"));

        // The waiting one starts by itself when the first is done.
        runStartedServices();
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "1") && hasStatus("1001", "sd", "1")));
    }

    @Test
    public void segmentWithAQueryIsFetchedAndOneThatKeepsFailingPausesTheDownload() {
        tapDownload(openDetail(startUser(), "MV0002"));
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "0")));
        List<DownloadTaskInfo> files = DBHelper.getInstance().getDownloadTaskInfoList(MOBILE, "1002");
        // The last two file tasks are changed: the last gets a query string, and the one before
        // points to a path the server lacks.
        DownloadTaskInfo query = files.get(files.size() - 1);
        DownloadTaskInfo missing = files.get(files.size() - 2);
        query.setDownloadUrl(query.getDownloadUrl() + "?v=1");
        missing.setDownloadUrl(missing.getDownloadUrl().replace("/seg", "/lost"));
        // Saved back before the service runs, so the downloader reads the changed URLs.
        DBHelper.getInstance().updateDownloadTaskInfo(Arrays.asList(query, missing));

        runStartedServices();
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "2")));
        // the one with a query is fetched; the missing one is left waiting
        List<DownloadTaskInfo> left = DBHelper.getInstance().getDownloadTaskInfoList(MOBILE, "1002", "0");
        assertEquals(1, left.size());
        assertEquals(missing.getFileName(), left.get(0).getFileName());
    }

    @Test
    public void episodeDownloadsAndPlaysFromItsSeasonList() {
        MainActivity main = startUser();
        Intent intent = SeasonDetailActivity.getDetailIntent(main, StubServer.API + "seasonDetail.action?programGuid=SE0001", "home");
        intent.putExtra("title", "SE0001");
        intent.putExtra("programGuid", "SE0001");
        main.startActivity(intent);
        SeasonDetailActivity season = (SeasonDetailActivity) AppHost.follow();
        RecyclerView episodes = season.findViewById(R.id.rv_episode);
        assertTrue(AppHost.runUntil(() -> episodes.getChildCount() > 0));
        // The first episode's download asks one question and saves program 2001 at sd.
        episodes.getChildAt(0).findViewById(R.id.download).performClick();
        confirm();
        assertTrue(AppHost.runUntil(() -> hasStatus("2001", "sd", "0")));
        runStartedServices();
        assertTrue(AppHost.runUntil(() -> hasStatus("2001", "sd", "1")));

        MyDownloadsActivity downloads = (MyDownloadsActivity) openFromMenu(main, R.id.main_menu_my_downloads);
        // The season row's more button opens the episode list, where the complete episode's start
        // box plays it.
        firstRow(downloads).findViewById(R.id.iv_more).performClick();
        MyDownloadDramasActivity dramas = (MyDownloadDramasActivity) AppHost.follow();
        RecyclerView list = dramas.findViewById(R.id.rv_download);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.start_download_box).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(record("2001", "sd").getDownloadPath(), play.getStringExtra("PLAY_MOVIE_VIDEO_URI_KEY"));
    }

    @Test
    public void homeBannerShowsTheRunningDownloadAndOpensMyDownloads() {
        MainActivity main = startUser();
        MovieDetailActivity detail = openDetail(main, "MV0002");
        tapDownload(detail);
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "0")));
        // Back on the main screen, the bottom banner shows the running download's zh_HK title and
        // opens "My downloads".
        detail.onBackPressed();
        View banner = main.findViewById(R.id.rel_download_tips_bottom);
        assertTrue(AppHost.runUntil(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(record("1002", "sd").getMovieTitle_zh_HK(), ((TextView) main.findViewById(R.id.tv_download_title)).getText().toString());
        banner.performClick();
        assertTrue(AppHost.follow() instanceof MyDownloadsActivity);
    }

    @Test
    public void offlineStartOpensMyDownloadsAndPlays() {
        MainActivity main = startUser();
        downloadWhole(main);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the relaunched app start offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        AppHost.launch();
        // The offline start asks a question first, then opens "My downloads", where a complete
        // download plays at once.
        confirm();
        MyDownloadsActivity downloads = (MyDownloadsActivity) AppHost.follow();
        firstRow(downloads).findViewById(R.id.start_download_box).performClick();
        Intent play = AppHost.nextStartedIntent();
        assertEquals(record("1002", "sd").getDownloadPath(), play.getStringExtra("PLAY_MOVIE_VIDEO_URI_KEY"));
    }

    @Test
    public void expiredPausedDownloadIsNotResumed() {
        MainActivity main = startUser();
        tapDownload(openDetail(main, "MV0002"));
        assertTrue(AppHost.runUntil(() -> hasStatus("1002", "sd", "0")));
        runStartedServices();
        MyDownloadsActivity downloads = (MyDownloadsActivity) openFromMenu(main, R.id.main_menu_my_downloads);
        firstRow(downloads).findViewById(R.id.start_download_box).performClick();
        runStartedServices();
        assertTrue(hasStatus("1002", "sd", "2"));
        // The title's end date has passed since it was saved.
        DownloadItemInfo item = record("1002", "sd");
        // An expiry one second in the past, saved to the database before the next tap.
        item.setExpiryDate(String.valueOf(System.currentTimeMillis() - 1000));
        DBHelper.getInstance().saveDownloadItemInfo(item);

        firstRow(downloads).findViewById(R.id.start_download_box).performClick();
        assertTrue(AppHost.runUntil(() -> downloads.getSupportFragmentManager().findFragmentByTag(MovieExpiredFragment.TAG) != null));
        // Resuming must show the expired dialog and start no service, leaving the download paused.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(hasStatus("1002", "sd", "2"));
    }
}
