/*
 * Shows one movie's detail page and drives its play, trailer, download, rating, favorite and share
 * actions. onCreate reads programGuid from the intent and loadDetail fetches the detail;
 * setMovieData fills the views, sorts the orders with reorderList, picks a starting order into
 * orderData, and setCurOrder binds the play, resolution and download controls to that order. Play
 * and download both start from the order's check URL, may go through a parental-passcode check
 * (which sets passed) and a MovieDaemon payment, then fetch a playback URL that goes to play() or
 * to startDownloadMovie and HlsDownloader. While a download's stored status is "0", a
 * DownloadRunnable reposts itself on the static estHandler once a second to redraw the progress
 * rings; onResume, onPause and onConfigurationChanged clear that handler before anything is
 * redrawn. alertDialogBuilder is one shared field that each new dialog overwrites.
 */
package com.dravara.hls.wish;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.CheckPlay;
import com.dravara.hls.wish.ApiUtil.ApiXml.Lorvera;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.MsgEvent;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.VodType;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.backProcess.BackToMovieDetailPageProcessor;
import com.dravara.hls.wish.backProcess.BackToPlayMovieProcess;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.downloader.core.DeviceMemory;
import com.dravara.hls.wish.downloader.core.HlsDownloader;
import com.dravara.hls.wish.downloader.core.HlsDownloaderListener;
import com.dravara.hls.wish.downloader.dialog.DefaultCustomDialogFragment;
import com.dravara.hls.wish.lorvera.AdTag;
import com.dravara.hls.wish.lorvera.LorveRaHelper;
import com.dravara.hls.wish.service.DownloadService;
import com.helper.DownloadHelper;
import com.util.NetWorkUtils;
import com.util.UiUtils;
import com.views.CircleProgressView;
import com.views.NoWifiConnectDialog;
import com.views.ShowSelectResolutionPopup;
import com.yanzhenjie.permission.AndPermission;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the lifecycle callbacks, the activity is the OnClickListener for the comment, favorite,
 * rating and share controls registered in onCreate. It is also the HlsDownloaderListener passed to
 * HlsDownloader.downloadHlsNew, so onTaskAdded and onDownloadFailed report the result of queuing a
 * download. Most other controls get lambdas bound in setMovieData and setCurOrder.
 */
public class MovieDetailActivity extends DraraliaAppCompatActivity implements View.OnClickListener, HlsDownloaderListener {
    /**
     * These three strings do double duty: isStoragePathOkay compares the result of
     * DeviceMemory.hasSufficientExternalMemory against the first two, and showDialog uses all
     * three as fragment tags, so at most one dialog of each kind is on screen at a time.
     */
    private static final String DEVICE_NOT_FOUND = "_deviceNotFound";
    private static final String INSUFFICIENT_SPACE = "_insufficientSpace";
    private static final String MOVIE_DOWNLOADING = "_movieDownloading";
    private static final String TAG = MovieDetailActivity.class.getCanonicalName();
    /**
     * The order that reorderList sorts the server's orders into. Matching is exact and
     * case-sensitive, so an order whose display type is not one of these five strings is left out
     * of orderList and can't be picked as the start order, shown in the resolution popup or used
     * as the trailer.
     */
    private static final List<String> VIDEO_TYPE_ORDER = Arrays.asList(new String[]{"trailer", "sd", "720", "hd", "4k"});
    /**
     * Static, so every instance of this screen shares one handler. It carries only the
     * once-a-second DownloadRunnable polling. Every place that starts a new poll first calls
     * removeCallbacksAndMessages(null), so at most one poll loop runs. onDestroy of the instance
     * that installed it nulls it, and every use checks for null first.
     */
    private static Handler estHandler;
    /**
     * The handler this instance created in onCreate. onDestroy compares it with estHandler so that
     * a screen being destroyed does not null out a handler that a newer detail screen has since
     * installed.
     */
    private Handler ownHandler;
    /**
     * Program id from the launching intent; loadDetail, loadRating, ratingMovie and the favorite
     * requests all send it, and goSubscribeMonthPlan passes it on. It stays an empty string until
     * onCreate reads the extra, and becomes null if the intent has no such extra.
     */
    private String mainDetailProgramGuid = "";
    /**
     * Set by play(); onStop reports the viewDetailNoPlayMovie event only while this is still
     * false. Nothing resets it, so once a movie has started, later stops of this instance report
     * nothing.
     */
    private boolean hasPlayedMovie = false;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * The request object returned by loadDetail. onTaskAdded and playAfterPay add this same object
     * to the queue again, so the detail request is sent once more after a download is queued or a
     * paid playback starts.
     */
    private StringRequest detailRequest;
    /**
     * Kept so onDestroy can dismiss a popup that is still on screen; showSelectMovieDialog
     * replaces it with a new popup each time it opens.
     */
    private ShowSelectResolutionPopup selectResolutionPopup;
    /**
     * The three share fields are filled by setMovieData and stay null until the first detail
     * response arrives, which is why the share click returns early while all three are null.
     */
    @Nullable
    private String shareImageUrl;
    @Nullable
    private String shareTitle;
    @Nullable
    private String shareText;
    private ImageView iv_favorite, iv_download, iv_download_2, iv_play, iv_play_2, iv_preview, iv_preview_2;
    private TextView tv_favorite, tv_credit, tv_credit_2, tv_download, tv_download_2, tv_play, tv_play_2, tv_preview, tv_preview_2, tv_resolution_value, tv_resolution_value_2;
    private LinearLayout ll_rating, ll_share, ll_favorite, ll_resolution, ll_resolution_2, ll_login_after, ll_login_before, ll_content, ll_download, ll_download_2, ll_preview, ll_preview_2, ll_play, ll_play_2;
    private Button btn_comment;
    /**
     * Rating choices shown in the single-choice dialog; ratingMovie sends the string at index
     * selected as the score.
     */
    private CharSequence[] items = {"1", "2", "3", "4", "5"};
    /**
     * Index into items, so the default 2 sends a score of "3". The dialog's choice listener writes
     * it on every tap, even when the dialog is then cancelled, and the next dialog opens on that
     * choice.
     */
    private int selected = 2;
    /**
     * Local copy of the server's favorite flag, set by queryIsMyFavorite and by the add and remove
     * responses. The favorite click reads it to decide which of the two requests to send, and it
     * changes only on a successful response.
     */
    private boolean isAddToFavorite = false;
    /**
     * Becomes true after any successful parental passcode check in this instance. playWithLogin
     * and performDownloadAction skip the passcode dialog once it is true, so one correct passcode
     * covers later plays and downloads on this screen. The preview listeners do not read it.
     */
    private boolean passed = false;
    /**
     * Holds AjaxApi.isParentalSet(), read once in onCreate. When true, an R18 title asks for the
     * passcode before preview, play or download (the latter two only while passed is false); when
     * false, those steps go straight on.
     */
    private boolean parentCodePass = true;
    /**
     * Set in download() to the title followed by getVideoType(order) in parentheses; onTaskAdded
     * shows it in the downloading toast.
     */
    private String downloadingTitle = "";
    /**
     * The last MovieDetail from a successful detail response, null until then. onMessageEvent
     * redraws from it, and setCurOrder hands it to the play and download listeners; the play
     * listener returns at once while it is null.
     */
    private MovieDetail movieData;
    private DownloadRunnable curDownloadRunnable;
    /**
     * One-shot guard for onConfigurationChanged: false at start, set true after the first change
     * redraws the order, and reset to false by play(). While it is true, further configuration
     * changes do not redraw anything.
     */
    private boolean isConfigurationChanged = false;
    private String from;
    private LayoutInflater inflater;
    /**
     * The order that the play, download and resolution controls are bound to. setMovieData sets
     * the starting one and the resolution popup replaces it. setCurOrder must run after each
     * change, because the listeners capture the order when they are bound.
     */
    private MovieDetail.Order orderData;
    /**
     * Orders after reorderList, used for the trailer lookup, the starting pick and the resolution
     * popup. It starts empty, so the popup does nothing before the detail arrives.
     */
    private List<MovieDetail.Order> orderList = new ArrayList<>();
    private CircleProgressView progress_download, progress_download_2;
    /**
     * True from onCreate until the first onPause, so the first onResume skips redrawing the
     * download state, which setMovieData does itself when the detail arrives. onPause clears it,
     * so each later onResume redraws.
     */
    private boolean isFromCreate = true;
    /**
     * Category label from the intent, shown in the header view and handed to
     * BackToMovieDetailPageProcessor in goSubscribeMonthPlan.
     */
    private String categoryName;
    /**
     * The download row the next DownloadRunnable polls. setCurOrder and the continue branch of
     * download() look it up right before polling, while onTaskAdded polls whatever value it holds
     * at that moment.
     */
    private DownloadItemInfo curDownloadItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "------->onCreate");
        super.onCreate(savedInstanceState);
        // Registered before anything can return early; onDestroy unregisters it, and onDestroy
        // also runs when the missing-intent path below closes the screen. onMessageEvent gets
        // posted events on the main thread.
        EventBus.getDefault().register(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Without an intent there is no programGuid to load, so the screen backs out before any
        // view lookup or request.
        if (intent == null) {
            onBackPressed();
            return;
        }

        inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each new detail screen replaces the shared static handler with its own; ownHandler
        // remembers it so onDestroy can tell whether the static one still belongs to this
        // instance.
        estHandler = new Handler();
        ownHandler = estHandler;

        // The only "from" value the code checks is "adultSubCategory", which stops setMovieData
        // from showing the title's warning dialog.
        this.from = intent.getStringExtra("from");
        setTitle(intent.getStringExtra("title"));
        mainDetailProgramGuid = intent.getStringExtra("programGuid");
        categoryName = intent.getStringExtra("categoryName");

        TextView tv_category = (TextView) findViewById(R.id.detail_category);
        tv_category.setText(categoryName);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);

        iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
        tv_favorite = (TextView) findViewById(R.id.tv_favorite);
        ll_favorite = (LinearLayout) findViewById(R.id.ll_favorite);
        ll_favorite.setOnClickListener(this);

        progress_download = (CircleProgressView) findViewById(R.id.progress_download);
        progress_download_2 = (CircleProgressView) findViewById(R.id.progress_download_2);
        tv_credit = (TextView) findViewById(R.id.tv_credit);
        tv_credit_2 = (TextView) findViewById(R.id.tv_credit_2);
        ll_play = (LinearLayout) findViewById(R.id.ll_play);
        ll_play_2 = (LinearLayout) findViewById(R.id.ll_play_2);
        ll_preview = (LinearLayout) findViewById(R.id.ll_preview);
        ll_preview_2 = (LinearLayout) findViewById(R.id.ll_preview_2);

        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);
        ll_rating.setOnClickListener(this);

        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        ll_download_2 = (LinearLayout) findViewById(R.id.ll_download_2);
        tv_resolution_value = (TextView) findViewById(R.id.tv_resolution_value);
        tv_resolution_value_2 = (TextView) findViewById(R.id.tv_resolution_value_2);
        ll_resolution = (LinearLayout) findViewById(R.id.ll_resolution);
        ll_resolution_2 = (LinearLayout) findViewById(R.id.ll_resolution_2);

        ll_login_before = (LinearLayout) findViewById(R.id.ll_login_before);
        ll_login_after = (LinearLayout) findViewById(R.id.ll_login_after);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_download_2 = (ImageView) findViewById(R.id.iv_download_2);
        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        iv_preview_2 = (ImageView) findViewById(R.id.iv_preview_2);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        tv_preview_2 = (TextView) findViewById(R.id.tv_preview_2);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play_2 = (ImageView) findViewById(R.id.iv_play_2);
        tv_play = (TextView) findViewById(R.id.tv_play);
        tv_play_2 = (TextView) findViewById(R.id.tv_play_2);
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_download_2 = (TextView) findViewById(R.id.tv_download_2);

        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);

        // Read before loadDetail so the preview, play and download listeners built from the
        // response see the current setting.
        parentCodePass = AjaxApi.getInstance().isParentalSet();
        // loadDetail only sends the request. The views are filled later in its success callback,
        // which also calls setCurOrder, so isFromCreate tells the coming onResume not to do that
        // work a second time.
        loadDetail();
        isFromCreate = true;
    }

    /**
     * Dialogs are built on the activity wrapped in the platform's Material light alert-dialog
     * theme. A builder made with false keeps its dialog open on back press or outside taps; that
     * is used for the title warning, the subscribe tips and the post-payment download
     * confirmation.
     */
    private AlertDialog.Builder createAlertDialogBuilder(boolean isCancelable) {
        return new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setCancelable(isCancelable);
    }

    @Override
    public void onClick(View v) {
        // Comment, favorite and rating need a login and send a guest to LoginActivity instead;
        // share works for guests. Clicks from views with any other id fall through the switch with
        // no effect.
        switch (v.getId()) {
            case R.id.btn_comment: {
                if (!AjaxApi.getInstance().isLogin()) {
                    goLogin();
                } else {
                    Intent intent = new Intent(MovieDetailActivity.this, MovieCommentActivity.class);
                    intent.putExtra("programGuid", mainDetailProgramGuid);
                    startActivity(intent);
                }
            }
            break;
            case R.id.ll_favorite: {
                if (!AjaxApi.getInstance().isLogin()) {
                    goLogin();
                } else {
                    //已经加入收藏
                    if (isAddToFavorite) {
                        removeFromFavorite();
                    } else {//未加入收藏
                        addToFavorite();
                    }
                }
            }
            break;
            case R.id.ll_rating: {
                if (!AjaxApi.getInstance().isLogin()) {
                    goLogin();
                } else {
                    // Like the other AlertDialogs here, the rating dialog is stored in the shared
                    // alertDialogBuilder field. The OK button calls ratingMovie with whatever
                    // index selected holds at that moment.
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setTitle(getString(R.string.rating_movie));
                    alertDialogBuilder.setSingleChoiceItems(items, selected, (dialog, which) -> selected = which);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> ratingMovie());
                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();
                }
            }
            break;
            case R.id.ll_share: {
                // Nothing to share until setMovieData has run.
                if (shareImageUrl == null && shareTitle == null && shareText == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (shareImageUrl != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareImageUrl);
                }
                // The subject is the title and the text is the movie link plus description built
                // in setMovieData; Intent.createChooser lets the user pick the target app.
                intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "------->onResume");
        super.onResume();

        if (AjaxApi.getInstance().isLogin()) {
            ll_login_before.setVisibility(View.GONE);
            ll_login_after.setVisibility(View.VISIBLE);
        } else {
            ll_login_before.setVisibility(View.VISIBLE);
            ll_login_after.setVisibility(View.GONE);
        }

        // Both calls send a request every time the screen resumes; queryIsMyFavorite sends nothing
        // for a guest.
        queryIsMyFavorite();
        loadRating();

        //首次由onCreate进入时无需刷新下载状态
        if (isFromCreate) {
            return;
        }

        Log.e(TAG, "----->恢复下载");
        // Any poll still queued is dropped before setCurOrder, which starts a fresh one only if
        // the stored status of the current order is "0". orderData may still be null here if the
        // detail has not arrived yet; then setCurOrder only installs the empty-movie toasts.
        if (estHandler != null) {
            estHandler.removeCallbacksAndMessages(null);
        }
        setCurOrder();
        isFromCreate = false;
    }


    @Override
    public void onPause() {
        Log.e(TAG, "--------->onPause");
        super.onPause();
        // Stops polling while the screen is not in front, so DownloadRunnable does not redraw
        // hidden views; onResume restarts it through setCurOrder.
        if (estHandler != null) {
            estHandler.removeCallbacksAndMessages(null);
        }
        // Clearing the flag here is what lets the next onResume redraw the download state.
        isFromCreate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks AjaxApi to drop requests still pending under the DETAIL and RATING tags. DETAIL is
        // the tag of the detail, favorite, play-check and download requests sent from this screen.
        AjaxApi.getInstance().cancel("DETAIL");
        AjaxApi.getInstance().cancel("RATING");
        EventBus.getDefault().unregister(this);

        if (alertDialogBuilder != null) {
            alertDialogBuilder = null;
        }

        // Dismissed here so the popup does not outlive the activity's window.
        if (selectResolutionPopup != null) {
            if (selectResolutionPopup.isShowing()) selectResolutionPopup.dismiss();
            selectResolutionPopup = null;
        }

        // Only the instance whose handler is still installed clears and nulls it; if a newer
        // detail screen has replaced estHandler, that screen's polling keeps running. After this,
        // each null check on estHandler skips scheduling.
        if (estHandler != null && estHandler == ownHandler) {
            estHandler.removeCallbacksAndMessages(null);
            estHandler = null;
        }

        closeLoading();
    }


    // This method will be called when a MsgEvent is posted
    //事件处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        // Only the download-next-movie message is handled; other messages are ignored. The page is
        // rebuilt from the cached movieData, which reads the download status again through
        // setCurOrder, and nothing happens if the detail has not loaded yet.
        if (event == null) return;

        final String msg = event.getMsg();
        if (msg.equals("Event_Download_Next_Movie_Callback")) {
            Log.i(TAG, "------>下载下一部影片通知Callback");
            if (movieData != null) {
                setMovieData(movieData);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("An", String.valueOf(item.getItemId()));
        // The action-bar up arrow goes through onBackPressed so it uses the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that this custom animation replaces the default one for the
        // finish.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean r = super.onCreateOptionsMenu(menu);
        // Guests get only the base menu. For logged-in users the movie menu and the media-route
        // item are added through draralia, and true is returned so the menu is shown.
        if (!AjaxApi.getInstance().isLogin()){
            return r;
        }
        getMenuInflater().inflate(R.menu.menu_movie_detail, menu);
        draralia.addMediaRouteMenuItem(menu);
        return true;
    }

    @Override
    public void onTaskAdded() {
        hideLoading();
        AjaxApi.getInstance().getQueue().add(detailRequest);
        UiUtils.showDownloadingToast(this, downloadingTitle);

        // If curDownloadItem is null, the runnable returns on its first run and polling stops
        // there.
        if (estHandler != null) {
            estHandler.removeCallbacksAndMessages(null);
            curDownloadRunnable = new DownloadRunnable(curDownloadItem);
            estHandler.postDelayed(curDownloadRunnable, 1000);
        }
    }

    @Override
    public void onDownloadFailed(String message) {
        hideLoading();
        // Also reached from startDownloadMovie when the second-language detail is missing. A null
        // or empty message only hides the loading indicator.
        if (message != null && message.length() > 0) {
            Toast.makeText(MovieDetailActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isTrailer(MovieDetail.Order order) {
        // Locale.ROOT keeps the comparison independent of the device language. A null display type
        // would throw here and in every caller.
        return order.getDisplayType().toLowerCase(Locale.ROOT).equals("trailer");
    }

    private void loadDetail() {
        // The detail URI carries programGuid; the base builder supplies the rest of the API
        // address.
        Uri uri = AjaxApi.getInstance().getApiUriBuilder("detail")
                .appendQueryParameter("programGuid", this.mainDetailProgramGuid)
                .build();

        // Adds mobileno, token and areaCode only when the builder has not already put a mobileno
        // in the query. The programGuid just appended means getQuery() is never null at this
        // point.
        if (!uri.getQuery().contains("mobileno")) {
            uri = uri.buildUpon().appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
        }

        // The returned request is stored so it can be sent again later. No loading indicator is
        // shown at start; onResponse hides whatever is showing once any response arrives, and the
        // failure paths hide it immediately and show a toast.
        detailRequest = AjaxApi.getInstance().getString(uri, "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                //onResponse, 关闭进度圈
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                // A response without a detail block leaves the page as laid out and movieData
                // unchanged.
                MovieDetail data = helper.getMovieDetail();
                if (data == null) return;
                movieData = data;
                setMovieData(movieData);
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMovieData(MovieDetail data) {
        // The whole rebuild sits in one try block, so a missing field or view prints a stack trace
        // and leaves the page as it was when the exception hit.
        try {
            setTitle(data.getTitle());

            NetworkImageView poster = (NetworkImageView) findViewById(R.id.detail_poster);
            poster.setImageUrl(data.getImageURL(), AjaxApi.getInstance().getImageLoader());
            poster.setAdjustViewBounds(true);

            TextView title = (TextView) findViewById(R.id.detail_title);
            TextView actor = (TextView) findViewById(R.id.detail_actor);
            TextView className = (TextView) findViewById(R.id.detail_class);
            TextView director = (TextView) findViewById(R.id.detail_director);
            TextView locale = (TextView) findViewById(R.id.detail_region);
            TextView year = (TextView) findViewById(R.id.detail_year);
            TextView endDate = (TextView) findViewById(R.id.detail_endDate);
            TextView desc = (TextView) findViewById(R.id.detail_desc);
            ImageView vodType = (ImageView) findViewById(R.id.vodTypeImage);

            title.setText(data.getTitle());
            actor.setText(data.getActor());
            director.setText(data.getDirector());
            className.setText(data.getClassName());
            locale.setText(data.getLocale());
            year.setText(data.getYear());
            endDate.setText(data.getEndDate());
            desc.setText(data.getDescription());
            // getVodTypeRes returns null for a VOD type that has no badge, and then the badge
            // image keeps its layout default.
            if (XmlHelper.getVodTypeRes(data.getVodType()) != null)
                vodType.setImageResource(XmlHelper.getVodTypeRes(data.getVodType()));

            shareText = ("http://"
                    + getString(R.string.app_domain)
                    + '/'
                    + AjaxApi.getInstance().getLanguageWithDefaultHK().toLowerCase()
                    + "/movie/"
                    + data.getProgramGuid()
                    + '\n'
                    + data.getDescription());
            shareImageUrl = data.checkToGetgCastImageURL(this);
            shareTitle = data.getTitle();

            String warning = data.getWarning();
            // The warning dialog can't be cancelled: OK keeps the user on the page and the neutral
            // Exit button finishes the activity. Titles opened with from equal to
            // "adultSubCategory" skip it, and a null or empty warning shows nothing.
            if (warning != null
                    && warning.length() > 0
                    && (from == null || !from.equals("adultSubCategory"))) {
                alertDialogBuilder = createAlertDialogBuilder(false);
                alertDialogBuilder.setMessage(warning);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                alertDialogBuilder.setNeutralButton(getString(R.string.exit), (dialog, which) -> finish());
                alertDialogBuilder.show();
            }

            // Example: server orders [hd, trailer, SD, sd] become [trailer, sd, hd]. "SD" is
            // dropped because matching is case-sensitive, and only the first order of each type is
            // kept.
            orderList = reorderList(data.getOrderList());

            // reorderList keeps at most one trailer, so this loop finds that one or leaves trailer
            // null.
            MovieDetail.Order trailer = null;
            for (MovieDetail.Order order : orderList) {
                if (isTrailer(order)) {
                    trailer = order;

                }
            }
            if (trailer != null) {
                MovieDetail.Order finalTrailer = trailer;
                // The preview plays the trailer's order URL directly, with no order check and no
                // ad tag, and isTrailer(finalTrailer) is true here.
                Runnable preview = () -> {
                    play(finalTrailer.getOrderURL(), data, finalTrailer.getProgramGuid(), isTrailer(finalTrailer), null);
                };

                //设置预览图标
                iv_preview.setImageResource(R.drawable.icon_preview_white);
                iv_preview_2.setImageResource(R.drawable.icon_preview_white);
                ll_preview.setEnabled(true);
                ll_preview.setOnClickListener(v -> {
                    // For an R18 title with a parental setting, the preview first asks for the
                    // passcode and runs the preview runnable only after checkParentCode succeeds.
                    // Unlike playWithLogin, this check does not consult passed, so the dialog
                    // appears on each preview tap.
                    if (data.isR18() && parentCodePass) {
                        View v1 = inflater.inflate(R.layout.parental_passcode_input_dialog,
                                null);
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setTitle(MovieDetailActivity.this.getString(R.string.enter_parental_passcode));
                        alertDialogBuilder.setView(v1);
                        alertDialogBuilder.setPositiveButton(MovieDetailActivity.this.getString(R.string.ok), (dialog, which) -> {
                            EditText passcode = (EditText) v1.findViewById(R.id.passcode);
                            String passcodeText = passcode.getText().toString().trim();

                            // An empty entry only shows a reminder toast; the button has already
                            // closed the dialog, so the user must tap preview again.
                            if (passcodeText.isEmpty()) {
                                Toast.makeText(this, MovieDetailActivity.this.getString
                                        (R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
                            } else {
                                checkParentCode(passcodeText, preview);
                            }
                        });
                        alertDialogBuilder.show();

                    } else {
                        preview.run();
                    }
                });
                ll_preview_2.setEnabled(true);
                // The _2 controls repeat the primary row's behaviour and are updated in step with
                // it in setMovieData, setCurOrder and DownloadRunnable.
                ll_preview_2.setOnClickListener(v -> {
                    if (data.isR18() && parentCodePass) {
                        View v1 = inflater.inflate(R.layout.parental_passcode_input_dialog,
                                null);
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setTitle(MovieDetailActivity.this.getString(R.string.enter_parental_passcode));
                        alertDialogBuilder.setView(v1);
                        alertDialogBuilder.setPositiveButton(MovieDetailActivity.this.getString(R.string.ok), (dialog, which) -> {
                            EditText passcode = (EditText) v1.findViewById(R.id.passcode);
                            String passcodeText = passcode.getText().toString().trim();

                            if (passcodeText.isEmpty()) {
                                Toast.makeText(this, MovieDetailActivity.this.getString
                                        (R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
                            } else {
                                checkParentCode(passcodeText, preview);
                            }
                        });
                        alertDialogBuilder.show();

                    } else {
                        preview.run();
                    }
                });
                tv_preview.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_preview_2.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                // Without a trailer both preview buttons are disabled and greyed; any listener set
                // by an earlier call stays attached, but a disabled view gets no clicks.
                iv_preview.setImageResource(R.drawable.icon_preview_grey);
                iv_preview_2.setImageResource(R.drawable.icon_preview_grey);
                ll_preview.setEnabled(false);
                ll_preview_2.setEnabled(false);
                tv_preview.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                tv_preview_2.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
            }

            //设置初始清晰度SD
            for (MovieDetail.Order order : orderList) {
                // The starting resolution is the first display type found in the priority sd, hd,
                // 720, 1080, 4k, which differs from the display order in VIDEO_TYPE_ORDER.
                // Example: orderList [trailer, 720, hd] has no sd, so the hd loop picks hd. Each
                // hit calls setCurOrder and returns, skipping the remaining loops, and a trailer
                // is never the starting order.
                if (order.getDisplayType().toLowerCase().equals("sd")) {
                    orderData = order;
                    setCurOrder();
                    return;
                }
            }

            //设置初始清晰度HD
            for (MovieDetail.Order order : orderList) {
                if (order.getDisplayType().toLowerCase().equals("hd")) {
                    orderData = order;
                    setCurOrder();
                    return;
                }
            }

            //设置初始清晰度720P
            for (MovieDetail.Order order : orderList) {
                if (order.getDisplayType().toLowerCase().equals("720")) {
                    orderData = order;
                    setCurOrder();
                    return;
                }
            }

            //设置初始清晰度1080P
            for (MovieDetail.Order order : orderList) {
                if (order.getDisplayType().toLowerCase().equals("1080")) {
                    orderData = order;
                    setCurOrder();
                    return;
                }
            }

            //设置初始清晰度4K
            for (MovieDetail.Order order : orderList) {
                if (order.getDisplayType().toLowerCase().equals("4k")) {
                    orderData = order;
                    setCurOrder();
                    return;
                }
            }

            //没有播放源
            if (orderData == null) {
                tv_resolution_value.setText(getString(R.string.movie_type_hd_720_1));
                tv_resolution_value_2.setText(getString(R.string.movie_type_hd_720_1));

                iv_download.setVisibility(View.VISIBLE);
                iv_download.setImageResource(R.drawable.icon_download_grey);
                iv_download_2.setVisibility(View.VISIBLE);
                iv_download_2.setImageResource(R.drawable.icon_download_grey);
                tv_download.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                tv_download_2.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));

                iv_play.setVisibility(View.VISIBLE);
                iv_play.setImageResource(R.drawable.icon_play_grey);
                iv_play_2.setVisibility(View.VISIBLE);
                iv_play_2.setImageResource(R.drawable.icon_play_grey);
                tv_play.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                tv_play_2.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                ll_play.setClickable(false);
                ll_play_2.setClickable(false);

                ll_download.setClickable(false);
                ll_download_2.setClickable(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCurOrder() {
        String price, resolution;
        // Redraws the controls for orderData and binds every listener to it again. The else branch
        // covers a null orderData, for example when onResume runs before the detail response
        // arrives; then play and download only show the movie_empty toast.
        if (orderData != null) {
            price = orderData.getPrice().trim();
            resolution = orderData.getDisplayType().trim().toLowerCase();
            Log.e(TAG, "------>resolution =" + resolution);

            // The display type is trimmed and lowercased; any type without its own branch keeps
            // the default 720 label.
            String resolutionText = getString(R.string.movie_type_hd_720_1);
            if (resolution.equals("sd")) {
                resolutionText = getString(R.string.movie_type_sd_480_1);
            } else if (resolution.equals("hd")) {
                resolutionText = getString(R.string.movie_type_hd_1080_1);
            } else if (resolution.equals("720")) {
                resolutionText = getString(R.string.movie_type_hd_720_1);
            } else if (resolution.equals("4k")) {
                resolutionText = getString(R.string.movie_type_hd_4k_1);
            }

            // A price of "play" in any case, or the literal "播放", hides both credit labels; any
            // other price text, e.g. "30 credits", is shown unchanged.
            if (price.equalsIgnoreCase("play") || price.equals("播放")) {
                tv_credit.setVisibility(View.INVISIBLE);
                tv_credit_2.setVisibility(View.INVISIBLE);
            } else {
                tv_credit.setVisibility(View.VISIBLE);
                tv_credit.setText(price);
                tv_credit_2.setVisibility(View.VISIBLE);
                tv_credit_2.setText(price);
            }

            tv_resolution_value.setText(resolutionText);
            tv_resolution_value_2.setText(resolutionText);

            // The listeners capture orderData and movieData as they are now, so changing orderData
            // has no effect on them until setCurOrder runs again.
            setPlayClickListener(ll_play, orderData, movieData);
            setPlayClickListener(ll_play_2, orderData, movieData);

            ll_resolution.setOnClickListener(v -> showSelectMovieDialog());
            ll_resolution_2.setOnClickListener(v -> showSelectMovieDialog());


            //显示下载状态
            DownloadItemInfo epItem = DownloadHelper.
                    getDownloadInfo(AjaxApi.getInstance().getMobileNo(), orderData.getProgramId(), orderData.getDisplayType());
            // Download rows are keyed by mobile number, program id and display type. With no row,
            // or a row whose status is null, the plain download icon is shown.
            if (epItem != null) {
                String status = epItem.getDownloadStatus();
                Log.e(TAG, "----->resolution =" + epItem.getResolutionId() + " ;status " + status);

                if (status != null) {
                    if (status.equals("1")) {//已经下载
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.drawable.icon_bg_white_right);
                        iv_download.setPadding(4, 4, 4, 4);
                        progress_download.setVisibility(View.GONE);

                        iv_download_2.setVisibility(View.VISIBLE);
                        iv_download_2.setImageResource(R.drawable.icon_bg_white_right);
                        iv_download_2.setPadding(4, 4, 4, 4);
                        progress_download_2.setVisibility(View.GONE);
                    } else if (status.equals("0")) {//下载中,显示进度
                        iv_download.setVisibility(View.GONE);
                        progress_download.setVisibility(View.VISIBLE);

                        iv_download_2.setVisibility(View.GONE);
                        progress_download_2.setVisibility(View.VISIBLE);

                        // Status "0" is a running download: the poll is replaced by a fresh
                        // DownloadRunnable for the same row, first run one second later. Without a
                        // handler (after onDestroy) the ring is shown but never updated.
                        if (estHandler != null) {
                            estHandler.removeCallbacksAndMessages(null);
                            curDownloadItem = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(),
                                    orderData.getProgramId(), orderData.getDisplayType());
                            curDownloadRunnable = new DownloadRunnable(curDownloadItem);
                            estHandler.postDelayed(curDownloadRunnable, 1000);
                        }

                    } else if (status.equals("2")) {//等待下载
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.drawable.icon_waiting_white);
                        iv_download.setPadding(4, 4, 4, 4);
                        progress_download.setVisibility(View.GONE);

                        iv_download_2.setVisibility(View.VISIBLE);
                        iv_download_2.setImageResource(R.drawable.icon_waiting_white);
                        iv_download_2.setPadding(4, 4, 4, 4);
                        progress_download_2.setVisibility(View.GONE);

                    } else {//下载失败
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.drawable.icon_fail_white);
                        progress_download.setVisibility(View.GONE);

                        iv_download_2.setVisibility(View.VISIBLE);
                        iv_download_2.setImageResource(R.drawable.icon_fail_white);
                        progress_download_2.setVisibility(View.GONE);
                    }
                } else {
                    // A row with a null status is drawn the same as no row at all.
                    iv_download.setVisibility(View.VISIBLE);
                    iv_download.setImageResource(R.drawable.ic_video_download);
                    progress_download.setVisibility(View.GONE);

                    iv_download_2.setVisibility(View.VISIBLE);
                    iv_download_2.setImageResource(R.drawable.ic_video_download);
                    progress_download_2.setVisibility(View.GONE);
                }

            } else {
                iv_download.setVisibility(View.VISIBLE);
                iv_download.setImageResource(R.drawable.ic_video_download);
                progress_download.setVisibility(View.GONE);

                iv_download_2.setVisibility(View.VISIBLE);
                iv_download_2.setImageResource(R.drawable.ic_video_download);
                progress_download_2.setVisibility(View.GONE);
            }

            // Download and pause taps are bound last, after the icons show the stored status; the
            // icons get the download tap and the progress rings get the pause tap.
            setDownloadClickListener(iv_download, orderData, movieData);
            setDownloadClickListener(iv_download_2, orderData, movieData);

            setProgressClickListener(progress_download, orderData);
            setProgressClickListener(progress_download_2, orderData);

        } else {
            // With no order, each play and download control only shows the movie_empty toast. The
            // progress rings keep whatever listener they had before.
            ll_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MovieDetailActivity.this, getString(R.string.movie_empty), Toast.LENGTH_SHORT).show();
                }
            });

            ll_play_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MovieDetailActivity.this, getString(R.string.movie_empty), Toast.LENGTH_SHORT).show();
                }
            });

            iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MovieDetailActivity.this, getString(R.string.movie_empty), Toast.LENGTH_SHORT).show();
                }
            });

            iv_download_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MovieDetailActivity.this, getString(R.string.movie_empty), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private void showSelectMovieDialog() {
        // Nothing to choose before the detail arrives or when no order came through reorderList.
        if (orderList == null || orderList.size() == 0) {
            return;
        }

        // A new popup is built on each open from orderList and the current orderData.
        selectResolutionPopup = new ShowSelectResolutionPopup(this, orderList, orderData);
        selectResolutionPopup.setOnResolutionItemSelectListener(new ShowSelectResolutionPopup.OnResolutionItemSelectListener() {
            @Override
            public void onItemSelect(MovieDetail.Order order) {
                // Choosing an order stops the old poll before the swap, so DownloadRunnable does
                // not keep drawing the previous order's progress; setCurOrder then redraws and
                // restarts polling if the new order is downloading.
                if (estHandler != null) {
                    estHandler.removeCallbacksAndMessages(null);
                }

                orderData = order;
                setCurOrder();
            }
        });
        // Anchored to ll_content at the bottom centre of the screen with no offset.
        selectResolutionPopup.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void goLogin() {
        // No result is awaited; onResume refreshes the login-dependent views when the user comes
        // back.
        Intent intent = new Intent();
        intent.setClass(MovieDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private List<MovieDetail.Order> reorderList(List<MovieDetail.Order> originalList) {
        // One pass per entry of VIDEO_TYPE_ORDER; the inner break keeps only the first order of
        // each type. A null display type never matches, because equals is called on the constant.
        List<MovieDetail.Order> newList = new ArrayList<>();
        for (int i = 0; i < VIDEO_TYPE_ORDER.size(); i++) {
            for (MovieDetail.Order o : originalList) {
                if (VIDEO_TYPE_ORDER.get(i).equals(o.getDisplayType())) {
                    newList.add(o);
                    break;
                }
            }
        }
        return newList;
    }

    private void checkParentCode(@NonNull String code, Runnable playNext) {
        // Sends the passcode with the login parameters under the REPORT tag, with no loading
        // indicator. On success it sets passed and runs playNext from the response callback; on
        // failure it shows the server message, and on a network error the generic failure text.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                .appendQueryParameter("parentalCode", code)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build(), "REPORT", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                Log.i("Video", "response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                MovieDetailActivity.this.passed = true;
                playNext.run();
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private String getVideoType(MovieDetail.Order order) {

        // Label used as the purchase-dialog title and inside downloadingTitle; any other display
        // type yields an empty string, which gives an untitled dialog.
        if (isTrailer(order)) {
            return getString(R.string.trailer);
        } else if (order.getDisplayType().toLowerCase().equals("4k")) {
            return getString(R.string.uhd_video);
        } else if (order.getDisplayType().toLowerCase().equals("sd")) {
            return getString(R.string.sd_video);
        } else if (order.getDisplayType().toLowerCase().equals("hd")) {
            return getString(R.string.hd_video);
        } else if (order.getDisplayType().toLowerCase().equals("720")) {
            return getString(R.string.hd720_video);
        }
        return "";
    }

    private boolean isDownloadEnable(MovieDetail data, MovieDetail.Order order) {
        // All three must hold: a downloadable display type (sd, hd, 720 or 4k, case-insensitive,
        // so a trailer never qualifies), one of four VOD types compared case-insensitively, and a
        // login. Example: display type "HD" with VOD type "Free To Watch" gives true for a
        // logged-in user and false for a guest.
        return (order.getDisplayType().toLowerCase().equals("sd") ||
                order.getDisplayType().toLowerCase().equals("hd") ||
                order.getDisplayType().toLowerCase().equals("720") ||
                order.getDisplayType().toLowerCase().equals("4k"))
                && (data.getVodType().equalsIgnoreCase("CREDIT") ||
                data.getVodType().equalsIgnoreCase("VIP UNLIMITED WATCH") ||
                data.getVodType().equalsIgnoreCase("MOVIE VOUCHER") ||
                data.getVodType().equalsIgnoreCase("FREE TO WATCH"))
                && AjaxApi.getInstance().isLogin();
    }

    //  清晰度选中播在放视频，在已经下载的情况下播放下载文件，否则播在线视频
    private void setPlayClickListener(LinearLayout ll, MovieDetail.Order order, MovieDetail data) {
        ll.setOnClickListener((v) -> {
            // Guards a tap made before the detail loaded, since setCurOrder can bind with a null
            // movieData.
            if (data == null) return;

            try {
                String programId = order.getProgramId();
                String resolution = order.getDisplayType();
                DownloadItemInfo epItem = DownloadHelper.
                        getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programId, resolution);
                Log.e(TAG, "---------->播放影片: getProgramId=" + order.getProgramId() + "  resolution =" + resolution);

                // A finished download (status "1") plays the local file whether or not the user is
                // logged in. Anything else, including no row, plays online through the guest or
                // logged-in path. Exceptions from either path are only printed.
                if (epItem != null) {
                    String status = epItem.getDownloadStatus();
                    if (status != null && status.equals("1")) {//下载了播放本地视频
                        playOffline(order, data);
                    } else {
                        if (!AjaxApi.getInstance().isLogin()) playWithoutLogin(data, order);
                        else {
                            playWithLogin(ll, data, order);
                        }
                    }
                } else {
                    if (!AjaxApi.getInstance().isLogin()) playWithoutLogin(data, order);
                    else {
                        playWithLogin(ll, data, order);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    private void playOffline(MovieDetail.Order order, MovieDetail data) {
        // Looks the row up again at tap time and passes its download path, the program guid, title
        // and start and end positions to PlayOfflineMovieActivity. If the row is gone, nothing
        // happens.
        String programId = order.getProgramId();
        String resolution = order.getDisplayType();
        DownloadItemInfo epItem = DownloadHelper.
                getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programId, resolution);

        if (epItem != null) {
            String videoPath = epItem.getDownloadPath();
            Log.e(TAG, "------>播放离线影片 = " + videoPath);
            startActivity(PlayOfflineMovieActivity.CreateIntent.of(this,
                    videoPath,
                    data.getProgramGuid(),
                    data.getTitle(),
                    "UNKNOWN",
                    "UNKNOWN",
                    false,
                    "UNKNOWN",
                    data.getStartPosition(),
                    data.getEndPosition()));
        }
    }

    private void setProgressClickListener(CircleProgressView progress, MovieDetail.Order order) {
        progress.setOnClickListener(v -> {
            // Pause is sent with the row's movie id, not the order's program id, so it targets the
            // stored download. The tap needs a row; without one it does nothing.
            Log.e(TAG, "------->进度条被点击了, 暂停下载");
            String programId = order.getProgramId();
            String resolution = order.getDisplayType();
            DownloadItemInfo epItem = DownloadHelper.
                    getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programId, resolution);
            if (epItem != null) {
                Intent intent = new Intent(MovieDetailActivity.this, DownloadService.class);
                intent.putExtra("action", "pause");
                intent.putExtra("programId", epItem.getMovieId());

                // From API 26 the platform restricts starting services from the background, so
                // startForegroundService is used on those versions.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        });
    }

    private void playWithoutLogin(MovieDetail data, MovieDetail.Order order) {
        Log.e(TAG, "------>未登入状态进行播放----------------");
        // Guests can only play FREE_TO_WATCH titles; any other VOD type, listed or not, opens the
        // monthly-plan screen.
        if (VodType.FREE_TO_WATCH.sameAs(data.getVodType())) {
            AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResponse(String response) {
                    //onResponse, 关闭进度圈
                    hideLoading();
                }

                @Override
                public void onSuccess(Result result, XmlHelper helper) {
                }

                // For a guest, playback starts from the failure callback: a failed order check
                // that still carries a CheckPlay plays its redirect URL with its ad tag. A
                // successful check does nothing, and a failure without a CheckPlay only hides
                // loading.
                @Override
                public void onFailed(String message, String errorCode, XmlHelper helper) {
                    hideLoadingImmediately();
                    CheckPlay play = helper.getCheckPlay();
                    if (play != null) {
                        play(play.getRedirectURL(), data, order.getProgramGuid(), isTrailer(order), getAdTag(play));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    hideLoadingImmediately();
                }
            });
        } else if (VodType.PAY_PER_RENT.sameAs(data.getVodType())
                || VodType.CREDIT.sameAs(data.getVodType())
                || VodType.HMV_FUN.sameAs(data.getVodType())
                || VodType.MOVIE_VOUCHER.sameAs(data.getVodType())) {
            goSubscribeMonthPlan();
        } else {
            goSubscribeMonthPlan();
        }
    }


    private void playWithLogin(LinearLayout ll, MovieDetail data, MovieDetail.Order order) {
        Log.e(TAG, "------>已登入状态进行播放----------------");
        Log.e(TAG, "------>三级片 " + data.isR18());
        Log.e(TAG, "------>家长码 " + parentCodePass);
        Log.e(TAG, "------>passed " + passed);
        // Three routes: paid and not R18 plays after the order check; R18 adds the passcode step;
        // everything else (not R18 and unpaid) goes through the purchase flow. A paid R18 title
        // therefore takes the R18 branch, not the first one.
        if (order.isPaid() && !data.isR18()) {
            AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResponse(String response) {
                    //onResponse, 关闭进度圈
                    hideLoading();
                }

                @Override
                public void onSuccess(Result result, XmlHelper helper) {
                    CheckPlay checkPlay = helper.getCheckPlay();
                    if (checkPlay == null) return;

                    AdTag adTag = getAdTag(checkPlay);
                    String redirectURL = checkPlay.getRedirectURL();
                    // The message is shown only when the check is not playable and the redirect
                    // URL is null, empty or lacks "playback". Example: playable false with a
                    // redirect URL containing "playback" still follows the redirect, and playable
                    // true always does.
                    if (!checkPlay.getPlayable() && (redirectURL == null || redirectURL.isEmpty() || !redirectURL.contains("playback"))) {
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setMessage(result.getMessage());
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.show();

                    } else {
                        // Second request: the redirect URL returns the Playback block whose URL is
                        // played, together with the ad tag from the first check.
                        AjaxApi.getInstance().getString(Uri.parse(redirectURL), "DETAIL", new AjaxApi.ResponseListener() {
                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onResponse(String response) {
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(Result result, XmlHelper helper) {
                                play(helper.getPlayback().getUrl(), data, order.getProgramGuid(), isTrailer(order),
                                        adTag);
                            }

                            @Override
                            public void onFailed(String message, String errorCode, XmlHelper helper) {
                                hideLoadingImmediately();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                hideLoadingImmediately();
                            }
                        });
                    }

                }

                @Override
                public void onFailed(String message, String errorCode, XmlHelper helper) {
                    hideLoadingImmediately();
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();
                }

                @Override
                public void onError(VolleyError error) {
                    hideLoadingImmediately();
                }
            });

        } else if (data.isR18()) {//三级片
            // Paid R18: only the passcode gate remains before the same check-and-redirect path as
            // the paid branch above.
            if (order.isPaid()) {//已付费,只需看家长码正对与否
                if (parentCodePass && !passed) { //校验家长码
                    View v1 = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
                    alertDialogBuilder.setView(v1);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                        EditText passcode = (EditText) v1.findViewById(R.id.passcode);
                        String passcodeText = passcode.getText().toString().trim();

                        if (passcodeText.isEmpty()) {
                            Toast.makeText(this, getString(R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
                        } else {
                            // The passcode is checked inline rather than through checkParentCode,
                            // so this path shows the loading indicator and retries the tap on
                            // success.
                            AjaxApi.getInstance().getString(AjaxApi.getInstance()
                                    .getApiUriBuilder("checkParentalPasscode")
                                    .appendQueryParameter("parentalCode", passcodeText)
                                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                    .build(), "REPORT", new AjaxApi.ResponseListener() {
                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onResponse(String response) {
                                    hideLoading();
                                }

                                @Override
                                public void onSuccess(Result result, XmlHelper helper) {
                                    passed = true;
                                    // performClick enters the listener from setPlayClickListener
                                    // again with passed now true, so this second pass skips the
                                    // dialog and takes the no-passcode branch.
                                    ll.performClick();
                                }

                                @Override
                                public void onFailed(String message, String errorCode, XmlHelper helper) {
                                    hideLoadingImmediately();
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    hideLoadingImmediately();
                                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                    alertDialogBuilder.show();
                } else {//不校验家长码直接播放
                    // Same order check and redirect request as the paid non-R18 branch.
                    AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onResponse(String response) {
                            //onResponse, 关闭进度圈
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(Result result, XmlHelper helper) {
                            CheckPlay checkPlay = helper.getCheckPlay();
                            if (checkPlay == null) return;

                            AdTag adTag =getAdTag(checkPlay);
                            String redirectURL = checkPlay.getRedirectURL();
                            if (!checkPlay.getPlayable() && (redirectURL == null || redirectURL.isEmpty() || !redirectURL.contains("playback"))) {
                                alertDialogBuilder = createAlertDialogBuilder(true);
                                alertDialogBuilder.setMessage(result.getMessage());
                                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                                alertDialogBuilder.show();

                            } else {
                                AjaxApi.getInstance().getString(Uri.parse(redirectURL), "DETAIL", new AjaxApi.ResponseListener() {
                                    @Override
                                    public void onStart() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onSuccess(Result result, XmlHelper helper) {
                                        play(helper.getPlayback().getUrl(), data, order.getProgramGuid(), isTrailer(order),
                                                adTag);
                                    }

                                    @Override
                                    public void onFailed(String message, String errorCode, XmlHelper helper) {
                                        hideLoadingImmediately();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        hideLoadingImmediately();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailed(String message, String errorCode, XmlHelper helper) {
                            hideLoadingImmediately();
                            alertDialogBuilder = createAlertDialogBuilder(true);
                            alertDialogBuilder.setMessage(message);
                            alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                            alertDialogBuilder.show();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            hideLoadingImmediately();
                        }
                    });
                }

            } else {//未付费
                // Unpaid R18: the passcode comes first, then the retried tap lands in the purchase
                // branch below.
                if (parentCodePass && !passed) {//校验家长码
                    View v1 = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
                    alertDialogBuilder.setView(v1);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                        EditText passcode = (EditText) v1.findViewById(R.id.passcode);
                        String passcodeText = passcode.getText().toString().trim();
                        if (passcodeText.isEmpty()) {
                            Toast.makeText(this, getString(R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
                        } else {
                            AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                                    .appendQueryParameter("parentalCode", passcodeText)
                                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                    .build(), "REPORT", new AjaxApi.ResponseListener() {
                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onResponse(String response) {
                                    hideLoading();
                                }

                                @Override
                                public void onSuccess(Result result, XmlHelper helper) {
                                    passed = true;
                                    ll.performClick();
                                }

                                @Override
                                public void onFailed(String message, String errorCode, XmlHelper helper) {
                                    hideLoadingImmediately();
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    hideLoadingImmediately();
                                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                    alertDialogBuilder.show();
                } else {//不校验家长码，先请求用户的可购买内容
                    // Purchase flow for an unpaid title once any passcode step is done; it matches
                    // the non-R18 purchase flow further down.
                    AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onResponse(String response) {
                            //onResponse, 关闭进度圈
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(Result result, XmlHelper helper) {
                            CheckPlay checkPlay = helper.getCheckPlay();
                            if (checkPlay == null) return;

                            AdTag adTag = getAdTag(checkPlay);
                            // Here a playable check means the title can be bought: the server
                            // message is shown with the video type as title, and OK starts
                            // MovieDaemon.payForMovie with the check's payment data. Cancel closes
                            // without paying. When not playable, only the message is shown.
                            if (checkPlay.getPlayable()) {
                                alertDialogBuilder = createAlertDialogBuilder(true);
                                alertDialogBuilder.setTitle(getVideoType(order));
                                alertDialogBuilder.setMessage(result.getMessage());
                                alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) ->
                                        MovieDaemon.getsInstance().payForMovie(MovieDetailActivity.this,
                                                order.getProgramGuid(),
                                                checkPlay.getPayment(),
                                                (result1, helper1) -> {
                                                    // The payment response is checked again: with no
                                                    // CheckPlay, or one that is not playable, the flow
                                                    // stops without a message. Otherwise a second dialog
                                                    // shows the payment result, and OK calls
                                                    // playAfterPay with the new redirect URL and the ad
                                                    // tag from the first check.
                                                    CheckPlay checkPlay1 = helper1.getCheckPlay();
                                                    if (checkPlay1 == null || !checkPlay1.getPlayable()) {
                                                        return;
                                                    }

                                                    alertDialogBuilder = createAlertDialogBuilder(true);
                                                    alertDialogBuilder.setTitle(getVideoType(order));
                                                    alertDialogBuilder.setMessage(result1.getMessage());
                                                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog1, which1) ->
                                                            playAfterPay(checkPlay1.getRedirectURL(), data,
                                                                    order.getProgramGuid(), isTrailer(order), adTag));
                                                    alertDialogBuilder.show();
                                                }));

                                alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                                alertDialogBuilder.show();

                            } else {
                                alertDialogBuilder = createAlertDialogBuilder(true);
                                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                                alertDialogBuilder.setMessage(result.getMessage());
                                alertDialogBuilder.show();
                            }
                        }

                        @Override
                        public void onFailed(String message, String errorCode, XmlHelper helper) {
                            hideLoadingImmediately();
                            CheckPlay play = helper.getCheckPlay();
                            if (play == null) return;

                            // With a suggested action, the dialog shows the suggested description
                            // when it is not blank, and OK opens the monthly plan; otherwise the
                            // plain failure message is shown. A failure without a CheckPlay shows
                            // nothing.
                            if (play.getSuggestedAction() != null) {
                                alertDialogBuilder = createAlertDialogBuilder(true);
                                if (play.getSuggestedDesc() != null && !play.getSuggestedDesc().trim().isEmpty()) {
                                    alertDialogBuilder.setMessage(play.getSuggestedDesc());
                                }
                                alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                            goSubscribeMonthPlan();
                                        }
                                );
                                alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                                alertDialogBuilder.show();

                            } else {
                                alertDialogBuilder = createAlertDialogBuilder(true);
                                alertDialogBuilder.setMessage(message);
                                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                                alertDialogBuilder.show();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            hideLoadingImmediately();
                            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        } else {//普通片
            // Not R18 and unpaid: the same purchase flow as the unpaid R18 branch, without the
            // passcode step.
            AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResponse(String response) {
                    //onResponse, 关闭进度圈
                    hideLoading();
                }

                @Override
                public void onSuccess(Result result, XmlHelper helper) {
                    CheckPlay checkPlay = helper.getCheckPlay();
                    if (checkPlay == null) return;

                    AdTag adTag = getAdTag(checkPlay);
                    if (checkPlay.getPlayable()) {
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setTitle(getVideoType(order));
                        alertDialogBuilder.setMessage(result.getMessage());
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) ->
                                MovieDaemon.getsInstance().payForMovie(MovieDetailActivity.this,
                                        order.getProgramGuid(),
                                        checkPlay.getPayment(),
                                        (result1, helper1) -> {
                                            CheckPlay checkPlay1 = helper1.getCheckPlay();
                                            if (checkPlay1 == null || !checkPlay1.getPlayable()) {
                                                return;
                                            }

                                            alertDialogBuilder = createAlertDialogBuilder(true);
                                            alertDialogBuilder.setTitle(getVideoType(order));
                                            alertDialogBuilder.setMessage(result1.getMessage());
                                            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog1, which1) ->
                                                    playAfterPay(checkPlay1.getRedirectURL(), data,
                                                            order.getProgramGuid(), isTrailer(order), adTag));
                                            alertDialogBuilder.show();
                                        }));

                        alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                        alertDialogBuilder.show();

                    } else {
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.setMessage(result.getMessage());
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailed(String message, String errorCode, XmlHelper helper) {
                    hideLoadingImmediately();
                    CheckPlay play = helper.getCheckPlay();
                    if (play == null) return;

                    if (play.getSuggestedAction() != null) {
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        if (play.getSuggestedDesc() != null && !play.getSuggestedDesc().trim().isEmpty()) {
                            alertDialogBuilder.setMessage(play.getSuggestedDesc());
                        }
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    goSubscribeMonthPlan();
                                }
                        );
                        alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                        alertDialogBuilder.show();
                    } else {
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    hideLoadingImmediately();
                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    private void setDownloadClickListener(View ll, MovieDetail.Order order, MovieDetail data) {
        ll.setOnClickListener((v) -> {
            // Checks run in order: network, login, download eligibility, then Wi-Fi. A guest gets
            // the subscribe tips instead of the login screen.
            if (!NetWorkUtils.isNetAvailable(this)) {
                Toast.makeText(this, getString(R.string.txt_dl_no_network), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!AjaxApi.getInstance().isLogin()) {
                showSubscribeTipsDialog();
                return;
            }

            // Reads the fields movieData and orderData; setCurOrder binds this listener again
            // whenever orderData changes, so they match the captured order.
            if (!isDownloadEnable(movieData, orderData)) {
                alertDialogBuilder = createAlertDialogBuilder(true);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                alertDialogBuilder.setMessage(getString(R.string.season_detail_view_type_error));
                alertDialogBuilder.show();
                return;
            }

            if (NetWorkUtils.isWifiAvailable(this)) {
                download(order, data);
            } else {
                // On mobile data the NoWifiConnectDialog asks first, and download runs only from
                // its button callback.
                new NoWifiConnectDialog(this).setOnBtnClick(() -> download(order, data));
            }
        });
    }

    private void showSubscribeTipsDialog() {
        // Can't be cancelled, so the user must pick confirm, which opens the monthly plan, or
        // cancel.
        alertDialogBuilder = createAlertDialogBuilder(false);
        alertDialogBuilder.setMessage(getString(R.string.subscribe_tips));
        alertDialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goSubscribeMonthPlan();
            }
        });
        alertDialogBuilder.setNeutralButton(getString(R.string.btn_cancel), null);
        alertDialogBuilder.show();
    }

    private void goSubscribeMonthPlan() {
        // Opens the monthly-plan screen with the login state and a BackToMovieDetailPageProcessor
        // built from the current title, programGuid and categoryName.
        startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(this
                , false, AjaxApi.getInstance().isLogin(), false
                , new BackToMovieDetailPageProcessor(String.valueOf(getTitle()),
                        mainDetailProgramGuid,categoryName)));
    }

    private void goSubscribaleMonthlyPlanAndPayment(MovieDetail data, MovieDetail.Order order) {
        // Strips everything but digits and dots, so "30 credits" becomes "30". The value is then
        // sent times 100, which gives "3000"; "30.5" gives "3050".
        String creditPrice = order.getPrice().replaceAll("[^\\d.]", "");

        // The credit amount moves its decimal point two places and is rounded HALF_UP, so "30.555"
        // gives 3055.5 and then "3056". A price with no digits leaves an empty string, which
        // BigDecimal rejects with a NumberFormatException.
        startActivity(SubscribableMonthlyPlanAndPaymentActivity.CreateIntent.of(
                this, creditPrice, (new BackToPlayMovieProcess(data,
                        order.getProgramGuid(),
                        String.valueOf(new BigDecimal(creditPrice).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue()),
                        isTrailer(order),
                        data.getStartPosition(),
                        data.getEndPosition()))));
    }

    private void download(MovieDetail.Order order, MovieDetail data) {
        //权限申请
        AndPermission.with(this)
                .runtime()
                //可以申请多个权限
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(permissions -> {
                    //权限申请成功回调
                    // 这里的permissions就是申请成功的权限，可以遍历
                    Log.e(TAG, "权限申请成功!");

                    // Runs in the permission-granted callback; a denial only logs. Any exception
                    // inside is printed and the tap has no further effect.
                    try {
                        // For example a title "Movie" with an SD order gives "Movie(" + the SD
                        // label + ")".
                        this.downloadingTitle = data.getTitle() + "(" + getVideoType(order) + ')';
                        String resolution = order.getDisplayType();
                        String programId = order.getProgramId();
                        // For an existing row the stored status decides: "0" pauses it through
                        // DownloadService, "1" plays the file offline, and any other status
                        // resumes or re-adds it.
                        if (DownloadHelper.isAdded(AjaxApi.getInstance().getMobileNo(), programId, resolution)) {
                            String status = DownloadHelper.getDownloadStatus(AjaxApi.getInstance().getMobileNo(), programId, resolution);

                            if (status.equals("0")) {//下载进行中
                                Log.e(TAG, "---->正在下载，暂停下载");
                                Intent stopIntent = new Intent(MovieDetailActivity.this, DownloadService.class);
                                stopIntent.putExtra("action", "pause");
                                stopIntent.putExtra("programId", programId);

                                if (Build.VERSION.SDK_INT >= 26) {
                                    startForegroundService(stopIntent);
                                } else {
                                    startService(stopIntent);
                                }
                            } else if (status.equals("1")) {
                                playOffline(order, data);
                            } else {
                                //是否有影片正在下载
                                List<DownloadItemInfo> downloadingList = DownloadHelper.getDownloadInfoList(AjaxApi.getInstance().getMobileNo(), "0");
                                // From this screen only one download is started at a time: if any
                                // row of this user has status "0", the MOVIE_DOWNLOADING dialog is
                                // shown and nothing starts.
                                if (downloadingList != null && downloadingList.size() > 0) {
                                    Log.e(TAG, "----->有正在下载的影片，弹框提示");
                                    showDialog(getString(R.string.movie_downloading_tips), MOVIE_DOWNLOADING);

                                } else {
                                    Log.e(TAG, "----->没有正在下载的影片");
                                    DownloadItemInfo epItem = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programId, resolution);
                                    // A row that is still present is continued by DownloadService
                                    // after the storage check, and polling restarts for it; only
                                    // when the row is gone does the add-to-queue path run.
                                    if (epItem != null) {
                                        Log.e(TAG, "----->该影片已经在下载队列, 继续下载");
                                        // Fails on a missing storage device or too little space
                                        // and shows the matching dialog; the download is then not
                                        // continued.
                                        if (!isStoragePathOkay(epItem.getDownloadRootPath()))
                                            return;

                                        Intent continueIntent = new Intent(MovieDetailActivity.this, DownloadService.class);
                                        continueIntent.putExtra("action", "continue");
                                        continueIntent.putExtra("programId", programId);
                                        if (Build.VERSION.SDK_INT >= 26) {
                                            startForegroundService(continueIntent);
                                        } else {
                                            startService(continueIntent);
                                        }

                                        if (estHandler != null) {
                                            estHandler.removeCallbacksAndMessages(null);
                                            curDownloadItem = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(),
                                                    order.getProgramId(), order.getDisplayType());
                                            curDownloadRunnable = new DownloadRunnable(curDownloadItem);
                                            estHandler.postDelayed(curDownloadRunnable, 1000);
                                        }

                                    } else {
                                        Log.e(TAG, "----->该影片还没有加入下载队列, 加入下载队列");
                                        // The row is looked up before performDownloadAction adds
                                        // the task, and onTaskAdded later polls this value.
                                        curDownloadItem = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(),
                                                order.getProgramId(), order.getDisplayType());
                                        performDownloadAction(data, order);
                                    }
                                }

                            }
                        } else {//没有被下载过
                            Log.e(TAG, "----->该影片还没有加入下载队列, 加入下载队列");
                            curDownloadItem = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(),
                                    order.getProgramId(), order.getDisplayType());
                            performDownloadAction(data, order);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })

                .onDenied(permissions -> {
                    //权限申请失败回调
                    // 这里的permissions就是申请失败的权限，可以遍历
                    Log.e(TAG, "权限申请失败!");

                })
                .start();
    }

    private void performDownloadAction(MovieDetail data, MovieDetail.Order order) {
        Log.e(TAG, "------>下载影片----------------");
        Log.e(TAG, "------>三级片 " + data.isR18());
        Log.e(TAG, "------>家长码 " + parentCodePass);
        Log.e(TAG, "------>passed " + passed);

        // Same decision table as playWithLogin: the passcode is asked only for R18 titles while a
        // parental setting exists and passed is false. After a correct passcode,
        // actionDownloadWithInputParentCode calls this method again, which then takes the paid or
        // unpaid branch.
        if (order.isPaid()) {//影片已付款
            if (data.isR18()) {//三级片
                if (parentCodePass && !passed) { //有设置了家长码但没有通过家长码验证, 则校验家长码，如果通过, 再下载
                    actionDownloadWithInputParentCode(data, order);

                } else {//不校验家长码直接下载
                    actionDownloadWithPaid(data, order);
                }

            } else {//普通片直接下载
                actionDownloadWithPaid(data, order);
            }
        } else {//影片未付款

            if (data.isR18()) {//三级片

                if (parentCodePass && !passed) {//校验家长码
                    actionDownloadWithInputParentCode(data, order);
                } else {//不校验家长码，先请求用户的可购买内容
                    actionDownloadWithoutPaid(data, order);
                }

            } else {
                actionDownloadWithoutPaid(data, order);
            }
        }
    }

    private void actionDownloadWithPaid(MovieDetail data, MovieDetail.Order order) {
        // Paid download: the order check and redirect request match the paid play path, but the
        // resulting playlist URL goes to startDownloadMovie instead of play.
        AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                //onResponse, 关闭进度圈
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                CheckPlay checkPlay = helper.getCheckPlay();
                if (checkPlay == null) return;

                String redirectURL = checkPlay.getRedirectURL();
                // Same rule as in playWithLogin: stop with the message only when the check is not
                // playable and the redirect lacks "playback".
                if (!checkPlay.getPlayable() && (redirectURL == null || redirectURL.isEmpty() || !redirectURL.contains("playback"))) {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(result.getMessage());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();

                } else {
                    AjaxApi.getInstance().getString(Uri.parse(redirectURL), "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onResponse(String response) {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(Result result, XmlHelper helper) {
                            startDownloadMovie(data, order, helper.getPlayback().getUrl());
                        }

                        @Override
                        public void onFailed(String message, String errorCode, XmlHelper helper) {
                            hideLoadingImmediately();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            hideLoading();
                        }
                    });
                }

            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                hideLoadingImmediately();
                alertDialogBuilder = createAlertDialogBuilder(true);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                alertDialogBuilder.show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
            }
        });
    }


    private void actionDownloadWithInputParentCode(MovieDetail data, MovieDetail.Order order) {
        // Passcode dialog for downloads: an empty entry only shows a toast, and a correct code
        // sets passed and enters performDownloadAction again with the same data and order.
        View v1 = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
        alertDialogBuilder = createAlertDialogBuilder(true);
        alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
        alertDialogBuilder.setView(v1);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

            EditText passcode = (EditText) v1.findViewById(R.id.passcode);
            String passcodeText = passcode.getText().toString().trim();
            if (passcodeText.isEmpty()) {
                Toast.makeText(this, getString(R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
            } else {
                AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                        .appendQueryParameter("parentalCode", passcodeText)
                        .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                        .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                        .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                        .build(), "REPORT", new AjaxApi.ResponseListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Result result, XmlHelper helper) {
                        passed = true;
                        performDownloadAction(data, order);
                    }

                    @Override
                    public void onFailed(String message, String errorCode, XmlHelper helper) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        alertDialogBuilder.show();

    }

    private void actionDownloadWithoutPaid(MovieDetail data, MovieDetail.Order order) {

        AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
            // A field shared by onSuccess and onFailed; each assigns it from its own response
            // before use. The payment callback below declares a local checkPlay that shadows it,
            // so inside that lambda the name means the payment response's CheckPlay.
            private CheckPlay checkPlay;

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                //onResponse, 关闭进度圈
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                checkPlay = helper.getCheckPlay();
                if (checkPlay == null) return;

                // A playable check offers the purchase: OK pays with the payment data this field
                // holds when OK is tapped, and Cancel does nothing.
                if (checkPlay.getPlayable()) {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setTitle(getVideoType(order));
                    alertDialogBuilder.setMessage(result.getMessage());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) ->
                            MovieDaemon.getsInstance().payForMovie(MovieDetailActivity.this,
                                    order.getProgramGuid(),
                                    checkPlay.getPayment(),
                                    (result1, helper1) -> {
                                        CheckPlay checkPlay = helper1.getCheckPlay();
                                        if (checkPlay == null || !checkPlay.getPlayable()) {
                                            return;
                                        }

                                        // This payment-result dialog can't be cancelled, unlike
                                        // the play version, so the user must tap OK, which
                                        // downloads from the payment response's redirect URL.
                                        alertDialogBuilder = createAlertDialogBuilder(false);
                                        alertDialogBuilder.setTitle(getVideoType(order));
                                        alertDialogBuilder.setMessage(result1.getMessage());
                                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                            downloadAfterPay(checkPlay.getRedirectURL(), data, order);
                                        });
                                        alertDialogBuilder.show();

                                        // Loading is hidden after the result dialog is shown, on
                                        // this successful-payment path only.
                                        hideLoading();
                                    }));

                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();

                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.setMessage(result.getMessage());
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                hideLoadingImmediately();
                checkPlay = helper.getCheckPlay();
                if (checkPlay == null) return;

                // Failure handling matches the unpaid play path: a suggested action leads to the
                // monthly plan, otherwise the plain message is shown.
                if (checkPlay.getSuggestedAction() != null) {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    if (checkPlay.getSuggestedDesc() != null && !checkPlay.getSuggestedDesc().trim().isEmpty()) {
                        alertDialogBuilder.setMessage(checkPlay.getSuggestedDesc());
                    }
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        goSubscribeMonthPlan();
                    });

                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();

                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isStoragePathOkay(String path) {
        // The two constants are compared with the string DeviceMemory returns; any other return
        // value lets the download go on.
        switch (DeviceMemory.hasSufficientExternalMemory(path)) {
            case DEVICE_NOT_FOUND:
                //Device Storage not found
                showDialog(getString(R.string.device_not_found), DEVICE_NOT_FOUND);
                return false;

            case INSUFFICIENT_SPACE:
                //Device not Enough Memory
                showDialog(getString(R.string.txt_dl_not_enough_memory), INSUFFICIENT_SPACE);
                return false;
        }
        return true;
    }

    private void showDialog(String msg, String tag) {
        // The message gets a leading newline. The fragment is built on each call but shown only if
        // none with this tag is attached.
        DefaultCustomDialogFragment fragment = DefaultCustomDialogFragment.newInstance(null, "\n" + msg, getString(R.string.ok), null, false);
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            fragment.show(getSupportFragmentManager(), tag);
    }

    private void startDownloadMovie(@NonNull MovieDetail data,
                                    @NonNull MovieDetail.Order order,
                                    @NonNull String m3uUrl) {
        // The download needs the detail in two languages: the list starts with the page's detail,
        // and the response below adds the other one.
        List<MovieDetail> movieDetailList = new ArrayList<>();
        movieDetailList.add(data);
        String language = AjaxApi.getInstance().getLanguage();
        // English maps to zh_HK and any other language maps to en. Example: "EN" lowercases to
        // "en", so zh_HK is requested.
        if (language.toLowerCase().equals("en")) {
            language = "zh_HK";
        } else {
            language = "en";
        }
        Uri uri = AjaxApi.getInstance().getCleanApiUriBuilder("detail")
                .appendQueryParameter("programGuid", data.getProgramGuid())
                .appendQueryParameter("language", language)
                .build();

        // Same login-parameter rule as loadDetail; programGuid and language make getQuery()
        // non-null here.
        if (!uri.getQuery().contains("mobileno")) {
            uri = uri.buildUpon().appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
        }

        AjaxApi.getInstance().getString(uri, "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                if (helper.getMovieDetail() != null) movieDetailList.add(helper.getMovieDetail());
                // A response without a detail leaves one entry, which is reported through
                // onDownloadFailed with the metadata-incomplete text. With two entries,
                // HlsDownloader starts the download into DownloadHelper's directory, with this
                // activity as its listener.
                if (movieDetailList.size() < 2) {
                    onDownloadFailed(getString(R.string.movie_detail_meta_incomplete));
                } else {
                    HlsDownloader.downloadHlsNew(MovieDetailActivity.this, m3uUrl,
                            DownloadHelper.getDownloadDir(MovieDetailActivity.this), movieDetailList, order, null, MovieDetailActivity.this, null);
                }
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadRating() {
        // The rating is fetched without login parameters under the RATING tag, on each resume. The
        // score string fills the text view and, parsed as a float, the rating bar; a failure
        // response is ignored and a network error shows a toast.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("getMovieRating")
                .appendQueryParameter("programGuid", MovieDetailActivity.this.mainDetailProgramGuid)
                .build(), "RATING", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                Log.i("Rating", "response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                Log.i("Rating", "Score -> " + helper.getMovieRating().getMovieScore());
                String score = helper.getMovieRating().getMovieScore();

                RatingBar ratingbar = (RatingBar) findViewById(R.id.detail_ratingbar);
                TextView ratingView = (TextView) findViewById(R.id.detail_rating);
                ratingView.setText(score);
                ratingbar.setRating(Float.parseFloat(score));
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void ratingMovie() {
        // Sends items[selected] as the score, e.g. selected 4 sends "5". The response's score
        // replaces both rating views, so the page shows the server's score rather than the user's
        // pick.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("ratingMovie")
                .appendQueryParameter("programGuid", MovieDetailActivity.this.mainDetailProgramGuid)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("score", String.valueOf(items[selected]))
                .build(), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                Log.i("ratingMovie", "response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                String score = helper.getMovieRating().getMovieScore();
                RatingBar ratingbar = (RatingBar) findViewById(R.id.detail_ratingbar);
                TextView ratingView = (TextView) findViewById(R.id.detail_rating);
                ratingView.setText(score);
                ratingbar.setRating(Float.parseFloat(score));
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void queryIsMyFavorite() {
        // Guests skip the request; the favorite views keep their current state and only
        // track_loadingSpeed runs.
        if (!AjaxApi.getInstance().isLogin()) {
            track_loadingSpeed();
            return;
        }

        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("isMyFavorite")
                .appendQueryParameter("programGuid", MovieDetailActivity.this.mainDetailProgramGuid)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build(), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                // The server flag sets both the icon and isAddToFavorite. track_loadingSpeed runs
                // after a successful answer, not after a failure or error.
                boolean isFavorite = helper.getIsMyFavorite().isMyFavorite();
                if (isFavorite) {
                    iv_favorite.setImageResource(R.drawable.ic_red_heart);
                    tv_favorite.setText(getString(R.string.my_favorite_up));
                    isAddToFavorite = true;
                } else {
                    iv_favorite.setImageResource(R.drawable.icon_add_favorite_white);
                    tv_favorite.setText(getString(R.string.add_to_favorite2_up));
                    isAddToFavorite = false;
                }
                track_loadingSpeed();
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void addToFavorite() {

        // The views and isAddToFavorite change only on success; a failure response is silent and a
        // network error shows a toast.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("addFavorite")
                .appendQueryParameter("programGuid", MovieDetailActivity.this.mainDetailProgramGuid)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build(), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                Log.i("addToMyFavorite", "response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                iv_favorite.setImageResource(R.drawable.ic_red_heart);
                tv_favorite.setText(getString(R.string.my_favorite_up));
                isAddToFavorite = true;
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void removeFromFavorite() {
        // Counterpart of addToFavorite: on success the add icon and label come back and the flag
        // is cleared.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("removeFavorite")
                .appendQueryParameter("programGuid", MovieDetailActivity.this.mainDetailProgramGuid)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build(), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                Log.i("addToMyFavorite", "response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                iv_favorite.setImageResource(R.drawable.icon_add_favorite_white);
                tv_favorite.setText(MovieDetailActivity.this.getString(R.string.add_to_favorite2_up));
                isAddToFavorite = false;
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null when the check result has no ad block. LorveRaHelper then gets a null tag.
     */
    @Nullable
    private AdTag getAdTag(CheckPlay play) {
        AdTag adTag = null;
        final Lorvera lorvera = play.getLorvera();
        if (lorvera != null) {
            adTag = lorvera.toAdTag();
        }
        return adTag;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on each stop, so a user who leaves and returns without playing can be counted more
        // than once.
        if (!hasPlayedMovie) {
            GAnalyticsDaemon.getsInstance().track_event("viewDetailNoPlayMovie");
        }
    }

    private void play(String url, MovieDetail data, String programGuid, boolean isTrailer, AdTag adTag) {
        Log.e(TAG, "------>播放在线视频");
        // Marks the page as played for onStop and re-arms onConfigurationChanged, so the next
        // configuration change redraws the download state again.
        this.hasPlayedMovie = true;
        isConfigurationChanged = false;

        // Without a cast session, LorveRaHelper.getVastUrl gets a URL from the ad tag, which is
        // null when the check had no ad block, and its callback starts PlayMovieActivity with it.
        if (!isAbleToCast()) {
            Log.e(TAG, "------>videoUrl = " + url);

            //首先获取VastUrl，然后播放影片
            LorveRaHelper.getVastUrl(this, adTag, vastUrl -> {
                startActivity(PlayMovieActivity.CreateIntent.of(this, url, programGuid, data.getTitle(), data.getDirector(),
                        data.getgCastImageURL(), isTrailer, vastUrl,
                        data.getStartPosition(), data.getEndPosition()));
            });

        } else {
            // When casting, the saved bookmark is fetched and multiplied by 1000, so "42" becomes
            // 42000; a null position starts at 0. Failures and errors only hide the loading
            // indicator.
            MovieDaemon.getsInstance().getBookmark(this, programGuid,
                    (result, helper) -> {
                        long position = 0L;
                        if (helper.getVideoBookmark().getPosition() != null) {
                            position = 1000 * Long.parseLong(helper.getVideoBookmark().getPosition());
                        }
                        castPlay(createMediaData(data.getTitle(), data.getDirector(), url, data.getHighImageURL(),
                                position), programGuid);

                    }, (message, code, helper) ->

                    {
                        //关闭进度圈
                        hideLoadingImmediately();
                    },
                    error -> hideLoadingImmediately());
        }
    }

    private void playAfterPay(String url, MovieDetail data,
                              String programGuid, boolean isTrailer, AdTag adTag) {
        AjaxApi.getInstance().getString(Uri.parse(url), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
                // As this request starts, the detail request kept by loadDetail is added to the
                // queue again, so the page is fetched again after the payment.
                AjaxApi.getInstance().getQueue().add(detailRequest);
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                // The redirect response's Playback URL is played with the ad tag from the check
                // made before payment.
                play(helper.getPlayback().getUrl(), data, programGuid, isTrailer, adTag);
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void downloadAfterPay(String url, MovieDetail data, MovieDetail.Order order) {
        // Download counterpart of playAfterPay: the redirect response's Playback URL becomes the
        // playlist URL for startDownloadMovie. It does not resend the detail request.
        AjaxApi.getInstance().getString(Uri.parse(url), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                startDownloadMovie(data, order, helper.getPlayback().getUrl());
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "-------->onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Ignored while the guard is set; see isConfigurationChanged.
        if (isConfigurationChanged) {
            return;
        }

        // Clears the poll so setCurOrder can start one fresh poll for the current order.
        if (estHandler != null) {
            estHandler.removeCallbacksAndMessages(null);
        }

        setCurOrder();
        isConfigurationChanged = true;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_movie_detail;
    }

    @Override
    public String getScreenName() {
        return "movieDetail";
    }

    @Override
    protected boolean hasMiniController() {
        return true;
    }

    /**
     * Polls one download row. Each run reads the row again by movie id and resolution id and
     * redraws both download controls. It reposts itself only while the status is "0", so polling
     * ends by itself once the download finishes, waits, fails, reports an unknown status or the
     * row disappears.
     */
    private class DownloadRunnable implements Runnable {
        private DownloadItemInfo mDownloadInfo;

        public DownloadRunnable(DownloadItemInfo info) {
            this.mDownloadInfo = info;
        }

        @Override
        public void run() {
            // A null row, such as curDownloadItem looked up before the task existed, ends the poll
            // on the first run.
            if (mDownloadInfo == null) {
                return;
            }

            String programId = mDownloadInfo.getMovieId();
            String resolution = mDownloadInfo.getResolutionId();
            DownloadItemInfo epItem = DownloadHelper.
                    getDownloadInfo(AjaxApi.getInstance().getMobileNo(), programId, resolution);

            if (epItem != null) {
                String status = epItem.getDownloadStatus();
                String progress = epItem.getProgress();
                Log.e(TAG, "------->status =" + status);

                if (status != null) {
                    if (status.equals("1")) {//已经下载
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.drawable.icon_bg_white_right);
                        iv_download.setPadding(4, 4, 4, 4);
                        progress_download.setVisibility(View.GONE);

                        iv_download_2.setVisibility(View.VISIBLE);
                        iv_download_2.setImageResource(R.drawable.icon_bg_white_right);
                        iv_download_2.setPadding(4, 4, 4, 4);
                        progress_download_2.setVisibility(View.GONE);

                    } else if (status.equals("0")) {//下载中,显示进度
                        iv_download.setVisibility(View.GONE);
                        progress_download.setVisibility(View.VISIBLE);
                        // The stored progress is parsed as an int and given to both rings, e.g.
                        // "37" sets 37.
                        progress_download.setProgress(Integer.parseInt(progress));

                        iv_download_2.setVisibility(View.GONE);
                        progress_download_2.setVisibility(View.VISIBLE);
                        progress_download_2.setProgress(Integer.parseInt(progress));

                        //继续保持1000毫秒的频率
                        if (estHandler != null) {
                            // Reposts on the static handler; after onDestroy nulls it, the loop
                            // stops.
                            estHandler.postDelayed(this, 1000);
                        }

                    } else if (status.equals("2")) {//等待下载
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.drawable.icon_waiting_white);
                        iv_download.setPadding(4, 4, 4, 4);
                        progress_download.setVisibility(View.GONE);

                        iv_download_2.setVisibility(View.VISIBLE);
                        iv_download_2.setImageResource(R.drawable.icon_waiting_white);
                        iv_download_2.setPadding(4, 4, 4, 4);
                        progress_download_2.setVisibility(View.GONE);

                    } else if (status.equals("3")) {//下载失败
                        // Status "3" shows the failure icon. A status other than "0" to "3" leaves
                        // the views untouched, and the poll stops.
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.drawable.icon_fail_white);
                        progress_download.setVisibility(View.GONE);

                        iv_download_2.setVisibility(View.VISIBLE);
                        iv_download_2.setImageResource(R.drawable.icon_fail_white);
                        progress_download_2.setVisibility(View.GONE);
                    }

                }
            }
        }
    }
}
