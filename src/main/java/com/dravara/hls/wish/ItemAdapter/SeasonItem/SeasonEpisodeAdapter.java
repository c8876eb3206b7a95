/*
 * Binds each program of a season to a row that shows its poster, type icon, title and description,
 * and drives the row's download controls from the download record stored for the logged-in mobile
 * number. Row and play taps go to the callback. After storage permission is granted, the download
 * button picks its action from the record's status string: pause, play, resume, retry or an expiry
 * notice. Each service action is sent to DownloadService as an Intent with "action" and
 * "programId" extras. Progress is shown by one DownloadRunnable posted on the shared handler every
 * second and kept in curDownloadRunnable, so stopPolling can cancel it before a new poll starts,
 * when its holder is rebound, or on detach. Every dialog helper casts the Context to
 * FragmentActivity.
 */
package com.dravara.hls.wish.ItemAdapter.SeasonItem;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonDetail;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.downloader.core.DeviceMemory;
import com.dravara.hls.wish.downloader.dialog.DefaultCustomDialogFragment;
import com.dravara.hls.wish.downloader.dialog.MovieExpiredFragment;
import com.dravara.hls.wish.downloader.dialog.NoConnectionDialogFragment;
import com.dravara.hls.wish.service.DownloadService;
import com.helper.DBHelper;
import com.helper.DownloadHelper;
import com.util.DateUtils;
import com.util.NetWorkUtils;
import com.views.CircleProgressView;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeasonEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SeasonEpisodeAdapter.class.getCanonicalName();
    private Context context;

    /**
     * Starts as an empty list so getItemCount gives zero before data arrives. The constructor
     * keeps this default when passed null, but setData stores whatever it gets, and getItemCount
     * also treats null as zero rows.
     */
    private List<SeasonDetail.Program> programList = new ArrayList<>();
    private SeasonEpisodeCallback callback;

    /**
     * These three fields describe the one row being polled. They are always replaced together,
     * right after stopPolling, so that a later stopPolling can remove exactly the runnable that
     * was queued.
     */
    private SeasonDetail.Program curProgram;
    private EpisodeItemViewHolder curDownloadView;
    /**
     * Static so the static nested DownloadRunnable can repost itself through it. Each constructor
     * call overwrites it, so every instance of this adapter uses the handler passed most recently.
     */
    private static Handler estHandler;
    private DownloadRunnable curDownloadRunnable;


    public SeasonEpisodeAdapter(Context context, Handler mHandler, List<SeasonDetail.Program> data) {
        this.context = context;
        estHandler = mHandler;
        if (null != data) {
            programList = data;
        }

    }


    /**
     * Only swaps the list reference and does not notify, so the caller must call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setData(List<SeasonDetail.Program> data) {
        this.programList = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_detail_episode, parent, false);

        return new EpisodeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // If this holder is the one being polled, the poll is cancelled before rebinding. The
        // runnable writes into this holder's views and would otherwise show one program's progress
        // in a recycled row for a different program.
        if (curDownloadView == holder) {
            stopPolling();
        }
        final SeasonDetail.Program program = programList.get(position);

        // A null entry returns before any view or listener is set, so the row keeps whatever it
        // showed last.
        if (program == null) return;

        EpisodeItemViewHolder itemViewHolder = (EpisodeItemViewHolder) holder;
        itemViewHolder.poster.setImageUrl(program.getImageURL(), AjaxApi.getInstance().getImageLoader());
        itemViewHolder.poster.setAdjustViewBounds(true);
        itemViewHolder.vodTypeImage.setImageResource(XmlHelper.getVodTypeRes(program.getVodType()));
        itemViewHolder.title.setText(program.getTitle());
        itemViewHolder.description.setText(program.getDescription());

        // Each listener captures the program and position as they were at bind time, so the
        // position passed to the callback is only current as of the last bind.
        itemViewHolder.root.setOnClickListener(v -> {
            if (null != callback) {
                callback.onEpisodeClicked(program, position);
            }
        });

        itemViewHolder.playButton.setOnClickListener(v -> {
            if (null != callback) {
                callback.onPlayButtonClicked(program, position);
            }
        });
        // Nothing happens without a callback, even in the branches that never use it. Permission
        // is requested on every tap, and all the work runs inside onGranted.
        itemViewHolder.downloadButton.setOnClickListener(v -> {
            if (null != callback) {
                AndPermission.with(context)
                        .runtime()
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .onGranted(permissions -> {
                            Log.e(TAG, "权限申请成功!");
                            if (program != null) {
                                String displayType = program.getDisplayType();
                                String mProgramId = program.getProgramId();
                                // Download records are keyed by mobile number, program id and
                                // display type. A null result means this episode was never queued,
                                // and the tap goes to the else branch below.
                                DownloadItemInfo info = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), mProgramId, displayType);
                                if (info != null) {//是否点击过下载
                                    // Status is read again through DownloadHelper rather than from
                                    // info. A null or empty value matches no branch, so the tap
                                    // does nothing.
                                    String taskStatus = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), mProgramId, displayType);
                                    Log.e(TAG, "------->下载状态 = " + taskStatus);
                                    if (taskStatus != null && taskStatus.length() > 0) {
                                        if (taskStatus.equals("0")) {//正在下载, 点击按钮 暂停下载
                                            Intent notificationIntent = new Intent(context, DownloadService.class);
                                            notificationIntent.putExtra("action", "pause");
                                            notificationIntent.putExtra("programId", mProgramId);
                                            // From Android O onward, a service started while the
                                            // app may be in the background must be started with
                                            // startForegroundService. Each service Intent below
                                            // uses the same check.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                context.startForegroundService(notificationIntent);
                                            } else {
                                                context.startService(notificationIntent);
                                            }
                                            // The rebind redraws each row from its stored status,
                                            // so the row shows the new state once the service has
                                            // written it.
                                            notifyDataSetChanged();

                                        } else if (taskStatus.equals("1")) {
                                            callback.onPlayButtonClicked(program, position);

                                        } else if (taskStatus.equals("2")) {//暂停状态
                                            // Resuming runs its checks in this order: network,
                                            // storage, expiry, then other active downloads. The
                                            // first check that fails shows its dialog and stops
                                            // the resume.
                                            if (!NetWorkUtils.isNetAvailable(context)) {
                                                showNoConnectionDialog();
                                                return;
                                            }
                                            if (!isStoragePathOkay(info.getDownloadRootPath())) {
                                                return;
                                            }

                                            // The expiry is stored as a numeric timestamp string,
                                            // parsed with Long.parseLong, turned into a Date by
                                            // DateUtils and compared with the current time.
                                            String expiredDate = info.getExpiryDate();
                                            Log.i(TAG, "------>影片过期日期 " + DateUtils.formatTimeStamp2Date(Long.parseLong(expiredDate)));
                                            Calendar expired = Calendar.getInstance();
                                            expired.setTime(DateUtils.formatTimeStamp2Date(Long.parseLong(expiredDate)));

                                            if (Calendar.getInstance().after(expired)) {
                                                showMovieExpiredDialog();
                                            } else {

                                                // Only one download may run at a time. If any record
                                                // for this number has status "0", a dialog is shown
                                                // instead of resuming.
                                                List<DownloadItemInfo> downloadingInfoList = DownloadHelper.getDownloadInfoList(AjaxApi.getInstance().getMobileNo(), "0");
                                                if (downloadingInfoList != null && downloadingInfoList.size() > 0) {
                                                    Log.e(TAG, "----->有正在下载的影片，弹框提示");
                                                    showDialog(context.getString(R.string.movie_downloading_tips), MOVIE_DOWNLOADING);
                                                } else {
                                                    Log.e(TAG, "----->没有正在下载的影片");
                                                    Intent notificationIntent = new Intent(context, DownloadService.class);
                                                    notificationIntent.putExtra("action", "continue");
                                                    notificationIntent.putExtra("programId", mProgramId);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        context.startForegroundService(notificationIntent);
                                                    } else {
                                                        context.startService(notificationIntent);
                                                    }
                                                    // The status is set to "0" locally before the
                                                    // rebind, so the row draws its progress ring and the
                                                    // poll started below treats the download as active.
                                                    info.setDownloadStatus("0");
                                                    DBHelper.getInstance().updateDownloadItemInfo(info);
                                                    notifyDataSetChanged();

                                                    stopPolling();
                                                    curProgram = program;
                                                    curDownloadView = itemViewHolder;
                                                    curDownloadRunnable = new DownloadRunnable(curProgram, curDownloadView);
                                                    if (estHandler != null) {
                                                        estHandler.postDelayed(curDownloadRunnable, 1000);
                                                    }


                                                }

                                            }

                                        } else if (taskStatus.equals("3")) { //下载失败
                                            // A retry resets the record through DownloadHelper,
                                            // marks it "0" and starts the service with action
                                            // "new". This Intent uses the record's movie id, not
                                            // the program id.
                                            DownloadHelper.reDownload(info);
                                            info.setDownloadStatus("0");
                                            DBHelper.getInstance().updateDownloadItemInfo(info);
                                            notifyDataSetChanged();

                                            Intent notificationIntent = new Intent(context, DownloadService.class);
                                            notificationIntent.putExtra("action", "new");
                                            notificationIntent.putExtra("programId", info.getMovieId());
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                context.startForegroundService(notificationIntent);
                                            } else {
                                                context.startService(notificationIntent);
                                            }

                                        } else if (taskStatus.equals("4")) {//已经过期
                                            showMovieExpiredDialog();
                                        }
                                    }

                                } else {
                                    // The poll is posted before the callback runs, so its first
                                    // tick, one second later, reads whatever record the callback
                                    // has stored by then. If there is still no record, that tick
                                    // does nothing and does not repost.
                                    stopPolling();
                                    curProgram = program;
                                    curDownloadView = itemViewHolder;
                                    curDownloadRunnable = new DownloadRunnable(curProgram, curDownloadView);
                                    if (estHandler != null) {
                                        estHandler.postDelayed(curDownloadRunnable, 1000);
                                    }

                                    callback.onDownloadButtonClicked(program, position, itemViewHolder);
                                }
                            }
                        })
                        .onDenied(permissions -> Log.e(TAG, "权限申请失败!"))
                        .start();
            }
        });

        itemViewHolder.download_complete.setOnClickListener(v -> {
            if (null != callback)
                callback.onPlayButtonClicked(program, position);
        });


        // Tapping the progress ring always sends a pause for the stored record. With no record,
        // the tap is ignored.
        itemViewHolder.progress_download.setOnClickListener(v -> {
            Log.e(TAG, "------->进度条被点击了, 暂停下载");
            String mProgramId = program.getProgramId();
            String displayType = program.getDisplayType();
            DownloadItemInfo info = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), mProgramId, displayType);
            if (info != null) {

                Intent notificationIntent = new Intent(context, DownloadService.class);
                notificationIntent.putExtra("action", "pause");
                notificationIntent.putExtra("programId", info.getMovieId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(notificationIntent);
                } else {
                    context.startService(notificationIntent);
                }
                notifyDataSetChanged();
            }
        });


        // Download controls exist only for a logged-in user. Otherwise all three download views
        // are hidden.
        if (AjaxApi.getInstance().isLogin()) {
            itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
            itemViewHolder.downloadButton.setEnabled(true);
            DownloadItemInfo info = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(),
                    program.getProgramId(), program.getDisplayType());
            if (info != null) {
                // The row's look comes from the status field of the stored record. Every branch
                // sets the visibility of all three views, because holders are recycled.
                String taskStatus = info.getDownloadStatus();
                Log.e(TAG, "------->" + program.getTitle() + " : TaskStatus =" + taskStatus);
                if (taskStatus != null) {
                    if (taskStatus.equals("1")) {// 下载完成
                        itemViewHolder.download_complete.setVisibility(View.VISIBLE);
                        itemViewHolder.download_complete.setImageResource(R.drawable.icon_bg_red_right);
                        itemViewHolder.downloadButton.setVisibility(View.GONE);
                        itemViewHolder.progress_download.setVisibility(View.GONE);
                    } else if (taskStatus.equals("0")) { // 正在下载
                        itemViewHolder.download_complete.setVisibility(View.GONE);
                        itemViewHolder.downloadButton.setVisibility(View.GONE);
                        itemViewHolder.progress_download.setVisibility(View.VISIBLE);

                        // A row bound while downloading starts its own poll, replacing any earlier
                        // one, so only the runnable kept in curDownloadRunnable stays queued.
                        stopPolling();
                        curProgram = program;
                        curDownloadView = itemViewHolder;
                        curDownloadRunnable = new DownloadRunnable(curProgram, curDownloadView);
                        if (estHandler != null) {
                            estHandler.postDelayed(curDownloadRunnable, 1000);
                        }

                    } else if (taskStatus.equals("2")) { //下载暂停
                        itemViewHolder.download_complete.setVisibility(View.GONE);
                        itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        itemViewHolder.downloadButton.setImageResource(R.drawable.icon_waiting_white);
                        itemViewHolder.progress_download.setVisibility(View.GONE);
                    } else {//下载失败
                        itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        itemViewHolder.downloadButton.setImageResource(R.drawable.icon_fail_white);
                        itemViewHolder.download_complete.setVisibility(View.GONE);
                        itemViewHolder.progress_download.setVisibility(View.GONE);
                    }

                } else {
                    itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    itemViewHolder.downloadButton.setImageResource(R.drawable.download);
                    itemViewHolder.download_complete.setVisibility(View.GONE);
                    itemViewHolder.progress_download.setVisibility(View.GONE);
                }


            } else {
                itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                itemViewHolder.downloadButton.setImageResource(R.drawable.download);
                itemViewHolder.download_complete.setVisibility(View.GONE);
                itemViewHolder.progress_download.setVisibility(View.GONE);
            }

        } else {
            itemViewHolder.downloadButton.setVisibility(View.GONE);
            itemViewHolder.progress_download.setVisibility(View.GONE);
            itemViewHolder.download_complete.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog is shown only if no fragment with its tag is present, so repeated taps do not
     * stack dialogs.
     */
    private void showNoConnectionDialog() {
        android.support.v4.app.FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (fm.findFragmentByTag(NoConnectionDialogFragment.TAG) == null) {
            NoConnectionDialogFragment dialogFragment = NoConnectionDialogFragment.newInstance(
                    context.getResources().getString(R.string.no_network),
                    context.getResources().getString(R.string.txt_dl_no_network));
            dialogFragment.show(fm, NoConnectionDialogFragment.TAG);
        }
    }

    /**
     * isStoragePathOkay compares these strings with DeviceMemory's return value, so they must
     * match what it returns. They also serve as fragment tags for showDialog, as MOVIE_DOWNLOADING
     * does.
     */
    private static final String DEVICE_NOT_FOUND = "_deviceNotFound"; //no memory card inserted
    private static final String INSUFFICIENT_SPACE = "_insufficientSpace"; //not enough storage space
    private static final String MOVIE_DOWNLOADING = "_movieDownloading";

    /**
     * Returns true for any result from DeviceMemory that matches neither constant. For the two
     * known failures, it shows the matching dialog and returns false.
     */
    private boolean isStoragePathOkay(String downloadRootPath) {


        String result = DeviceMemory.hasSufficientExternalMemory(downloadRootPath);
        switch (result) {
            case DEVICE_NOT_FOUND:
                showDialog(context.getString(R.string.device_not_found), DEVICE_NOT_FOUND);
                return false;
            case INSUFFICIENT_SPACE:
                showDialog(context.getString(R.string.txt_dl_not_enough_memory), INSUFFICIENT_SPACE);
                return false;
            default:
                return true;
        }

    }


    /**
     * The content is shown with a leading newline and a single OK button. The tag also works as
     * the duplicate guard, so each message kind is shown at most once at a time.
     */
    private void showDialog(String content, String tag) {
        DefaultCustomDialogFragment defaultCustomDialogFragment = DefaultCustomDialogFragment.newInstance(null,
                "\n" + content,
                context.getString(R.string.ok), null, false);
        android.support.v4.app.FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            defaultCustomDialogFragment.show(fm, tag);
        }
    }

    private void showMovieExpiredDialog() {
        android.support.v4.app.FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (fm.findFragmentByTag(MovieExpiredFragment.TAG) == null) {
            MovieExpiredFragment movieExpiredDialog = MovieExpiredFragment.newInstance();
            movieExpiredDialog.show(fm, MovieExpiredFragment.TAG);
        }
    }

    @Override
    public int getItemCount() {
        return null == programList ? 0 : programList.size();
    }

    /**
     * onDownloadButtonClicked is reached only for episodes with no stored download record, and it
     * receives the row's holder together with the program and position.
     */
    public interface SeasonEpisodeCallback {
        void onEpisodeClicked(SeasonDetail.Program p, int position);

        void onPlayButtonClicked(SeasonDetail.Program p, int position);

        void onDownloadButtonClicked(SeasonDetail.Program p, int position, EpisodeItemViewHolder itemViewHolder);
    }

    public void setSeasonEpisodeCallback(SeasonEpisodeCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the poll so the shared handler stops touching this adapter's views once it leaves
     * the RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopPolling();
    }

    /**
     * Removes only the runnable kept in curDownloadRunnable and leaves the fields set, so calling
     * it again is harmless.
     */
    private void stopPolling() {
        if (estHandler != null && curDownloadRunnable != null) {
            estHandler.removeCallbacks(curDownloadRunnable);
        }
    }

    /**
     * Holds the view references looked up once per inflated row. DownloadRunnable reads
     * progress_download and downloadButton from it.
     */
    public class EpisodeItemViewHolder extends RecyclerView.ViewHolder {

        ViewGroup root;
        NetworkImageView poster;
        ImageView vodTypeImage;
        TextView title;
        TextView description;
        ImageView playButton;
        ImageView downloadButton;
        ImageView download_complete;
        CircleProgressView progress_download;

        EpisodeItemViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.movie_item);
            poster = itemView.findViewById(R.id.image);
            vodTypeImage = itemView.findViewById(R.id.vodTypeImage);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            playButton = itemView.findViewById(R.id.play);
            downloadButton = itemView.findViewById(R.id.download);
            download_complete = itemView.findViewById(R.id.download_complete);
            progress_download = itemView.findViewById(R.id.progress_download);
        }
    }

    /**
     * Static, so it holds no adapter reference. It reaches the handler through the static
     * estHandler and keeps direct references to one row's views.
     */
    private static class DownloadRunnable implements Runnable {

        private SeasonDetail.Program mProgram;
        private EpisodeItemViewHolder mHelper;

        private CircleProgressView progress_download;
        private ImageView ivDownload;


        public DownloadRunnable(SeasonDetail.Program mProgram, EpisodeItemViewHolder mHelper) {
            this.mProgram = mProgram;
            this.mHelper = mHelper;

            // The views are captured once, so the runnable keeps updating these same objects even
            // after the holder is bound to another program, unless the adapter has removed it.
            this.progress_download = mHelper.progress_download;
            this.ivDownload = mHelper.downloadButton;


        }

        /**
         * Re-reads the stored record on each tick and updates only the views captured at
         * construction. The adapter stops this poll when the holder is rebound.
         */
        @Override
        public void run() {
            if (mProgram == null) return;

            DownloadItemInfo info = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(),
                    mProgram.getProgramId(), mProgram.getDisplayType());


            if (info != null) {
                String taskStatus = info.getDownloadStatus();
                String progress = info.getProgress();
                // Only status "0" reposts, so every other status ends the poll after one update.
                // For example, progress "42" sets the ring to 42, and the next tick runs 1000 ms
                // later.
                switch (taskStatus) {

                    case "0"://正在下载
                        ivDownload.setVisibility(View.GONE);
                        progress_download.setVisibility(View.VISIBLE);
                        progress_download.setProgress(Integer.parseInt(progress));

                        if (estHandler != null) {
                            estHandler.postDelayed(this, 1000);
                        }
                        break;
                    case "1"://下载完成
                        Log.e(TAG, "------->下载完成");

                        // Completion is drawn on the download button itself, shown with the check
                        // icon and disabled, while a rebind shows the separate download_complete
                        // view instead.
                        ivDownload.setVisibility(View.VISIBLE);
                        ivDownload.setImageResource(R.drawable.icon_bg_red_right);
                        ivDownload.setEnabled(false);
                        progress_download.setVisibility(View.GONE);

                        break;
                    case "2"://下载暂停
                        Log.e(TAG, "------->下载暂停");

                        ivDownload.setVisibility(View.VISIBLE);
                        ivDownload.setImageResource(R.drawable.icon_waiting_white);
                        ivDownload.setEnabled(true);
                        progress_download.setVisibility(View.GONE);
                        break;
                    case "3"://下载出错
                        Log.e(TAG, "------->下载出错");

                        ivDownload.setVisibility(View.VISIBLE);
                        ivDownload.setImageResource(R.drawable.icon_fail_white);
                        ivDownload.setEnabled(true);
                        progress_download.setVisibility(View.GONE);
                        break;
                    // Any other status, such as "4", leaves the views unchanged and ends the poll.
                    default:
                        break;
                }


            }
        }
    }


}
