/*
 * Plays an HLS video full screen in landscape with ExoPlayer, optionally preceded by a VAST ad
 * served through the IMA SDK, and keeps the viewer's position as a server bookmark. Launch extras
 * from CreateIntent carry the URL, intro and credits positions and a season flag; for a season,
 * the static listProgram and curPlayPosition hold the episode list. A one-second polling runnable
 * shows buffer progress and hides the skip-intro bar or starts the next-episode countdown, gated
 * by the flags isAdEnd, isPlayingNext and isViewActorList. Advancing fetches the episode's detail,
 * runs its entitlement, parental and payment checks, then calls play() to swap the media source in
 * the same player.
 */
package com.dravara.hls.wish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.CheckPlay;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonDetail;
import com.dravara.hls.wish.ApiUtil.VodType;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.draralia.MediaData;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All overlay buttons route through onClick by view id; the player, ad objects and handlers live
 * for the activity and are released in onDestroy.
 */
public class PlayMovieActivity extends DraraliaAppCompatActivity implements View.OnClickListener {
    private static final String TAG = PlayMovieActivity.class.getCanonicalName();
    /**
     * Poll period of the buffering runnable in milliseconds; also the rewind applied to the
     * position handed to the cast session.
     */
    private static final int DELAY_TO_CHECK_BUFFER = 1000;
    /**
     * Interval between periodic bookmark saves, 15 seconds.
     */
    private static final int DELAY_TO_SET_BOOKMARK = 15000;
    /**
     * Used only to post the delayed hide of the action bar.
     */
    private final Handler mHideHandler = new Handler();
    private boolean adLoaded = false;
    //是否是播放完整部
    private boolean isEnd = false;
    //广告是否看完、加载完成
    private boolean isAdEnd = true;
    //是否点击了查看工作人员名单
    private boolean isViewActorList = false;
    //是否是开始进入播放
    private boolean isStartEntryPlay = true;
    //是否是剧集
    private boolean isSeason = false;
    //缓冲百分比显示
    private TextView bufferingTextView;
    //是否播放下一集
    private boolean isPlayingNext = false;
    //播放的uri
    private String videoUri;
    //节目guid
    private String programGuid;
    //标题
    private String title;
    //片头开始时间
    private String startPosition;
    //片尾开始时间
    private String endPosition;
    /**
     * The source last passed to prepare(), kept so a source error can prepare the same media
     * again; play() replaces it for each new episode.
     */
    private MediaSource currentVideoSource;
    //片尾显示view
    private RelativeLayout rel_EndMovie;
    //片头跳过view
    private RelativeLayout rel_SkipIntroduction;
    //订阅提示view
    private RelativeLayout rel_svod;
    private SimpleExoPlayerView playerView;
    private Handler mainHandler;
    private LayoutInflater inflater;
    private TextView btn_skipIntroduce, btn_play_end, btn_login, btn_register, tv_play_next, tv_title;
    private ImageView iv_back;
    private ImageView iv_svod_back;
    /**
     * Index into listProgram of the episode now playing. It is static, written by the season
     * overload of CreateIntent.of, and incremented before each next-episode request.
     */
    public static int curPlayPosition = 0;
    /**
     * Episode list of the season being played, static and shared with CreateIntent; the
     * next-episode paths treat null as the end of the season.
     */
    public static List<SeasonDetail.Program> listProgram = new ArrayList<>();
    private LinearLayout btn_play_next;
    private SimpleExoPlayer player;
    /**
     * Runs setBookmarkRunnable; its callbacks are removed in onDestroy.
     */
    private final Handler setBookmarkHandler = new Handler();
    private BandwidthMeter bandwidthMeter;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Saves the position and reposts itself every DELAY_TO_SET_BOOKMARK ms, so once scheduled it
     * runs until onDestroy removes it. onCreate schedules it for non-trailers: after the bookmark
     * is applied when logged in, or straight away when not.
     */
    private final Runnable setBookmarkRunnable = new Runnable() {
        @Override
        public void run() {
            setBookmark();
            setBookmarkHandler.postDelayed(setBookmarkRunnable, DELAY_TO_SET_BOOKMARK);
        }
    };
    /**
     * Runs bufferingRunnable; onCreate starts it, and the paywall branches of performProgramAction
     * stop it.
     */
    private final Handler bufferingHandler = new Handler();
    /**
     * One-second poll that updates the buffer label and, for a season episode with no ad running,
     * no episode switch pending and credits not chosen, drives the skip-intro and end-credits
     * overlays. Only onCreate and the runnable itself post it, so once removed it stays stopped.
     */
    private final Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // The buffered-ahead span is shown as a share of this target: 2500 ms before the first
            // READY state, 5000 ms after it.
            int bufferTimeout = isStartEntryPlay ? 2500 : 5000;
            // Buffered-ahead milliseconds times 100 over the target, capped at 100. Example: 1200
            // ms buffered ahead at start gives 1200 * 100 / 2500 = 48, shown as "48 %"; at 6000 ms
            // ahead after READY it gives 120, capped to "100 %".
            String bufferPercentage = Math.min((player.getBufferedPosition() - player.getCurrentPosition()) * 100 / bufferTimeout, 100) + " %";
            // While an ad runs, a next episode is loading, or the viewer chose to watch the
            // credits, the overlays are left as they are.
            if (isSeason && isAdEnd && !isPlayingNext && !isViewActorList) {
                //换算成s
                if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                    // Positions are whole seconds as strings; anything other than a number or
                    // "UNKNOWN" makes parseInt throw NumberFormatException.
                    int startTemp = Integer.parseInt(startPosition);
                    // Current position truncated to whole seconds, e.g. 95,999 ms gives 95.
                    int old = (int) (player.getCurrentPosition() / 1000);
                    // Once playback passes the intro end the skip bar is no longer useful.
                    // Example: startPosition "90" hides it from second 90 on.
                    if (old >= startTemp) {
                        rel_SkipIntroduction.setVisibility(View.GONE);
                    }
                }
                if (endPosition != null && !endPosition.equals("UNKNOWN")) {
                    int endTemp = Integer.parseInt(endPosition);
                    int old = (int) (player.getCurrentPosition() / 1000);
                    // An end position of zero or below means the credits overlay is never shown
                    // for this episode.
                    if (endTemp > 0) {
                        if (old >= endTemp) {
                            rel_EndMovie.setVisibility(View.VISIBLE);
                            // recLen equals 6 only while no countdown is running, so later polls
                            // past the end position do not start a second countdown.
                            if (recLen == 6) {
                                Log.e(TAG, "------>开始倒计时");
                                Message message = new Message();
                                message.what = 1;
                                if (timerHandler != null) {
                                    timerHandler.sendMessage(message);
                                }
                            }
                        } else {
                            rel_EndMovie.setVisibility(View.GONE);
                        }
                    } else {
                        rel_EndMovie.setVisibility(View.GONE);
                    }

                }
            }

            // The label is updated on every tick, season or not.
            bufferingTextView.setText(bufferPercentage);
            // Reposting keeps the poll going until its callbacks are removed.
            bufferingHandler.postDelayed(bufferingRunnable, DELAY_TO_CHECK_BUFFER);
        }
    };
    //广告
    private ImaSdkFactory mSdkFactory;
    /**
     * Created by the loaded listener and destroyed on ALL_ADS_COMPLETED or in onDestroy; null
     * means no ad session is active.
     */
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    /**
     * View the IMA ad display container draws into.
     */
    private ViewGroup mAdUiContainer;
    /**
     * True between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED; onResume, onPause and the
     * progress provider use it to tell ad from content.
     */
    private boolean mIsAdDisplayed;
    /**
     * Reacts to IMA ad events: starts the ad when loaded, pauses and resumes the content player
     * around ad breaks, and tears the manager down when all ads are done.
     */
    private AdEvent.AdEventListener adEventListener = event -> {
        Log.i(TAG, "Event: " + event.getType());
        switch (event.getType()) {
            case LOADED:
                Log.i("adState", ">>> LOADED");
                if (mAdsManager != null) {
                    // The manager is only initialised on load; nothing plays until start() is
                    // called here.
                    mAdsManager.start();
                }
                adLoaded = true;
                break;
            case ALL_ADS_COMPLETED:
                Log.e(TAG, "------>广告播放完成");
                isAdEnd = true;
                if (mAdsManager != null) {
                    // Nulling the manager makes onResume and onPause act on the content player
                    // again.
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                if (player != null) {
                    // When content has already reached its end, for example after a post-roll, the
                    // activity closes.
                    if (player.getCurrentPosition() >= player.getDuration()) {
                        finish();
                    }
                }
                // With ads over, the skip bar is offered for a season episode whose intro end is
                // known and not "0".
                if (isSeason) {
                    if (startPosition != null && !startPosition.equals("UNKNOWN") && !startPosition.equals("0")) {
                        rel_SkipIntroduction.setVisibility(View.VISIBLE);
                    } else {
                        rel_SkipIntroduction.setVisibility(View.GONE);
                    }
                }
                break;
            case CONTENT_PAUSE_REQUESTED:
                Log.i("adState", ">>> CONTENT_PAUSE_REQUESTED");
                mIsAdDisplayed = true;
                // The content waits while the ad plays.
                player.setPlayWhenReady(false);
                break;
            case CONTENT_RESUME_REQUESTED:
                Log.i("adState", ">>> CONTENT_RESUME_REQUESTED");
                mIsAdDisplayed = false;
                isAdEnd = true;
                // Content resumes after the ad break and isAdEnd lets the poll manage the overlays
                // again; track_loadingSpeed is called after that.
                player.setPlayWhenReady(true);
                track_loadingSpeed();
                break;
            default:
                break;
        }
    };
    /**
     * On any ad error the content starts at once and the ad state is treated as finished, so the
     * overlays work as in the no-ad case.
     */
    private AdErrorEvent.AdErrorListener adErrorListener = event -> {
        Log.e(TAG, "----->广告播放失败");
        //设置真实视频可以播放了
        player.setPlayWhenReady(true);
        adLoaded = true;
        isAdEnd = true;
        if (isSeason) {
            if (startPosition != null && !startPosition.equals("UNKNOWN") && !startPosition.equals("0")) {
                rel_SkipIntroduction.setVisibility(View.VISIBLE);
            } else {
                rel_SkipIntroduction.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Seconds left in the next-episode countdown; 6 is the idle value checked by the poll, and it
     * goes back to 6 after each countdown.
     */
    private int recLen = 6;
    /**
     * Counts down through messages with what == 1: each message lowers recLen, updates the label
     * and posts the next one a second later until zero, then plays the next episode.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Trace: the first message turns 6 into 5 and shows 5, then 4, 3, 2, 1, and at 0
                // the next episode starts, about five seconds after the first message.
                recLen = recLen - 1;
                tv_play_next.setText(getString(R.string.will_be_play_next_str, "" + recLen));
                if (recLen > 0) {
                    Message message = new Message();
                    message.what = 1;
                    if (timerHandler != null)
                        timerHandler.sendMessageDelayed(message, 1000); // send message
                } else {
                    if (timerHandler != null)
                        timerHandler.removeMessages(1);
                    Log.e(TAG, "------>开始播放下一集");
                    // Resetting to 6 lets a later episode start its own countdown; isPlayingNext
                    // keeps the poll from touching the overlays until the next READY state clears
                    // it.
                    recLen = 6;
                    rel_EndMovie.setVisibility(View.GONE);
                    isPlayingNext = true;

                    if (listProgram != null) {
                        int count = listProgram.size();
                        // The index is incremented before the bounds check; with 3 episodes at
                        // index 2 it becomes 3, which is not below 3, so the activity finishes.
                        curPlayPosition++;
                        if (curPlayPosition < count) {
                            Log.e(TAG, "------>标题:" + listProgram.get(curPlayPosition).getTitle());
                            // Only fetches the episode detail; the actual switch happens later in
                            // play() once entitlement checks pass.
                            handleProgramAction(listProgram.get(curPlayPosition).getProgramGuid());
                        } else {
                            //全部播放完毕
                            finish();
                        }
                    } else {
                        //全部播放完毕
                        finish();
                    }

                }
            }
            // Messages of other kinds fall through to the default handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the player from the launch extras, starts the optional ad request and the buffer
     * poll, decides when playback starts from the login and bookmark state, and attaches the
     * player state listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "----->onCreate");
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // Paired with resetBrowsingB4PlayingCounter in onDestroy.
        GAnalyticsDaemon.getsInstance().track_browsingB4PlayingDuration();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bufferingTextView = (TextView) (findViewById(R.id.bufferingTextView));
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_svod_back = (ImageView) findViewById(R.id.iv_back2);
        rel_SkipIntroduction = (RelativeLayout) findViewById(R.id.rel_SkipIntroduction);
        rel_EndMovie = (RelativeLayout) findViewById(R.id.rel_EndMovie);
        btn_play_next = (LinearLayout) findViewById(R.id.btn_play_next);
        btn_play_end = (TextView) findViewById(R.id.btn_play_end);
        btn_skipIntroduce = (TextView) findViewById(R.id.btn_skipIntroduce);
        btn_register = (TextView) findViewById(R.id.btn_register);
        btn_login = (TextView) findViewById(R.id.btn_login);
        tv_play_next = (TextView) findViewById(R.id.tv_play_next);
        // The label starts at 5, the value the first countdown tick displays.
        tv_play_next.setText(getString(R.string.will_be_play_next_str, "5"));
        rel_svod = (RelativeLayout) findViewById(R.id.rel_svod);
        // The credits overlay stays hidden until the poll shows it.
        rel_EndMovie.setVisibility(View.GONE);
        btn_skipIntroduce.setOnClickListener(this);
        btn_play_next.setOnClickListener(this);
        btn_play_end.setOnClickListener(this);
        rel_EndMovie.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        rel_svod.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_svod_back.setOnClickListener(this);

        // Each extra is read by the key CreateIntent writes; a missing string extra reads as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoUri = bundle.getString(CreateIntent.PLAY_MOVIE_VIDEO_URI_KEY);
            // programGuid keeps its current value unless the extra is present; bookmark code skips
            // saving while it is null.
            if (bundle.getString(CreateIntent.PLAY_MOVIE_PROGRAM_GUID_KEY) != null) {
                programGuid = bundle.getString(CreateIntent.PLAY_MOVIE_PROGRAM_GUID_KEY);
            }
            startPosition = bundle.getString(CreateIntent.PLAY_MOVIE_VIDEO_START_POSITION);
            endPosition = bundle.getString(CreateIntent.PLAY_MOVIE_VIDEO_END_POSITION);
            isSeason = bundle.getBoolean(CreateIntent.PLAY_MOVIE_VIDEO_IS_SEASON);
            title = bundle.getString(CreateIntent.PLAY_MOVIE_TITLE_KEY);
        } else {
            //当前页无数据对象时，返回上一页
            onBackPressed();
        }
        tv_title.setText(title);

        mainHandler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection picks HLS variants from the bandwidth measured by bandwidthMeter.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // PlayMovieLoadControl governs how far ahead the player buffers, which the buffer label in
        // the poll reflects.
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getApplicationContext()), new DefaultTrackSelector(videoTrackSelectionFactory), new PlayMovieLoadControl());
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.setPlayer(player);
        //这里会写个回调当隐藏工具栏的时候,也隐藏ActionBar
        playerView.setControllerVisibilityListener(visibility -> {
            // The action bar follows the player controls: hidden when they hide, shown when they
            // show.
            if (visibility == View.GONE) {
                hide();
            } else if (visibility == View.VISIBLE) {
                show();
            }
        });

        // The meter is passed as the transfer listener so segment downloads feed the bandwidth
        // estimate used for track selection.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "dravara"), (TransferListener) bandwidthMeter);
        // HLS source for the launch URL, with 1 as its minimum retry count and events posted on
        // mainHandler to no listener.
        MediaSource videoSource = new HlsMediaSource(Uri.parse(videoUri), dataSourceFactory, 1, mainHandler, null);
        currentVideoSource = videoSource;
        // Preparing does not start playback; playWhenReady is set further down once the ad and
        // bookmark decisions are made.
        player.prepare(videoSource);
        //广告
        if (getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY) != null && !getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY).isEmpty()) {
            // Until an ad finishes or fails, the poll leaves the skip and credits overlays alone.
            isAdEnd = false;
            mAdUiContainer = (ViewGroup) findViewById(R.id.player_container);
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(this);
            mAdsLoader.addAdErrorListener(adErrorListener);
            // Each loaded manager gets the error and event listeners before init(), so its LOADED
            // event reaches adEventListener and starts the ad.
            mAdsLoader.addAdsLoadedListener(adsManagerLoadedEvent -> {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdErrorListener(adErrorListener);
                mAdsManager.addAdEventListener(adEventListener);
                mAdsManager.init();
            });
            requestAds(getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY));
        } else {
            // No ad, so the skip bar can be decided now with the same rule the ad callbacks use.
            isAdEnd = true;
            if (isSeason) {
                if (startPosition != null && !startPosition.equals("UNKNOWN") && !startPosition.equals("0")) {
                    rel_SkipIntroduction.setVisibility(View.VISIBLE);
                } else {
                    rel_SkipIntroduction.setVisibility(View.GONE);
                }
            }
        }
        // The first poll runs one second after creation.
        bufferingHandler.postDelayed(bufferingRunnable, DELAY_TO_CHECK_BUFFER);

        // A trailer starts at once with no bookmark handling; other videos resume from the server
        // bookmark when logged in, or play from the start with periodic saves when not.
        if (AjaxApi.getInstance().isLogin()) {
            if (CreateIntent.isTrailer(bundle)) {
                player.setPlayWhenReady(true);
            } else {
                // Held paused so the bookmark seek happens before any frame plays.
                player.setPlayWhenReady(false);
                MovieDaemon.getsInstance().getBookmark(this,
                        programGuid,
                        (result, helper) -> {
                            //设置播放位置
                            if (helper.getVideoBookmark().getPosition() != null) {
                                // The bookmark is in seconds; "125" seeks to 125,000 ms.
                                player.seekTo(Long.parseLong(helper.getVideoBookmark().getPosition()) * 1000);
                            }
                            player.setPlayWhenReady(true);
                            // Periodic saves begin only after the bookmark was applied.
                            setBookmarkHandler.postDelayed(setBookmarkRunnable, DELAY_TO_SET_BOOKMARK);
                        },
                        (message, description, helper) -> {
                            // On a failed or errored bookmark lookup the video plays from the
                            // start, and no periodic saving is scheduled.
                            hideLoadingImmediately();
                            player.setPlayWhenReady(true);
                        },
                        error -> {
                            hideLoadingImmediately();
                            player.setPlayWhenReady(true);
                        }
                );

            }
        } else {
            if (CreateIntent.isTrailer(bundle)) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(true);
                // Not logged in, so there is no bookmark to load; saves start after the first
                // interval.
                setBookmarkHandler.postDelayed(setBookmarkRunnable, DELAY_TO_SET_BOOKMARK);
            }
        }

        // Only state changes and errors matter here; the other callbacks are empty.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                // Nothing to do here
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                // Nothing to do here
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Nothing to do here
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading mask is visible only while buffering.
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        findViewById(R.id.loadingMask).setVisibility(View.GONE);
                        Log.i(TAG, ">>> player state: IDLE");
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        Log.i(TAG, ">>> player state: BUFFERING");
                        findViewById(R.id.loadingMask).setVisibility(View.VISIBLE);
                        break;
                    case ExoPlayer.STATE_READY:
                        Log.i(TAG, ">>> player state: READY");
                        // The first READY switches the buffer target to 5000 ms and ends any
                        // pending episode switch.
                        isStartEntryPlay = false;
                        isPlayingNext = false;
                        findViewById(R.id.loadingMask).setVisibility(View.GONE);
                        break;
                    case ExoPlayer.STATE_ENDED:
                        Log.i(TAG, ">>> player state: ENDED");
                        findViewById(R.id.loadingMask).setVisibility(View.GONE);
                        // Telling the ads loader that content finished lets it play any post-roll.
                        if (mAdsLoader != null) {
                            mAdsLoader.contentComplete();
                        }
                        // For a season, the credits countdown started by the poll advances; ENDED
                        // advances only when the viewer chose to watch the credits and so
                        // cancelled the countdown.
                        if (isSeason) {//是剧集的
                            if (isViewActorList) {
                                if (listProgram != null) {
                                    int count = listProgram.size();
                                    curPlayPosition++;
                                    if (curPlayPosition < count) {
                                        Log.e(TAG, "------>标题:" + listProgram.get(curPlayPosition).getTitle());
                                        handleProgramAction(listProgram.get(curPlayPosition).getProgramGuid());
                                    } else {
                                        if (programGuid != null) {
                                            // isEnd makes onDestroy store the reset bookmark
                                            // instead of the final position.
                                            isEnd = true;
                                            finish();
                                        }
                                    }
                                } else {
                                    if (programGuid != null) {
                                        isEnd = true;
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // A single movie closes when it ends, but only when it has a program
                            // id.
                            if (programGuid != null) {
                                isEnd = true;
                                finish();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Other error types are logged by nothing here and the player is left in its error
                // state.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                    // On a source error the media now playing is prepared again, keeping the
                    // position and state. No retry limit is applied.
                    player.prepare(currentVideoSource, false, false);
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    // Hides the ActionBar
    private void hide() {
        // getSupportActionBar may return null when no action bar is set, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    // Shows the ActionBar
    @SuppressLint("InlinedApi")
    private void show() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Schedules a call to hide() in [delay] milliseconds.
     */
    private void delayedHide(int delayMillis) {
        // Any earlier pending hide is removed before a new one is posted after delayMillis.
        mHideHandler.removeCallbacks(this::hide);
        mHideHandler.postDelayed(this::hide, delayMillis);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "------->onResume");
        // While an ad is on screen, the ad resumes; content playback is not restarted here.
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.resume();
        } else if (player != null) {
            if (adLoaded) {
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses whichever is showing: the ad, or the content player.
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.pause();
        } else if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs inside try/catch so a failure in one step is printed instead of crashing
        // the teardown.
        super.onDestroy();

        try {
            if (mAdsManager != null) {
                mAdsManager.destroy();
                mAdsManager = null;
            }
            if (player != null) {
                // A video that played to the end gets its bookmark reset; otherwise the current
                // position is saved before the player is released.
                if (isEnd) {//播放完毕
                    resetBookmark();
                } else {//并未播放完毕
                    setBookmark();
                }
                player.stop();
                player.release();
            }

            // Removing both callbacks stops the poll and saver from touching the released player.
            setBookmarkHandler.removeCallbacks(setBookmarkRunnable);
            bufferingHandler.removeCallbacks(bufferingRunnable);
            if (timerHandler != null) {
                timerHandler.removeMessages(1);
                // Nulling the timer handler makes the null checks elsewhere skip any later
                // countdown work.
                timerHandler = null;
            }
            GAnalyticsDaemon.getsInstance().resetBrowsingB4PlayingCounter();
            closeLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current position in whole seconds to MovieDaemon for the program now playing.
     */
    private void setBookmark() {
        //设置书签
        if (programGuid == null || videoUri == null || player == null || isOfflineMode()) {
            return;
        }
        // Example: a position of 95,400 ms is saved as 95 seconds.
        MovieDaemon.getsInstance().setBookmark(programGuid, player.getCurrentPosition() / 1000);
    }

    /**
     * Stores a position of 1 for the current program, used when playback reached the end.
     */
    private void resetBookmark() {
        //初始化书签
        if (programGuid == null || videoUri == null || isOfflineMode()) {
            return;
        }
        MovieDaemon.getsInstance().setBookmark(programGuid, 1);
    }

    @Override
    public void onStop() {
        // Playback is paused whenever the activity is no longer visible.
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive full-screen flags are applied again on every focus change, since the system
        // can clear them.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Guests get only the base menu; the play menu and media route item are added for
        // logged-in users.
        if (!AjaxApi.getInstance().isLogin()) {
            return result;
        }
        getMenuInflater().inflate(R.menu.play_movie, menu);
        draralia.addMediaRouteMenuItem(menu);
        return true;
    }

    @Override
    protected void onDraraliaConnected() {
        // When a cast session connects, playback moves to it and this activity closes.
        super.onDraraliaConnected();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            player.setPlayWhenReady(false);
            // The cast starts one second behind the local position, clamped to zero: at 60,000 ms
            // it starts at 59,000; at 500 ms at 0. Title, URI and art come from the launch extras.
            castPlay(CreateIntent.getMediaData(bundle, Math.max(player.getCurrentPosition() - DELAY_TO_CHECK_BUFFER, 0)), programGuid);
            finish();
        }
    }

    /**
     * A video URI not starting with "http" counts as offline, and bookmarks are then neither saved
     * nor reset; it requires a non-null videoUri.
     */
    private boolean isOfflineMode() {
        return !videoUri.startsWith("http");
    }

    /**
     * Builds an ad request for the tag URL that renders into mAdUiContainer and reads content
     * progress from the player; results arrive through the loader listeners set up before this
     * call.
     */
    private void requestAds(String adTagUrl) {
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // Content progress is reported only while no ad is shown and the duration is known;
        // otherwise the SDK is told time is not ready.
        request.setContentProgressProvider(() -> {
            if (!mIsAdDisplayed && player != null && player.getDuration() > 0) {
                return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
            }
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        });
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onClick(View v) {
        // One handler for every overlay button, chosen by view id.
        switch (v.getId()) {
            case R.id.btn_login: {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.iv_back:
            case R.id.iv_back2:
                finish();
                break;
            case R.id.btn_skipIntroduce: {
                Log.e(TAG, "------>点击跳过片头");
                //跳过片头
                if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                    // The intro end is in seconds, so "90" seeks to 90,000 ms.
                    int startOld = Integer.parseInt(startPosition);
                    player.seekTo(startOld * 1000);//单位：毫秒
                }
                rel_SkipIntroduction.setVisibility(View.GONE);
            }
            break;
            case R.id.btn_play_next: {
                Log.e(TAG, "------>点击播放下一集");
                // Clicking play-next cancels the countdown and advances at once, leaving the timer
                // ready for the next episode.
                recLen = 6;
                rel_EndMovie.setVisibility(View.GONE);
                isPlayingNext = true;
                if (timerHandler != null) {
                    timerHandler.removeMessages(1);
                }
                // With no episode list only the overlay is hidden; the activity stays open.
                if (listProgram != null) {
                    int count = listProgram.size();
                    curPlayPosition++;
                    if (curPlayPosition < count) {
                        Log.e(TAG, "------>标题:" + listProgram.get(curPlayPosition).getTitle());
                        handleProgramAction(listProgram.get(curPlayPosition).getProgramGuid());
                    } else {
                        //全部播放完毕
                        finish();
                    }
                }

            }
            break;
            case R.id.btn_play_end: {
                Log.e(TAG, "------>点击查看工作人员名单");
                //点击查看工作人员名单
                rel_EndMovie.setVisibility(View.GONE);
                // Watching the credits cancels the countdown, and the ENDED state then advances to
                // the next episode instead.
                isViewActorList = true;
                if (timerHandler != null) {
                    timerHandler.removeMessages(1);
                }
            }
            break;
            case R.id.btn_register: {
                //立即订阅
                startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(this,
                        false,
                        AjaxApi.getInstance().isLogin(),
                        false));
                // Custom enter and exit animations for the subscription screen.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            break;
        }
    }


    /**
     * Fetches the detail of the given program and, when an order for that same program id is
     * found, passes it to performProgramAction; failures show a toast.
     */
    void handleProgramAction(String programGuid) {
        Uri uri = AjaxApi.getInstance().getApiUriBuilder("detail").appendQueryParameter("programGuid", programGuid).build();
        // Credentials are added only when the built query does not already contain mobileno, so
        // they are not appended twice.
        if (!uri.getQuery().contains("mobileno")) {
            uri = uri.buildUpon().appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo()).appendQueryParameter("token", AjaxApi.getInstance().getToken()).appendQueryParameter("areaCode", AjaxApi.getInstance().getArea()).build();
        }
        AjaxApi.getInstance().getString(uri, "DETAIL", new AjaxApi.ResponseListener() {
            private MovieDetail movieDetail;

            @Override
            public void onStart() {
                Log.i(TAG, "Start");
            }

            @Override
            public void onResponse(String response) {
                // Any response, success or failure, hides the loading view.
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                // programGuid inside this listener is the method parameter, which shadows the
                // field, so the requested episode is matched, not the one playing.
                movieDetail = helper.getMovieDetail();
                List<MovieDetail.Order> orders = movieDetail.getOrderList();
                MovieDetail.Order current = null;
                // Finds the order for the requested program. If none matches, current stays null
                // and no action is taken.
                if (!orders.isEmpty() && getIntent() != null) {
                    for (MovieDetail.Order order : orders) {
                        if (order.getProgramGuid() != null && order.getProgramGuid().equals(programGuid)) {
                            current = order;
                            break;
                        }
                    }
                }
                if (current != null) {
                    performProgramAction(movieDetail, current);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                hideLoadingImmediately();
                // Failures show the raw error code as a short toast.
                Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses how to play an order by its URL: "getm3u8" URLs play directly after an optional
     * parental check, "checkPlay" URLs go through paid, free or subscription flows, and any other
     * URL shows a type error.
     */
    void performProgramAction(final MovieDetail movieDetail, final MovieDetail.Order order) {
        final String orderUrl = order.getOrderURL();
        final String programId = order.getProgramGuid();

        if (orderUrl.contains("getm3u8")) {
            // Guests play a getm3u8 order directly.
            if (!AjaxApi.getInstance().isLogin()) {
                Log.e(TAG, "---->1");
                play(orderUrl, movieDetail);
            } else if (AjaxApi.getInstance().isParentalSet()) {
                // A logged-in user with a parental passcode must enter it; the order plays only
                // after the server accepts it.
                final View dialogView = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
                alertDialogBuilder = createAlertDialogBuilder(true);
                alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    EditText parentalPasscodeEdittext = (EditText) dialogView.findViewById(R.id.passcode);
                    // The passcode is read when OK is pressed and sent with the user's
                    // credentials.
                    AjaxApi.getInstance().getString(
                            AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                                    .appendQueryParameter("parentalCode", parentalPasscodeEdittext.getText().toString())
                                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                    .build(), "REPORT", new AjaxApi.ResponseListener() {
                                @Override
                                public void onSuccess(Result result, XmlHelper helper) {
                                    Log.e(TAG, "---->1.1");
                                    play(orderUrl, movieDetail);
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                    Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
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
                Log.e(TAG, "---->2");
                play(orderUrl, movieDetail);
            }
        } else if (orderUrl.contains("checkPlay")) {
            // A paid order asks the check-play URL whether it can be played before fetching the
            // stream.
            if (order.isPaid()) {
                AjaxApi.getInstance().getString(Uri.parse(orderUrl), "DETAIL", new AjaxApi.ResponseListener() {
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
                        CheckPlay checkPlay = helper.getCheckPlay();
                        // Playback proceeds when the check says playable, or when a non-empty
                        // redirect URL contains "playback".
                        if (checkPlay.getPlayable() || (!checkPlay.getRedirectURL().isEmpty() && checkPlay.getRedirectURL().contains("playback"))) {
                            AjaxApi.getInstance().getString(Uri.parse(checkPlay.getRedirectURL()), "DETAIL", new AjaxApi.ResponseListener() {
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
                                    Log.e(TAG, "---->3");
                                    // The stream URL comes from the playback element of the
                                    // redirect response.
                                    play(helper.getPlayback().getUrl(), movieDetail);
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                    hideLoadingImmediately();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    hideLoadingImmediately();
                                }
                            });
                        } else {
                            // Not playable: the server's message is shown with an OK button.
                            alertDialogBuilder = createAlertDialogBuilder(true);
                            alertDialogBuilder.setMessage(result.getMessage());
                            alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                            alertDialogBuilder.show();
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                        hideLoadingImmediately();
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        alertDialogBuilder.setMessage(errorCode);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideLoadingImmediately();
                    }
                });
            } else {
                // Unpaid order: logged-in users get the free-to-watch flow or the subscription
                // overlay; guests get the free-to-watch flow or the overlay with a login button.
                if (AjaxApi.getInstance().isLogin()) {
                    // The VOD type is lower-cased before comparing with the free-to-watch type.
                    String displayType = movieDetail.getVodType().toLowerCase();
                    if (VodType.FREE_TO_WATCH.getType().equals(displayType)) {
                        Log.e(TAG, "------->隐藏付费提示");
                        rel_svod.setVisibility(View.GONE);
                        // When the passcode is accepted, performProgramAction runs again for the
                        // same order.
                        if (AjaxApi.getInstance().isParentalSet()) {
                            final View dialogView = inflater.inflate(R.layout.parental_passcode_input_dialog, null);
                            alertDialogBuilder = createAlertDialogBuilder(true);
                            alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
                            alertDialogBuilder.setView(dialogView);
                            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                EditText parentalPasscodeEdittext = (EditText) dialogView.findViewById(R.id.passcode);
                                AjaxApi.getInstance().getString(
                                        AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                                                .appendQueryParameter("parentalCode", parentalPasscodeEdittext.getText().toString())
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
                                                performProgramAction(movieDetail, order);
                                            }

                                            @Override
                                            public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                                hideLoadingImmediately();
                                                Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                hideLoadingImmediately();
                                                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                                            }
                                        });

                            });
                            alertDialogBuilder.show();
                        } else {
                            AjaxApi.getInstance().getString(Uri.parse(orderUrl), "DETAIL", new AjaxApi.ResponseListener() {
                                private CheckPlay checkPlay;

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
                                    checkPlay = helper.getCheckPlay();
                                    // A playable check opens a confirmation dialog; it is titled
                                    // trailer, SD or HD by display type, and other types leave it
                                    // untitled.
                                    if (checkPlay.getPlayable()) {
                                        alertDialogBuilder = createAlertDialogBuilder(true);
                                        if (isTrailer(order)) {
                                            alertDialogBuilder.setTitle(getString(R.string.trailer));
                                        } else if (order.getDisplayType().toLowerCase().equals("sd")) {
                                            alertDialogBuilder.setTitle(getString(R.string.sd_video));
                                        } else if (order.getDisplayType().toLowerCase().equals("hd")) {
                                            alertDialogBuilder.setTitle(getString(R.string.hd_video));
                                        }
                                        alertDialogBuilder.setMessage(result.getMessage());
                                        // OK posts payPlay with the program id and the payment
                                        // value from the check response.
                                        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                                                (dialog, which) -> AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("payPlay")
                                                                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                                                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                                                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                                                .appendQueryParameter("programGuid", programId)
                                                                .appendQueryParameter("payment", checkPlay.getPayment())
                                                                .build(),
                                                        "DETAIL",
                                                        new AjaxApi.ResponseListener() {
                                                            private CheckPlay checkPlay;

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
                                                                checkPlay = helper.getCheckPlay();
                                                                if (checkPlay.getPlayable()) {
                                                                    // After payment the confirmation dialog cannot be
                                                                    // cancelled, leaving OK, which fetches the stream.
                                                                    alertDialogBuilder = createAlertDialogBuilder(false);
                                                                    if (isTrailer(order)) {
                                                                        alertDialogBuilder.setTitle(getString(R.string.trailer));
                                                                    } else if (order.getDisplayType().toLowerCase().equals("sd")) {
                                                                        alertDialogBuilder.setTitle(getString(R.string.sd_video));
                                                                    } else if (order.getDisplayType().toLowerCase().equals("hd")) {
                                                                        alertDialogBuilder.setTitle(getString(R.string.hd_video));
                                                                    }
                                                                    alertDialogBuilder.setMessage(result.getMessage());
                                                                    // The redirect URL from the payPlay response leads
                                                                    // to the playback element whose URL is played.
                                                                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog1, which1) -> AjaxApi.getInstance().getString(
                                                                            Uri.parse(checkPlay.getRedirectURL()),
                                                                            "DETAIL",
                                                                            new AjaxApi.ResponseListener() {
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
                                                                                    Log.e(TAG, "---->4");
                                                                                    play(helper.getPlayback().getUrl(), movieDetail);
                                                                                }

                                                                                @Override
                                                                                public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                                                                    hideLoadingImmediately();
                                                                                    Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_LONG).show();
                                                                                }

                                                                                @Override
                                                                                public void onError(VolleyError error) {
                                                                                    hideLoadingImmediately();
                                                                                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }));
                                                                    alertDialogBuilder.show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                                                hideLoadingImmediately();
                                                                Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_LONG).show();
                                                            }

                                                            @Override
                                                            public void onError(VolleyError error) {
                                                                hideLoadingImmediately();
                                                                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                                                            }
                                                        })
                                        );
                                        // Cancel closes the dialog without paying.
                                        alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                                        alertDialogBuilder.show();
                                    } else {
                                        // Not playable: the server message is shown instead.
                                        alertDialogBuilder = createAlertDialogBuilder(true);
                                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                                        alertDialogBuilder.setMessage(result.getMessage());
                                        alertDialogBuilder.show();
                                    }
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                    hideLoadingImmediately();
                                    // On failure a suggested action, if present, shows its
                                    // description; the OK button here does nothing more.
                                    checkPlay = helper.getCheckPlay();
                                    if (checkPlay.getSuggestedAction() != null) {
                                        alertDialogBuilder = createAlertDialogBuilder(true);
                                        if (checkPlay.getSuggestedDesc() != null && !checkPlay.getSuggestedDesc().trim().isEmpty()) {
                                            alertDialogBuilder.setMessage(checkPlay.getSuggestedDesc());
                                        }
                                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                                        });
                                        alertDialogBuilder.setNeutralButton(getString(R.string.cancel), null);
                                        alertDialogBuilder.show();
                                    } else {
                                        alertDialogBuilder = createAlertDialogBuilder(true);
                                        alertDialogBuilder.setMessage(errorCode);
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
                    } else {
                        Log.e(TAG, "------->显示付费提示");
                        // A paywall halts the buffer poll and any countdown so no overlay or
                        // episode switch appears behind it.
                        bufferingHandler.removeCallbacks(bufferingRunnable);
                        if (timerHandler != null) {
                            timerHandler.removeMessages(1);
                        }
                        //显示订阅提示
                        rel_svod.setVisibility(View.VISIBLE);
                        //登陆的不显示登陆按钮
                        btn_login.setVisibility(View.GONE);
                    }
                } else {
                    // Guest path, using the same free-to-watch test as the logged-in path.
                    String displayType = movieDetail.getVodType().toLowerCase();
                    if (VodType.FREE_TO_WATCH.getType().equals(displayType)) {
                        Log.e(TAG, "------->隐藏付费提示");
                        rel_svod.setVisibility(View.GONE);
                        AjaxApi.getInstance().getString(Uri.parse(orderUrl), "DETAIL", new AjaxApi.ResponseListener() {
                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onResponse(String response) {
                                hideLoading();
                            }

                            // For guests a successful check response starts nothing.
                            @Override
                            public void onSuccess(Result result, XmlHelper helper) {

                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage, XmlHelper helper) {
                                hideLoadingImmediately();
                                Log.e(TAG, "---->5");
                                CheckPlay checkPlay = helper.getCheckPlay();
                                // Playback for guests starts from the failure callback, using the
                                // redirect URL in its check-play data.
                                play(checkPlay.getRedirectURL(), movieDetail);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                hideLoadingImmediately();
                            }
                        });
                    } else {
                        Log.e(TAG, "------->显示付费提示");
                        // Same paywall as for logged-in users, but with the login button visible.
                        bufferingHandler.removeCallbacks(bufferingRunnable);
                        if (timerHandler != null) {
                            timerHandler.removeMessages(1);
                        }
                        //显示订阅提示
                        rel_svod.setVisibility(View.VISIBLE);
                        //非登陆的显示登陆按钮
                        btn_login.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Order URLs matching neither pattern cannot be played here.
            alertDialogBuilder = createAlertDialogBuilder(true);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
            alertDialogBuilder.setMessage(getString(R.string.season_detail_view_type_error));
            alertDialogBuilder.show();
        }
    }

    /**
     * Dialogs use the material light alert theme; cancelable controls back-button and
     * outside-touch dismissal.
     */
    private AlertDialog.Builder createAlertDialogBuilder(boolean cancelable) {
        return new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert)).setCancelable(cancelable);
    }

    private boolean isTrailer(MovieDetail.Order order) {
        // Trailer orders are recognised by their display type, compared case-insensitively.
        return order.getDisplayType().toLowerCase(Locale.ROOT).equals("trailer");
    }

    /**
     * Switches the existing player to a new HLS URL and updates the title, program id, credits and
     * intro positions from the detail; ads and the skip bar are set up again as in onCreate.
     */
    private void play(final String orderUrl, MovieDetail movieDetail) {
        // When isAbleToCast() is true the current media is left unchanged.
        if (isAbleToCast()) {
            return;
        }
        Log.i(TAG, "----- 播放videoUri = " + orderUrl);
        tv_title.setText(movieDetail.getTitle());
        // Bookmarks and the end credits go with the episode now playing.
        programGuid = movieDetail.getProgramGuid();
        // The poll uses this end position for the new episode's credits overlay.
        endPosition = movieDetail.getEndPosition();
        // The player is stopped and the new source prepared before seeking. The seek to the intro
        // end then applies to the new media.
        player.stop();
        // Same data source setup as onCreate, sharing the bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "dravara"), (TransferListener) bandwidthMeter);
        MediaSource videoSource = new HlsMediaSource(Uri.parse(orderUrl), dataSourceFactory, 1, mainHandler, null);
        currentVideoSource = videoSource;
        player.prepare(videoSource);
        //重置播放位置
        if (isViewActorList) {
            // The credits choice applies to one episode, so it is cleared and the skip bar hidden
            // for the new one.
            isViewActorList = false;
            rel_SkipIntroduction.setVisibility(View.GONE);
            startPosition = movieDetail.getStartPosition();
            if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                int startTemp = Integer.parseInt(startPosition);
                // The new episode starts at its intro end in seconds, so "90" begins it at 90,000
                // ms.
                player.seekTo(startTemp * 1000);//单位：毫秒
            }
        } else {
            startPosition = movieDetail.getStartPosition();
            if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                int startTemp = Integer.parseInt(startPosition);
                player.seekTo(startTemp * 1000);//单位：毫秒
            }
        }

        //广告
        if (getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY) != null && !getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY).isEmpty()) {
            // A new ads loader and request are made for every episode, with the same VAST URL from
            // the launch intent.
            isAdEnd = false;
            mAdUiContainer = (ViewGroup) findViewById(R.id.player_container);
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(this);
            mAdsLoader.addAdErrorListener(adErrorListener);
            mAdsLoader.addAdsLoadedListener(adsManagerLoadedEvent -> {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdErrorListener(adErrorListener);
                mAdsManager.addAdEventListener(adEventListener);
                mAdsManager.init();
            });
            requestAds(getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY));
        } else {
            // No ad, so the skip bar is decided immediately for a season episode.
            isAdEnd = true;
            if (isSeason) {
                // The intro can be skipped only when there are no ads.
                startPosition = movieDetail.getStartPosition();
                // Shown only when the intro end is known and not "0".
                if (startPosition != null && !startPosition.equals("UNKNOWN") && !startPosition.equals("0")) {
                    rel_SkipIntroduction.setVisibility(View.VISIBLE);
                } else {
                    rel_SkipIntroduction.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "-------->onConfigurationChanged");
        // Landscape adds the window full-screen flag; portrait changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏
            Log.e(TAG, "---->目前横屏");
            // 通知系统全屏显示
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {// 当前为竖屏
            Log.e(TAG, "---->目前竖屏");
        }
    }

    @Override
    protected int getContentViewResourceId() {
        // Layout resource for this activity, which holds every view looked up in onCreate.
        return R.layout.activity_play_movie;
    }

    @Override
    public String getScreenName() {
        // Screen name string returned for this activity.
        return "playMovie";
    }

    /**
     * Builds launch intents for this activity and reads its extras back; the season overload also
     * writes the static episode list and index.
     */
    public static class CreateIntent {

        static final String PLAY_MOVIE_VIDEO_URI_KEY = "PLAY_MOVIE_VIDEO_URI_KEY";
        static final String PLAY_MOVIE_IS_TRAILER_KEY = "PLAY_MOVIE_IS_TRAILER_KEY";
        static final String PLAY_MOVIE_PROGRAM_GUID_KEY = "PLAY_MOVIE_PROGRAM_GUID_KEY";
        static final String PLAY_MOVIE_TITLE_KEY = "PLAY_MOVIE_TITLE_KEY";
        /**
         * Director and image URL are read back only to build cast media data.
         */
        static final String PLAY_MOVIE_DIRECTOR_KEY = "PLAY_MOVIE_DIRECTOR_KEY";
        static final String PLAY_MOVIE_IMAGE_URL_KEY = "PLAY_MOVIE_IMAGE_URL_KEY";
        static final String PLAY_MOVIE_VIDEO_START_POSITION = "PLAY_MOVIE_VIDEO_START_POSITION";
        static final String PLAY_MOVIE_VIDEO_END_POSITION = "PLAY_MOVIE_VIDEO_END_POSITION";
        static final String PLAY_MOVIE_VIDEO_IS_SEASON = "PLAY_MOVIE_VIDEO_IS_SEASON";
        static final String PLAY_MOVIE_VAST_URL_KEY = "PLAY_MOVIE_VAST_URL_KEY";

        /**
         * Intent for a single video: the season flag is stored as false, and listProgram and
         * curPlayPosition keep whatever values they held.
         */
        public static Intent of(Context context, String videoUri, String programGuid, String title, String director, String imageUrl, boolean isTrailer,
                                String mVastUrlTag, String startPosition, String endPosition) {
            Intent intent = new Intent();
            intent.setClass(context, PlayMovieActivity.class);
            intent.putExtra(PLAY_MOVIE_VIDEO_URI_KEY, videoUri);
            intent.putExtra(PLAY_MOVIE_PROGRAM_GUID_KEY, programGuid);
            intent.putExtra(PLAY_MOVIE_IS_TRAILER_KEY, isTrailer);
            intent.putExtra(PLAY_MOVIE_TITLE_KEY, title);
            intent.putExtra(PLAY_MOVIE_DIRECTOR_KEY, director);
            intent.putExtra(PLAY_MOVIE_IMAGE_URL_KEY, imageUrl);
            intent.putExtra(PLAY_MOVIE_VIDEO_START_POSITION, startPosition);
            intent.putExtra(PLAY_MOVIE_VIDEO_END_POSITION, endPosition);
            intent.putExtra(PLAY_MOVIE_VIDEO_IS_SEASON, false);
            Log.e(TAG, "------->广告URL = " + mVastUrlTag);
            intent.putExtra(PLAY_MOVIE_VAST_URL_KEY, mVastUrlTag);
            return intent;
        }

        /**
         * Intent for an episode: the season flag is true, and the episode list and start index are
         * written into static fields before the activity starts, not into the intent.
         */
        public static Intent of(Context context, String videoUri, String programGuid, String title, String director, String imageUrl, boolean isTrailer,
                                String mVastUrlTag, String startPosition, String endPosition, List<SeasonDetail.Program> listP, int curPlay) {
            Intent intent = new Intent();
            intent.setClass(context, PlayMovieActivity.class);
            intent.putExtra(PLAY_MOVIE_VIDEO_URI_KEY, videoUri);
            intent.putExtra(PLAY_MOVIE_PROGRAM_GUID_KEY, programGuid);
            intent.putExtra(PLAY_MOVIE_IS_TRAILER_KEY, isTrailer);
            intent.putExtra(PLAY_MOVIE_TITLE_KEY, title);
            intent.putExtra(PLAY_MOVIE_DIRECTOR_KEY, director);
            intent.putExtra(PLAY_MOVIE_IMAGE_URL_KEY, imageUrl);
            intent.putExtra(PLAY_MOVIE_VIDEO_START_POSITION, startPosition);
            intent.putExtra(PLAY_MOVIE_VIDEO_END_POSITION, endPosition);
            intent.putExtra(PLAY_MOVIE_VIDEO_IS_SEASON, true);
            // The list is held by reference, so the activity reads the caller's list.
            listProgram = listP;
            curPlayPosition = curPlay;
            intent.putExtra(PLAY_MOVIE_VAST_URL_KEY, mVastUrlTag);
            return intent;
        }

        /**
         * Builds cast media data from the launch title, director, video URI and image URL, plus
         * the given position in milliseconds.
         */
        private static MediaData getMediaData(Bundle bundle, long position) {
            return createMediaData(bundle.getString(PLAY_MOVIE_TITLE_KEY), bundle.getString(PLAY_MOVIE_DIRECTOR_KEY), bundle.getString(PLAY_MOVIE_VIDEO_URI_KEY), bundle.getString(PLAY_MOVIE_IMAGE_URL_KEY), position);

        }

        /**
         * A missing trailer extra reads as false.
         */
        private static boolean isTrailer(Bundle bundle) {
            return bundle.getBoolean(CreateIntent.PLAY_MOVIE_IS_TRAILER_KEY);
        }
    }
}
