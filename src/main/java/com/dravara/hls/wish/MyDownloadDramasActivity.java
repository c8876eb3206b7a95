/*
 * Shows the downloaded episodes of one drama season as a swipeable list sorted by episode number,
 * and lets the user play, pause, resume, retry or delete each download. The season is chosen by
 * the dramaId and seasonId extras, and rows are loaded from DownloadHelper and bound by the inner
 * adapter. Every tap on a row's button goes through processBtnClick, which checks storage
 * permission, the freshly read status string and the network state before sending an action Intent
 * to DownloadService. While a row's status is "0", a DownloadRunnable on the main-thread Handler
 * re-reads that row's record once per second and repaints its progress. onPause clears those
 * callbacks, and onResume reposts the stored one and reloads the list. Deletion goes through
 * EstMovieChoiceFragment, which calls back into deleteContent with the row position.
 */
package com.dravara.hls.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.Data;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the delete callback so the confirmation dialog can hand the chosen list position back
 * to deleteContent.
 */
public class MyDownloadDramasActivity extends BaseActivity implements EstMovieChoiceFragment.DeleteContentCallback
{
    private final String TAG = MyDownloadDramasActivity.class.getCanonicalName();
    /**
     * Each of these values is matched against the string DeviceMemory.hasSufficientExternalMemory
     * returns. It is also reused as the fragment tag of the dialog shown for that case, so each
     * case has at most one dialog open at a time.
     */
    private static final String INSUFFICIENT_SPACE = "_insufficientSpace";
    private static final String DEVICE_NOT_FOUND = "_deviceNotFound";
    /*弹出视频下载进行中的提示框，用tag来判断当前的弹出框是上面的状态*/
    private static final String MOVIE_DOWNLOADING = "_movieDownloading";
    /**
     * Bound by ButterKnife in onCreate; these fields are null until bind runs, so nothing that
     * reads them may run before it.
     */
    @BindView(R.id.result_dialog_container_for_payment)
    FrameLayout resultDialogContainerForPayment;
    @BindView(R.id.recycler_view_download)
    RecyclerView rvDownload;
    @BindView(R.id.memory_usuage_notice)
    TextView memoryUsageNotice;
    @BindView(R.id.no_record)
    TextView noRecord;
    private WrapContentLinearLayoutManager linearLayoutManager;
    /**
     * Created in initView on the main thread, so every Runnable posted to it, including
     * DownloadRunnable, runs on the UI thread. It is set to null in onDestroy, and the null checks
     * around it then skip any further posting.
     */
    private Handler mHandler;
    /**
     * Holds only the most recently created poller, the one for the last row bound with status "0";
     * onResume reposts just this one.
     */
    private DownloadRunnable downloadRunnable;
    /**
     * Backing list shared with the adapter. reFetchData replaces it and hands the new list to the
     * adapter, and deleteContent indexes it by the position the dialog returns, so its order must
     * match the rows on screen.
     */
    private List<DownloadItemInfo> listData = new ArrayList<>();
    private DownloadAdapter downloadAdapter;
    /**
     * Both ids come from the launching Intent; if either is missing or empty, reFetchData never
     * loads any rows.
     */
    private String dramaId;
    private String seasonId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // setContentView must precede ButterKnife.bind so the views exist, and bind must precede
        // initView, which touches the bound views. The list is first loaded in onResume, which
        // always follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_download);
        ButterKnife.bind(this);
        // Receives MsgEvent posts in onMessageEvent until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initData();
        initTitle();
        initView();
    }


    /**
     * 生命周期：onCreate -> onStart -> onResume()
     * 在界面可见的时候resume
     */
    @Override
    protected void onResume()
    {
        Log.e(TAG, "------->onResume");
        super.onResume();
        Log.e(TAG, "----->恢复下载");
        // The poller was removed in onPause; reposting it one second later resumes progress
        // updates for the last downloading row.
        if (downloadRunnable != null && mHandler != null)
        {
            mHandler.postDelayed(downloadRunnable, 1000);
        }

        // Reloading here also covers the first display, since onCreate only prepares empty views.
        reFetchData();

    }


    private void initData()
    {
        // With no extras, both ids stay null and the screen shows no rows.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            dramaId = bundle.getString("dramaId");
            seasonId = bundle.getString("seasonId");
            Log.e(TAG, "--------->dramaId = " + dramaId);
            Log.e(TAG, "--------->seasonId = " + seasonId);
        }
    }


    private void initTitle()
    {
        ActionBar actionBar = getSupportActionBar();
        // The up arrow it enables is handled in onOptionsItemSelected through android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_my_programs);
    }


    private void initView()
    {
        mHandler = new Handler();//定义Handler对象  用于实现定时任务
        /*半透明的通知条*/
        Drawable bg=memoryUsageNotice.getBackground();
        // An alpha of 150 out of 255 makes the storage banner's background partly transparent.
        bg.setAlpha(150);
        // Called only here, so the banner shows storage as it was when the screen was created.
        updateMemorySizeDisplayText();
        linearLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvDownload.setLayoutManager(linearLayoutManager);
        // The adapter starts on the same listData instance; reFetchData later swaps in the queried
        // list through setNewData.
        downloadAdapter = new DownloadAdapter(R.layout.movie_library_storage_item, listData);
        rvDownload.setAdapter(downloadAdapter);
    }


    /*重新获取最新数据*/
    private void reFetchData()
    {
        // Without both ids there is nothing to query, so the current rows are kept as they are.
        if (dramaId == null || dramaId.length() == 0 || seasonId == null || seasonId.length() == 0)
        {
            return;
        }
        // Clearing and notifying first empties the screen before the backing list is swapped.
        if (listData != null)
        {
            listData.clear();
        }
        if (downloadAdapter != null)
        {
            downloadAdapter.notifyDataSetChanged();
        }
        // The field is reassigned to the query result, so the adapter keeps its old list reference
        // until setNewData below. The size check that follows needs the result to be non-null.
        listData = DownloadHelper.getDownloadInfoList(AjaxApi.getInstance().getMobileNo(), dramaId, seasonId);
        Log.e(TAG, "----->剧集列表 size = " + listData.size());
        if (listData.size() == 0)
        {
            rvDownload.setVisibility(View.GONE);
            noRecord.setVisibility(View.VISIBLE);
        }
        else
        {
            rvDownload.setVisibility(View.VISIBLE);
            noRecord.setVisibility(View.GONE);
            // Episodes are stored as strings, so they are parsed and compared as numbers: "9"
            // sorts before "10", whereas a string comparison would put "10" first. A non-numeric
            // episode makes parseInt throw here.
            Collections.sort(listData, new Comparator<DownloadItemInfo>()
            {
                @Override
                public int compare(final DownloadItemInfo object1, final DownloadItemInfo object2)
                {
                    int episode1 = Integer.parseInt(object1.getEpisode());
                    int episode2 = Integer.parseInt(object2.getEpisode());
                    return episode1 > episode2 ? 1 : (episode1 == episode2 ? 0 : -1);
                }
            });
            if (downloadAdapter != null)
            {
                downloadAdapter.setNewData(listData);
                downloadAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Handles a tap on a row's action button. All the work runs in the permission-granted
     * callback, so nothing happens until WRITE_EXTERNAL_STORAGE is granted; a denial only writes a
     * log line.
     */
    private void processBtnClick(DownloadAdapter.ItemData itemData)
    {
        try
        {
            /*Android 6.0以上安卓的权限申请需要动态申请*/
            AndPermission.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE").onGranted(permissions -> {
                Log.e(TAG, "权限申请成功!");
                DownloadItemInfo downloadItemInfo = itemData.getItem();
                if (downloadItemInfo == null)
                {
                    return;
                }
                String programID = downloadItemInfo.getMovieId();
                String resolutionId = downloadItemInfo.getResolutionId();
                // The status is read again from DownloadHelper rather than taken from the row,
                // because the service may have changed it since the row was bound. It decides the
                // action: "1" plays, "0" pauses, "2" resumes, "3" restarts and "4" shows the
                // expiry dialog. Any other value does nothing.
                String downloadStatus = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), programID, resolutionId);
                Log.e(TAG, "------->下载状态 = " + downloadStatus);
                Intent intent;
                // A null or empty status ends the tap with no action.
                if (downloadStatus == null || downloadStatus.length() <= 0)
                {
                    return;
                }
                switch (downloadStatus)
                {
                    case "1":
                        /*已下载好则播放视频*/
                        playMovie(itemData);
                        break;
                    case "0":
                        /*已下载未完成则进行暂停操作*/
                        intent = new Intent(this, DownloadService.class);
                        intent.putExtra("action", "pause");
                        intent.putExtra("programId", programID);
                        // From API 26 a background start must use startForegroundService, and the
                        // service must then call startForeground shortly afterwards. Older devices
                        // use startService.
                        if (Build.VERSION.SDK_INT >= 26)
                        {
                            startForegroundService(intent);
                        }
                        else
                        {
                            startService(intent);
                        }
                        // The row is set to "2" at once, so the button shows the download icon
                        // without waiting for the service. notifyItemChanged rebinds it with that
                        // status, so no poller is started for it.
                        downloadItemInfo.setDownloadStatus("2");
                        downloadAdapter.setData(itemData.getPosition(),downloadItemInfo);
                        downloadAdapter.notifyItemChanged(itemData.getPosition());
                        break;
                    case "2":
                        /*进行继续下载操作*/
                        if (!NetWorkUtils.isNetAvailable(this))
                        {
                            /*无网络无法继续下载，需要弹框提示*/
                            showNoConnectionDialog();
                            return;
                        }
                        /*需要判断磁盘空间、存储路径等*/
                        if (!isStoragePathOkay(downloadItemInfo.getDownloadRootPath()))
                        {
                            return;
                        }

                        /*判断下载影片是否过期*/
                        String expiryDate = downloadItemInfo.getExpiryDate();
                        Log.i(TAG, "------>影片过期日期 " + DateUtils.formatTimeStamp2Date(Long.parseLong(expiryDate)));
                        Calendar expiryCalendar = Calendar.getInstance();
                        expiryCalendar.setTime(DateUtils.formatTimeStamp2Date(Long.parseLong(expiryDate)));
                        Calendar currentCalendar = Calendar.getInstance();
                        if (currentCalendar.after(expiryCalendar))
                        {
                            /*影片过期了*/
                            showMovieExpiredDialog();
                            return;
                        }

                        // Queries every record of this user with status "0" across all programs,
                        // not only this season. Any hit means another download is active, so this
                        // one is not resumed and a single MOVIE_DOWNLOADING dialog is shown
                        // instead.
                        List<DownloadItemInfo> listDataDlNow =
                                DownloadHelper.getDownloadInfoList(AjaxApi.getInstance().getMobileNo(), "0");
                        if (listDataDlNow != null && listDataDlNow.size() > 0)
                        {
                            /*有影片正在下载中则弹框提醒*/
                            Log.e(TAG, "----->有正在下载的影片，弹框提示");
                            showDialog(getString(R.string.movie_downloading_tips), MOVIE_DOWNLOADING);
                        }
                        else
                        {
                            /*如果没视频在下载了*/
                            Log.e(TAG, "----->没有正在下载的影片");
                            // On Wi-Fi the resume starts at once. On any other connection,
                            // NoWifiConnectDialog asks first, and the same status change and
                            // "continue" Intent run only when the user confirms.
                            if (NetWorkUtils.isWifiAvailable(this))
                            {
                                // Setting "0" before notifyItemChanged makes convert rebind the
                                // row as downloading, which also starts a poller for it.
                                downloadItemInfo.setDownloadStatus("0");
                                downloadAdapter.setData(itemData.getPosition(),downloadItemInfo);
                                downloadAdapter.notifyItemChanged(itemData.getPosition());
                                Intent intent1 = new Intent(this, DownloadService.class);
                                intent1.putExtra("action", "continue");
                                intent1.putExtra("programId", programID);
                                if (Build.VERSION.SDK_INT >= 26)
                                {
                                    startForegroundService(intent1);
                                }
                                else
                                {
                                    startService(intent1);
                                }
                            }
                            else
                            {
                                /*弹出3g提示框，确定后继续*/
                                new NoWifiConnectDialog(this).setOnBtnClick(new NoWifiConnectDialog.OnBtnClick()
                                {
                                    @Override
                                    public void onOkClick()
                                    {
                                        downloadItemInfo.setDownloadStatus("0");
                                        downloadAdapter.setData(itemData.getPosition(),downloadItemInfo);
                                        downloadAdapter.notifyItemChanged(itemData.getPosition());
                                        Intent intent = new Intent(MyDownloadDramasActivity.this, DownloadService.class);
                                        intent.putExtra("action", "continue");
                                        intent.putExtra("programId", programID);
                                        if (Build.VERSION.SDK_INT >= 26)
                                        {
                                            startForegroundService(intent);
                                        }
                                        else
                                        {
                                            startService(intent);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case "3":
                        /*下载过程中涉及网络的时候要判断用户的网络状况，3g下不能下载*/
                        if (NetWorkUtils.isWifiAvailable(this))
                        {
                            /*重置下载*/
                            DownloadHelper.reDownload(downloadItemInfo);
                            /*修改视图状态*/
                            downloadItemInfo.setDownloadStatus("0");
                            downloadAdapter.setData(itemData.getPosition(),downloadItemInfo);
                            downloadAdapter.notifyItemChanged(itemData.getPosition());
                            /*重置下载完成，重新创建下载任务*/
                            intent = new Intent(this, DownloadService.class);
                            intent.putExtra("action", "new");
                            intent.putExtra("programId", downloadItemInfo.getMovieId());
                            if (Build.VERSION.SDK_INT >= 26)
                            {
                                startForegroundService(intent);
                            }
                            else
                            {
                                startService(intent);
                            }

                        }
                        else
                        {
                            /*弹出3g提示框，确定后继续*/
                            new NoWifiConnectDialog(this).setOnBtnClick(new NoWifiConnectDialog.OnBtnClick()
                            {
                                @Override
                                public void onOkClick()
                                {
                                    DownloadHelper.reDownload(downloadItemInfo);
                                    downloadItemInfo.setDownloadStatus("0");
                                    downloadAdapter.setData(itemData.getPosition(),downloadItemInfo);
                                    downloadAdapter.notifyItemChanged(itemData.getPosition());
                                    Intent intent1 = new Intent(MyDownloadDramasActivity.this, DownloadService.class);
                                    intent1.putExtra("action", "new");
                                    intent1.putExtra("programId", downloadItemInfo.getMovieId());
                                    if (Build.VERSION.SDK_INT >= 26)
                                    {
                                        startForegroundService(intent1);
                                    }
                                    else
                                    {
                                        startService(intent1);
                                    }
                                }
                            });
                        }
                        break;
                    case "4":
                        /*如果影片过期则提示弹框*/
                        showMovieExpiredDialog();
                        break;
                    default:
                        break;
                }


            }).onDenied(permissions -> {
                Log.e(TAG, "权限申请失败!");

            }).start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void showNoConnectionDialog()
    {
        // Looks up the dialog by tag first, so repeated taps while offline do not stack several
        // copies.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG);
        if (dialog == null)
        {
            dialog = NoConnectionDialogFragment.newInstance(getResources()
                            .getString(R.string.no_network),
                    getResources()
                            .getString(R.string.txt_dl_no_network));
            ((NoConnectionDialogFragment) dialog).show(getSupportFragmentManager(), NoConnectionDialogFragment.TAG);
        }
    }


    // 判断存储路径是否有效
    private boolean isStoragePathOkay(final String downloadRootPath)
    {
        // Any result other than the two failure tags counts as enough space at a reachable path,
        // and the caller goes on.
        final String verifyAvailability = DeviceMemory.hasSufficientExternalMemory(downloadRootPath);
        switch (verifyAvailability)
        {
            case DEVICE_NOT_FOUND:
                showDialog(getResources().getString(R.string.device_not_found), DEVICE_NOT_FOUND);
                return false;
            case INSUFFICIENT_SPACE:
                showDialog(getResources().getString(R.string.txt_dl_not_enough_memory), INSUFFICIENT_SPACE);
                return false;
            default:
                return true;
        }
    }


    private void showDialog(String message, String tag)
    {
        // The fragment is created on every call but shown only when no fragment with the same tag
        // is attached. One tag therefore yields at most one visible dialog. The message is
        // prefixed with a line break.
        DefaultCustomDialogFragment dialog = DefaultCustomDialogFragment.newInstance(null, "\n" + message, getResources()
                .getString(R.string.ok), null, false);
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null)
        {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }


    private void showMovieExpiredDialog()
    {
        // Uses the same tag lookup as the other dialog helpers, so only one expiry dialog appears
        // at a time.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(MovieExpiredFragment.TAG);
        if (dialog == null)
        {
            dialog = MovieExpiredFragment.newInstance();
            ((MovieExpiredFragment) dialog).show(getSupportFragmentManager(), MovieExpiredFragment.TAG);
        }
    }


    /*播放本地影片，从当前位置起依次收集已下载完成的剧集*/
    private void playMovie(DownloadAdapter.ItemData itemData)
    {
        // Builds the playlist from the tapped row to the end of the list, keeping only rows whose
        // freshly read status is "1". Example: tapping row 2 of five rows where rows 2 and 4 are
        // complete gives [row 2, row 4]. Earlier rows are never included, and the tapped row comes
        // first because it was itself complete.
        try
        {
            Log.e(TAG, "------>播放离线剧集");
            List<DownloadItemInfo> downloadFinishedList = new ArrayList<>();
            for (int i = itemData.getPosition(); i < listData.size(); i++)
            {
                DownloadItemInfo item = listData.get(i);
                if (item == null)
                {
                    continue;
                }

                String downloadStatus = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), item.getMovieId(), item.getResolutionId());
                if (downloadStatus == null || !downloadStatus.equals("1"))
                {
                    continue;
                }
                if (AjaxApi.getInstance().getLanguage().equals("en"))
                {
                    Log.e(TAG, "------->需要播放的剧集标题 =" + item.getDramaTitle_en());
                }
                else
                {
                    Log.e(TAG, "------->需要播放的剧集标题 =" + item.getDramaTitle_zh_HK());
                }
                downloadFinishedList.add(item);
            }
            Log.e(TAG, "------->需要播放的剧集数量 =" + downloadFinishedList.size());

            if (downloadFinishedList.size() > 0)
            {
                DownloadItemInfo item = downloadFinishedList.get(0);
                if (item != null)
                {
                    String language = AjaxApi.getInstance().getLanguage();
                    String programGuid = item.getProgramGuid();
                    String name = language.equals("en")?item.getDramaTitle_en():item.getDramaTitle_zh_HK();
                    // Poster, genre and sid are passed as the literal "UNKNOWN" and isTv as false.
                    // The path, guid, title, start and end positions and the playlist come from
                    // the first collected record.
                    String posterUrl = "UNKNOWN";
                    String genre = "UNKNOWN";
                    boolean isTv = false;
                    String sid = "UNKNOWN";
                    String downloadPath = item.getDownloadPath();
                    Log.e(TAG,"------>播放离线影片 = "+name+" ; 本地路径 = "+downloadPath);
                    startActivity(PlayOfflineMovieActivity.CreateIntent.of(this,downloadPath,programGuid,name,posterUrl,genre,isTv,sid,item.getStartPosition(),item.getEndPosition(),downloadFinishedList,0));
                }

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void deleteMovie(DownloadAdapter.ItemData itemData)
    {
        // Deletes nothing itself: it opens the confirmation dialog with the row position, and
        // EstMovieChoiceFragment later calls deleteContent with that position.
        try
        {
            Log.e(TAG, "------>deleteMovie position = " + itemData.getPosition());
            if (itemData.getItem() == null)
            {
                return;
            }
            Fragment dialog = EstMovieChoiceFragment.newInstance(itemData.getPosition());
            ((EstMovieChoiceFragment) dialog).show(getSupportFragmentManager(), EstMovieChoiceFragment.TAG);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    // Update the ux text notification over memory usage
    private void updateMemorySizeDisplayText()
    {
        // Shows used and available space for the download directory when it exists, otherwise the
        // device-not-found text. The two sizes fill the format arguments of R.string.memory_usuage
        // in that order.
        String downloadDir = DownloadHelper.getDownloadDir(this);
        if (downloadDir != null && new File(downloadDir).exists())
        {
            String str = getResources().getString(R.string.memory_usuage, DeviceMemory.getUsedMemorySize(downloadDir), DeviceMemory.getAvailableMemorySize(downloadDir));
            memoryUsageNotice.setText(str);
        }
        else
        {
            String str = getResources().getString(R.string.device_not_found);
            memoryUsageNotice.setText(str);
        }
    }


    /**
     * Called back by the confirmation dialog. position indexes listData, so it points to the right
     * item only while the list order still matches the rows the dialog was opened from.
     */
    @Override
    public void deleteContent(int position, FragmentActivity context)
    {
        try
        {
            // The dialog is dismissed first, so it closes even if a later step fails or returns
            // early.
            Fragment dialog = context.getSupportFragmentManager().findFragmentByTag(EstMovieChoiceFragment.TAG);
            if (dialog != null)
            {
                ((EstMovieChoiceFragment) dialog).dismiss();
            }

            // With an empty list the position cannot refer to a row, so nothing is deleted.
            if (listData == null || listData.size() <= 0)
            {
                return;
            }
            DownloadItemInfo item = listData.get(position);
            if (item == null)
            {
                return;
            }
            String programID = item.getMovieId();
            String resolutionId = item.getResolutionId();
            String downloadStatus = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), programID, resolutionId);
            // A running download of this item is paused before its files are deleted. The service
            // name string must equal DownloadService's full class name for the running check to
            // match. A null status makes equals throw, and the catch below absorbs it.
            if (downloadStatus.equals("0") && DownloadHelper.isServiceRunning(this, "com.dravara.hls.wish.service.DownloadService"))
            {
                /*先停止该影片正在下载的任务*/
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("action", "pause");
                intent.putExtra("programId", programID);
                if (Build.VERSION.SDK_INT >= 26)
                {
                    startForegroundService(intent);
                }
                else
                {
                    startService(intent);
                }
            }
            // The item leaves the list before DownloadHelper.deleteDownload removes its files. The
            // list is then re-sorted and rebound in the same way as in reFetchData.
            if (listData.contains(item))
            {
                listData.remove(item);
                Log.e(TAG, "-------->成功删除已下载的影片，进行页面刷新");
            }
            /*然后删除所有该影片有关的文件*/
            DownloadHelper.deleteDownload(item);
            if (listData.size() == 0)
            {
                rvDownload.setVisibility(View.GONE);
                noRecord.setVisibility(View.VISIBLE);
            }
            else
            {
                rvDownload.setVisibility(View.VISIBLE);
                noRecord.setVisibility(View.GONE);
                Collections.sort(listData, new Comparator<DownloadItemInfo>()
                {
                    @Override
                    public int compare(final DownloadItemInfo object1, final DownloadItemInfo object2)
                    {
                        int episode1 = Integer.parseInt(object1.getEpisode());
                        int episode2 = Integer.parseInt(object2.getEpisode());
                        return episode1 > episode2 ? 1 : (episode1 == episode2 ? 0 : -1);
                    }
                });
                if (downloadAdapter != null)
                {
                    downloadAdapter.setNewData(listData);
                    downloadAdapter.notifyDataSetChanged();
                }
            }


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Polls one row's stored record and repaints that row's status text, button icon and progress
     * bar. It holds the view holder and item captured when the row was bound with status "0".
     */
    private class DownloadRunnable implements Runnable
    {
        private BaseViewHolder helper;
        private int position;
        private DownloadItemInfo downloadItemInfo;


        private DownloadRunnable(BaseViewHolder helper, int position, DownloadItemInfo downloadItemInfo)
        {
            this.helper = helper;
            this.position = position;
            this.downloadItemInfo = downloadItemInfo;
        }


        @Override
        public void run()
        {
            try
            {
                // The holder may have been reused for another row; polling then stops here, and a
                // rebind of the downloading row with status "0" starts a new poller for it.
                int currentPosition = helper.getLayoutPosition();
                if (currentPosition != position || downloadAdapter.getItem(currentPosition) != downloadItemInfo)
                {
                    return;
                }
                // The views are looked up on the captured holder on each run.
                ImageView ivTopLayer = helper.getView(R.id.image_top_layer);
                TextView tvDownloadStatus = helper.getView(R.id.download_status);
                ProgressBar progressBar = helper.getView(R.id.download_progross_bar);
                ImageView ivPlayBtnIcon = helper.getView(R.id.play_btn_icon);

                String programID = downloadItemInfo.getMovieId();
                String resolutionId = downloadItemInfo.getResolutionId();
                /*取下载状态*/
                DownloadItemInfo newestDownloadItemInfo = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programID, resolutionId);
                if (newestDownloadItemInfo == null)
                {
                    return;
                }
                String downloadStatus = newestDownloadItemInfo.getDownloadStatus();
                String progress = newestDownloadItemInfo.getProgress();
                // Only status "0" reposts this runnable, one second later, so polling stops by
                // itself once the download completes, pauses or fails.
                switch (downloadStatus)
                {
                    case "1":
                        // The Handler was created on the main thread, so run() is already on the
                        // UI thread and runOnUiThread executes these blocks immediately.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_complete));
                                ivPlayBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mylb_play));
                                ivTopLayer.setVisibility(View.INVISIBLE);/*当前行完成下载即完成影片,进度条就已经结束了*/
                                progressBar.setProgress(100);
                            }
                        });
                        break;
                    case "0":
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A progress of "45" shows the downloading label followed by
                                // "(45%)" and sets the bar to 45 of its maximum of 100.
                                String str = getResources().getString(R.string.label_dl_status_downloading) + "(" + progress + "%)";
                                tvDownloadStatus.setText(str);
                                ivPlayBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_pause));
                                progressBar.setProgress(Integer.parseInt(progress));
                            }
                        });
                        // mHandler is null after onDestroy, which ends the loop.
                        if (mHandler != null)
                        {
                            mHandler.postDelayed(this, 1000);
                        }
                        break;
                    case "2":
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_pause));
                                ivPlayBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                            }
                        });
                        break;
                    // Statuses "3" and "4" share the error label and the download icon.
                    case "3":
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                                ivPlayBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                            }
                        });
                        break;
                    case "4":
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                                ivPlayBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_download));
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }


        }
    }


    /**
     * Binds each DownloadItemInfo to a swipeable row and routes taps on its button, row body and
     * delete action back to the activity. Swipe state is delegated to SwipeItemRecyclerMangerImpl,
     * which tracks open rows by position.
     */
    private class DownloadAdapter extends BaseQuickAdapter<DownloadItemInfo, BaseViewHolder> implements
            View.OnClickListener, SwipeAdapterInterface, SwipeItemMangerInterface
    {
        public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);


        public DownloadAdapter(int layoutResId, @Nullable List<DownloadItemInfo> data)
        {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, DownloadItemInfo item)
        {
            // Any exception while binding, such as a non-numeric progress in parseInt, is caught.
            // The row is then left partly filled and the list does not crash.
            try
            {
                NetworkImageView drama_poster = helper.getView(R.id.image);/*影片海报*/
                ImageView ivTopLayer = helper.getView(R.id.image_top_layer);/*影片海报的灰色蒙版*/
                TextView tvMovieTitle = helper.getView(R.id.movie_title);/*影片名称*/
                TextView tvDownloadStatus = helper.getView(R.id.download_status);/*影片下载状态*/
                ProgressBar progressBar = helper.getView(R.id.download_progross_bar);/*进度条*/
                LinearLayout tvStartDownload = helper.getView(R.id.start_download_box);/*下载按钮*/
                TextView tvPlayBtnText = helper.getView(R.id.play_btn_text);/*下载按钮文本*/
                ImageView ivPlayBtnIcon = helper.getView(R.id.play_btn_icon);/*下载按钮图标*/
                ImageView moreIcon = helper.getView(R.id.iv_more);/*更多图标*/
                TextView dramaNums = helper.getView(R.id.drama_nums);/*章节数*/
                TextView deleteItem = helper.getView(R.id.tv_item_del);/*删除按钮*/
                LinearLayout movieItem = helper.getView(R.id.movie_item);/*影片Item*/
                // The English title is the default; any other language setting uses the zh_HK
                // title.
                String title = item.getMovieTitle_en();
                if (!AjaxApi.getInstance().getLanguage().equals("en"))
                {
                    title = item.getMovieTitle_zh_HK();
                }
                String posterUrl = item.getDramaPoster();/*海报*/
                String downloadStatus = item.getDownloadStatus();/*下载状态*/
                String resolutionId = item.getResolutionId();/*分辨率*/
                String progress = item.getProgress();/*进度数*/
                String movieId = item.getMovieId();
                // The resolution label is appended to the title and also shown as the button text.
                title += " " + getResolutionText(MyDownloadDramasActivity.this, resolutionId);
                tvMovieTitle.setText(title);
                drama_poster.setImageUrl(posterUrl, AjaxApi.getInstance().getImageLoader());
                drama_poster.setAdjustViewBounds(true);
                // These defaults are set before the status switch because rows are recycled.
                // Without them, a view that last showed a completed item would keep its hidden
                // overlay, full bar and play icon.
                ivTopLayer.setVisibility(View.VISIBLE);
                progressBar.setProgress(Integer.parseInt(progress));
                progressBar.setIndeterminate(false);
                // Progress values are percentages of this maximum of 100.
                progressBar.setMax(100);
                tvPlayBtnText.setText(getResolutionText(MyDownloadDramasActivity.this, resolutionId));
                ivPlayBtnIcon.setImageDrawable(MyDownloadDramasActivity.this.getResources().getDrawable(R.drawable.ic_video_download));
                Log.e(TAG, "------>position = " + helper.getPosition() + "; status = " + downloadStatus);
                switch (downloadStatus)
                {
                    case "1":
                        tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_complete));
                        ivPlayBtnIcon.setImageDrawable(MyDownloadDramasActivity.this.getResources().getDrawable(R.drawable.ic_mylb_play));
                        ivTopLayer.setVisibility(View.INVISIBLE);/*当前行完成下载即完成影片,进度条就已经结束了*/
                        progressBar.setProgress(100);
                        break;
                    case "0":
                        String str = getResources().getString(R.string.label_dl_status_downloading) + "(" + progress + "%)";
                        tvDownloadStatus.setText(str);
                        ivPlayBtnIcon.setImageDrawable(MyDownloadDramasActivity.this.getResources().getDrawable(R.drawable.ic_video_pause));
                        progressBar.setProgress(Integer.parseInt(progress));
                        break;
                    case "2":
                        tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_pause));
                        ivPlayBtnIcon.setImageDrawable(MyDownloadDramasActivity.this.getResources().getDrawable(R.drawable.ic_video_download));
                        break;
                    case "3":
                        tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                        ivPlayBtnIcon.setImageDrawable(MyDownloadDramasActivity.this.getResources().getDrawable(R.drawable.ic_video_download));
                        break;
                    case "4":
                        tvDownloadStatus.setText(getResources().getString(R.string.label_dl_status_unknown_error));
                        ivPlayBtnIcon.setImageDrawable(MyDownloadDramasActivity.this.getResources().getDrawable(R.drawable.ic_video_download));
                        break;
                    default:
                        break;
                }

                // These visibility settings are the same for every row on this screen: no more
                // icon or episode count, but always the download button, progress bar and delete
                // action.
                moreIcon.setVisibility(View.GONE);
                tvStartDownload.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                dramaNums.setVisibility(View.GONE);
                deleteItem.setVisibility(View.VISIBLE);
                // Lets the swipe manager restore this row's open or closed state for its layout
                // position when the view is reused.
                mItemManger.bindView(helper.getConvertView(), helper.getLayoutPosition());
                /*存储小窗体点击事件携带信息*/
                ItemData itemData = new ItemData();
                itemData.setPosition(helper.getPosition());
                itemData.setItem(item);
                itemData.setHelper(helper);

                tvStartDownload.setTag(itemData);
                tvStartDownload.setOnClickListener(this);
                deleteItem.setTag(itemData);
                deleteItem.setOnClickListener(this);

                movieItem.setTag(itemData);
                movieItem.setOnClickListener(this);

                // A row bound with status "0" starts its own poller at once, and that poller
                // becomes the one stored in downloadRunnable. Each rebind of such a row posts
                // another poller.
                if (downloadStatus.equals("0"))
                {
                    try
                    {
                        downloadRunnable = new DownloadRunnable(helper, helper.getPosition(), item);
                        if (mHandler != null)
                        {
                            mHandler.post(downloadRunnable);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();//加个异常保护，出错后不能影响正常界面显示
                    }
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


        private String getResolutionText(Context context, String resolutionID)
        {
            // Maps the resolution id case-insensitively: "hd" gives the 1080 label, "720" the 720
            // label, and null or any other value the SD label.
            if (resolutionID != null && resolutionID.equalsIgnoreCase("hd"))
            {
                return context.getString(R.string.movie_type_hd_1080);
            }
            else if (resolutionID != null && resolutionID.equalsIgnoreCase("720"))
            {
                return context.getString(R.string.movie_type_hd_720);
            }
            return context.getString(R.string.movie_type_sd);
        }


        //getSwipeLayoutResourceId(int position) 必须重写，否则 item 的实体会找不到。
        @Override
        public int getSwipeLayoutResourceId(int position)
        {
            return R.id.swipe;
        }


        /**
         * The swipe interface methods below only forward to mItemManger.
         */
        public void openItem(int position)
        {
            mItemManger.openItem(position);
        }


        public void closeItem(int position)
        {
            mItemManger.closeItem(position);
        }


        public void closeAllExcept(SwipeLayout layout)
        {
            mItemManger.closeAllExcept(layout);
        }


        public void closeAllItems()
        {
            mItemManger.closeAllItems();
        }


        public List<Integer> getOpenItems()
        {
            return mItemManger.getOpenItems();
        }


        public List<SwipeLayout> getOpenLayouts()
        {
            return mItemManger.getOpenLayouts();
        }


        public void removeShownLayouts(SwipeLayout layout)
        {
            mItemManger.removeShownLayouts(layout);
        }


        public boolean isOpen(int position)
        {
            return mItemManger.isOpen(position);
        }


        public Attributes.Mode getMode()
        {
            return mItemManger.getMode();
        }


        public void setMode(Attributes.Mode mode)
        {
            mItemManger.setMode(mode);
        }


        @Override
        public void onClick(View v)
        {
            ItemData itemData = (ItemData) v.getTag();
            if (itemData == null)
            {
                return;
            }
            // If the row's swipe menu is open, a tap first closes it. For the button and the row
            // body that is all the tap does, while for the delete action the confirmation dialog
            // still opens.
            switch (v.getId())
            {
                case R.id.start_download_box:
                    if (isOpen(itemData.getPosition()))
                    {
                        closeItem(itemData.getPosition());
                        return;
                    }
                    /*唯一一个能触发下载事件的入口*/
                    processBtnClick(itemData);
                    break;
                // Tapping the row body has no action of its own beyond closing an open swipe menu.
                case R.id.movie_item:
                    Log.e(TAG, "----->点击Item : " + itemData.getPosition());
                    if (isOpen(itemData.getPosition()))
                    {
                        closeItem(itemData.getPosition());
                        return;
                    }
                    break;
                case R.id.tv_item_del:
                    Log.e(TAG, "----->删除Item : " + itemData.getPosition());
                    if (isOpen(itemData.getPosition()))
                    {
                        closeItem(itemData.getPosition());
                    }
                    if (itemData != null)
                    {
                        deleteMovie(itemData);
                    }
                    break;
                default:
                    break;
            }

        }


        @Data
        public class ItemData implements Serializable
        {
            /**
             * The adapter position at bind time. It is used both as the swipe-manager key and as
             * the listData index for play and delete.
             */
            private int position;
            private DownloadItemInfo item;
            private BaseViewHolder helper;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        Log.d("An", String.valueOf(itemId));
        // The up arrow behaves like the back button, and the call still falls through to the
        // superclass afterwards.
        if (itemId == android.R.id.home)
        {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the exit animation pair once the activity has been finished.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Removes every pending callback, stopping all row pollers while the screen is hidden;
        // onResume restarts only the stored one.
        if (mHandler != null)
        {
            //移除Handler上传递的消息，释放内存
            mHandler.removeCallbacksAndMessages(null);
        }

    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (mHandler != null)
        {
            //移除Handler上传递的消息，释放内存。销毁时候也要释放内存
            mHandler.removeCallbacksAndMessages(null);
            // With mHandler null, the null checks in the poller and in convert skip any further
            // posting.
            mHandler = null;
        }
    }


    /**
     * Delivered on the main thread, so the adapter can be refreshed directly. Rebinding makes
     * convert start polling again for rows whose bound status is "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event)
    {
        if (event == null)
        {
            return;
        }
        String msg = event.getMsg();
        switch (msg)
        {
            // Only this message is handled; any other string is ignored.
            case "Event_Download_Next_Movie_Callback":
                Log.i(TAG, "------>下载下一部影片通知Callback");
                /*刷新UI*/
                if (downloadAdapter != null)
                {
                    downloadAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }


    @Override
    public String getScreenName()
    {
        return "myPrograms";
    }
}
