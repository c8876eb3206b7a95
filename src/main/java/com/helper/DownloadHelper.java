/*
 * Ties download bookkeeping to files on disk. It reads and changes download item and task rows
 * through the DBHelper singleton and removes downloaded files. Items are found by member and
 * program, plus episode index where given, and when several rows match only the first is used.
 * Deleting or restarting a download removes files first, then handles the task rows for the
 * current mobile number and the item's MovieId, and treats the item row last. Statuses are
 * strings, and "0" is both what isDownloading counts and what reDownload resets to.
 */
package com.helper;

import android.app.ActivityManager;
import android.content.Context;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.dao.DownloadTaskInfo;
import com.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载帮助类
 */

public class DownloadHelper {

    public static final int MAX_DOWNLOAD_SIZE = 50;


    public static String getDownloadDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; null is passed on,
        // and the download screens show the device-not-found notice.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath();
    }

    /**
     * 是否已经添加（下载）了该媒资
     */
    public static boolean isAdded(String memberId, String programId, String episodeIndex) {
        // Returns true only when a matching row exists and the file at its download path is
        // present. A row whose file is gone counts as not added. A null path makes new File throw,
        // which the catch turns into false.
        boolean result = false;
        try {
            List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(
                    memberId, programId, episodeIndex);
            if (list != null && list.size() > 0) {
                DownloadItemInfo info = list.get(0);
                if (info != null) {
                    String path = info.getDownloadPath();
                    File f = new File(path);
                    if (f.exists()) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Counts every item row of the member, whatever its status. A failed query counts as 0.
     */
    public static int getDownloadCount(String memberId) {
        int result = 0;
        try {
            List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(memberId);
            if (list != null) {
                result = list.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 删除下载（媒资和数据库上的数据）
     */
    public static void deleteDownload(DownloadItemInfo info) {
        if (info == null)
            return;
        try {
            // The target is the root path plus the file name. If it still exists after
            // FileUtils.deleteAllFiles, File.delete removes it directly.
            String path = info.getDownloadRootPath() + info.getDownloadFileName();
            if (path != null && path.length() > 0) {
                File f = new File(path);
                if (f.exists()) {
                    FileUtils.deleteAllFiles(f);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
            String episodeId = info.getMovieId();
            // Task rows are found with the current mobile number as member, not a member taken
            // from the item, and with the item's MovieId as program. All matches are deleted in
            // one transaction.
            List<DownloadTaskInfo> taskInfoList = DBHelper.getInstance().getDownloadTaskInfoList(
                    AjaxApi.getInstance().getMobileNo(), episodeId);
            if (taskInfoList != null && taskInfoList.size() > 0) {
                DBHelper.getInstance().deleteDownloadTaskInfo(taskInfoList);
            }

            // The item row is removed last. An exception while deleting files or tasks therefore
            // leaves it in place, and the download stays listed.
            DBHelper.getInstance().deleteDownloadItemInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新下载（删除已下载文件并重置状态，但不删除下载列表上的媒资）
     */
    public static void reDownload(DownloadItemInfo info) {
        if (info == null)
            return;
        try {
            // Unlike deleteDownload, this does not delete the path itself after
            // FileUtils.deleteAllFiles, and it keeps the item row.
            String path = info.getDownloadRootPath() + info.getDownloadFileName();
            if (path != null && path.length() > 0) {
                File f = new File(path);
                if (f.exists()) {
                    FileUtils.deleteAllFiles(f);
                }
            }

            String episodeId = info.getMovieId();
            List<DownloadTaskInfo> taskInfoList = DBHelper.getInstance().getDownloadTaskInfoList(
                    AjaxApi.getInstance().getMobileNo(), episodeId);
            if (taskInfoList != null && taskInfoList.size() > 0) {
                // Every matching task row is reset to status "0". set() stores the same object
                // back, and the whole list is written in one transaction.
                for (int i = 0; i < taskInfoList.size(); i++) {
                    DownloadTaskInfo taskInfo = taskInfoList.get(i);
                    taskInfo.setStatus("0");
                    taskInfoList.set(i, taskInfo);
                }
                DBHelper.getInstance().updateDownloadTaskInfo(taskInfoList);
            }

            // The item is reset to "0" last, which makes isDownloading count it again.
            info.setDownloadStatus("0");
            DBHelper.getInstance().updateDownloadItemInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setDownloadStatus(String memberId, String programId, String downloadStatus) {
        try {
            // Looks up by member and MovieId only, so when several resolutions exist only the
            // first row's status changes.
            List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(
                    memberId, programId);
            if (list != null && list.size() > 0) {
                DownloadItemInfo info = list.get(0);
                if (info != null) {
                    info.setDownloadStatus(downloadStatus);
                    DBHelper.getInstance().updateDownloadItemInfo(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDownloadStatus(String memberId, String programId, String episodeIndex) {
        // Returns null both when no row matches and when the lookup fails, so null does not stand
        // for any particular status.
        try {
            List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(
                    memberId, programId, episodeIndex);
            if (list != null && list.size() > 0) {
                DownloadItemInfo info = list.get(0);
                if (info != null) {
                    return info.getDownloadStatus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取下载列表
     */

    public static List<DownloadItemInfo> getDownloadInfoList(String memberId) {
        // There is no try here because DBHelper already catches, so the returned list may be null.
        List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(memberId);
        return list;
    }

    public static List<DownloadItemInfo> getDownloadInfoList(String memberId, String status) {
        List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadByStatus(memberId, status);
        return list;
    }

    public static List<DownloadItemInfo> getDownloadInfoList(String memberId, String programId,
                                                             String episodeIndex) {
        // programId and episodeIndex become DBHelper's dramaId and seasonId. They are not the
        // MovieId and ResolutionId that getDownloadInfo matches.
        List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadDramaList(memberId,
                programId, episodeIndex);
        return list;
    }

    /**
     * 是否正在下载
     */
    public static boolean isDownloading(String memberId) {
        // Only status "0" counts. getDownloadListByStatus, which also takes "2", is not used here.
        List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadByStatus(memberId, "0");
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public static DownloadItemInfo getDownloadInfo(String memberId, String programId,
                                                   String episodeIndex) {
        List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(
                memberId, programId, episodeIndex);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        // The null test comes second, but "".equals(null) is false, so a null name still reaches
        // it without error.
        if ("".equals(className) || className == null) {
            return isRunning;
        }
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked. Since Android 8.0 the platform returns
        // only the calling app's own services.
        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Requires an exact match on the fully qualified class name, so a short class name
            // never matches.
            if (serviceList.get(i).service.getClassName().toString().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
