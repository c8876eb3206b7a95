/*
 * Shows one drama season, with its poster, credits, rating, favorite state and episode list, and
 * lets the user play, cast, download, rate, share or comment on its episodes. The episode list can
 * be shown as rows or as a six-column number grid. onCreate wires the views and starts the season
 * request. Its success fills listProgram, which both episode adapters read, and then runs the
 * rating and favorite requests with the season's programGuid. Playing or downloading an episode
 * first fetches that episode's detail and picks the order whose programGuid matches, then goes
 * through server checks, parental-passcode prompts and payment dialogs before reaching play or
 * startDownloadMovie. Download results come back through the HlsDownloaderListener methods and
 * EventBus messages, and both refresh the episode rows.
 */
package com.dravara.hls.wish;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.CheckPlay;
import com.dravara.hls.wish.ApiUtil.ApiXml.Lorvera;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.MsgEvent;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.VodType;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.SeasonItem.DividerGridItemDecoration;
import com.dravara.hls.wish.ItemAdapter.SeasonItem.SeasonEpisodeAdapter;
import com.dravara.hls.wish.ItemAdapter.SeasonItem.SeasonEpisodeNumberGridAdapter;
import com.dravara.hls.wish.backProcess.BackToSeasonDetailPageProcessor;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.downloader.core.HlsDownloader;
import com.dravara.hls.wish.downloader.core.HlsDownloaderListener;
import com.dravara.hls.wish.lorvera.AdTag;
import com.dravara.hls.wish.lorvera.LorveRaHelper;
import com.helper.DownloadHelper;
import com.helper.WrapContentGridLayoutManager;
import com.helper.WrapContentLinearLayoutManager;
import com.util.NetWorkUtils;
import com.util.UiUtils;
import com.views.NoWifiConnectDialog;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements HlsDownloaderListener so that startDownloadMovie can pass this activity to
 * HlsDownloader, which reports back through onTaskAdded and onDownloadFailed. As the
 * View.OnClickListener it handles the episode and description tabs, the join-free button and the
 * comments area.
 */
public class SeasonDetailActivity extends DraraliaAppCompatActivity implements View.OnClickListener, HlsDownloaderListener {
    public static final String TAG = SeasonDetailActivity.class.getCanonicalName();

    /**
     * Set only in the profile request's success callback, and read only inside that same callback
     * to decide whether the join-free button shows.
     */
    private UserProfile userProfile;
    private SeasonDetail seasonDetail;
    /**
     * Shared by every dialog path in this class. Each path replaces it with a fresh builder before
     * showing, so the field holds only the most recently built dialog. Nested callbacks reassign
     * it as well. onDestroy sets it to null.
     */
    private AlertDialog.Builder alertDialogBuilder;

    /**
     * Starts as the intent's "programGuid" extra and is replaced by the season detail's
     * programGuid on success. The rating, favorite and comment requests read it, and so do the
     * back processors given to the monthly-plan screen.
     */
    private String seasonGuid;

    /**
     * Set to true only in play(). onStop reports the "browsNoPlaySeason" analytics event while it
     * is still false.
     */
    private boolean hasPlayedSeason = false;

    /**
     * The three share fields stay null until the season detail request succeeds.
     * onOptionsItemSelected acts on the share item only when at least one of them is non-null.
     */
    private String shareImage;
    private String shareText;
    private String shareTitle;

    private LayoutInflater inflater;

    private ViewGroup part_detail_episode, part_movie_detail_desc;
    private RecyclerView rvEpisode;
    private TextView tv_total_episode,tv_detail_desc;
    private TextView btn_join_free;
    private TextView buttonDescription;
    private LinearLayout buttonEpisode, ll_desc;
    private TextView txtEpisode;
    private ImageView ivEpisode;

    /**
     * Two layout manager and adapter pairs are built once in onCreate. setSelectTab swaps them on
     * the same RecyclerView according to curViewType.
     */
    private WrapContentGridLayoutManager gridLayoutManager;
    private WrapContentLinearLayoutManager linearLayoutManager;
    private SeasonEpisodeAdapter linearAdapter;

    private SeasonEpisodeNumberGridAdapter numberGridAdapter;
    /**
     * Index of the last clicked episode in listProgram. play() passes it to PlayMovieActivity
     * along with the whole list.
     */
    private int curPlayPosition = 0;

    /**
     * The empty list handed to both adapters when they are built. The season detail success then
     * assigns a new list object, and setSelectTab pushes that list into the active adapter through
     * setData.
     */
    private List<SeasonDetail.Program> listProgram = new ArrayList<>();
    /**
     * 0 shows the row adapter, and 1 shows the number grid with the description strip. onClick
     * toggles it and setSelectTab reads it.
     */
    private int curViewType = 0;
    private String detailUrl;
    /**
     * Becomes true once the server accepts a parental passcode. It stays true for the life of this
     * activity, so later R18 plays and downloads skip the prompt.
     */
    private boolean passed = false;
    /**
     * Taken from AjaxApi.isParentalSet in onCreate. When it is false, R18 content never shows the
     * passcode dialog.
     */
    private boolean parentCodePass = true;
    private String categoryName;
    /**
     * Set just before the other-language detail request in startDownloadMovie. onTaskAdded shows
     * it in the downloading toast.
     */
    private String downloadingTitle = "";
    /**
     * Given to SeasonEpisodeAdapter. onPause clears its pending callbacks and messages, and
     * onDestroy clears them again and then drops the reference.
     */
    private Handler estHandler = new Handler();
    /**
     * The display_type_list container. It is emptied when a download task is added or fails, and
     * when the playback URL fetch after payment starts.
     */
    private LinearLayout linearLayout;
    /**
     * Picks the target screen by the URL. When detailUrl is non-null and XmlHelper.isSeasonDetail
     * accepts it, the intent opens this activity. Otherwise, including a null URL, it opens
     * MovieDetailActivity. The analytics event joins the caller label to the screen. For example,
     * from = "home" logs "home -> sessionDetail". Only the "detailUrl" and "from" extras are set
     * here. onCreate also reads "title", "programGuid" and "categoryName", which stay null unless
     * the caller adds them.
     */
    public static Intent getDetailIntent(Context context, String detailUrl, String from) {

        Intent intent = new Intent();
        intent.putExtra("detailUrl", detailUrl);
        intent.putExtra("from", from);

        Log.e(TAG, "------>detailUrl = " + detailUrl);
        Log.e(TAG, "------>from = " + from);

        if (detailUrl != null && XmlHelper.isSeasonDetail(detailUrl)) {
            intent.setClass(context, SeasonDetailActivity.class);
            GAnalyticsDaemon.getsInstance().track_event(from + " -> sessionDetail");
        } else {
            intent.setClass(context, MovieDetailActivity.class);
            GAnalyticsDaemon.getsInstance().track_event(from + " -> movieDetail");
        }

        return intent;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_season_detail;
    }

    @Override
    public String getScreenName() {
        return "sessionDetail";
    }

    @Override
    protected boolean hasMiniController() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
            return;
        }
        EventBus.getDefault().register(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The favorites area shows only for logged-in users, matching isMyFavorite, which makes no
        // request for guests.
        findViewById(R.id.detail_logined_fns).setVisibility(AjaxApi.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        // The rating row stays hidden until the season detail success shows it.
        findViewById(R.id.film_rating).setVisibility(View.GONE);

        part_detail_episode = findViewById(R.id.part_detail_episode);
        part_movie_detail_desc = findViewById(R.id.part_movie_detail_desc);
        rvEpisode = findViewById(R.id.rv_episode);
        tv_total_episode = findViewById(R.id.tv_total_episode);
        btn_join_free = findViewById(R.id.btn_join_free);
        buttonDescription = findViewById(R.id.buttonDescription);
        buttonEpisode = findViewById(R.id.buttonEpisode);
        txtEpisode = findViewById(R.id.txtEpisode);
        ivEpisode = findViewById(R.id.ivEpisode);
        ll_desc = findViewById(R.id.ll_desc);
        tv_detail_desc = findViewById(R.id.tv_detail_desc);
        btn_join_free.setOnClickListener(this);
        buttonEpisode.setOnClickListener(this);
        buttonDescription.setOnClickListener(this);
        findViewById(R.id.comments).setOnClickListener(this);
        // The divider decoration is added once to the RecyclerView, so it applies to both the row
        // and grid layout managers.
        rvEpisode.addItemDecoration(new DividerGridItemDecoration(this));
        // Six columns for the episode number grid. For example, 14 episodes fill two full rows and
        // a third row of two.
        gridLayoutManager = new WrapContentGridLayoutManager(this, 6);
        numberGridAdapter = new SeasonEpisodeNumberGridAdapter(this,listProgram);
        numberGridAdapter.setSeasonEpisodeNumCallback(seasonEpisodeNumCallback);
        linearLayoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL,false);
        rvEpisode.setLayoutManager(linearLayoutManager);
        linearAdapter = new SeasonEpisodeAdapter(this,estHandler,listProgram);
        linearAdapter.setSeasonEpisodeCallback(seasonEpisodeCallback);
        String title = intent.getStringExtra("title");
        seasonGuid = intent.getStringExtra("programGuid");
        categoryName = intent.getStringExtra("categoryName");
        TextView textView1 = findViewById(R.id.detail_category);
        textView1.setText(categoryName);
        linearLayout = findViewById(R.id.display_type_list);
        // Read once per activity. A parental setting changed elsewhere is not seen until this
        // screen is created again.
        parentCodePass = AjaxApi.getInstance().isParentalSet();
        loadComment();
        detailUrl = intent.getStringExtra("detailUrl");
        // The season request runs before the profile request. Both are asynchronous, so their
        // callbacks may arrive in either order.
        getSeasonDetail(Uri.parse(detailUrl));
        getUserProfile();
        // Uses the intent title, which may be null. The season detail success falls back to the
        // server title only when this extra is absent.
        setTitle(title);
        setSelectTab(0);
        // Lets the first onResume after creation skip the list refresh.
        isFromCreate = true;
    }

    /**
     * Only positions 0 (episodes) and 1 (description) are handled. Any other value changes
     * nothing. Each call to position 0 sets the adapter again, so the rows are rebuilt from the
     * current listProgram. The icon shows the layout the user can switch to: the row view shows
     * the grid icon, and the grid view shows the list icon.
     */
    private void setSelectTab(int position){
        switch (position){
            case 0:
                buttonEpisode.setSelected(true);
                buttonDescription.setSelected(false);
                txtEpisode.setSelected(true);
                part_movie_detail_desc.setVisibility(View.GONE);
                part_detail_episode.setVisibility(View.VISIBLE);
                // The row view hides the description strip and uses a transparent background. The
                // grid view further down shows the strip on a black3 background.
                if(curViewType == 0){
                    ivEpisode.setImageResource(R.drawable.icon_white_grid);
                    rvEpisode.setBackgroundColor(Color.TRANSPARENT);
                    rvEpisode.setLayoutManager(linearLayoutManager);
                    linearAdapter.setData(listProgram);
                    rvEpisode.setAdapter(linearAdapter);
                    ll_desc.setVisibility(View.GONE);
                }
                else{
                    ivEpisode.setImageResource(R.drawable.icon_white_list);
                    rvEpisode.setBackgroundColor(ContextCompat.getColor(this, R.color.black3));
                    rvEpisode.setLayoutManager(gridLayoutManager);
                    numberGridAdapter.setData(listProgram);
                    rvEpisode.setAdapter(numberGridAdapter);
                    ll_desc.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                buttonEpisode.setSelected(false);
                buttonDescription.setSelected(true);
                txtEpisode.setSelected(false);
                part_movie_detail_desc.setVisibility(View.VISIBLE);
                part_detail_episode.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Guests see the join-free button at once and no request is made. For logged-in users the
     * button's visibility waits for the profile response. The loading indicator shown in onStart
     * is hidden by the failure and error callbacks.
     */
    private void getUserProfile() {
        if (!AjaxApi.getInstance().isLogin()) {
            btn_join_free.setVisibility(View.VISIBLE);
            return;
        }

        Uri profileUri = AjaxApi.getInstance().getApiUriBuilder("userProfile")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build();

        AjaxApi.getInstance().getString(profileUri, "USERINFO", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                userProfile = xml.getUserProfile();

                // The join-free button needs all three conditions: a free trial is available, the
                // partner is "dravara" in any case, and the user has no monthly plan.
                if (userProfile.canFreeTrial() && AjaxApi.getInstance().getPartner().toLowerCase().equals("dravara") && !userProfile.isMonthlyPlan()) {
                    btn_join_free.setVisibility(View.VISIBLE);
                } else
                    btn_join_free.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * Fetches the season with the "DETAIL" tag, which onDestroy cancels. Success fills the header,
     * replaces listProgram, sets up sharing, rebinds the episode tab, may show the warning dialog,
     * and then records the loading speed. Failure shows the server error or a network-failure
     * toast. onResponse hides the loading indicator.
     */
    private void getSeasonDetail(Uri detailUri) {
        AjaxApi.getInstance().getString(detailUri, "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                seasonDetail = xml.getSeasonDetail();
                Intent intent = getIntent();
                // The intent title takes priority. The server title is applied only when the
                // activity was started without a "title" extra.
                String title = intent != null ? intent.getStringExtra("title") : null;
                if (title == null) {
                    setTitle(seasonDetail.getTitle());
                }

                // seasonGuid is replaced before isMyFavorite and loadRating run, because both read
                // it to build their requests.
                seasonGuid = seasonDetail.getProgramGuid();
                if (AjaxApi.getInstance().isLogin()) {
                    isMyFavorite();
                }
                loadRating();
                findViewById(R.id.film_rating).setVisibility(View.VISIBLE);

                // Assigns a new list object. The adapters still hold the previous list until
                // setSelectTab(0) further down calls setData with this one.
                listProgram = seasonDetail.getProgramList();

                NetworkImageView image = findViewById(R.id.detail_poster);
                image.setImageUrl(seasonDetail.getImageURL(), AjaxApi.getInstance().getImageLoader());
                image.setAdjustViewBounds(true);

                TextView title2 = findViewById(R.id.detail_title);
                TextView actor = findViewById(R.id.detail_actor);
                TextView cls = findViewById(R.id.detail_class);
                TextView director = findViewById(R.id.detail_director);
                TextView locale = findViewById(R.id.detail_region);
                TextView year = findViewById(R.id.detail_year);
                TextView endDate = findViewById(R.id.detail_endDate);
                TextView desc = findViewById(R.id.detail_desc);
                ImageView typeImage = findViewById(R.id.vodTypeImage);

                title2.setText(seasonDetail.getTitle());
                actor.setText(seasonDetail.getActor());
                director.setText(seasonDetail.getDirector());
                cls.setText(seasonDetail.getClassName());
                locale.setText(seasonDetail.getLocale());
                year.setText(seasonDetail.getYear());
                endDate.setText(seasonDetail.getEndDate());
                desc.setText(seasonDetail.getDescription());
                tv_detail_desc.setText(seasonDetail.getDescription());
                // The episode count goes into the total_episodes string as text. For example, a
                // list of 12 programs passes "12".
                tv_total_episode.setText(getString(R.string.total_episodes,listProgram.size()+""));
                // The resource is null when XmlHelper has no icon for this vod type, and the image
                // is then left unchanged.
                Integer res = XmlHelper.getVodTypeRes(seasonDetail.getVodType());
                if (res != null) {
                    typeImage.setImageResource(res);
                }

                // Builds a web link followed by a newline and the description. For example, with
                // language "HK", drama id 7 and season id 3 the first line ends in
                // "/hk/drama/7/3".
                shareText = "http://" + getString(R.string.app_domain) + "/" + AjaxApi.getInstance().getLanguageWithDefaultHK().toLowerCase() + "/drama/" + seasonDetail.getDramaId() + "/" + seasonDetail.getSeasonId() + "\n" + seasonDetail.getDescription();

                shareImage = seasonDetail.getImageURL();
                shareTitle = seasonDetail.getTitle();

                setSelectTab(0);

                // The warning dialog cannot be cancelled by back or outside touch. OK only closes
                // it, and Exit finishes this activity.
                if (seasonDetail.getWarning() != null) {
                    alertDialogBuilder = createAlertDialogBuilder(false);
                    alertDialogBuilder.setMessage(seasonDetail.getWarning());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.setNeutralButton(getString(R.string.exit), (dialog, which) -> finish());
                    alertDialogBuilder.show();
                }
                track_loadingSpeed();
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * The score request carries only the programGuid and uses the "RATING" tag, so guests see the
     * score too. The score string is parsed for the bar. For example, "3.5" fills three and a half
     * stars, and a non-numeric score makes Float.parseFloat throw. After the request is queued,
     * logged-in users also get a click handler that opens the scoring dialog.
     */
    private void loadRating() {
        Uri getMovieRatingUri = AjaxApi.getInstance().getApiUriBuilder("getMovieRating")
                .appendQueryParameter("programGuid", seasonGuid)
                .build();

        AjaxApi.getInstance().getString(getMovieRatingUri, "RATING", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                String score = xml.getMovieRating().getMovieScore();
                RatingBar mRatingBar = findViewById(R.id.detail_ratingbar);
                TextView mRatingScore = findViewById(R.id.detail_rating);
                mRatingScore.setText(score);
                mRatingBar.setRating(Float.parseFloat(score));
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {

            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {

            }
        });

        // Guests stop here, so the rating row shows the score but does nothing when tapped.
        if (!AjaxApi.getInstance().isLogin()) {
            return;
        }

        View rating = findViewById(R.id.rating_movie);
        rating.setOnClickListener(new View.OnClickListener() {
            // These fields live on the listener instance, so the last chosen score stays selected
            // the next time the dialog opens. selected starts at 2, which is "3".
            private CharSequence[] items = {"1", "2", "3", "4", "5"};
            private int selected = 2;

            @Override
            public void onClick(View v) {
                alertDialogBuilder = createAlertDialogBuilder(true);
                alertDialogBuilder.setTitle(getString(R.string.rating_movie));
                alertDialogBuilder.setSingleChoiceItems(items, selected, (dialog, which) -> {
                    selected = which;
                });
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                    Uri ratingUri = AjaxApi.getInstance().getApiUriBuilder("ratingMovie")
                            .appendQueryParameter("programGuid", seasonGuid)
                            .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                            .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                            .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                            .appendQueryParameter("score", String.valueOf(items[selected]))
                            .build();

                    // On success the displayed score and bar are replaced with the score returned
                    // by the server, not with the value the user picked.
                    AjaxApi.getInstance().getString(ratingUri, "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onSuccess(Result r, XmlHelper xml) {
                            String score = xml.getMovieRating().getMovieScore();
                            RatingBar mRatingBar = findViewById(R.id.detail_ratingbar);
                            TextView mRatingScore = findViewById(R.id.detail_rating);
                            mRatingScore.setText(score);
                            mRatingBar.setRating(Float.parseFloat(score));
                        }

                        @Override
                        public void onFailed(String error, String code, XmlHelper xml) {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("ratingMovie", "response -> " + response);
                        }
                    });
                });
                alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                alertDialogBuilder.create().show();
            }
        });
    }

    /**
     * Returns at once for guests. The heart and text views are looked up in onStart, before
     * onSuccess uses them. The add and remove handlers swap each other onto favoriteText only
     * after the server confirms, so a failed toggle leaves both the icon and the handler
     * unchanged.
     */
    private void isMyFavorite() {
        if (!AjaxApi.getInstance().isLogin())
            return;

        Uri favoriteUri = AjaxApi.getInstance().getApiUriBuilder("isMyFavorite")
                .appendQueryParameter("programGuid", seasonGuid)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build();

        AjaxApi.getInstance().getString(favoriteUri, "DETAIL", new AjaxApi.ResponseListener() {
            // Filled in onStart and shared by the add and remove handlers, which run after this
            // listener's requests complete.
            private ImageView heart;
            private TextView favoriteText;
            // Sends addFavorite. On success it shows the red heart and installs the remove handler
            // for the next tap.
            private View.OnClickListener add = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri addUri = AjaxApi.getInstance().getApiUriBuilder("addFavorite")
                            .appendQueryParameter("programGuid", seasonGuid)
                            .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                            .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                            .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                            .build();

                    AjaxApi.getInstance().getString(addUri, "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onSuccess(Result r, XmlHelper xml) {
                            heart.setImageResource(R.drawable.ic_red_heart);
                            favoriteText.setText(getString(R.string.my_favorite));
                            favoriteText.setOnClickListener(remove);
                        }

                        @Override
                        public void onFailed(String error, String code, XmlHelper xml) {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResponse(String response) {

                        }
                    });
                }
            };

            // Sends removeFavorite. On success it shows the gray heart and installs the add
            // handler again.
            private View.OnClickListener remove = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri removeUri = AjaxApi.getInstance().getApiUriBuilder("removeFavorite")
                            .appendQueryParameter("programGuid", seasonGuid)
                            .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                            .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                            .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                            .build();

                    AjaxApi.getInstance().getString(removeUri, "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onSuccess(Result r, XmlHelper xml) {
                            heart.setImageResource(R.drawable.ic_gray_heart);
                            favoriteText.setText(getString(R.string.add_to_favorite));
                            favoriteText.setOnClickListener(add);
                        }

                        @Override
                        public void onFailed(String error, String code, XmlHelper xml) {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("addToMyFavorite", "response -> " + response);
                        }
                    });
                }
            };

            // Sets the initial icon, text and click handler from the server's favorite flag.
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                if (xml.getIsMyFavorite().isMyFavorite()) {
                    heart.setImageResource(R.drawable.ic_red_heart);
                    favoriteText.setText(getString(R.string.my_favorite));
                    favoriteText.setOnClickListener(remove);
                } else {
                    heart.setImageResource(R.drawable.ic_gray_heart);
                    favoriteText.setText(getString(R.string.add_to_favorite));
                    favoriteText.setOnClickListener(add);
                }

            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }

            // View lookup happens here so that heart and favoriteText are non-null before
            // onSuccess and the click handlers touch them.
            @Override
            public void onStart() {
                heart = findViewById(R.id.my_favorite_heart);
                favoriteText = findViewById(R.id.my_favorite_text);
            }

            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * Hides the comments area. Its click listener stays registered in onCreate, but a GONE view
     * receives no taps.
     */
    private void loadComment() {
        View commentsLayout = findViewById(R.id.comments);
        commentsLayout.setVisibility(View.GONE);
    }

    /**
     * Requests the episode's detail and picks the order whose programGuid equals the episode's.
     * The resolution is "sd" unless that order is "hd", and it is used to look up a local download
     * record. A record with status "1" plays the local file. Every other case streams through
     * performPlayAction, and an episode with no matching order gets the view-type error dialog.
     * Exceptions during this handling are printed and show nothing to the user.
     */
    private void handlePlayAction(String programGuid,String episode) {
        Uri detailUri = AjaxApi.getInstance().getApiUriBuilder("detail")
                .appendQueryParameter("programGuid", programGuid)
                .build();

        // The credentials are added only when the built query does not already mention mobileno,
        // so they are not appended twice.
        if (!detailUri.getQuery().contains("mobileno")) {
            detailUri = detailUri.buildUpon()
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
        }

        AjaxApi.getInstance().getString(detailUri, "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                try {

                    MovieDetail movieDetail = xml.getMovieDetail();
                    if (null != movieDetail) {
                        List<MovieDetail.Order> orderList = movieDetail.getOrderList();
                        //根据id取当前的下载记录
                        MovieDetail.Order selectedDownloadOrder = null;
                        if (orderList != null && !orderList.isEmpty()) {
                            for (MovieDetail.Order order : orderList) {
                                if (order.getProgramGuid() != null && order.getProgramGuid().equals(programGuid)) {
                                    selectedDownloadOrder = order;
                                    break;
                                }
                            }
                        }

                        // The order's type is trimmed and compared ignoring case. For example, "
                        // HD " selects "hd", and any other type keeps "sd".
                        String displayType = "sd";
                        if (selectedDownloadOrder != null && "hd".equalsIgnoreCase(selectedDownloadOrder.getDisplayType().trim())) {
                            displayType = "hd";
                        }
                        if (selectedDownloadOrder == null) {
                            performPlayAction(movieDetail, null, episode);
                            return;
                        }
                        //获取下载记录
                        DownloadItemInfo downloadItemInfo = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), selectedDownloadOrder.getProgramId(), displayType);
                        Log.e(TAG,"---------->播放影片: getProgramId="+selectedDownloadOrder.getProgramId() + "  resolution ="+displayType);
                        //有下载记录  播放离线影片
                        if (null != downloadItemInfo) {
                            String downloadStatus = downloadItemInfo.getDownloadStatus();
                            // Only a status of exactly "1" plays the local file. Any other status,
                            // including null, streams the episode online.
                            if (null != downloadStatus && downloadStatus.equals("1")) {
                                playOfflineMovie(downloadItemInfo);
                            } else {
                                // 仅播放
                                performPlayAction(movieDetail, selectedDownloadOrder,episode);
                            }

                        } else {
                            // 仅播放
                            performPlayAction(movieDetail, selectedDownloadOrder,episode);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * The title follows the app language: "en" uses the English title, and every other language
     * uses the zh_HK title. The record's start and end positions are passed on with the local
     * path.
     */
    private void playOfflineMovie(DownloadItemInfo downloadItemInfo) {
        String movieTitle = AjaxApi.getInstance().getLanguage().equals("en") ? downloadItemInfo.getMovieTitle_en() : downloadItemInfo.getMovieTitle_zh_HK();
        String localMediaPath = downloadItemInfo.getDownloadPath();
        Log.e(TAG, "------>播放离线影片 = " + localMediaPath);
        startActivity(PlayOfflineMovieActivity.CreateIntent.of(this, localMediaPath, downloadItemInfo.getProgramGuid(), movieTitle, "UNKNOWN", "UNKNOWN", false, "UNKNOWN", downloadItemInfo.getStartPosition(), downloadItemInfo.getEndPosition()));
    }

    /**
     * A null or trailer order shows the view-type error. URLs containing "getm3u8" are checked
     * first and played directly, behind the passcode for R18 content. URLs containing "checkPlay"
     * take three routes: guests get the free-to-watch request or the monthly-plan screen, paid
     * orders go to actionPlayWithPaid, and the rest go through the passcode gate to
     * actionPlayWithoutPaid. A URL with neither substring does nothing.
     */
    private void performPlayAction(MovieDetail movieDetail,MovieDetail.Order orderForPlay,String episode) {
        if (null != orderForPlay && !isTrailer(orderForPlay)) {
            View view;
            if (orderForPlay.getOrderURL().contains("getm3u8")) {
                if (movieDetail.isR18()) {
                    // The prompt appears only when a parental setting exists and no passcode has
                    // been accepted yet in this activity.
                    if (parentCodePass && !passed) {
                        view = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
                        alertDialogBuilder.setView(view);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                            // An empty passcode closes the dialog without sending a request, and
                            // the user has to tap play again.
                            String passcode = ((EditText) view.findViewById(R.id.passcode)).getText().toString().trim();
                            if (passcode.isEmpty()) {
                                return;
                            }

                            Uri passcodeUri = AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                                    .appendQueryParameter("parentalCode", passcode)
                                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                    .build();

                            AjaxApi.getInstance().getString(passcodeUri, "REPORT", new AjaxApi.ResponseListener() {
                                @Override
                                public void onSuccess(Result r, XmlHelper xml) {
                                    // passed is set before playing, so later R18 episodes in this
                                    // activity skip the prompt.
                                    passed = true;

                                    play(orderForPlay.getOrderURL(), movieDetail, orderForPlay.getProgramGuid(), isTrailer(orderForPlay), null);
                                }

                                @Override
                                public void onFailed(String error, String code, XmlHelper xml) {
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onResponse(String response) {

                                }
                            });
                        });
                        alertDialogBuilder.show();
                    } else {
                        play(orderForPlay.getOrderURL(), movieDetail, orderForPlay.getProgramGuid(), isTrailer(orderForPlay), null);
                    }
                } else {
                    play(orderForPlay.getOrderURL(), movieDetail, orderForPlay.getProgramGuid(), isTrailer(orderForPlay), null);
                }
            } else if (orderForPlay.getOrderURL().contains("checkPlay")) {
                // A guest cannot pay, so only free-to-watch content is played. The vod type is
                // lowercased before it is compared with the FREE_TO_WATCH type string.
                if (!AjaxApi.getInstance().isLogin()) {
                    String vodType = movieDetail.getVodType().toLowerCase();

                    if (VodType.FREE_TO_WATCH.getType().equals(vodType)) {
                        AjaxApi.getInstance().getString(Uri.parse(orderForPlay.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
                            @Override
                            public void onSuccess(Result r, XmlHelper xml) {
                            }

                            // For this guest request, playback starts from the failure callback
                            // using the CheckPlay redirect URL and its ad tag. The success
                            // callback does nothing.
                            @Override
                            public void onFailed(String error, String code, XmlHelper xml) {
                                hideLoadingImmediately();
                                CheckPlay checkPlay = xml.getCheckPlay();
                                play(checkPlay.getRedirectURL(), movieDetail, orderForPlay.getProgramGuid(), isTrailer(orderForPlay), getAdTag(checkPlay));
                            }

                            @Override
                            public void onError(VolleyError error) {
                                hideLoadingImmediately();

                            }

                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onResponse(String response) {
                                hideLoading();
                            }
                        });
                    } else {
                        if (VodType.PAY_PER_RENT.sameAs(movieDetail.getVodType()) ||
                                VodType.CREDIT.sameAs(movieDetail.getVodType()) ||
                                VodType.HMV_FUN.sameAs(movieDetail.getVodType()) ||
                                VodType.MOVIE_VOUCHER.sameAs(movieDetail.getVodType())) {
                        }
                        // Sends the guest to the monthly-plan screen, passing the current title,
                        // detailUrl, seasonGuid and categoryName in the back processor.
                        startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(this, new BackToSeasonDetailPageProcessor(String.valueOf(getTitle()), detailUrl, seasonGuid, categoryName)));
                    }
                } else if (orderForPlay.isPaid()) {
                    actionPlayWithPaid(movieDetail, orderForPlay);
                } else if (movieDetail.isR18()) {
                    if (parentCodePass && !passed) {
                        actionPlayWithInputParentCode(movieDetail, orderForPlay,episode);
                    } else {
                        actionPlayWithoutPaid(movieDetail, orderForPlay);
                    }
                } else {
                    actionPlayWithoutPaid(movieDetail, orderForPlay);
                }

            }
        } else {
            // Reached for a missing matching order or a trailer order. The same message is used
            // for rejected downloads in performDownloadAction.
            alertDialogBuilder = createAlertDialogBuilder(true);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
            alertDialogBuilder.setMessage(getString(R.string.season_detail_view_type_error));
            alertDialogBuilder.show();
        }

    }

    /**
     * The first checkPlay decides the flow. When it is playable, a confirm dialog titled by
     * display type runs payForMovie. If the payment result is playable too, a second dialog that
     * cannot be cancelled fetches the redirect for the final playback URL. A first response that
     * is not playable shows the server message. Failure offers the monthly-plan screen when a
     * suggested action exists, and otherwise shows the error.
     */
    private void actionPlayWithoutPaid(MovieDetail movieDetail, MovieDetail.Order order) {
        AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
            // Kept on the listener so the nested payment callback can still take the ad tag from
            // this first response.
            private CheckPlay checkPlay;

            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                checkPlay = xml.getCheckPlay();
                if (checkPlay.getPlayable()) {

                    alertDialogBuilder = createAlertDialogBuilderWithOrder(true, order);
                    alertDialogBuilder.setMessage(r.getMessage());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                        MovieDaemon.getsInstance().payForMovie(SeasonDetailActivity.this, order.getProgramGuid(), checkPlay.getPayment(), (result, xml1) -> {
                            CheckPlay checkPlay1;

                            checkPlay1 = xml1.getCheckPlay();
                            // When the payment result is not playable, the flow stops here with no
                            // further dialog.
                            if (!checkPlay1.getPlayable()) {
                                return;
                            }

                            alertDialogBuilder = createAlertDialogBuilderWithOrder(false, order);
                            alertDialogBuilder.setMessage(result.getMessage());
                            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                AjaxApi.getInstance().getString(Uri.parse(checkPlay1.getRedirectURL()), "DETAIL", new AjaxApi.ResponseListener() {
                                    @Override
                                    public void onSuccess(Result r, XmlHelper xml) {
                                        play(xml.getPlayback().getUrl(), movieDetail, order.getProgramGuid(), isTrailer(order), getAdTag(checkPlay));
                                    }

                                    @Override
                                    public void onFailed(String error, String code, XmlHelper xml) {
                                        hideLoadingImmediately();
                                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        hideLoadingImmediately();
                                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onStart() {
                                        showLoading();
                                        // Clears display_type_list as the playback URL fetch
                                        // starts.
                                        linearLayout.removeAllViews();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        hideLoading();


                                    }
                                });
                            });

                            alertDialogBuilder.show();
                        });

                    });

                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();
                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.setMessage(r.getMessage());
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                checkPlay = xml.getCheckPlay();
                // A suggested action turns the failure into an offer of the monthly-plan screen.
                // The suggested description is used as the message only when it is not blank.
                if (checkPlay.getSuggestedAction() != null) {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    if (checkPlay.getSuggestedDesc() != null && !checkPlay.getSuggestedDesc().trim().isEmpty()) {
                        alertDialogBuilder.setMessage(checkPlay.getSuggestedDesc());
                    }

                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(SeasonDetailActivity.this, new BackToSeasonDetailPageProcessor(String.valueOf(getTitle()), detailUrl, seasonGuid, categoryName))));

                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();
                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(error);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * && binds tighter than ||, so playback proceeds when the order is playable, or when the
     * redirect is non-empty and contains "playback". For example, playable = false with a redirect
     * ending in "/playback?id=1" still proceeds. Either way the redirect is fetched for the final
     * URL and played with the checkPlay ad tag.
     */
    private void actionPlayWithPaid(MovieDetail movieDetail, MovieDetail.Order orderForPlay) {
        AjaxApi.getInstance().getString(Uri.parse(orderForPlay.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                CheckPlay checkPlay = xml.getCheckPlay();
                if (checkPlay.getPlayable() || !checkPlay.getRedirectURL().isEmpty() && checkPlay.getRedirectURL().contains("playback")) {
                    AjaxApi.getInstance().getString(Uri.parse(checkPlay.getRedirectURL()), "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onSuccess(Result r, XmlHelper xml) {
                            String playbackUrl = xml.getPlayback().getUrl();
                            play(playbackUrl, movieDetail, orderForPlay.getProgramGuid(), isTrailer(orderForPlay), getAdTag(checkPlay));
                        }

                        @Override
                        public void onFailed(String error, String code, XmlHelper xml) {
                            hideLoadingImmediately();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            hideLoadingImmediately();
                        }

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onResponse(String response) {
                            hideLoading();
                        }
                    });
                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(r.getMessage());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
            }

            // The failure message is shown in a dialog rather than a toast.
            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                alertDialogBuilder = createAlertDialogBuilder(true);
                alertDialogBuilder.setMessage(error);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                alertDialogBuilder.show();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * Prompts for the passcode and has the server check it. On success, passed becomes true and
     * performPlayAction runs again with the same order. Paid orders are routed before the R18
     * check and passed is now true, so the second pass goes to actionPlayWithoutPaid. An empty
     * passcode closes the dialog with no request.
     */
    private void actionPlayWithInputParentCode(MovieDetail movieDetail, MovieDetail.Order orderForPlay,String episode) {
        View view;

        view = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
        alertDialogBuilder = createAlertDialogBuilder(true);
        alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

            String passcode = ((EditText) view.findViewById(R.id.passcode)).getText().toString().trim();
            if (passcode.isEmpty()) {
                return;
            }
            Uri passcodeUri = AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                    .appendQueryParameter("parentalCode", passcode)
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
            AjaxApi.getInstance().getString(passcodeUri, "REPORT", new AjaxApi.ResponseListener() {
                @Override
                public void onSuccess(Result r, XmlHelper xml) {
                    passed = true;
                    performPlayAction(movieDetail, orderForPlay,episode);
                }

                @Override
                public void onFailed(String error, String code, XmlHelper xml) {
                    hideLoadingImmediately();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(VolleyError error) {
                    hideLoadingImmediately();
                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResponse(String response) {
                    hideLoading();
                }
            });
        });
        alertDialogBuilder.show();
    }

    /**
     * Matches the order the same way as handlePlayAction, but skips the resolution and
     * local-record lookup. Even a null match goes to performDownloadAction, which rejects it with
     * the view-type error.
     */
    private void handleDownloadAction(SeasonDetail.Program program) {
        Uri detailUri = AjaxApi.getInstance().getApiUriBuilder("detail")
                .appendQueryParameter("programGuid", program.getProgramGuid())
                .build();

        if (!detailUri.getQuery().contains("mobileno")) {
            detailUri = detailUri.buildUpon()
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
        }

        AjaxApi.getInstance().getString(detailUri, "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                try {
                    MovieDetail movieDetail = xml.getMovieDetail();
                    if (movieDetail != null) {

                        List<MovieDetail.Order> orderList = movieDetail.getOrderList();
                        //根据id取当前的下载记录
                        MovieDetail.Order selectedDownloadOrder = null;
                        if (orderList != null && !orderList.isEmpty()) {
                            for (MovieDetail.Order order : orderList) {
                                if (order.getProgramGuid() != null && order.getProgramGuid().equals(program.getProgramGuid())) {
                                    selectedDownloadOrder = order;
                                    break;
                                }
                            }
                        }

                        performDownloadAction(movieDetail, selectedDownloadOrder,program);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * An order is rejected when it is missing, is a trailer, or fails shouldDownload. Otherwise
     * the write-storage permission is requested, and the grant callback routes paid, R18-gated and
     * other orders the same way playback does. A denied permission is only logged, and the user
     * sees nothing.
     */
    private void performDownloadAction(MovieDetail movieDetail, MovieDetail.Order orderForDownload,SeasonDetail.Program program) {
        if (orderForDownload == null || isTrailer(orderForDownload) || !shouldDownload(movieDetail, orderForDownload)) {
            alertDialogBuilder = createAlertDialogBuilder(true);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
            alertDialogBuilder.setMessage(getString(R.string.season_detail_view_type_error));
            alertDialogBuilder.show();
            return;
        }
        AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(permissions -> {
            Log.e(TAG, "权限申请成功!");
            if (orderForDownload.isPaid()) {
                actionDownloadWithPaid(movieDetail, orderForDownload,program);
            } else if (movieDetail.isR18()) {
                if (parentCodePass && !passed) {
                    actionDownloadWithInputParentCode(movieDetail, orderForDownload,program);
                } else {
                    actionDownloadWithoutPaid(movieDetail, orderForDownload,program);
                }
            } else {
                actionDownloadWithoutPaid(movieDetail, orderForDownload,program);
            }
        }).onDenied(permissions -> {
            Log.e(TAG, "权限申请失败!");
        }).start();
    }

    /**
     * Follows actionPlayWithoutPaid step for step (check, confirm, pay, confirm, fetch redirect),
     * but ends in startDownloadMovie with the playback URL instead of playing it.
     */
    private void actionDownloadWithoutPaid(MovieDetail movieDetail, MovieDetail.Order order,SeasonDetail.Program program) {
        AjaxApi.getInstance().getString(Uri.parse(order.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
            private CheckPlay checkPlay;

            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                checkPlay = xml.getCheckPlay();
                if (checkPlay.getPlayable()) {

                    alertDialogBuilder = createAlertDialogBuilderWithOrder(true, order);
                    alertDialogBuilder.setMessage(r.getMessage());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                        MovieDaemon.getsInstance().payForMovie(SeasonDetailActivity.this, order.getProgramGuid(), checkPlay.getPayment(), (result, xml1) -> {
                            CheckPlay checkPlay1;

                            checkPlay1 = xml1.getCheckPlay();
                            if (!checkPlay1.getPlayable()) {
                                return;
                            }

                            alertDialogBuilder = createAlertDialogBuilderWithOrder(false, order);
                            alertDialogBuilder.setMessage(result.getMessage());
                            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                AjaxApi.getInstance().getString(Uri.parse(checkPlay1.getRedirectURL()), "DETAIL", new AjaxApi.ResponseListener() {
                                    @Override
                                    public void onSuccess(Result r, XmlHelper xml) {
                                        startDownloadMovie(movieDetail, order, xml.getPlayback().getUrl(), program);
                                    }

                                    @Override
                                    public void onFailed(String error, String code, XmlHelper xml) {
                                        hideLoadingImmediately();
                                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        hideLoadingImmediately();
                                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onStart() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        hideLoading();
                                    }
                                });
                            });

                            alertDialogBuilder.show();
                            // The loading indicator is hidden once the second confirm dialog is
                            // showing.
                            hideLoading();
                        });

                    });

                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();
                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.setMessage(r.getMessage());
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                checkPlay = xml.getCheckPlay();
                if (checkPlay.getSuggestedAction() != null) {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    if (checkPlay.getSuggestedDesc() != null && !checkPlay.getSuggestedDesc().trim().isEmpty()) {
                        alertDialogBuilder.setMessage(checkPlay.getSuggestedDesc());
                    }
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(SeasonDetailActivity.this, new BackToSeasonDetailPageProcessor(String.valueOf(getTitle()), detailUrl, seasonGuid, categoryName))));

                    alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                    alertDialogBuilder.show();
                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(error);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * Uses the same playable-or-playback-redirect condition as actionPlayWithPaid. The resolved
     * playback URL goes to startDownloadMovie together with the tapped program.
     */
    private void actionDownloadWithPaid(MovieDetail movieDetail, MovieDetail.Order orderForDownload,SeasonDetail.Program program) {
        AjaxApi.getInstance().getString(Uri.parse(orderForDownload.getOrderURL()), "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                CheckPlay checkPlay = xml.getCheckPlay();
                if (checkPlay.getPlayable() || !checkPlay.getRedirectURL().isEmpty() && checkPlay.getRedirectURL().contains("playback")) {
                    AjaxApi.getInstance().getString(Uri.parse(checkPlay.getRedirectURL()), "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onSuccess(Result r, XmlHelper xml) {
                            String playbackUrl = xml.getPlayback().getUrl();
                            startDownloadMovie(movieDetail, orderForDownload, playbackUrl, program);
                        }

                        @Override
                        public void onFailed(String error, String code, XmlHelper xml) {
                            hideLoadingImmediately();
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            hideLoading();
                        }

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onResponse(String response) {
                            hideLoading();
                        }
                    });
                } else {
                    alertDialogBuilder = createAlertDialogBuilder(true);
                    alertDialogBuilder.setMessage(r.getMessage());
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                alertDialogBuilder = createAlertDialogBuilder(true);
                alertDialogBuilder.setMessage(error);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                alertDialogBuilder.show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * Accepting the passcode sets passed and runs performDownloadAction again. That pass checks
     * the order again, asks for the storage permission again, and then skips the passcode prompt.
     */
    private void actionDownloadWithInputParentCode(MovieDetail movieDetail, MovieDetail.Order orderForDownload,SeasonDetail.Program program) {
        View view;

        view = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
        alertDialogBuilder = createAlertDialogBuilder(true);
        alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

            String passcode = ((EditText) view.findViewById(R.id.passcode)).getText().toString().trim();
            if (passcode.isEmpty()) {
                return;
            }
            Uri passcodeUri = AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                    .appendQueryParameter("parentalCode", passcode)
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
            AjaxApi.getInstance().getString(passcodeUri, "REPORT", new AjaxApi.ResponseListener() {
                @Override
                public void onSuccess(Result r, XmlHelper xml) {
                    passed = true;
                    performDownloadAction(movieDetail, orderForDownload,program);
                }

                @Override
                public void onFailed(String error, String code, XmlHelper xml) {
                    hideLoadingImmediately();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(VolleyError error) {
                    hideLoadingImmediately();
                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResponse(String response) {
                    hideLoading();
                }
            });
        });
        alertDialogBuilder.show();
    }

    /**
     * A row tap and its play button do the same thing: record the position and start playback. A
     * download first needs a network connection. On Wi-Fi it starts at once, and otherwise it
     * continues only when the user taps OK in the no-Wi-Fi dialog.
     */
    private SeasonEpisodeAdapter.SeasonEpisodeCallback seasonEpisodeCallback = new SeasonEpisodeAdapter.SeasonEpisodeCallback() {
        @Override
        public void onEpisodeClicked(SeasonDetail.Program item,int position) {
            Log.e(TAG, "----->播放剧集 "+item.getProgramGuid());
            curPlayPosition = position;
            handlePlayAction(item.getProgramGuid(),item.getEpisode());
        }

        @Override
        public void onPlayButtonClicked(SeasonDetail.Program item,int position) {
            Log.e(TAG, "----->播放剧集 "+item.getProgramGuid());
            curPlayPosition = position;
            handlePlayAction(item.getProgramGuid(),item.getEpisode());
        }

        @Override
        public void onDownloadButtonClicked(SeasonDetail.Program item, int position, SeasonEpisodeAdapter.EpisodeItemViewHolder viewHolder) {
            Log.e(TAG, "----->下载剧集 "+item.getProgramGuid());
            if (!NetWorkUtils.isNetAvailable(SeasonDetailActivity.this)){
                Toast.makeText(SeasonDetailActivity.this,getString(R.string.txt_dl_no_network),Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetWorkUtils.isWifiAvailable(SeasonDetailActivity.this)){
                handleDownloadAction(item);
            } else {
                new NoWifiConnectDialog(SeasonDetailActivity.this).setOnBtnClick(new NoWifiConnectDialog.OnBtnClick() {
                    @Override
                    public void onOkClick() {
                        handleDownloadAction(item);
                    }
                });
            }
        }
    };

    /**
     * The number grid can only play. Downloads are offered only in the row view.
     */
    private SeasonEpisodeNumberGridAdapter.SeasonEpisodeNumCallback seasonEpisodeNumCallback = (item, position) -> {
        Log.e(TAG, "----->播放剧集 "+item.getProgramGuid());
        curPlayPosition = position;
        handlePlayAction(item.getProgramGuid(),item.getEpisode());
    };

    /**
     * Wraps the activity in the Material light alert theme. cancellable controls whether back and
     * outside touches can dismiss the dialog.
     */
    private AlertDialog.Builder createAlertDialogBuilder(boolean cancellable) {
        return new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert)).setCancelable(cancellable);
    }

    /**
     * The title follows the order's display type: trailer, sd or hd. Any other type, such as
     * "720", gives a dialog with no title.
     */
    private AlertDialog.Builder createAlertDialogBuilderWithOrder(boolean cancellable, MovieDetail.Order order) {
        AlertDialog.Builder builder = createAlertDialogBuilder(cancellable);
        if (isTrailer(order)) {
            builder.setTitle(getString(R.string.trailer));
        } else if (order.getDisplayType().toLowerCase().equals("sd")) {
            builder.setTitle(getString(R.string.sd_video));
        } else if (order.getDisplayType().toLowerCase().equals("hd")) {
            builder.setTitle(getString(R.string.hd_video));
        }
        return builder;
    }

    /**
     * Collects the detail in the current language plus a second detail in the other language. An
     * "en" app fetches "zh_HK", and every other language fetches "en". The fetch uses the clean
     * builder with an explicit language parameter. HlsDownloader then gets the playback URL, the
     * download directory, both details, the order, the season and this listener, which receives
     * the outcome.
     */
    void startDownloadMovie(@NonNull MovieDetail movieDetail, @NonNull MovieDetail.Order order, @NonNull String playbackUrl, SeasonDetail.Program program) {

        // 获取非当前选择语言的标题，以获取多语言的文件
        List<MovieDetail> listMovieDetail = new ArrayList<>();
        listMovieDetail.add(movieDetail);

        // The current language is lowercased before the check, so "EN" also counts as English.
        String language =
                AjaxApi.getInstance().getLanguage().toLowerCase().equals("en") ? "zh_HK" : "en";

        Uri detailUri = AjaxApi.getInstance().getCleanApiUriBuilder("detail")
                .appendQueryParameter("programGuid", movieDetail.getProgramGuid())
                .appendQueryParameter("language", language)
                .build();

        if (!detailUri.getQuery().contains("mobileno")) {
            detailUri = detailUri.buildUpon()
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();
        }

        downloadingTitle = movieDetail.getTitle();

        AjaxApi.getInstance().getString(detailUri, "DETAIL", new AjaxApi.ResponseListener() {
            @Override
            public void onSuccess(Result r, XmlHelper xml) {
                listMovieDetail.add(xml.getMovieDetail());

                if (listMovieDetail.size() == 0) {
                    onDownloadFailed(getString(R.string.movie_detail_meta_incomplete));
                } else {

                    HlsDownloader.downloadHlsNew(SeasonDetailActivity.this, playbackUrl, DownloadHelper.getDownloadDir(SeasonDetailActivity.this), listMovieDetail, order, seasonDetail, SeasonDetailActivity.this,program);
                }
            }

            @Override
            public void onFailed(String error, String code, XmlHelper xml) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
            }
        });
    }

    /**
     * Both parts must hold. The display type must be sd, hd or 720, ignoring case, and the vod
     * type must be one of four names, ignoring case. For example, "HD" with "free to watch" gives
     * true, while "sd" with any vod type outside those four gives false.
     */
    boolean shouldDownload(MovieDetail movieDetail, MovieDetail.Order order) {
        return ((order.getDisplayType().toLowerCase().equals("sd")||order.getDisplayType().toLowerCase().equals("hd")||order.getDisplayType().toLowerCase().equals("720"))) && (movieDetail.getVodType().equalsIgnoreCase("CREDIT") || movieDetail.getVodType().equalsIgnoreCase("VIP UNLIMITED WATCH") || movieDetail.getVodType().equalsIgnoreCase("MOVIE VOUCHER") || movieDetail.getVodType().equalsIgnoreCase("FREE TO WATCH"));
    }

    /**
     * Marks the season as played and resets isConfigurationChanged so the next configuration
     * change refreshes the rows again. Without casting, the VAST URL is resolved from adTag, which
     * may be null, and PlayMovieActivity opens with the full episode list and current position.
     * With casting, the saved bookmark is fetched first. A failed bookmark fetch only hides the
     * loading indicator.
     */
    private void play(String url, MovieDetail movieDetail, String programGuid, boolean isTrailer, AdTag adTag) {
        Log.e(TAG,"------>播放在线视频");
        hasPlayedSeason = true;
        isConfigurationChanged = false;
        if (!isAbleToCast()) {
            Log.e(TAG,"------>videoUrl = "+url);
            LorveRaHelper.getVastUrl(this, adTag, vastUrl -> {
                startActivity(PlayMovieActivity.CreateIntent.of(this, url, programGuid, movieDetail.getTitle(), movieDetail.getDirector(), movieDetail.getHighImageURL(), isTrailer, vastUrl, movieDetail.getStartPosition(), movieDetail.getEndPosition(),listProgram,curPlayPosition));
            });
        } else {

            MovieDaemon.getsInstance().getBookmark(this, programGuid, (result, xml) -> {
                // The bookmark position is scaled by 1000 before casting. For example, "90"
                // becomes 90000L. A null position casts from the start. A
                // non-numeric value throws from Long.parseLong.
                long position = 0L;
                if (xml.getVideoBookmark().getPosition() != null) {
                    position = 1000L * Long.parseLong(xml.getVideoBookmark().getPosition());
                }
                castPlay(createMediaData(movieDetail.getTitle(), movieDetail.getDirector(), url, movieDetail.getImageURL(), position), programGuid);
            }, (error, code, xml) -> hideLoadingImmediately(), error -> hideLoadingImmediately());
        }
    }

    /**
     * Returns null when the check response has no Lorvera section, and callers pass that null
     * through to play.
     */
    @Nullable
    private AdTag getAdTag(CheckPlay checkPlay) {
        Lorvera lorvera = checkPlay.getLorvera();
        if (lorvera != null) {
            return lorvera.toAdTag();
        }
        return null;
    }


    /**
     * The episode button toggles the view type and redraws the episode tab. The description button
     * forces curViewType to 1. So a user in row view who opens the description and then taps
     * episodes lands in row view again, because 1 toggles back to 0. The join-free button opens
     * the monthly-plan screen with the current login state. The comments area opens comments for
     * seasonGuid.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.buttonEpisode:
                if(curViewType == 0){
                    curViewType = 1;
                }
                else{
                    curViewType = 0;
                }
                setSelectTab(0);
                break;
            case R.id.buttonDescription:
                curViewType = 1;
                setSelectTab(1);
                break;
            case R.id.btn_join_free:
                startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(this, false, AjaxApi.getInstance().isLogin(), false));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.comments:
                intent = new Intent(this, MovieCommentActivity.class);
                intent.putExtra("programGuid", seasonGuid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Home goes back. Sharing acts only after the season detail has set at least one share field,
     * and it sends a text/plain intent through a chooser titled share_to. Every item also falls
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("An", String.valueOf(item.getItemId()));
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.actionbar_share && (shareImage != null || shareTitle != null || shareText != null)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            if (shareImage != null) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareImage);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the back animation after the superclass handles the press, and it also applies when
        // onCreate exits early because the intent is missing.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    /**
     * Guests keep only the menu built by the superclass. Logged-in users also get the share menu
     * and the cast route item, and the method then returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        if (!AjaxApi.getInstance().isLogin()) {
            return ret;
        }
        getMenuInflater().inflate(R.menu.menu_season_detail, menu);
        // draralia comes from the base cast activity. The route item lets the user choose a cast
        // device.
        draralia.addMediaRouteMenuItem(menu);
        return true;
    }

    /**
     * A task was accepted: hide loading, clear the type container, show a toast naming
     * downloadingTitle, and redraw the rows so they show the new download.
     */
    @Override
    public void onTaskAdded() {
        Log.e(TAG,"------>加入到下载任务");
        hideLoading();
        linearLayout.removeAllViews();
        UiUtils.showDownloadingToast(this,downloadingTitle);
        if (linearAdapter != null){
            linearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The toast appears only for a non-empty message. Loading and the type container are cleared
     * in every case.
     */
    @Override
    public void onDownloadFailed(String error) {
        Log.e(TAG,"------>下载失败 "+error);
        hideLoading();
        linearLayout.removeAllViews();
        if (error != null && error.length() > 0) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares with a ROOT lowercase so that, for example, "TRAILER" counts in any device locale.
     */
    private boolean isTrailer(MovieDetail.Order order) {
        return order.getDisplayType().toLowerCase(Locale.ROOT).equals("trailer");
    }

    /**
     * onCreate sets it to true and onPause sets it to false. So the first onResume after creation
     * skips the refresh, and every resume after a pause redraws the rows.
     */
    private boolean isFromCreate = true;
    @Override
    protected void onResume() {
        Log.e(TAG,"------->onResume");
        super.onResume();
        if (isFromCreate){
            return;
        }
        //恢复下载
        Log.e(TAG,"----->恢复下载");
        if (linearAdapter != null){
            linearAdapter.notifyDataSetChanged();
        }
        isFromCreate = false;
    }

    /**
     * Removes every callback and message posted to the handler shared with the row adapter while
     * the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        Log.e(TAG,"------->onPause");
        super.onPause();
        if (estHandler != null){
            estHandler.removeCallbacksAndMessages(null);
        }
        isFromCreate = false;
    }

    /**
     * Reports one analytics event per stop while no episode has been played from this screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!hasPlayedSeason) {
            GAnalyticsDaemon.getsInstance().track_event("browsNoPlaySeason");
        }
    }

    /**
     * Cancels the requests queued under the DETAIL and RATING tags, clears the handler, and
     * unregisters from EventBus to pair with the register in onCreate. closeLoading then removes
     * the loading indicator.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AjaxApi.getInstance().cancel("DETAIL");
        AjaxApi.getInstance().cancel("RATING");
        if (alertDialogBuilder != null) {
            alertDialogBuilder = null;
        }
        if (estHandler != null){
            estHandler.removeCallbacksAndMessages(null);
            estHandler = null;
        }
        EventBus.getDefault().unregister(this);
        //关闭弹出框
        closeLoading();
    }

    /**
     * The first configuration change after creation, or after a play, redraws the rows. Later
     * changes skip the redraw until play() sets this back to false.
     */
    private boolean isConfigurationChanged = false;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG,"-------->onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (isConfigurationChanged){
            return;
        }
        //恢复下载
        Log.e(TAG,"----->恢复下载");
        isConfigurationChanged = true;
        if (linearAdapter != null){
            linearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread. Only "Event_Download_Next_Movie_Callback" is handled, and it
     * redraws the rows. Every other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        if (event != null) {
            String msg = event.getMsg();
            switch (msg) {
                case "Event_Download_Next_Movie_Callback": {
                    Log.i(TAG,"------>下载下一部影片通知Callback");
                    if (linearAdapter != null){
                        linearAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }
}
