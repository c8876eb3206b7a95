/*
 * Runs a started, not bound, service that downloads every file of one program, a movie identified
 * by programId, into a per-member folder, then goes on to the next paused program. Each start
 * command reads programId and action; new and continue mark the item as downloading and start a
 * worker thread, which queues every waiting task row from DBHelper into one okdownload
 * DownloadContext. The context's listener writes per-file status and percent progress back to the
 * database, and at queue end either marks the item done and calls downloadNext, restarts itself,
 * or pauses. Access to downloadContext and mThread is guarded by the service's monitor, and
 * isCurrent makes callbacks from a replaced context do nothing.
 */
package com.dravara.hls.wish.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MsgEvent;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.dao.DownloadTaskInfo;
import com.helper.DBHelper;
import com.helper.DownloadHelper;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {

    private final String TAG = DownloadService.class.getCanonicalName();
    /**
     * Per-task listener handed to DownloadContext.start; every one of its callbacks is empty, and
     * all bookkeeping happens in the context listener.
     */
    private DownloadListener listener;
    /**
     * The queue now running, or null; read and replaced only while holding the service's monitor,
     * and compared by identity in isCurrent.
     */
    private DownloadContext downloadContext;
    /**
     * Program being downloaded; it is changed by each start command and by downloadNext, and the
     * worker thread and the callbacks read it when they run, not when they were created.
     */
    private String programId;
    private String memberID;
    /**
     * The queue callbacks read this field when they fire, so a later command changes what an
     * earlier queue does at its end.
     */
    private String action;//new pause continue next

    private Notification notification;
    private NotificationManager manager;
    private String NOTIFICATION_CHANNEL_ID = "com.dravara.hls.wish";
    private String channelName = "Download Service";

    public DownloadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Before Android O no channel is created and the service is not moved to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        try {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(chan);
            notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.hmvod_logo)
                    .setContentTitle("Movies download in background")
                    .setPriority(NotificationManager.IMPORTANCE_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // Notification id 1 keeps the service in the foreground; any exception while building
            // the channel or the notification is printed and the service goes on without it.
            startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteNotification(){
        if (manager != null) {
            try {
                manager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored entirely, leaving programId and action as they were.
        if (intent != null) {
            programId = intent.getStringExtra("programId");
            action = intent.getStringExtra("action");//new pause continue next
            // memberID is read again on every command and is part of every database query and of
            // the download folder name.
            memberID = AjaxApi.getInstance().getMobileNo();
            Log.e(TAG, "-------->programId = " + programId);
            Log.e(TAG, "-------->action = " + action);
            initListener();

            // The action extra must be present and be one of new, pause, continue or next; any
            // other value only refreshes the fields and the listener.
            if (action.equals("new")) {
                Log.i(TAG, "------->新建下载");
                startDownload();
            } else if (action.equals("pause")) {
                Log.i(TAG, "------->停止下载");
                // Pause stops the queue, marks the item paused, and then stops the service.
                stopDownload();
                stopSelf();
            } else if (action.equals("continue")) {
                Log.i(TAG, "------->继续下载");
                startDownload();
            } else if (action.equals("next")) {
                Log.i(TAG, "------->下载下一部");
                // next only stops and pauses the current program; it starts nothing.
                stopDownload();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the first stored item for this member and program, or null when the id is null or
     * empty or no row matches.
     */
    private DownloadItemInfo getDownloadInfo(String programId) {
        if (programId == null || programId.length() == 0)
            return null;

        List<DownloadItemInfo> list = DBHelper.getInstance().getDownloadItemInfoList(memberID, programId);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Compares by identity under the same lock that replaces downloadContext, so callbacks from a
     * stopped or superseded queue return without touching the database.
     */
    private synchronized boolean isCurrent(DownloadContext context) {
        return context != null && context == downloadContext;
    }

    private Thread mThread;
    private void startDownload() {
        if (programId == null || programId.length() == 0)
            return;

        // The item is marked as downloading (status 0) before any thread is started, even if there
        // turn out to be no files to fetch.
        DownloadItemInfo downloadItemInfo = getDownloadInfo(programId);
        if (downloadItemInfo != null) {
            downloadItemInfo.setDownloadStatus("0");//0:下载中
            DBHelper.getInstance().saveDownloadItemInfo(downloadItemInfo);
        }

        // Interrupt only signals the old thread, so a context it already started is stopped here
        // as well.
        synchronized (this) {
            if (downloadContext != null) {
                downloadContext.stop();
                downloadContext = null;
            }

            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: memberID 555 and programId 42 give the folder /555_42 under the app's
                // download directory.
                String folderPath = "/" + memberID + "_" + programId;
                String baseFilePath = DownloadHelper.getDownloadDir(DownloadService.this) + folderPath;
                //status -> 0:等待下载 1:下载完成
                List<DownloadTaskInfo> downloadTaskInfoList = DBHelper.getInstance()
                        .getDownloadTaskInfoList(memberID, programId, "0");
                if (downloadTaskInfoList != null && downloadTaskInfoList.size() > 0) {
                    Log.w(TAG, "---------->该影片需要下载文件数 = " + downloadTaskInfoList.size());

                    // Files go under the program folder, progress callbacks come at most every 300
                    // ms, and files already complete are passed over.
                    final DownloadContext.Builder builder = new DownloadContext.QueueSet()
                            .setParentPathFile(new File(baseFilePath))
                            .setMinIntervalMillisCallbackProcess(300)
                            .setPassIfAlreadyCompleted(true)
                            .commit();

                    for (int i = 0; i < downloadTaskInfoList.size(); i++) {
                        DownloadTaskInfo item = downloadTaskInfoList.get(i);
                        if (item != null) {
                            String uri = item.getDownloadUrl();
                            // Key URLs and segments alike are queued, whatever their ending.
                            String filename = item.getFileName();
                            File fDownSvrFile = new File(baseFilePath, filename);
                            // Each file uses a 4096-byte read buffer and a 16384-byte flush
                            // buffer; the task row is attached as the tag so taskEnd can update
                            // it.
                            DownloadTask.Builder task = new DownloadTask.Builder(uri, fDownSvrFile)
                                    .setReadBufferSize(4096).setFlushBufferSize(4096 * 4)
                                    .setPassIfAlreadyCompleted(true);
                            DownloadTask t = task.build();
                            t.setTag(item);
                            builder.bindSetTask(t);
                        }
                    }

                    final DownloadContext queueContext = builder.setListener(new DownloadContextListener() {
                        @Override
                        public void taskEnd(@NonNull DownloadContext downloadContext, @NonNull DownloadTask task,
                                            @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {

                            if (!isCurrent(downloadContext)) return;
                            // Per-file results are recorded only while the current action is new,
                            // continue or next; after pause they are dropped.
                            if (action.equals("new") || action.equals("continue") || action.equals("next")) {
                                if (task != null) {
                                    DownloadTaskInfo taskInfo = (DownloadTaskInfo) task.getTag();
                                    if (cause == EndCause.COMPLETED) {
                                        Log.w(TAG, "------> task id = " + task.getId() + " 已下载完成");
                                        if (taskInfo != null) {
                                            taskInfo.setStatus("1");
                                            DBHelper.getInstance().updateDownloadTaskInfo(taskInfo);

                                            DownloadItemInfo item = getDownloadInfo(programId);
                                            if (item != null) {
                                                List<DownloadTaskInfo> all = DBHelper.getInstance()
                                                        .getDownloadTaskInfoList(memberID, programId);
                                                List<DownloadTaskInfo> list = DBHelper.getInstance()
                                                        .getDownloadTaskInfoList(memberID, programId, "1");
                                                if (all != null && all.size() > 0 && list != null && list.size() > 0) {
                                                    int size = all.size();
                                                    // Percent of all task rows now done, cut down to an
                                                    // int: 3 done of 8 gives 0.375 * 100 = 37.5, saved
                                                    // as "37".
                                                    int progress = (int) ((list.size() / (size * 1.0f)) * 100f);
                                                    Log.w(TAG, "------>等待下载任务数 = " + remainCount + " ；下载进度 = " + progress);
                                                    item.setDownloadStatus("0");//0:下载中
                                                    item.setProgress(progress + "");
                                                    DBHelper.getInstance().saveDownloadItemInfo(item);
                                                }
                                            }

                                        }
                                    } else {
                                        // A file that ended for any reason other than completion
                                        // goes back to status 0, so the next pass queues it again.
                                        if (taskInfo != null) {
                                            taskInfo.setStatus("0");//0:等待下载 1:下载完成
                                            DBHelper.getInstance().updateDownloadTaskInfo(taskInfo);
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void queueEnd(@NonNull DownloadContext downloadContext) {
                            if (!isCurrent(downloadContext)) return;

                            if (action.equals("new") || action.equals("continue") || action.equals("next")) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The notification channel is removed once a queue ends,
                                    // whatever the outcome below.
                                    deleteNotification();
                                }

                                List<DownloadTaskInfo> all = DBHelper.getInstance()
                                        .getDownloadTaskInfoList(memberID, programId);
                                List<DownloadTaskInfo> list = DBHelper.getInstance()
                                        .getDownloadTaskInfoList(memberID, programId, "1");
                                // The program counts as finished only when every task row has
                                // status 1; then the item is saved as done at 100 percent and the
                                // next paused program is started.
                                if (all != null && all.size() > 0 && list != null && list.size() > 0
                                        && all.size() == list.size()) {
                                    Log.w(TAG, "-------------->该下载任务全部下载完成");
                                    DownloadItemInfo item = getDownloadInfo(programId);
                                    if (item != null) {
                                        item.setDownloadStatus("1");//0:下载中 1:下载完成
                                        item.setProgress("100");
                                        DBHelper.getInstance().saveDownloadItemInfo(item);
                                        downloadNext();
                                    }
                                } else {
                                    Log.w(TAG, "-------------->还有下载任务没完成");

                                    List<DownloadTaskInfo> taskInfoList = DBHelper.getInstance()
                                            .getDownloadTaskInfoList(memberID, programId, "0");
                                    if (taskInfoList != null && taskInfoList.size() > 0) {
                                        Log.w(TAG, "-------------->继续下载未完成的任务");
                                        // Restarts from a callback, replacing mThread, while a pass
                                        // completes files; a pass that completes none pauses.
                                        if (taskInfoList.size() < downloadTaskInfoList.size()) {
                                            startDownload();
                                        } else {
                                            stopDownload();
                                        }
                                    }
                                }
                            }
                        }
                    }).build();
                    // Checking for interruption under the monitor that startDownload and
                    // stopDownload use to interrupt means a superseded thread never publishes or
                    // starts its queue.
                    synchronized (DownloadService.this) {
                        if (Thread.currentThread().isInterrupted()) return;
                        downloadContext = queueContext;
                        // The true flag runs the tasks one after another, using the empty per-task
                        // listener.
                        queueContext.start(listener, true);
                    }

                } else {

                    // No waiting tasks means everything is already downloaded, so the item is
                    // marked done at 100 percent and downloading moves on without building a
                    // queue.
                    if (action.equals("new") || action.equals("continue") || action.equals("next")) {
                        Log.w(TAG, "-------------->该影片全部下载完成");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            deleteNotification();
                        }

                        DownloadItemInfo item = getDownloadInfo(programId);
                        if (item != null) {
                            item.setDownloadStatus("1");//0:下载中 1:下载完成
                            item.setProgress("100");
                            DBHelper.getInstance().saveDownloadItemInfo(item);
                            downloadNext();
                        }
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * Picks the first item with status 2, which stopDownload writes for paused programs, makes it
     * the current program and starts it; nothing happens if there is none.
     */
    private void downloadNext() {
        List<DownloadItemInfo> downloadItemInfoList = DownloadHelper
                .getDownloadInfoList(AjaxApi.getInstance().getMobileNo(), "2");
        if (downloadItemInfoList != null && downloadItemInfoList.size() > 0) {
            DownloadItemInfo item = downloadItemInfoList.get(0);
            if (item != null) {
                programId = item.getMovieId();
                Log.e(TAG, "------>下载下一部 = " + programId);
                startDownload();

                // The event is posted after the new download has started, carrying the new
                // programId so subscribers can follow the switch.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setMsg("Event_Download_Next_Movie_Callback");
                msgEvent.setData(programId);
                EventBus.getDefault().post(msgEvent);
            }
        }
    }

    /**
     * Stops and forgets the queue and interrupts the worker under the monitor, then marks the
     * current program as paused (status 2), which makes it a candidate for downloadNext.
     */
    private void stopDownload() {
        synchronized (this) {
            if (downloadContext != null) {
                downloadContext.stop();
                downloadContext = null;
            }

            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
        }

        DownloadItemInfo item = getDownloadInfo(programId);
        if (item != null) {
            item.setDownloadStatus("2");//0:下载中 1:下载完成 2:下载暂停
            DBHelper.getInstance().saveDownloadItemInfo(item);
        }
    }

    private void initListener() {
        // Replaced on every start command; queues already running keep the instance they were
        // started with.
        listener = new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void retry(@NonNull final DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {

            }
        };
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "------->onDestroy");
        super.onDestroy();
        // Only the listener reference is cleared here; the running queue and worker thread are
        // left as they are.
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
