/*
 * Plays an HLS video from a downloaded path or URL in a landscape, immersive player, with an
 * optional IMA ad request driven by a VAST tag from the launching intent. onCreate reads the
 * intent extras, builds the ExoPlayer and HLS source, and starts either the ad flow or direct
 * playback, then restores or saves bookmarks through MovieDaemon for logged-in users. In season
 * mode, a once-per-second buffering task shows the skip-intro and next-episode overlays based on
 * second-based start and end markers. A countdown handler, the ENDED state and the overlay buttons
 * advance through the static listProgram at curPlayPosition via playOffline. These statics are
 * filled by CreateIntent before launch.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.dao.DownloadItemInfo;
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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.helper.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayOfflineMovieActivity extends DraraliaAppCompatActivity implements View.OnClickListener {
    private static final String TAG = PlayOfflineMovieActivity.class.getCanonicalName();

    /**
     * Posts the delayed toolbar hide scheduled from onPostCreate.
     */
    private final Handler mHideHandler = new Handler();
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private String videoUri;
    private String programGuid;
    private String title;
    private RelativeLayout rel_EndMovie, rel_svod;
    private LinearLayout ll_play_next;
    private TextView tv_play_next, btn_delete_and_play_next, btn_skipIntroduce, btn_register, btn_login, tv_next_movie_title;
    private ViewGroup mAdUiContainer;
    private AdsLoader mAdsLoader;
    private ImaSdkFactory mSdkFactory;
    private AdsManager mAdsManager;
    /**
     * adLoaded is set once an ad loads or fails; isEnd marks that the last item finished, so
     * onDestroy resets the bookmark instead of saving the position; isAdEnd gates the season
     * overlays and starts false only when a VAST tag is present.
     */
    private boolean adLoaded = false, isEnd = false, isAdEnd = true;
    private boolean mIsAdDisplayed;
    /**
     * isStartEntryPlay picks the smaller buffer target until the player first reaches READY;
     * isSeason enables episode navigation; isPlayingNext suppresses the overlays from the moment a
     * switch starts until the new source is READY.
     */
    private boolean isStartEntryPlay = true, isSeason = false, isPlayingNext = false;
    private RelativeLayout rel_SkipIntroduction;
    /**
     * Intro-end and credits-start markers, in whole seconds, kept as strings; "UNKNOWN" or null
     * means no marker and they are parsed with Integer.parseInt wherever used.
     */
    private String startPosition, endPosition;
    /**
     * Kept so onPlayerError can re-prepare the same source after a source error; playOffline
     * replaces it on every episode switch.
     */
    private MediaSource currentVideoSource;


    /**
     * Drives content playback from IMA events: content is paused while an ad shows and resumed
     * when the ad ends, so mIsAdDisplayed must track which one currently owns the screen for the
     * pause and resume lifecycle methods.
     */
    private AdEvent.AdEventListener adEventListener = event -> {
        Log.i(TAG, "Event: " + event.getType());
        switch (event.getType()) {
            case LOADED:
                Log.i("adState", ">>> LOADED");
                // The ads manager was already initialised by the loaded listener in onCreate, so
                // starting it here begins the first ad.
                mAdsManager.start();
                adLoaded = true;
                break;
            case CONTENT_PAUSE_REQUESTED:
                Log.i("adState", ">>> CONTENT_PAUSE_REQUESTED");
                mIsAdDisplayed = true;
                player.setPlayWhenReady(false);
                break;
            case CONTENT_RESUME_REQUESTED:
                Log.i("adState", ">>> CONTENT_RESUME_REQUESTED");
                mIsAdDisplayed = false;
                isAdEnd = true;
                player.setPlayWhenReady(true);
                track_loadingSpeed();
                break;
            case ALL_ADS_COMPLETED:
                Log.i("adState", ">>> ALL_ADS_COMPLETED");
                if (player != null) {
                    // When the content has already reached its duration, the finished ads mean
                    // nothing is left to play, so the screen closes.
                    if (player.getCurrentPosition() >= player.getDuration()) {
                        finish();
                    }
                }
                isAdEnd = true;
                // Once ads are over, the skip-intro banner is shown for episodes that have a
                // positive intro marker; "0" counts as no intro.
                if (isSeason) {
                    if (startPosition != null && !(startPosition.equals("UNKNOWN")) && !startPosition.equals("0")) {
                        rel_SkipIntroduction.setVisibility(View.VISIBLE);
                    } else {
                        rel_SkipIntroduction.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    };
    /**
     * Any ad error falls back to content playback and marks ads as finished, so the season overlay
     * checks in bufferingRunnable can start running.
     */
    private AdErrorEvent.AdErrorListener adErrorListener = event -> {
        Log.e(TAG, "Ad Error: " + event.getError().getMessage());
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

    private TextView bufferingTextView;
    private BandwidthMeter bandwidthMeter;
    private Handler mainHandler;
    private ImageView iv_back, iv_svod_back;
    private final Handler setBookmarkHandler = new Handler();
    /**
     * Saves the playback position and re-posts itself, so the bookmark is refreshed every
     * DELAY_TO_SET_BOOKMARK ms until onDestroy removes the callback.
     */
    private final Runnable setBookmarkRunnable = new Runnable() {
        @Override
        public void run() {
            setBookmark();
            setBookmarkHandler.postDelayed(this, DELAY_TO_SET_BOOKMARK);
        }
    };


    /**
     * 15000 ms between periodic bookmark saves.
     */
    private static final int DELAY_TO_SET_BOOKMARK = 15000;

    private final Handler bufferingHandler = new Handler();
    /**
     * Runs every second from onCreate until onDestroy: it updates the buffer percentage text and,
     * in season mode, hides the skip banner past the intro and shows the next-episode prompt past
     * the credits marker.
     */
    private final Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // Target buffer in ms: 2500 before the first READY state, 5000 afterwards.
            int bufferForPlaybackMs = isStartEntryPlay ? 2500 : 5000;
            long bufferedPosition = player.getBufferedPosition();
            long currentPosition = player.getCurrentPosition();
            // Buffered-ahead time as a percentage of the target, e.g. 1200 ms ahead with a 2500 ms
            // target gives 1200*100/2500 = 48, shown as "48 %"; more than the target is capped at
            // 100.
            long diff = (bufferedPosition - currentPosition) * 100 / bufferForPlaybackMs;
            if (diff > 100) {
                diff = 100;
            }
            final String percent = diff + " %";
            // Overlay logic only runs for episodes, after ads, when no switch is in progress, and
            // while the end prompt is still hidden; once it is visible the countdown owns it.
            if (isSeason) {
                if (isAdEnd) {
                    if (!isPlayingNext) {
                        if (rel_EndMovie.getVisibility() == View.GONE) {
                            // Hides the skip banner once the current second reaches the intro
                            // marker, e.g. marker "90" hides it from 90 s on.
                            if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                                int start_position = Integer.parseInt(startPosition);
                                int cur = (int) (player.getCurrentPosition() / 1000);
                                if (cur >= start_position) {
                                    rel_SkipIntroduction.setVisibility(View.GONE);
                                }
                            }
                            // The next-episode prompt needs a following item; on the last item the
                            // prompt stays hidden and the ENDED state finishes the screen instead.
                            int size = listProgram.size();
                            int nextPosition = curPlayPosition + 1;
                            if (nextPosition < size) {
                                DownloadItemInfo info = listProgram.get(nextPosition);
                                if (info != null) {
                                    // Title choice: drama title in English when the language is
                                    // "en", otherwise the zh_HK drama title; if that is null or
                                    // empty, the movie title in the same language is used.
                                    String title = info.getDramaTitle_en();
                                    if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                        title = info.getDramaTitle_zh_HK();
                                    }
                                    if (title == null || title.length() == 0) {
                                        title = info.getMovieTitle_en();
                                        if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                            title = info.getMovieTitle_zh_HK();
                                        }
                                    }
                                    tv_next_movie_title.setText(title);
                                    Log.e(TAG, "------>下一部剧标题:" + title);
                                    // A null or "UNKNOWN" end marker leaves the prompt as it is,
                                    // and a marker of 0 or less hides it.
                                    if (endPosition != null && !endPosition.equals("UNKNOWN")) {
                                        int end_position = Integer.parseInt(endPosition);
                                        int cur = (int) (player.getCurrentPosition() / 1000);
                                        if (end_position > 0) {
                                            if (cur >= end_position) {
                                                rel_EndMovie.setVisibility(View.VISIBLE);
                                                // recLen is 9 only before the countdown starts, so
                                                // the first tick at or past the marker sends one
                                                // message and later ticks do not restart it.
                                                if (recLen == 9) {
                                                    Log.e(TAG, "------>开始倒计时");
                                                    final Message message = new Message();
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
                            } else {
                                rel_EndMovie.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // Updated on every tick, whatever the season checks decided, before the task re-posts
            // itself.
            bufferingTextView.setText(percent);
            bufferingHandler.postDelayed(this, DELAY_TO_CHECK_BUFFER);
        }
    };
    private static final int DELAY_TO_CHECK_BUFFER = 1000;
    /**
     * Countdown counter; 9 means idle, and every path that stops or finishes the countdown sets it
     * back to 9.
     */
    private int recLen = 9;
    /**
     * Countdown for auto-playing the next episode: each message 1 decrements recLen and
     * reschedules itself one second later; at 0 it advances curPlayPosition and plays that item,
     * or finishes when the list is exhausted.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The first message turns 9 into 8 immediately, matching the "8" preset in
                // onCreate, so the next episode starts about 8 seconds after the prompt appears.
                recLen--;
                tv_play_next.setText(getString(R.string.will_be_play_next_str, recLen + ""));
                if (recLen > 0) {
                    final Message message = new Message();
                    message.what = 1;
                    if (timerHandler != null) {
                        timerHandler.sendMessageDelayed(message, 1000);
                    }
                } else {
                    // Clears any queued tick and restores the idle value before switching, so the
                    // buffering task can arm a fresh countdown for the next episode.
                    if (timerHandler != null) {
                        timerHandler.removeMessages(1);
                    }
                    Log.e(TAG, "------>开始播放下一集");
                    recLen = 9;
                    rel_EndMovie.setVisibility(View.GONE);
                    isPlayingNext = true;
                    if (listProgram != null) {
                        int size = listProgram.size();
                        // The index advances before the bounds check, so past the last item it
                        // stays one beyond the list and the screen finishes.
                        curPlayPosition++;
                        if (curPlayPosition < size) {
                            try {
                                DownloadItemInfo info = listProgram.get(curPlayPosition);
                                if (info != null) {
                                    String title = info.getDramaTitle_en();
                                    if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                        title = info.getDramaTitle_zh_HK();
                                    }
                                    if (title == null || title.length() == 0) {
                                        title = info.getMovieTitle_en();
                                        if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                            title = info.getMovieTitle_zh_HK();
                                        }
                                    }
                                    Log.e(TAG, "------>标题:" + title);
                                    String videoUri = info.getDownloadPath();
                                    Log.e(TAG, "------>播放离线影片 = " + videoUri);
                                    PlayOfflineMovieActivity.this.playOffline(videoUri, info);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            PlayOfflineMovieActivity.this.finish();
                        }
                    } else {
                        PlayOfflineMovieActivity.this.finish();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Static playlist state shared with the CreateIntent season overload, which sets both before
     * the activity starts; every advance path increments curPlayPosition in place.
     */
    public static int curPlayPosition;
    public static List<DownloadItemInfo> listProgram = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "----->onCreate");
        // Landscape is requested before super.onCreate, which is where the base class provides the
        // views looked up below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        GAnalyticsDaemon.getsInstance().track_browsingB4PlayingDuration();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bufferingTextView = findViewById(R.id.bufferingTextView);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_svod_back = findViewById(R.id.iv_back2);
        rel_SkipIntroduction = findViewById(R.id.rel_SkipIntroduction);
        rel_EndMovie = findViewById(R.id.rel_EndMovie);
        ll_play_next = findViewById(R.id.ll_play_next);
        btn_delete_and_play_next = findViewById(R.id.btn_delete_and_play_next);
        btn_skipIntroduce = findViewById(R.id.btn_skipIntroduce);
        btn_register = findViewById(R.id.btn_register);
        btn_login = findViewById(R.id.btn_login);
        tv_play_next = findViewById(R.id.tv_play_next);
        // Preset to the first value the countdown shows after its immediate decrement from 9.
        tv_play_next.setText(getString(R.string.will_be_play_next_str, "8"));
        rel_svod = findViewById(R.id.rel_svod);
        tv_next_movie_title = findViewById(R.id.tv_next_movie_title);
        rel_EndMovie.setVisibility(View.GONE);//隐藏播放下一部弹出框
        btn_skipIntroduce.setOnClickListener(this);
        ll_play_next.setOnClickListener(this);
        btn_delete_and_play_next.setOnClickListener(this);
        rel_EndMovie.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        rel_svod.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_svod_back.setOnClickListener(this);
        // Without extras the screen backs out, but setup continues with null fields.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoUri = bundle.getString(CreateIntent.PLAY_MOVIE_VIDEO_URI_KEY);
            if (bundle.getString(CreateIntent.PLAY_MOVIE_PROGRAM_GUID_KEY) != null) {
                programGuid = bundle.getString(CreateIntent.PLAY_MOVIE_PROGRAM_GUID_KEY);
            }
            startPosition = bundle.getString(CreateIntent.PLAY_MOVIE_VIDEO_START_POSITION);
            endPosition = bundle.getString(CreateIntent.PLAY_MOVIE_VIDEO_END_POSITION);
            // True only when launched through the list-carrying CreateIntent overload.
            isSeason = bundle.getBoolean(CreateIntent.PLAY_MOVIE_VIDEO_IS_SEASON);
            title = bundle.getString(CreateIntent.PLAY_MOVIE_TITLE_KEY);
        } else {
            onBackPressed();
        }
        tv_title.setText(title);
        mainHandler = new Handler();
        // The same meter feeds adaptive track selection and, cast to TransferListener, observes
        // every load made by the data source factories.
        bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getApplicationContext()),
                new DefaultTrackSelector(videoTrackSelectionFactory), new PlayMovieLoadControl());

        playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        // Shows the toolbar together with the player controls and hides it when they hide.
        playerView.setControllerVisibilityListener(visibility -> {
            if (visibility == View.GONE) {
                hide();
            } else if (visibility == View.VISIBLE) {
                show();
            }
        });
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "dravara"), (TransferListener) bandwidthMeter);
        MediaSource videoSource = new HlsMediaSource(Uri.parse(videoUri), dataSourceFactory, 1, mainHandler, null);
        currentVideoSource = videoSource;

        // Preparing here starts loading at once, while playWhenReady is set later depending on
        // ads, login and bookmark.
        player.prepare(videoSource);
        // A non-empty VAST tag switches to the ad flow; otherwise ads count as already finished.
        final String adTagUrl = getIntent().getStringExtra(CreateIntent.PLAY_MOVIE_VAST_URL_KEY);
        if (adTagUrl != null && !adTagUrl.isEmpty()) {
            // Keeps the season overlays off until the ad listeners report completion or an error.
            isAdEnd = false;
            mAdUiContainer = findViewById(R.id.player_container);
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(this);
            mAdsLoader.addAdErrorListener(adErrorListener);
            // Each manager gets the same error and event listeners; init() leads to the LOADED
            // event, which starts the ad.
            mAdsLoader.addAdsLoadedListener(event -> {
                mAdsManager = event.getAdsManager();
                mAdsManager.addAdErrorListener(adErrorListener);
                mAdsManager.addAdEventListener(adEventListener);
                mAdsManager.init();
            });
            requestAds(adTagUrl);
        } else {
            // Without ads, the skip-intro banner decision is made right away using the same rule
            // as after ads.
            isAdEnd = true;
            if (isSeason) {
                if (startPosition != null && !startPosition.equals("UNKNOWN") && !startPosition.equals("0")) {
                    rel_SkipIntroduction.setVisibility(View.VISIBLE);
                } else {
                    rel_SkipIntroduction.setVisibility(View.GONE);
                }
            }
        }
        // Starts the one-second overlay and buffer polling; it keeps running until onDestroy.
        bufferingHandler.postDelayed(bufferingRunnable, DELAY_TO_CHECK_BUFFER);

        // Logged-in users of non-trailers resume from the server bookmark; trailers always play
        // from the start without bookmarks.
        if (AjaxApi.getInstance().isLogin()) {
            if (CreateIntent.isTrailer(bundle)) {
                player.setPlayWhenReady(true);
            } else {
                // Held paused until the bookmark reply arrives, so the seek happens before any
                // frame plays.
                player.setPlayWhenReady(false);
                MovieDaemon.getsInstance().getBookmark(this, programGuid,
                        (response, xmlHelper) -> {
                            String position = xmlHelper.getVideoBookmark().getPosition();
                            if (null != position) {
                                // The bookmark is stored in seconds and seekTo takes milliseconds,
                                // e.g. "125" seeks to 125000.
                                player.seekTo(Long.parseLong(position) * 1000);
                            }
                            player.setPlayWhenReady(true);
                            // Periodic saves start only after a successful fetch; the two failure
                            // callbacks below resume playback without them.
                            setBookmarkHandler.postDelayed(setBookmarkRunnable, DELAY_TO_SET_BOOKMARK);
                        },
                        (statusCode, error, xmlHelper) -> {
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
            // Logged-out users play at once; non-trailers still run the periodic bookmark task,
            // though setBookmark returns without saving when the path is not http.
            if (CreateIntent.isTrailer(bundle)) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(true);
                setBookmarkHandler.postDelayed(setBookmarkRunnable, DELAY_TO_SET_BOOKMARK);
            }
        }

        // Handles the loading mask, episode advance at the end, and recovery from source errors.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        PlayOfflineMovieActivity.this.findViewById(R.id.loadingMask).setVisibility(View.GONE);
                        Log.i(TAG, ">>> player state: IDLE");
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        Log.i(TAG, ">>> player state: BUFFERING");
                        PlayOfflineMovieActivity.this.findViewById(R.id.loadingMask).setVisibility(View.VISIBLE);
                        break;
                    case ExoPlayer.STATE_READY:
                        Log.i(TAG, ">>> player state: READY");
                        // The first READY switches the buffer target to 5000 ms and ends any
                        // episode switch, re-enabling the overlays.
                        isStartEntryPlay = false;
                        isPlayingNext = false;
                        PlayOfflineMovieActivity.this.findViewById(R.id.loadingMask).setVisibility(View.GONE);
                        break;
                    case ExoPlayer.STATE_ENDED:
                        Log.i(TAG, ">>> player state: ENDED");
                        PlayOfflineMovieActivity.this.findViewById(R.id.loadingMask).setVisibility(View.GONE);
                        // Tells IMA the content has finished, so post-roll ads can play.
                        if (mAdsLoader != null) {
                            mAdsLoader.contentComplete();
                        }
                        // Episodes advance straight to the next item, cancelling any running
                        // countdown so it cannot start a second switch.
                        if (isSeason) {
                            if (timerHandler != null) {
                                timerHandler.removeMessages(1);
                            }
                            recLen = 9;
                            rel_EndMovie.setVisibility(View.GONE);
                            if (listProgram != null) {
                                int size = listProgram.size();
                                curPlayPosition++;
                                if (curPlayPosition < size) {
                                    try {
                                        DownloadItemInfo info = listProgram.get(curPlayPosition);
                                        if (info != null) {
                                            String title = info.getDramaTitle_en();
                                            if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                                title = info.getDramaTitle_zh_HK();
                                            }
                                            if (title == null || title.length() == 0) {
                                                title = info.getMovieTitle_en();
                                                if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                                    title = info.getMovieTitle_zh_HK();
                                                }
                                            }
                                            Log.e(TAG, "------>标题:" + title);
                                            String videoUri = info.getDownloadPath();
                                            Log.e(TAG, "------>播放离线影片 = " + videoUri);
                                            PlayOfflineMovieActivity.this.playOffline(videoUri, info);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Finishing with isEnd set makes onDestroy reset the bookmark;
                                    // without a program GUID the screen stays open.
                                    if (programGuid != null) {
                                        //看完了
                                        isEnd = true;
                                        PlayOfflineMovieActivity.this.finish();
                                    }
                                }
                            } else {
                                if (programGuid != null) {
                                    //看完了
                                    isEnd = true;
                                    PlayOfflineMovieActivity.this.finish();
                                }
                            }
                        } else {
                            if (programGuid != null) {
                                //看完了
                                isEnd = true;
                                PlayOfflineMovieActivity.this.finish();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only source errors are retried, by re-preparing the current source while keeping
                // position and state; other errors are only reported to this callback.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                    player.prepare(currentVideoSource, false, false);
                }
            }

            @Override
            public void onPositionDiscontinuity() {
            }
        });

    }

    private TextView tv_title;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Hides the toolbar 100 ms after creation.
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    /**
     * Only the support action bar is toggled here; system bars are handled in
     * onWindowFocusChanged.
     */
    private void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @SuppressLint("InlinedApi")
    private void show() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Drops a pending hide and schedules a new one after delayMillis.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(this::hide);
        mHideHandler.postDelayed(this::hide, delayMillis);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "------->onResume");
        // A showing ad resumes through its manager; content is not restarted here.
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
        // Pauses whichever is on screen: the ad if one is displayed, otherwise the content.
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.pause();
        } else if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The bookmark is written before the player is released, because setBookmark reads the
        // current position; the handlers are cleared so no task touches the released player.
        super.onDestroy();
        try {
            if (mAdsManager != null) {
                mAdsManager.destroy();
                mAdsManager = null;
            }
            if (player != null) {
                // A finished list stores the reset value; otherwise the current position is saved.
                if (isEnd) {
                    resetBookmark();
                } else {
                    setBookmark();
                }
                player.stop();
                player.release();
            }

            setBookmarkHandler.removeCallbacks(setBookmarkRunnable);
            bufferingHandler.removeCallbacks(bufferingRunnable);
            if (timerHandler != null) {
                timerHandler.removeMessages(1);
                // Nulling the handler makes the null checks in the other callbacks skip any later
                // countdown.
                timerHandler = null;
            }
            GAnalyticsDaemon.getsInstance().resetBrowsingB4PlayingCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBookmark() {
        // Bookmarks are only sent for a known program and an http URI; local paths count as
        // offline and are skipped.
        if (null == programGuid || null == videoUri || null == player || isOfflineMode()) {
            return;
        }

        // Milliseconds are converted to whole seconds, e.g. 125400 ms is stored as 125.
        MovieDaemon.getsInstance().setBookmark(programGuid, player.getCurrentPosition() / 1000);
    }

    private void resetBookmark() {
        // Same guards as setBookmark except the player, since only a constant is written.
        if (null == programGuid || null == videoUri || isOfflineMode()) {
            return;
        }

        // Stores position 1 instead of the current position once playback has run to the end.
        MovieDaemon.getsInstance().setBookmark(programGuid, 1L);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Pausing again on stop keeps content stopped while the screen is not visible.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /* let player as full screen mode */
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private boolean isOfflineMode() {
        // Any URI not beginning with "http", such as a local download path, counts as offline.
        return !videoUri.startsWith("http");
    }

    private void requestAds(String adTagUrl) {
        // Ads render into the player container; the request is sent asynchronously and its result
        // arrives through the listeners set in onCreate.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // Gives IMA the content position and duration for timing ads; it reports not-ready while
        // an ad plays, before the player exists, or while the duration is not yet known (zero or
        // negative).
        request.setContentProgressProvider(() -> {
            if (mIsAdDisplayed || player == null || player.getDuration() <= 0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
            return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
        });

        mAdsLoader.requestAds(request);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back buttons, the skip-intro and next-episode controls, and the register
        // and login links.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back2:
                finish();
                break;
            case R.id.btn_skipIntroduce:
                Log.e(TAG, "------>点击跳过片头");
                // Seeks to the intro marker in seconds converted to ms; the banner is hidden even
                // without a marker.
                if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                    int start_position = Integer.parseInt(startPosition);
                    player.seekTo(start_position * 1000);
                }
                rel_SkipIntroduction.setVisibility(View.GONE);
                break;
            case R.id.ll_play_next:
                Log.e(TAG, "------>点击播放下一集");
                // Manual next-episode: resets the countdown state and advances exactly like the
                // timer's zero branch.
                recLen = 9;
                rel_EndMovie.setVisibility(View.GONE);
                isPlayingNext = true;
                if (timerHandler != null) {
                    timerHandler.removeMessages(1);
                }
                if (listProgram != null) {
                    int size = listProgram.size();
                    // Past the last item the screen finishes; with a null list nothing happens.
                    curPlayPosition++;
                    if (curPlayPosition < size) {
                        try {
                            DownloadItemInfo info = listProgram.get(curPlayPosition);
                            if (info != null) {
                                String title = info.getDramaTitle_en();
                                if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                    title = info.getDramaTitle_zh_HK();
                                }
                                if (title == null || title.length() == 0) {
                                    title = info.getMovieTitle_en();
                                    if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                        title = info.getMovieTitle_zh_HK();
                                    }
                                }
                                Log.e(TAG, "------>标题:" + title);
                                String videoUri = info.getDownloadPath();
                                Log.e(TAG, "------>播放离线影片 = " + videoUri);
                                PlayOfflineMovieActivity.this.playOffline(videoUri, info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.btn_delete_and_play_next:
                Log.e(TAG, "------>删除并播放下一部");
                // Same as play-next, then deletes the episode just left and removes it from the
                // list.
                recLen = 9;
                rel_EndMovie.setVisibility(View.GONE);
                isPlayingNext = true;
                if (timerHandler != null) {
                    timerHandler.removeMessages(1);
                }
                if (listProgram != null) {
                    int size = listProgram.size();
                    curPlayPosition++;
                    if (curPlayPosition < size) {
                        try {
                            DownloadItemInfo info = listProgram.get(curPlayPosition);
                            if (info != null) {
                                String title = info.getDramaTitle_en();
                                if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                    title = info.getDramaTitle_zh_HK();
                                }
                                if (title == null || title.length() == 0) {
                                    title = info.getMovieTitle_en();
                                    if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                        title = info.getMovieTitle_zh_HK();
                                    }
                                }
                                Log.e(TAG, "------>标题:" + title);
                                String videoUri = info.getDownloadPath();
                                Log.e(TAG, "------>播放离线影片 = " + videoUri);
                                PlayOfflineMovieActivity.this.playOffline(videoUri, info);
                                // Delete the episode that has just been watched.
                                curPlayPosition--;
                                // After the decrement the index points at the watched item;
                                // removing it shifts the list down, so the index again points at
                                // the playing item, e.g. [A,B,C] with index 0 plays B, then A is
                                // removed, giving [B,C] with index 0 on B.
                                DownloadItemInfo info2 = listProgram.get(curPlayPosition);
                                String title2 = info2.getDramaTitle_en();
                                if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                    title2 = info2.getDramaTitle_zh_HK();
                                }
                                if (title2 == null || title2.length() == 0) {
                                    title2 = info2.getMovieTitle_en();
                                    if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                                        title2 = info2.getMovieTitle_zh_HK();
                                    }
                                }
                                Log.e(TAG, "------>删除的position: " + curPlayPosition + " ; 剧集名: " + title2);
                                // Deletes the downloaded item through DownloadHelper and removes
                                // it from the shared list only when the list still holds it.
                                if (info2 != null && listProgram.contains(info2)) {
                                    DownloadHelper.deleteDownload(info2);
                                    listProgram.remove(info2);
                                    Log.e(TAG, "------>剩余未播放剧集数 " + listProgram.size());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.btn_register:
                // Opens the subscription plans screen with the current login state and the custom
                // transition.
                startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(this, false, AjaxApi.getInstance().isLogin(), false));
                this.overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.btn_login:
                // Opens the login screen without closing the player.
                Intent mIntent = new Intent();
                mIntent.setClass(this, LoginActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Switches the player to another downloaded item without leaving the screen. It updates the
     * title, hides the skip banner, and seeks to the item's intro end after preparing the new
     * source, so playback starts past the intro.
     */
    private void playOffline(String path, DownloadItemInfo info) {//播放离线影片
        // The same player, bandwidth meter and main handler are reused; only the source, title and
        // markers change per item.
        Log.e(TAG, "------>playOffline videoUri = " + path);
        if (info != null) {
            String title = info.getDramaTitle_en();
            if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                title = info.getDramaTitle_zh_HK();
            }
            if (title == null || title.length() == 0) {
                title = info.getMovieTitle_en();
                if (!(AjaxApi.getInstance().getLanguage().equals("en"))) {
                    title = info.getMovieTitle_zh_HK();
                }
            }
            tv_title.setText(title);
            // Stops the old item first; the switch in progress is marked by isPlayingNext until
            // the new source becomes READY.
            player.stop();
            rel_SkipIntroduction.setVisibility(View.GONE);
            // The new item's markers replace the launch values, so later overlay checks and the
            // skip button use them.
            startPosition = info.getStartPosition();
            endPosition = info.getEndPosition();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "dravara"), (TransferListener) bandwidthMeter);
            MediaSource videoSource = new HlsMediaSource(Uri.parse(path), dataSourceFactory, 1, mainHandler, null);
            currentVideoSource = videoSource;
            player.prepare(videoSource);
            // Seeks only when the item has an intro marker; otherwise playback starts at zero.
            if (startPosition != null && !startPosition.equals("UNKNOWN")) {
                int start_position = Integer.parseInt(startPosition);
                player.seekTo(start_position * 1000);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "-------->onConfigurationChanged");
        // Adds the full-screen window flag when the device reports landscape; portrait only logs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "---->目前横屏");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Log.e(TAG, "---->目前竖屏");
        }
    }

    @Override
    protected int getContentViewResourceId() {
        // Player layout holding every view looked up in onCreate.
        return R.layout.activity_play_offline_movie;
    }

    @Override
    public String getScreenName() {
        // Screen name string this activity reports to its base class.
        return "playMovie";
    }

    /**
     * Builds launch intents; the extras it writes are the keys onCreate reads back.
     */
    public static class CreateIntent {
        static final String PLAY_MOVIE_VIDEO_URI_KEY = "PLAY_MOVIE_VIDEO_URI_KEY";
        static final String PLAY_MOVIE_PROGRAM_GUID_KEY = "PLAY_MOVIE_PROGRAM_GUID_KEY";
        static final String PLAY_MOVIE_IS_TRAILER_KEY = "PLAY_MOVIE_IS_TRAILER_KEY";
        static final String PLAY_MOVIE_TITLE_KEY = "PLAY_MOVIE_TITLE_KEY";
        static final String PLAY_MOVIE_DIRECTOR_KEY = "PLAY_MOVIE_DIRECTOR_KEY";
        static final String PLAY_MOVIE_IMAGE_URL_KEY = "PLAY_MOVIE_IMAGE_URL_KEY";
        static final String PLAY_MOVIE_VIDEO_START_POSITION = "PLAY_MOVIE_VIDEO_START_POSITION";
        static final String PLAY_MOVIE_VIDEO_END_POSITION = "PLAY_MOVIE_VIDEO_END_POSITION";
        static final String PLAY_MOVIE_VIDEO_IS_SEASON = "PLAY_MOVIE_VIDEO_IS_SEASON";
        static final String PLAY_MOVIE_VAST_URL_KEY = "PLAY_MOVIE_VAST_URL_KEY";

        /**
         * Single-item launch: it marks the intent as not a season, so episode navigation and the
         * overlays stay off.
         */
        public static Intent of(Context context, String videoUri, String programGuid, String title, String director, String imgUrl, boolean isTrailer, String vastUrl, String start, String end) {
            Intent intent = new Intent();
            intent.setClass(context, PlayOfflineMovieActivity.class);
            intent.putExtra(PLAY_MOVIE_VIDEO_URI_KEY, videoUri);
            intent.putExtra(PLAY_MOVIE_PROGRAM_GUID_KEY, programGuid);
            intent.putExtra(PLAY_MOVIE_IS_TRAILER_KEY, isTrailer);
            intent.putExtra(PLAY_MOVIE_TITLE_KEY, title);
            intent.putExtra(PLAY_MOVIE_DIRECTOR_KEY, director);
            intent.putExtra(PLAY_MOVIE_IMAGE_URL_KEY, imgUrl);
            intent.putExtra(PLAY_MOVIE_VIDEO_START_POSITION, start);
            intent.putExtra(PLAY_MOVIE_VIDEO_END_POSITION, end);
            // Always false in this overload, whatever the list state.
            intent.putExtra(PLAY_MOVIE_VIDEO_IS_SEASON, false);
            intent.putExtra(PLAY_MOVIE_VAST_URL_KEY, vastUrl);
            return intent;
        }

        /**
         * Season launch: it stores the playlist and starting index in the static fields, which
         * onCreate and the advance paths read, and marks the intent as a season.
         */
        public static Intent of(Context context, String videoUri, String programGuid, String title, String director, String imgUrl, boolean isTrailer, String vastUrl, String start, String end
                , List<DownloadItemInfo> listP, int cur) {
            Intent intent = new Intent();
            intent.setClass(context, PlayOfflineMovieActivity.class);
            intent.putExtra(PLAY_MOVIE_VIDEO_URI_KEY, videoUri);
            intent.putExtra(PLAY_MOVIE_PROGRAM_GUID_KEY, programGuid);
            intent.putExtra(PLAY_MOVIE_IS_TRAILER_KEY, isTrailer);
            intent.putExtra(PLAY_MOVIE_TITLE_KEY, title);
            intent.putExtra(PLAY_MOVIE_DIRECTOR_KEY, director);
            intent.putExtra(PLAY_MOVIE_IMAGE_URL_KEY, imgUrl);
            intent.putExtra(PLAY_MOVIE_VIDEO_START_POSITION, start);
            intent.putExtra(PLAY_MOVIE_VIDEO_END_POSITION, end);
            intent.putExtra(PLAY_MOVIE_VIDEO_IS_SEASON, true);
            // Assigned as a static side effect when the intent is built, not passed as an extra,
            // so the intent must be built in this process before the activity starts.
            listProgram = listP;
            curPlayPosition = cur;
            intent.putExtra(PLAY_MOVIE_VAST_URL_KEY, vastUrl);
            return intent;
        }

        /**
         * Packs title, director, URI, image URL and the given position from the launch extras into
         * a MediaData.
         */
        private static MediaData getMediaData(Bundle bundle, long currentPosition) {
            return createMediaData(
                    bundle.getString(PLAY_MOVIE_TITLE_KEY), bundle.getString(PLAY_MOVIE_DIRECTOR_KEY),
                    bundle.getString(PLAY_MOVIE_VIDEO_URI_KEY), bundle.getString(PLAY_MOVIE_IMAGE_URL_KEY),
                    currentPosition);
        }

        /**
         * Missing key reads as false, so intents without it are treated as full content.
         */
        private static boolean isTrailer(Bundle bundle) {
            return bundle.getBoolean(CreateIntent.PLAY_MOVIE_IS_TRAILER_KEY);
        }
    }
}
