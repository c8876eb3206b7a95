/*
 * downloadHlsNew runs addTask on a new thread and reports the outcome to the listener on the main
 * thread. addTask works in a fixed order. It creates the folder, fetches and rewrites the
 * playlist, and writes index.m3u8. It then deletes the program's old task rows and saves the new
 * tasks and the item row. Only after that does it start DownloadService, and only when no other
 * program is downloading. A failure before the old rows are deleted leaves the database as it was,
 * though the folder, and any playlist already written, stay on disk.
 */
package com.dravara.hls.wish.downloader.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonDetail;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.dao.DownloadTaskInfo;
import com.dravara.hls.wish.service.DownloadService;
import com.helper.DBHelper;
import com.helper.DownloadHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns an HLS playlist into a queued download: reads the playlist (a master playlist's best
 * variant, then its media playlist), writes a local playlist whose key and segment URIs name the
 * local files, stores the DownloadItemInfo row and one DownloadTaskInfo row per key and segment,
 * and starts DownloadService, which fetches the files into the same folder.
 */
public class HlsDownloader {

    private static final String TAG = HlsDownloader.class.getCanonicalName();
    private static final String PLAYLIST_NAME = "index.m3u8";

    /**
     * @param details      the detail in the current language, then (possibly null) in the other
     * @param seasonDetail null for a movie
     * @param program      the episode, null for a movie
     */
    public static void downloadHlsNew(Context context, String m3u8Url, String downloadDir,
                                      List<MovieDetail> details, MovieDetail.Order order,
                                      SeasonDetail seasonDetail, HlsDownloaderListener listener,
                                      SeasonDetail.Program program) {
        // The application context is captured so the thread does not hold the calling screen. The
        // main-looper Handler lets the listener update views.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error = null;
            try {
                addTask(appContext, m3u8Url, downloadDir, details, order, seasonDetail, program);
            } catch (Exception e) {
                Log.e(TAG, "----->downloadHlsNew failed: " + e);
                // Every exception becomes the same generic message; the cause appears only in the
                // log.
                error = appContext.getString(R.string.label_dl_status_unknown_error);
            }
            final String message = error;
            handler.post(() -> {
                // With a null listener, the task is still added; only the callback is skipped.
                if (listener == null) {
                    return;
                }
                if (message == null) {
                    listener.onTaskAdded();
                } else {
                    listener.onDownloadFailed(message);
                }
            });
        }).start();
    }

    private static void addTask(Context context, String m3u8Url, String downloadDir,
                                List<MovieDetail> details, MovieDetail.Order order,
                                SeasonDetail seasonDetail, SeasonDetail.Program program) throws Exception {
        String memberId = AjaxApi.getInstance().getMobileNo();
        String programId = order.getProgramId();
        // DownloadService writes to getDownloadDir + "/" + memberId + "_" + programId; DownloadHelper
        // deletes downloadRootPath + downloadFileName, so the name carries the separator.
        String folderName = "/" + memberId + "_" + programId;
        File folder = new File(downloadDir + folderName);
        // mkdirs also creates missing parents. This throws only when the folder is absent and
        // cannot be created.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }

        String playlistUrl = m3u8Url;
        List<String> lines = readLines(playlistUrl);
        // Only one level is followed. For a master playlist, the chosen variant replaces lines; a
        // media playlist passes through as is.
        String variant = getBestVariant(lines);
        if (variant != null) {
            // A relative variant path is resolved against the master playlist's folder; an
            // absolute URL replaces it entirely.
            playlistUrl = URI.create(playlistUrl).resolve(variant).toString();
            lines = readLines(playlistUrl);
        }

        List<DownloadTaskInfo> tasks = new ArrayList<>();
        StringBuilder local = new StringBuilder();
        int keyCount = 0;
        int segmentCount = 0;
        for (String line : lines) {
            // The key's URI attribute is swapped for a local name and its original resolved URL is
            // queued. For example, the first key line with URI="k.bin" becomes URI="key0.key",
            // with the rest of the line kept.
            if (line.startsWith("#EXT-X-KEY") && line.contains("URI=\"")) {
                int start = line.indexOf("URI=\"") + 5;
                int end = line.indexOf('"', start);
                String fileName = "key" + (keyCount++) + ".key";
                String url = URI.create(playlistUrl).resolve(line.substring(start, end)).toString();
                tasks.add(new DownloadTaskInfo(null, memberId, programId, url, fileName, "0"));
                line = line.substring(0, start) + fileName + line.substring(end);
            } else if (line.length() > 0 && !line.startsWith("#")) {
                String fileName = (segmentCount++) + ".ts";
                String url = URI.create(playlistUrl).resolve(line).toString();
                tasks.add(new DownloadTaskInfo(null, memberId, programId, url, fileName, "0"));
                line = fileName;
            }
            local.append(line).append('\n');
        }
        // A playlist with no segment lines fails here, before any database change but after the
        // folder is created.
        if (segmentCount == 0) {
            throw new IOException("no segments in " + playlistUrl);
        }
        File playlist = new File(folder, PLAYLIST_NAME);
        // The local playlist is overwritten on each add, and the writer is closed even if writing
        // fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(playlist), "UTF-8")) {
            writer.write(local.toString());
        }

        // A record left from an earlier download of the same program is reused, its files
        // re-queued.
        String resolution = order.getDisplayType();
        DownloadItemInfo info = DownloadHelper.getDownloadInfo(memberId, programId, resolution);
        if (info == null) {
            info = new DownloadItemInfo();
        }
        // The old task rows for this member and program are deleted, so the queued rows are
        // exactly this playlist's files.
        List<DownloadTaskInfo> oldTasks = DBHelper.getInstance().getDownloadTaskInfoList(memberId, programId);
        if (oldTasks != null && oldTasks.size() > 0) {
            DBHelper.getInstance().deleteDownloadTaskInfo(oldTasks);
        }

        String language = AjaxApi.getInstance().getLanguage();
        boolean english = language.toLowerCase().equals("en");
        MovieDetail current = details.get(0);
        // When there is no second detail, or it is null, both titles come from the current one.
        // Example: in English with details [en, zh], the English title comes from details[0] and
        // the zh_HK title from details[1].
        MovieDetail other = details.size() > 1 && details.get(1) != null ? details.get(1) : current;
        info.setMemberId(memberId);
        info.setMovieId(programId);
        info.setResolutionId(resolution);
        info.setProgramGuid(current.getProgramGuid());
        info.setMovieTitle_en(english ? current.getTitle() : other.getTitle());
        info.setMovieTitle_zh_HK(english ? other.getTitle() : current.getTitle());
        info.setMoviePoster(current.getImageURL());
        info.setExpiryDate(toTimeMillis(current.getEndDate()));
        info.setLanguage(language);
        info.setStartPosition(current.getStartPosition());
        info.setEndPosition(current.getEndPosition());
        if (seasonDetail != null) {
            info.setDramaId(seasonDetail.getDramaId());
            info.setSeasonId(seasonDetail.getSeasonId());
            info.setSeasonNumber(seasonDetail.getSeasonNumber());
            // Only the current-language drama title is at hand; it stands for both.
            info.setDramaTitle_en(seasonDetail.getTitle());
            info.setDramaTitle_zh_HK(seasonDetail.getTitle());
            info.setDramaPoster(seasonDetail.getImageURL());
        }
        if (program != null) {
            info.setSeason(program.getSeason());
            info.setEpisode(program.getEpisode());
        }
        info.setDownloadUrl(m3u8Url);
        info.setDownloadRootPath(downloadDir);
        // The folder name keeps its leading slash. downloadPath holds the full path of the local
        // index.m3u8.
        info.setDownloadFileName(folderName);
        info.setDownloadPath(playlist.getPath());
        // Progress restarts at "0" even when an earlier record is reused.
        info.setProgress("0");
        // One download runs at a time; DownloadService starts the next waiting ("2") one when it
        // finishes.
        boolean busy = false;
        List<DownloadItemInfo> downloading = DownloadHelper.getDownloadInfoList(memberId, "0");
        if (downloading != null) {
            for (DownloadItemInfo item : downloading) {
                // Only another program's status "0" record makes this one wait; this program's own
                // record does not. Example: one other program at "0" means this one is saved as
                // "2" and the service is not started here.
                busy |= !programId.equals(item.getMovieId());
            }
        }
        info.setDownloadStatus(busy ? "2" : "0");

        // The task rows are saved before the item row, and both before the service starts, so the
        // service finds them when it runs.
        DBHelper.getInstance().saveDownloadTaskInfos(tasks);
        DBHelper.getInstance().saveDownloadItemInfo(info);
        Log.e(TAG, "----->added " + programId + " files = " + tasks.size() + " status = " + info.getDownloadStatus());

        if (!busy) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("action", "new");
            intent.putExtra("programId", programId);
            // From Android 8.0 on, a service started from the background must go through
            // startForegroundService. The service then has to call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * The URI of the highest-bandwidth variant of a master playlist, or null for a media playlist.
     */
    private static String getBestVariant(List<String> lines) {
        String best = null;
        // Starting at -1 lets a variant without BANDWIDTH, which counts as 0, still be chosen.
        // Because the comparison is strict, the first of two equal bandwidths wins.
        long bestBandwidth = -1;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!line.startsWith("#EXT-X-STREAM-INF")) {
                continue;
            }
            long bandwidth = 0;
            int at = line.indexOf("BANDWIDTH=");
            if (at >= 0) {
                // 10 is the length of "BANDWIDTH=". Only the digits right after it are read; for
                // example, "BANDWIDTH=1280000,RESOLUTION=..." gives 1280000.
                int end = at + 10;
                while (end < line.length() && Character.isDigit(line.charAt(end))) {
                    end++;
                }
                if (end > at + 10) {
                    bandwidth = Long.parseLong(line.substring(at + 10, end));
                }
            }
            // A variant's URI is the next non-empty, non-tag line after its tag. Any tags in
            // between are skipped.
            for (int j = i + 1; j < lines.size(); j++) {
                String uri = lines.get(j);
                if (uri.length() > 0 && !uri.startsWith("#")) {
                    if (bandwidth > bestBandwidth) {
                        bestBandwidth = bandwidth;
                        best = uri;
                    }
                    break;
                }
            }
        }
        return best;
    }

    private static List<String> readLines(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each get a 30-second limit.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed, so leading and trailing whitespace does not affect tag
                    // and URI matching.
                    lines.add(line.trim());
                }
            }
            // The first line must start with #EXTM3U. An empty body, or one that is not a
            // playlist, is rejected.
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                throw new IOException("not a playlist: " + url);
            }
            return lines;
        } finally {
            // The connection is released on both success and failure.
            connection.disconnect();
        }
    }

    /**
     * The expiry as decimal epoch milliseconds (what the download screens parse): a number is
     * kept, a date counts to the end of that day; none means no expiry.
     */
    private static String toTimeMillis(String endDate) {
        if (endDate != null) {
            endDate = endDate.trim();
            // An all-digit value is taken as epoch milliseconds and returned as is.
            if (endDate.matches("\\d+")) {
                return endDate;
            }
            try {
                return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .parse(endDate).getTime());
            } catch (Exception e) {
                // not a date and time
            }
            try {
                // A date without a time becomes the last millisecond of that day in the device's
                // time zone: its midnight plus 86,400,000 − 1.
                return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .parse(endDate).getTime() + 24L * 60 * 60 * 1000 - 1);
            } catch (Exception e) {
                // not a date
            }
        }
        // A null or unparseable value becomes Long.MAX_VALUE, which no current time ever passes.
        return String.valueOf(Long.MAX_VALUE);
    }
}
