/*
 * Shows the current mobile number's downloaded programs in a swipeable list and lets the user
 * pause, resume, restart, play or delete each one. reFetchData reads the stored download records
 * through DownloadHelper and builds listData. Records that share a drama and season become one
 * group row, and records with no drama id each get their own row. DownloadAdapter binds the rows,
 * and for any row whose stored status is "0" it posts a DownloadRunnable on mHandler. That
 * runnable re-reads the record every second and redraws the row until the status leaves "0".
 * Button taps go through processBtnClick, which asks for storage permission and then sends
 * "pause", "continue" or "new" intents to DownloadService. Deletion runs in two steps, deleteMovie
 * then the deleteContent callback, and onPause/onResume stop and restart the polling.
 */
package com.dravara.hls.wish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MsgEvent;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.downloader.DownloadMovieEntity;
import com.dravara.hls.wish.downloader.core.DeviceMemory;
import com.dravara.hls.wish.downloader.dialog.DefaultCustomDialogFragment;
import com.dravara.hls.wish.downloader.dialog.EstMovieChoiceFragment;
import com.dravara.hls.wish.downloader.dialog.MovieExpiredFragment;
import com.dravara.hls.wish.downloader.dialog.NoConnectionDialogFragment;
import com.dravara.hls.wish.service.DownloadService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.helper.DownloadHelper;
import com.helper.WrapContentLinearLayoutManager;
import com.util.DateUtils;
import com.util.NetWorkUtils;
import com.views.NoWifiConnectDialog;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.Data;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DeleteContentCallback so the EstMovieChoiceFragment opened by deleteMovie can report
 * the confirmed row position back to deleteContent, which does the actual deletion.
 */
public class MyDownloadsActivity extends BaseActivity implements EstMovieChoiceFragment.DeleteContentCallback {
    private final String TAG = MyDownloadsActivity.class.getCanonicalName();
    /**
     * Holds only the most recently created row poller, because convert overwrites it on every bind
     * of a downloading row. onResume reposts just this one, and the other rows get fresh pollers
     * when reFetchData rebinds them.
     */
    private DownloadRunnable downloadRunnable;
    /**
     * Rows shown by the adapter. Each entry is either a drama+season group whose dramaList holds
     * every matching record, or a standalone record with a null dramaList. The adapter is
     * constructed on this same list object, and reFetchData clears and refills it in place.
     */
    private List<DownloadMovieEntity> listData = new ArrayList<>(); //下载电影信息列表
    /**
     * Created on the main thread in initView, so every posted poller runs on the main thread. It
     * is set to null in onDestroy, and every post site checks for null, so pollers stop
     * rescheduling after destruction.
     */
    private Handler mHandler;
    private WrapContentLinearLayoutManager linearLayoutManager;
    private DownloadAdapter downloadAdapter;

    /**
     * Visible only while listData has rows; otherwise it is hidden and noRecord is shown instead.
     */
    @BindView(R.id.rv_download)
    RecyclerView rvDownload;

    @BindView(R.id.no_record)
    TextView noRecord;

    // notice of memory usage
    @BindView(R.id.noticeBar)
    TextView memoryUsageNotice;

    @BindView(R.id.resultDialogContainer)
    FrameLayout resultDialogContainerForPayment;

    /**
     * These three strings serve twice: as the values compared against
     * DeviceMemory.hasSufficientExternalMemory's result in isStoragePathOkay, and as fragment tags
     * so each kind of message dialog is shown at most once. They must stay compile-time constants
     * because they are used as switch case labels.
     */
    private final static String MOVIE_DOWNLOADING = "_movieDownloading";
    private final static String DEVICE_NOT_FOUND = "_deviceNotFound";
    private final static String INSUFFICIENT_SPACE = "_insufficientSpace";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind so the bound views exist. bind must
        // come before initView, which dereferences memoryUsageNotice and rvDownload.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_download);
        ButterKnife.bind(this);
        // Registration lets onMessageEvent receive MsgEvent posts; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        initTitle();
        initView();
    }

    /**
     * Assumes the activity theme supplies an action bar; otherwise getSupportActionBar returns
     * null and the next call throws.
     */
    private void initTitle() {
        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which routes it
        // through onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_my_programs);
    }

    private void initView() {
        // The handler is created before the adapter is attached, so pollers posted from the first
        // bind find a non-null handler.
        mHandler = new Handler();

        // An alpha of 150 out of 255 makes the notice background about 59% opaque. Note that the
        // drawable may be shared with other views using the same resource.
        memoryUsageNotice.getBackground().setAlpha(150);
        // This is the only call site, so the used/available text reflects the moment the screen
        // was created and is not refreshed after deletions.
        updateMemorySizeDisplayText();

        // Vertical, not reversed, so rows appear in listData order from top to bottom.
        linearLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvDownload.setLayoutManager(linearLayoutManager);
        // The adapter keeps a reference to listData; later in-place changes to that list reach the
        // screen only through notify calls.
        downloadAdapter = new DownloadAdapter(R.layout.movie_library_storage_item, listData);
        rvDownload.setAdapter(downloadAdapter);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "------->onResume");
        super.onResume();
        Log.e(TAG, "----->恢复下载");
        // onPause removed every pending callback, so without this repost the last poller would
        // stay stopped. The one-second delay matches the poller's own refresh interval.
        if (downloadRunnable != null && mHandler != null) {
            mHandler.postDelayed(downloadRunnable, 1000);
        }

        // Rebuilds the list on every resume so downloads finished, deleted or changed on other
        // screens (such as MyDownloadDramasActivity) are reflected.
        reFetchData();
    }

    /**
     * Builds one row per drama+season group and one per standalone record. Example: records
     * A(drama D1, season S1), B(D1, S1) and C(no drama). A creates a group row whose dramaList is
     * [A, B]. B is skipped because ifAddedToMovieList finds D1/S1 already present. C becomes its
     * own row with a null dramaList. The first record of each group supplies the row's displayed
     * info.
     */
    private void reFetchData() {
        // Clearing first matters because ifAddedToMovieList checks listData. Stale rows from a
        // previous pass would otherwise suppress groups that should be rebuilt.
        if (listData != null) listData.clear();

        // Notifying right after the clear keeps the RecyclerView from binding positions into the
        // now-empty list while it is refilled.
        downloadAdapter.notifyDataSetChanged();

        // Records are scoped to the mobile number held by AjaxApi, so another account's downloads
        // never appear here.
        List<DownloadItemInfo> dataList = DownloadHelper.getDownloadInfoList(AjaxApi.getInstance().getMobileNo());
        if (dataList != null) {
            Log.e(TAG, "----->下载列表 size = " + dataList.size());
            for (DownloadItemInfo downloadItemInfo : dataList) {
                if (downloadItemInfo != null) {
                    DownloadMovieEntity downloadMovieEntity = new DownloadMovieEntity();
                    String dramaId = downloadItemInfo.getDramaId();
                    String seasonId = downloadItemInfo.getSeasonId();
                    // A null or empty dramaId marks a standalone program; anything else is treated
                    // as an episode of a drama.
                    if (dramaId != null && dramaId.length() > 0) {
                        if (!ifAddedToMovieList(dramaId, seasonId)) {

                            List<DownloadItemInfo> dramaList = new ArrayList<>();
                            // The inner scan covers the whole list, including the current record.
                            // dramaList therefore contains every record with the same dramaId and
                            // seasonId, in fetch order, with the representative record first.
                            for (DownloadItemInfo innerDownloadItemInfo : dataList) {
                                String innerDramaId = innerDownloadItemInfo.getDramaId();
                                String innerSeasonId = innerDownloadItemInfo.getSeasonId();
                                // For drama records, seasonId must be non-null here, because
                                // equals is called on it.
                                if (dramaId.equals(innerDramaId) && seasonId.equals(innerSeasonId)) {
                                    dramaList.add(innerDownloadItemInfo);
                                }
                            }

                            downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                            downloadMovieEntity.setDramaList(dramaList);
                            listData.add(downloadMovieEntity);
                        }
                    } else {
                        // A null dramaList is what convert and DownloadRunnable use to tell a
                        // single program from a group.
                        downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                        downloadMovieEntity.setDramaList(null);
                        listData.add(downloadMovieEntity);
                    }
                }
            }

            Log.e(TAG, "----->下载影片 size = " + dataList.size());

            // Both branches set the visibility of the list and the empty-state text, so exactly
            // one of the two is shown after a refresh.
            if (listData.size() > 0) {
                downloadAdapter.setNewData(listData);
                downloadAdapter.notifyDataSetChanged();
                rvDownload.setVisibility(View.VISIBLE);
                noRecord.setVisibility(View.GONE);
            } else {
                rvDownload.setVisibility(View.GONE);
                noRecord.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear scan over the rows built so far; returns true only when both ids are non-null and
     * equal. Two records with the same drama but different seasons therefore produce two separate
     * rows.
     */
    private boolean ifAddedToMovieList(String dramaId, String seasonId) {
        if (listData != null && listData.size() > 0) {
            for (DownloadMovieEntity downloadMovieEntity : listData) {
                DownloadItemInfo downloadItemInfo = downloadMovieEntity.getDownloadMovieInfo();
                if (downloadItemInfo != null) {
                    String existingDramaId = downloadItemInfo.getDramaId();
                    String existingSeasonId = downloadItemInfo.getSeasonId();
                    if (existingDramaId != null && existingDramaId.equals(dramaId) &&
                            existingSeasonId != null && existingSeasonId.equals(seasonId)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the episode list for a group row, passing dramaId and seasonId so the next screen can
     * select the same records. It does nothing when the row carries no info.
     */
    private void goDramaList(DownloadMovieEntity downloadMovieEntity) {
        DownloadItemInfo downloadItemInfo = downloadMovieEntity.getDownloadMovieInfo();
        if (downloadItemInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dramaId", downloadItemInfo.getDramaId());
            bundle.putSerializable("seasonId", downloadItemInfo.getSeasonId());
            Intent intent = new Intent(this, MyDownloadDramasActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Called after startActivity so the custom enter/exit animations replace the default
            // transition.
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Acts on the play/download button of a single-program row once storage permission is granted;
     * a denial is only logged. The status is re-read from DownloadHelper rather than from the
     * row's cached copy, so the decision uses the latest stored state. Statuses map to: "0"
     * downloading, "1" complete, "2" paused, "3" error, "4" expired. Any other value, null or
     * empty, does nothing.
     */
    private void processBtnClick(DownloadAdapter.ItemData itemData) {
        try {
            AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(permissions -> {
                        // Storage permission are allowed.
                        Log.e(TAG, "权限申请成功!");
                        DownloadMovieEntity downloadMovieEntity = itemData.getItem();
                        if (downloadMovieEntity != null) {
                            DownloadItemInfo downloadItemInfo = downloadMovieEntity.getDownloadMovieInfo();
                            if (downloadItemInfo != null) {
                                String programID = downloadItemInfo.getMovieId();
                                String resolutionId = downloadItemInfo.getResolutionId();
                                String downloadStatus = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), programID, resolutionId);
                                Log.e(TAG, "------->下载状态 = " + downloadStatus);
                                if (downloadStatus != null && downloadStatus.length() > 0) {
                                    // Downloading: asks the service to pause, then shows the row
                                    // as paused ("2") right away instead of waiting for the
                                    // service to update the record.
                                    if (downloadStatus.equals("0")) {
                                        Intent intentService = new Intent(this, DownloadService.class);
                                        intentService.putExtra("action", "pause");
                                        intentService.putExtra("programId", programID);
                                        // From Android 8.0 (API 26) onward, an app cannot freely
                                        // start a background service, so startForegroundService is
                                        // used there; the service must then promote itself to the
                                        // foreground within the system's deadline.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            startForegroundService(intentService);
                                        } else {
                                            startService(intentService);
                                        }

                                        downloadItemInfo.setDownloadStatus("2");
                                        downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                                        // setData replaces the entry at the bind-time position,
                                        // and notifyItemChanged rebinds only that row, which also
                                        // re-evaluates whether a poller should start.
                                        downloadAdapter.setData(itemData.getPosition(), downloadMovieEntity);
                                        downloadAdapter.notifyItemChanged(itemData.getPosition());
                                    } else if (downloadStatus.equals("1")) {
                                        //进行播放
                                        playOfflineMovie(downloadItemInfo);
                                    } else if (downloadStatus.equals("2")) {
                                        // Resuming from pause checks, in order: network available,
                                        // storage usable, not expired, no other download in
                                        // progress, Wi-Fi available. Each failing check shows its
                                        // own dialog and stops the chain.
                                        if (NetWorkUtils.isNetAvailable(this)) {
                                            // isStoragePathOkay shows the device-not-found or
                                            // not-enough-space dialog itself when it returns
                                            // false.
                                            if (isStoragePathOkay(downloadItemInfo.getDownloadRootPath())) {
                                                //对影片日期进行判断
                                                String expiredDate = downloadItemInfo.getExpiryDate();
                                                // The expiry date is stored as a numeric timestamp
                                                // string and must parse with Long.parseLong; a
                                                // non-numeric value throws here.
                                                Log.i(TAG, "------>影片过期日期 " + DateUtils.formatTimeStamp2Date(Long.parseLong(expiredDate)));
                                                Calendar expiryDate = Calendar.getInstance();
                                                expiryDate.setTime(DateUtils.formatTimeStamp2Date(Long.parseLong(expiredDate)));
                                                Calendar now = Calendar.getInstance();//current date / time
                                                // Strictly after: a movie whose expiry instant
                                                // equals the current time is still treated as valid.
                                                boolean isExpired = now.after(expiryDate);
                                                if (isExpired) {
                                                    showMovieExpiredDialog();
                                                } else {
                                                    // Lists the records currently in status "0". If any
                                                    // exist, the resume is refused, so this screen never
                                                    // starts a second concurrent download.
                                                    List<DownloadItemInfo> dataList = DownloadHelper.getDownloadInfoList(AjaxApi.getInstance().getMobileNo(), "0");
                                                    if (dataList != null && dataList.size() > 0) {
                                                        Log.e(TAG, "----->有正在下载的影片，弹框提示");
                                                        String message = getString(R.string.movie_downloading_tips);
                                                        showDialog(message, MOVIE_DOWNLOADING);
                                                    } else {
                                                        //继续下载
                                                        Log.e(TAG, "----->没有正在下载的影片");
                                                        // On Wi-Fi the download resumes immediately.
                                                        // Otherwise the NoWifiConnectDialog callback repeats
                                                        // the same steps, but only when the user confirms.
                                                        if (NetWorkUtils.isWifiAvailable(this)) {
                                                            // The row is marked as downloading before the
                                                            // service is started, so the button switches to its
                                                            // pause state without waiting for the service.
                                                            downloadItemInfo.setDownloadStatus("0");
                                                            downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                                                            downloadAdapter.setData(itemData.getPosition(), downloadMovieEntity);
                                                            downloadAdapter.notifyItemChanged(itemData.getPosition());
                                                            Intent intentService = new Intent(this, DownloadService.class);
                                                            // "continue" asks the service to resume the existing
                                                            // partial download, unlike "new" in the error
                                                            // branch.
                                                            intentService.putExtra("action", "continue");
                                                            intentService.putExtra("programId", programID);
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                startForegroundService(intentService);
                                                            } else {
                                                                startService(intentService);
                                                            }
                                                        } else {
                                                            NoWifiConnectDialog connectNoWifiDialog = new NoWifiConnectDialog(this);
                                                            connectNoWifiDialog.setOnBtnClick(new NoWifiConnectDialog.OnBtnClick() {
                                                                @Override
                                                                public void onOkClick() {
                                                                    downloadItemInfo.setDownloadStatus("0");
                                                                    downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                                                                    downloadAdapter.setData(itemData.getPosition(), downloadMovieEntity);
                                                                    downloadAdapter.notifyItemChanged(itemData.getPosition());
                                                                    // MyDownloadsActivity.this is needed because, inside
                                                                    // the anonymous listener, this refers to the
                                                                    // listener rather than the activity.
                                                                    Intent intentService = new Intent(MyDownloadsActivity.this, DownloadService.class);
                                                                    intentService.putExtra("action", "continue");
                                                                    intentService.putExtra("programId", programID);
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                        startForegroundService(intentService);
                                                                    } else {
                                                                        startService(intentService);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without any network connection, resuming is refused
                                            // before the storage and expiry checks run.
                                            showNoConnectionDialog();
                                        }
                                    } else if (downloadStatus.equals("3")) {
                                        //重新下载
                                        if (NetWorkUtils.isWifiAvailable(this)) {
                                            // Error state: DownloadHelper.reDownload resets the
                                            // stored record first, and then the service receives
                                            // "new", so the download starts over instead of
                                            // resuming.
                                            DownloadHelper.reDownload(downloadItemInfo);
                                            downloadItemInfo.setDownloadStatus("0");
                                            downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                                            downloadAdapter.setData(itemData.getPosition(), downloadMovieEntity);
                                            downloadAdapter.notifyItemChanged(itemData.getPosition());
                                            Intent intentService = new Intent(this, DownloadService.class);
                                            intentService.putExtra("action", "new");
                                            intentService.putExtra("programId", programID);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                startForegroundService(intentService);
                                            } else {
                                                startService(intentService);
                                            }
                                        } else {
                                            NoWifiConnectDialog connectNoWifiDialog = new NoWifiConnectDialog(this);
                                            connectNoWifiDialog.setOnBtnClick(new NoWifiConnectDialog.OnBtnClick() {
                                                @Override
                                                public void onOkClick() {
                                                    // Same steps as the Wi-Fi branch above, run only
                                                    // after the user accepts downloading over a
                                                    // non-Wi-Fi connection.
                                                    DownloadHelper.reDownload(downloadItemInfo);
                                                    downloadItemInfo.setDownloadStatus("0");
                                                    downloadMovieEntity.setDownloadMovieInfo(downloadItemInfo);
                                                    downloadAdapter.setData(itemData.getPosition(), downloadMovieEntity);
                                                    downloadAdapter.notifyItemChanged(itemData.getPosition());
                                                    Intent intentService = new Intent(MyDownloadsActivity.this, DownloadService.class);
                                                    intentService.putExtra("action", "new");
                                                    intentService.putExtra("programId", programID);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        startForegroundService(intentService);
                                                    } else {
                                                        startService(intentService);
                                                    }
                                                }
                                            });
                                        }
                                    } else if (downloadStatus.equals("4")) {
                                        // Expired: the only response is the expiry dialog; no
                                        // service intent is sent.
                                        showMovieExpiredDialog();
                                    }
                                }
                            }
                        }
                    })
                    .onDenied(permissions -> {
                        // Storage permission are not allowed.
                        Log.e(TAG, "权限申请失败!");
                    })
                    .start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looking up the tag first keeps repeated taps from stacking several identical no-network
     * dialogs.
     */
    private void showNoConnectionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existingDialog = fm.findFragmentByTag(NoConnectionDialogFragment.TAG);
        if (existingDialog == null) {
            NoConnectionDialogFragment.newInstance(getResources().getString(R.string.no_network), getResources().getString(R.string.txt_dl_no_network))
                    .show(getSupportFragmentManager(), NoConnectionDialogFragment.TAG);
        }
    }

    /**
     * Returns false and shows a message dialog when the download root is missing or lacks space;
     * any other state string returns true. The state must be non-null, because switching on a null
     * String throws NullPointerException.
     */
    private boolean isStoragePathOkay(String downloadRootPath) {
        String state = DeviceMemory.hasSufficientExternalMemory(downloadRootPath);
        String message;

        switch (state) {
            case DEVICE_NOT_FOUND:
                message = this.getResources().getString(R.string.device_not_found);
                showDialog(message, DEVICE_NOT_FOUND);
                return false;
            case INSUFFICIENT_SPACE:
                message = this.getResources().getString(R.string.txt_dl_not_enough_memory);
                showDialog(message, INSUFFICIENT_SPACE);
                return false;
            default:
                return true;
        }
    }

    /**
     * The duplicate check is per tag, so two dialogs with different tags can be open at once, but
     * the same tag is never shown twice. The dialog instance is built even when an existing one
     * means it is not shown.
     */
    private void showDialog(String message, String tag) {
        String btn = this.getResources().getString(R.string.ok);

        // The leading newline pushes the message down, because the dialog has no title, which is
        // passed as null.
        DefaultCustomDialogFragment dialog = DefaultCustomDialogFragment.newInstance(null, "\n" + message, btn, null, false);

        FragmentManager fm = getSupportFragmentManager();
        Fragment existingDialog = fm.findFragmentByTag(tag);
        if (existingDialog == null) {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * Uses the fragment's own TAG for the duplicate check, so repeated expiry hits show a single
     * dialog.
     */
    private void showMovieExpiredDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existingDialog = fm.findFragmentByTag(MovieExpiredFragment.TAG);
        if (existingDialog == null) {
            MovieExpiredFragment dialog = MovieExpiredFragment.newInstance();
            dialog.show(getSupportFragmentManager(), MovieExpiredFragment.TAG);
        }
    }

    /**
     * Plays a completed download from its local path. The title is the English one when the app
     * language is "en" and the zh_HK one otherwise. The stored start and end positions are passed
     * through with the path and program GUID.
     */
    private void playOfflineMovie(DownloadItemInfo downloadItemInfo) {
        String movieTitle = AjaxApi.getInstance().getLanguage().equals("en") ? downloadItemInfo.getMovieTitle_en() : downloadItemInfo.getMovieTitle_zh_HK();
        String moviePath = downloadItemInfo.getDownloadPath();

        Log.e(TAG, "------>播放离线影片 = " + moviePath);

        startActivity(PlayOfflineMovieActivity.CreateIntent.of(this, moviePath, downloadItemInfo.getProgramGuid(), movieTitle,
                "UNKNOWN", "UNKNOWN", false, "UNKNOWN",
                downloadItemInfo.getStartPosition(), downloadItemInfo.getEndPosition()));
    }

    /**
     * Only opens the confirmation fragment, carrying the row position captured at bind time. The
     * deletion itself happens in deleteContent when the fragment calls back.
     */
    private void deleteMovie(DownloadAdapter.ItemData itemData) {
        try {
            Log.e(TAG, "------>deleteMovie position = " + itemData.getPosition());
            if (itemData.getItem() != null) {
                EstMovieChoiceFragment.newInstance(itemData.getPosition()).show(getSupportFragmentManager(), EstMovieChoiceFragment.TAG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats the used and available sizes of the download root into the notice bar. If the path
     * is null or the directory does not exist, the device-not-found text is shown instead.
     */
    private void updateMemorySizeDisplayText() {
        String downloadRootPath = DownloadHelper.getDownloadDir(this);
        if (downloadRootPath != null) {
            File rootDir = new File(downloadRootPath);
            if (rootDir.exists()) {
                String txtMemory = getResources().getString(R.string.memory_usuage,
                        DeviceMemory.getUsedMemorySize(downloadRootPath),
                        DeviceMemory.getAvailableMemorySize(downloadRootPath)
                );


                memoryUsageNotice.setText(txtMemory);
            } else {
                String txtMemory = getResources().getString(R.string.device_not_found);
                memoryUsageNotice.setText(txtMemory);
            }
        } else {
            String txtMemory = getResources().getString(R.string.device_not_found);
            memoryUsageNotice.setText(txtMemory);
        }
    }

    @Override
    public void deleteContent(int position, FragmentActivity activity) {
        try {
            EstMovieChoiceFragment choiceFragment = (EstMovieChoiceFragment) activity.getSupportFragmentManager().findFragmentByTag(EstMovieChoiceFragment.TAG);
            if (choiceFragment != null) {
                choiceFragment.dismiss();
            }

            if (listData != null && listData.size() > 0) {
                DownloadMovieEntity downloadMovieEntity = listData.get(position);
                if (downloadMovieEntity != null) {
                    DownloadItemInfo downloadItemInfo = downloadMovieEntity.getDownloadMovieInfo();
                    if (downloadItemInfo != null) {
                        String programId = downloadItemInfo.getMovieId();
                        String resolutionId = downloadItemInfo.getResolutionId();
                        String downloadStatus = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), programId, resolutionId);
                        // The pause intent is sent only when DownloadService is already running,
                        // so deleting never starts the service just to stop it.
                        if (downloadStatus.equals("0") &&
                                DownloadHelper.isServiceRunning(this, "com.dravara.hls.wish.service.DownloadService")) {
                            Intent intentService = new Intent(this, DownloadService.class);
                            intentService.putExtra("action", "pause");
                            intentService.putExtra("programId", programId);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intentService);
                            } else {
                                startService(intentService);
                            }
                        }

                        // Stored files and record are removed through DownloadHelper before the
                        // row leaves the list.
                        DownloadHelper.deleteDownload(downloadItemInfo);
                        // contains and remove rely on DownloadMovieEntity's equals; removing the
                        // same entity twice is harmless because of the contains check.
                        if (listData.contains(downloadMovieEntity)) {
                            listData.remove(downloadMovieEntity);
                            Log.e(TAG, "-------->成功删除已下载的影片，进行页面刷新");
                        }

                        // When the list becomes empty, the RecyclerView is simply hidden without a
                        // notify; otherwise the whole adapter is rebound so later positions shift
                        // up.
                        if (listData.isEmpty()) {
                            rvDownload.setVisibility(View.GONE);
                            noRecord.setVisibility(View.VISIBLE);
                        } else {
                            rvDownload.setVisibility(View.VISIBLE);
                            noRecord.setVisibility(View.GONE);
                            if (downloadAdapter != null) {
                                downloadAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the stored record of one bound row and redraws that row's views. It reschedules itself
     * every 1000 ms while a single program is in status "0" or a group is not yet complete, and
     * stops otherwise. It runs on mHandler's main thread, so the runOnUiThread blocks execute
     * immediately.
     */
    private class DownloadRunnable implements Runnable {
        /**
         * The view holder captured at bind time. If RecyclerView recycles it for another row, this
         * poller stops.
         */
        private BaseViewHolder helper;
        private int pos;
        private DownloadMovieEntity item;

        private DownloadRunnable(BaseViewHolder helper, int pos, DownloadMovieEntity item) {
            this.helper = helper;
            this.pos = pos;
            this.item = item;
        }

        @Override
        public void run() {
            try {
                // A poller built with no entity does nothing and never reschedules.
                if (item == null) return;
                // The holder may have been reused for another row; polling then stops here.
                int currentPosition = helper.getLayoutPosition();
                if (currentPosition != pos || downloadAdapter.getItem(currentPosition) != item) return;
                ImageView imageTopLayer = helper.getView(R.id.image_top_layer);
                TextView download_status = helper.getView(R.id.download_status);
                ProgressBar download_progross_bar = helper.getView(R.id.download_progross_bar);
                ImageView play_btn_icon = helper.getView(R.id.play_btn_icon);
                DownloadItemInfo downloadItemInfo = item.getDownloadMovieInfo();
                String movieId = downloadItemInfo.getMovieId();
                String resolutionId = downloadItemInfo.getResolutionId();
                // A null result means the record no longer exists; the poll then ends without
                // rescheduling.
                DownloadItemInfo downloadItemInfo_new = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), movieId, resolutionId);
                if (downloadItemInfo_new != null) {
                    // The fresh record is written back into the entity, so the adapter's next bind
                    // shows the latest status and progress as well.
                    item.setDownloadMovieInfo(downloadItemInfo_new);
                    DownloadItemInfo downloadMovieInfo = item.getDownloadMovieInfo();
                    String downloadStatus = downloadMovieInfo.getDownloadStatus();
                    String progress = downloadMovieInfo.getProgress();
                    List<DownloadItemInfo> dataList = item.getDramaList();
                    // Group rows count as complete only when every member that still has a record
                    // is in status "1"; members with no record are skipped. Example: three
                    // episodes with statuses 1, 1, 0 give not complete, so the text shows
                    // downloading and the poll continues.
                    if (dataList != null && dataList.size() > 0) {
                        if (dataList != null && dataList.size() > 0) {
                            boolean allCompleted = true;
                            for (DownloadItemInfo downloadItemInfo_inner : dataList) {
                                if (downloadItemInfo_inner == null) continue;
                                String movieId_inner = downloadItemInfo_inner.getMovieId();
                                String resolutionId_inner = downloadItemInfo_inner.getResolutionId();
                                DownloadItemInfo downloadItemInfo_detail = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), movieId_inner, resolutionId_inner);
                                if (downloadItemInfo_detail == null) continue;
                                if (!downloadItemInfo_detail.getDownloadStatus().equals("1")) {
                                    allCompleted = false;
                                    break;
                                }
                            }

                            // Once the group is complete, nothing is reposted, so polling for this
                            // row stops.
                            if (allCompleted) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        download_status.setText(getResources().getString(R.string.label_dl_status_complete));
                                        //改为完整的状态
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        download_status.setText(getResources().getString(R.string.label_dl_status_downloading));
                                    }
                                });

                                // this is the DownloadRunnable itself, because the statement sits
                                // outside the anonymous Runnables.
                                if (mHandler != null) mHandler.postDelayed(this, 1000); //继续刷新
                            }
                        }
                    } else {
                        // Maps the stored status string to an int. Any unknown value becomes -1,
                        // which matches no case below, so the row is left untouched and polling
                        // stops.
                        int downloadState;
                        switch (downloadStatus) {
                            case "0":
                                downloadState = 0;
                                break;
                            case "1":
                                downloadState = 1;
                                break;
                            case "2":
                                downloadState = 2;
                                break;
                            case "3":
                                downloadState = 3;
                                break;
                            case "4":
                                downloadState = 4;
                                break;
                            default:
                                downloadState = -1;
                                break;
                        }

                        switch (downloadState) {
                            case 0: //正在下载
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        download_status.setText(getResources().getString(R.string.label_dl_status_downloading));
                                        play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_pause));
                                        // progress must be an integer string; it is read on the
                                        // 0–100 scale that convert sets on the bar.
                                        download_progross_bar.setProgress(Integer.parseInt(progress));
                                    }
                                });
                                if (mHandler != null) {
                                    // This is the only single-program case that reposts, so
                                    // polling stops as soon as the status leaves "0".
                                    mHandler.postDelayed(this, 1000); //继续刷新
                                }
                                break;
                            case 1: //下载完成
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        download_status.setText(getResources().getString(R.string.label_dl_status_complete));
                                        play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mylb_play));
                                        imageTopLayer.setVisibility(View.INVISIBLE);
                                        // A completed download always shows a full bar, whatever
                                        // the stored progress string says.
                                        download_progross_bar.setProgress(100);
                                    }
                                });
                                break;
                            case 2: //暂停状态
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                                        download_status.setText(getResources().getString(R.string.label_dl_status_pause));
                                    }
                                });
                                break;
                            case 3: //出错
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                                        download_status.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                                    }
                                });
                                break;
                            case 4: //过期
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                                        // Expired rows reuse the same error text as status "3";
                                        // only processBtnClick tells the two apart.
                                        download_status.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                                    }
                                });
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds listData rows through BaseQuickAdapter's convert and delegates swipe-open state to
     * mItemManger. One OnClickListener serves every button and dispatches on the view id, reading
     * an ItemData tag attached at bind time.
     */
    private class DownloadAdapter extends BaseQuickAdapter<DownloadMovieEntity, BaseViewHolder> implements View.OnClickListener, SwipeAdapterInterface, SwipeItemMangerInterface {
        /**
         * Tracks which positions are swiped open. convert must call bindView on every bind so
         * recycled views are registered with the right position.
         */
        public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // The id of the SwipeLayout inside each item layout, which the swipe manager looks up
            // in every row.
            return R.id.swipe;
        }

        @Data
        public class ItemData implements Serializable {
            private int position;
            private DownloadMovieEntity item;
            private BaseViewHolder helper;
        }


        public DownloadAdapter(int layoutResId, @Nullable List<DownloadMovieEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DownloadMovieEntity item) {
            try {
                NetworkImageView movie_cover = helper.getView(R.id.image);
                ImageView imageTopLayer = helper.getView(R.id.image_top_layer);
                TextView tv_movie_title = helper.getView(R.id.movie_title);
                TextView tv_movie_status = helper.getView(R.id.download_status);
                ProgressBar download_progross_bar = helper.getView(R.id.download_progross_bar);
                LinearLayout start_download_box = helper.getView(R.id.start_download_box);
                TextView tv_view_status = helper.getView(R.id.play_btn_text);
                ImageView play_btn_icon = helper.getView(R.id.play_btn_icon);
                ImageView iv_more = helper.getView(R.id.iv_more);
                TextView tv_dram_num = helper.getView(R.id.drama_nums);
                TextView tv_item_del = helper.getView(R.id.tv_item_del);
                LinearLayout movie_item = helper.getView(R.id.movie_item);

                DownloadItemInfo downloadItemInfo = item.getDownloadMovieInfo();

                //初始化影片名
                String movieTitle_en = downloadItemInfo.getMovieTitle_en();
                // The same language rule as playOfflineMovie: "en" selects the English title and
                // every other language selects zh_HK.
                String movieTitle = AjaxApi.getInstance().getLanguage().equals("en") ? movieTitle_en : downloadItemInfo.getMovieTitle_zh_HK();
                String moviePoster = downloadItemInfo.getMoviePoster();
                String downloadStatus = downloadItemInfo.getDownloadStatus();
                String resolutionId = downloadItemInfo.getResolutionId();
                String progress = downloadItemInfo.getProgress();
                List<DownloadItemInfo> dataList = item.getDramaList();
                downloadItemInfo.getMovieId();

                // Example: a title with resolution "720" is shown as the title, a space, then the
                // 720 label.
                tv_movie_title.setText(movieTitle + " " + getResolutionText(MyDownloadsActivity.this, resolutionId));

                //设置电影封面
                movie_cover.setImageUrl(moviePoster, AjaxApi.getInstance().getImageLoader());
                movie_cover.setAdjustViewBounds(true);
                imageTopLayer.setVisibility(View.VISIBLE);

                //初始化进度条
                download_progross_bar.setProgress(Integer.parseInt(progress));
                download_progross_bar.setIndeterminate(false);
                download_progross_bar.setMax(100);

                tv_view_status.setText(getResolutionText(MyDownloadsActivity.this, resolutionId));
                play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));

                Log.e(TAG, "------>position = " + helper.getPosition() + "; status = " + downloadStatus);

                // The group completeness check mirrors the one in DownloadRunnable, so the first
                // bind and later polls agree on which text to show.
                boolean allCompleted = false;
                if (dataList != null && dataList.size() > 0) {
                    if (dataList != null && dataList.size() > 0) {
                        allCompleted = true;
                        for (DownloadItemInfo downloadItemInfo_inner : dataList) {
                            if (downloadItemInfo_inner == null) continue;
                            String movieId_inner = downloadItemInfo_inner.getMovieId();
                            String resolutionId_inner = downloadItemInfo_inner.getResolutionId();
                            DownloadItemInfo innerResolutionItem = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), movieId_inner, resolutionId_inner);
                            if (innerResolutionItem == null) continue;
                            if (!innerResolutionItem.getDownloadStatus().equals("1")) {
                                allCompleted = false;
                                break;
                            }
                        }

                        if (allCompleted) {
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_complete));
                        } else {
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_downloading));
                        }
                    }

                    //多集：显示更多按钮和集数
                    iv_more.setVisibility(View.VISIBLE);
                    start_download_box.setVisibility(View.GONE);
                    download_progross_bar.setVisibility(View.GONE);
                    tv_dram_num.setVisibility(View.VISIBLE);
                    // The episode count is the size of dramaList, passed to the string resource as
                    // text.
                    tv_dram_num.setText(getString(R.string.downloaded_episodes, dataList.size() + ""));
                    tv_item_del.setVisibility(View.GONE);
                } else {
                    // No default branch: an unknown status keeps the download icon set above and
                    // does not change the status text.
                    switch (downloadStatus) {
                        case "0":
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_downloading));
                            play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_pause));
                            download_progross_bar.setProgress(Integer.parseInt(progress));
                            break;
                        case "1":
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_complete));
                            play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mylb_play));
                            imageTopLayer.setVisibility(View.INVISIBLE);
                            download_progross_bar.setProgress(100);
                            break;
                        case "2":
                            play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_pause));
                            break;
                        case "3":
                            play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                            break;
                        case "4":
                            play_btn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                            tv_movie_status.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                            break;
                    }

                    //单集：显示播放按钮、进度条和删除按钮
                    iv_more.setVisibility(View.GONE);
                    start_download_box.setVisibility(View.VISIBLE);
                    download_progross_bar.setVisibility(View.VISIBLE);
                    tv_dram_num.setVisibility(View.GONE);
                    tv_item_del.setVisibility(View.VISIBLE);
                }

                // Registers this row's convert view and layout position with the swipe manager, so
                // isOpen and closeItem refer to the right row.
                this.mItemManger.bindView(helper.getConvertView(), helper.getLayoutPosition());


                // A fresh ItemData is attached on every bind, so each click sees the position and
                // entity of the row as last bound.
                ItemData itemData = new ItemData();
                itemData.setPosition(helper.getPosition());
                itemData.setItem(item);
                itemData.setHelper(helper);
                iv_more.setTag(itemData);
                iv_more.setOnClickListener(this);

                start_download_box.setTag(itemData);
                start_download_box.setOnClickListener(this);

                tv_item_del.setTag(itemData);
                tv_item_del.setOnClickListener(this);

                movie_item.setTag(itemData);
                movie_item.setOnClickListener(this);


                // Any row whose representative record is "0" gets a poller, group rows included.
                // The field keeps only the latest one, while earlier pollers keep running on the
                // handler.
                if (downloadStatus.equals("0")) {
                    try {
                        downloadRunnable = new DownloadRunnable(helper, helper.getPosition(), item);
                        if (mHandler != null) mHandler.post(downloadRunnable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * "hd" in any case gives the 1080 label, "720" gives the 720 label, and anything else,
         * including null, gives the SD label. Example: "HD" gives the 1080 label.
         */
        private String getResolutionText(Context context, String resolution) {
            if (resolution != null && resolution.equalsIgnoreCase("hd")) {
                return context.getString(R.string.movie_type_hd_1080);
            } else if (resolution != null && resolution.equalsIgnoreCase("720")) {
                return context.getString(R.string.movie_type_hd_720);
            } else {
                return context.getString(R.string.movie_type_sd);
            }
        }

        /**
         * This method and the ones after it only forward to mItemManger, which fulfils
         * SwipeItemMangerInterface.
         */
        public void openItem(int position) {
            this.mItemManger.openItem(position);
        }

        public void closeItem(int position) {
            this.mItemManger.closeItem(position);
        }

        public void closeAllExcept(SwipeLayout layout) {
            this.mItemManger.closeAllExcept(layout);
        }

        public void closeAllItems() {
            this.mItemManger.closeAllItems();
        }

        public List<Integer> getOpenItems() {
            return this.mItemManger.getOpenItems();
        }

        public List<SwipeLayout> getOpenLayouts() {
            return this.mItemManger.getOpenLayouts();
        }

        public void removeShownLayouts(SwipeLayout layout) {
            this.mItemManger.removeShownLayouts(layout);
        }

        public boolean isOpen(int position) {
            return this.mItemManger.isOpen(position);
        }

        public Attributes.Mode getMode() {
            return this.mItemManger.getMode();
        }

        public void setMode(Attributes.Mode mode) {
            this.mItemManger.setMode(mode);
        }

        /**
         * When the tapped row is swiped open, the row body, "more" and play/download controls only
         * close it. Delete also closes the row but then continues to the confirmation. Views
         * without an ItemData tag are ignored.
         */
        public void onClick(View v) {
            ItemData itemData = (ItemData) v.getTag();
            if (itemData == null) return;

            switch (v.getId()) {
                case R.id.movie_item:
                    Log.e(TAG, "----->点击Item : " + itemData.getPosition());
                    if (isOpen(itemData.getPosition())) {
                        closeItem(itemData.getPosition());
                    }
                    break;
                case R.id.tv_item_del:
                    Log.e(TAG, "----->删除Item : " + itemData.getPosition());
                    if (isOpen(itemData.getPosition())) {
                        closeItem(itemData.getPosition());
                    }

                    if (itemData != null) {
                        deleteMovie(itemData);
                    }
                    break;
                case R.id.iv_more:
                    Log.e(TAG, "----->跳转剧集列表 : " + itemData.getPosition());
                    if (isOpen(itemData.getPosition())) {
                        closeItem(itemData.getPosition());
                    } else {
                        goDramaList(itemData.getItem());
                    }
                    break;
                case R.id.start_download_box:
                    if (isOpen(itemData.getPosition())) {
                        closeItem(itemData.getPosition());
                        // Returning here, rather than breaking, skips processBtnClick, so a tap
                        // that closes a swiped row never starts or pauses a download.
                        return;
                    } else {
                        //跳转下载，先判断权限
                        processBtnClick(itemData);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        // Up navigation goes through onBackPressed so the custom back animation applies; super is
        // still called for every item afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Must follow super.onBackPressed so the back/gone animations replace the finishing
        // transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Passing null removes every pending callback and message, which stops all row pollers
            // while the screen is not in the foreground.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with onCreate so EventBus does not keep delivering events to, and
        // holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            // Setting the handler to null makes every post site's null check skip rescheduling
            // from now on.
            mHandler = null;
        }
    }

    @Override
    public String getScreenName() {
        return "myPrograms";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        if (event != null) {
            String msg = event.getMsg();
            switch (msg) {
                case "Event_Download_Next_Movie_Callback":
                    Log.i(TAG, "------>下载下一部影片通知Callback");
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
