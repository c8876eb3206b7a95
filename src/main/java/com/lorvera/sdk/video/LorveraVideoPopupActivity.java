/*
 * Runs a video popup ad as a full-screen activity. onCreate takes the web view, its two clients
 * and the controller from a maker held in temp storage under an intent key, then builds the layout
 * with the video frame on top and a square web view below it. A gravity or accelerometer listener
 * turns tilt into orientation requests, and screen shape decides whether the web view is shown. A
 * main-thread handler reveals the close button after the configured timeout, while a Timer thread
 * counts remainingSeconds down on a small label; remainingSeconds also blocks the back key.
 * close() runs at most once: it tears down the video, tells the controller and sends a dismiss
 * broadcast, and onPause calls it.
 */
package com.lorvera.sdk.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.popup.LorveraPopup;
import com.lorvera.sdk.popup.LorveraPopupActivityCallback;
import com.lorvera.sdk.popup.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.popup.webview.LorveraPopupWebChromeClient;
import com.lorvera.sdk.popup.webview.LorveraPopupWebView;
import com.lorvera.sdk.popup.webview.LorveraPopupWebViewClient;
import com.lorvera.sdk.popup.webview.LorveraPopupWebViewClientCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the web view client callback so that clicks and load failures inside the web view
 * reach the controller's activity callback.
 */
public class LorveraVideoPopupActivity extends LorveraActivity implements LorveraPopupWebViewClientCallback {

    private LinearLayout rootView;

    private RelativeLayout videoFrameLayout;

    private LorveraVideoView videoView;

    private LorveraPopupWebView webView;

    private ProgressBar progressBar;

    private LorveraPopupWebViewClient webViewClient;

    private LorveraPopupWebChromeClient webChromeClient;

    /**
     * Taken from the same maker.getController() call result as activityCallback, so both fields
     * point at the controller object.
     */
    protected LorveraPopup controller;

    private LorveraPopupActivityCallback activityCallback;

    private View.OnTouchListener touchListener;

    /**
     * Only onCreate sets portraitRequested to true; a face-up reading clears both flags. While one
     * flag is set, the sensor handler skips turning to the other orientation.
     */
    private boolean landscapeRequested = false;

    private boolean portraitRequested = false;

    private SensorManager sensorManager;

    private SensorEventListener sensorListener;

    /**
     * Holds the last tilt class seen; each sensor branch fires only when the class changes, so
     * repeated readings of one pose don't repeat orientation requests.
     */
    private DeviceOrientation deviceOrientation = DeviceOrientation.NONE;

    public static enum DeviceOrientation {
        PORTRAIT,
        LANDSCAPE,
        REVERSE_LANDSCAPE,
        FACE_UP,
        NONE
    }

    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    private int pendingOrientation = -1; // "unspecified" request code

    private ImageButton closeButton;

    /**
     * Decoded at most once and kept; its width sets the close button margins and whether the
     * countdown label gets margins.
     */
    private Bitmap closeButtonBitmap;

    /**
     * A new handler is made on each schedule and dropped on cancel, so at most one close-button
     * post is pending.
     */
    private Handler handler;

    /**
     * Checked and set inside the synchronized close(), so teardown and the controller callbacks
     * run once even if close() is reached from the button, the dialog and onPause.
     */
    private boolean closed = false;

    /**
     * Written by the UI thread in onCreate and onResume and by the Timer thread in tickCountdown,
     * hence volatile.
     */
    private volatile int remainingSeconds;

    private Timer countdownTimer;
    private TimerTask countdownTask;
    private TextView countdownText;

    /**
     * One shared runnable; removeCallbacksAndMessages(null) in cancelCloseButtonSchedule removes
     * any pending post of it.
     */
    private Runnable showCloseButtonTask = new Runnable() {

        @Override
        public void run() {
            LorveraVideoPopupActivity.this.showCloseButton();
        }
    };

    /**
     * Filled in onCreate and used to turn the countdown label's 20dp size into pixels.
     */
    private DisplayMetrics displayMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);
        displayMetrics = new DisplayMetrics();
        // Metrics must be filled before setupCountdownText reads them further down.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // With portraitRequested true, a first landscape reading is ignored until a portrait or
        // face-up reading clears the flag.
        this.portraitRequested = true;
        this.landscapeRequested = false;
        String key = getIntent().getStringExtra("LORVERA_POPUP_WEBVIEW_MAKER_KEY");
        LorveraPopupWebViewMaker maker = LorveraUtil.getPopupWebViewMakerFromTempStorage(key);

        if (maker != null) {
            webView = maker.getLorveraPopupWebView();
            webViewClient = maker.getLorveraPopupWebViewClient();
            webChromeClient = maker.getLorveraPopupWebChromeClient();
            controller = maker.getController();
            activityCallback = maker.getController();
            // The client is tied to this activity and reports clicks and load failures back
            // through this class's callback methods.
            webViewClient.setPopupActivity(this);
            webViewClient.setLorveraPopupWebViewClientCallback(this);
        } else {
            // Nothing to show: the popup finishes at once, and close() has no callback to tell.
            closed = true;
            finish();
            return;
        }

        // The order matters: bindViews finds videoFrameLayout, which setupVideoView fills and
        // setupWebViewContent uses as the anchor. The close button and countdown are added to the
        // frame after the video view, so they draw above it.
        this.bindViews();
        sendShowOverlayBroadcast();
        this.setupVideoView();
        this.setupWebViewContent();
        registerOrientationSensor();
        // Must run before setupCountdownText, which gives the label margins only when
        // closeButtonBitmap is set.
        this.setupCloseButton();
        setupCountdownText();
        this.requestPortraitLayout();
        remainingSeconds = controller.getLorveraModal().getConfig().getClosetimeout();
        // A negative timeout, such as -3, becomes 0, so the close button is posted with no delay
        // and the countdown label is hidden at once.
        if (remainingSeconds < 0)
            remainingSeconds = 0;
        // A close timer is started here only when the config allows closing. onResume restarts
        // both the timer and the countdown under the same check.
        if (controller.getLorveraModal().getConfig().getAllowclose() != 0) {
            scheduleCloseButton(remainingSeconds);
            startCountdown(remainingSeconds);
        }
    }

    @Override
    public synchronized void close() {
        if (closed)
            return;
        closed = true;
        // videoView stays null when the controller had no modal, so the check avoids destroying a
        // view that was never built.
        if (videoView != null)
            videoView.destroy();
        // The controller hears popupWillClose before the dismiss broadcast and before the base
        // close runs.
        activityCallback.popupWillClose();
        sendDismissOverlayBroadcast();
        super.close();
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing while the countdown is above zero. With a 5-second timeout it
        // works after five ticks. When allowclose is 0 no countdown runs, so any positive timeout
        // keeps back blocked.
        if (remainingSeconds > 0)
            return;
        super.onBackPressed();
    }

    /**
     * On every resume, the full close timeout is read again and, when the config allows closing,
     * both the timer and the countdown restart from the top. If the config can't be read, the wait
     * drops to zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Starts as true so that, when reading the config throws, the close button is still
        // scheduled, with no delay.
        boolean allowClose = true;
        try {
            remainingSeconds = controller.getLorveraModal().getConfig().getClosetimeout();
            allowClose = controller.getLorveraModal().getConfig().getAllowclose() != 0;
        } catch (Exception e) {
            LorveraLog.info(e.getMessage(), this);
            remainingSeconds = 0;
        }
        if (remainingSeconds < 0)
            remainingSeconds = 0;
        // onResume also follows onCreate on first launch, so the timer and countdown start twice;
        // each start cancels the one before, leaving a single run.
        if (allowClose) {
            scheduleCloseButton(remainingSeconds);
            startCountdown(remainingSeconds);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as leaving for another app, closes the popup. The closed flag makes
        // later close() calls return at once.
        close();
    }

    @Override
    protected void onDestroy() {
        try {
            // Stopping the Timer and the handler first keeps ticks and the close-button post from
            // touching views after destroy.
            cancelCountdown();
            cancelCloseButtonSchedule();
            if (webViewClient != null) {
                webViewClient = null;
            }
            if (sensorManager != null) {
                try {
                    // Unregistering stops sensor callbacks that would otherwise keep requesting
                    // orientations on this activity.
                    sensorManager.unregisterListener(sensorListener);
                } catch (Exception e) {
                    LorveraLog.error("sensorManager.unregisterListener()", e, this);
                }
                sensorManager = null;
            }
            if (sensorListener != null) {
                sensorListener = null;
            }
            // popupDidClosed comes after cleanup. The whole block is wrapped so that
            // super.onDestroy always runs, even if a step throws.
            activityCallback.popupDidClosed();
        } catch (Exception e) {
            LorveraLog.error("destroy", e, this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compares actual screen width and height rather than newConfig.orientation. A wider
        // screen hides the web view; an equal or taller screen shows it.
        if (LorveraUtil.getScreenWidth(this)>LorveraUtil.getScreenHeight(this)) {
            LorveraLog.debug("Change to Landscape", LorveraVideoPopupActivity.this);
            this.setFullscreen(true);
        } else {
            LorveraLog.debug("Change to Portrait", LorveraVideoPopupActivity.this);
            this.setFullscreen(false);
        }
    }

    @Override
    public void webViewDidClick(String requestUrl) {
        LorveraLog.debug("webViewDidClick()", this);
        // Passes the clicked URL with this activity so the controller can act on the request.
        activityCallback.popupRequestUrl(requestUrl, this);
    }

    @Override
    public void webViewLoadFailed() {
        LorveraLog.debug("webViewLoadFailed()", this);
        // Load failures are passed to the controller without closing the popup here.
        activityCallback.popupLoadFail();
    }

    private View.OnTouchListener getTouchListener() {

        // Created lazily and reused. On touch it gives the view focus if needed, then returns
        // false so the view still handles the event itself.
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!v.isFocused()) {
                        v.requestFocus();
                    }
                    return false;
                }
            };
        }
        return touchListener;
    }

    private void enableFullscreen() {
        // Besides hiding the status bar, the web view is set to GONE so it takes no space in the
        // root LinearLayout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView.setVisibility(View.GONE);
    }

    private void disableFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores the status bar and puts the web view back into the layout.
        webView.setVisibility(View.VISIBLE);
    }

    private void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            this.enableFullscreen();
        } else {
            this.disableFullscreen();
        }
    }

    private void checkOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Prefers the gravity sensor and falls back to the accelerometer. If neither can be
     * registered, only an error is logged and the orientation stays as last requested.
     */
    private void registerOrientationSensor() {
        LorveraLog.debug("setOrientationSensor()", this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Values are in m/s² along the device axes, with gravity about 9.8. Upright gives
                // roughly y=9.8 with x and z near 0, which is PORTRAIT. Flat on a table gives z
                // near 9.8, which is FACE_UP. A 45° tilt such as x=6, y=6 matches no branch and
                // keeps the previous class.
                if (event.sensor.getType() == Sensor.TYPE_GRAVITY || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    // Requests portrait unless landscapeRequested is set, and clears
                    // portraitRequested so later landscape tilts are acted on.
                    if (y > 5.0f && x < 5.0f && z < 8.0f && LorveraVideoPopupActivity.this.deviceOrientation != DeviceOrientation.PORTRAIT) {
                        LorveraVideoPopupActivity.this.deviceOrientation = DeviceOrientation.PORTRAIT;
                        LorveraLog.info("Phone top pointing up", LorveraVideoPopupActivity.this);
                        if (LorveraVideoPopupActivity.this.landscapeRequested) {

                        } else {
                            if (LorveraVideoPopupActivity.this.portraitRequested) {
                                LorveraVideoPopupActivity.this.portraitRequested = false;
                            }
                            LorveraVideoPopupActivity.this.requestPortraitLayout();
                        }
                    }
                    if (x > 5.0f && y < 5.0f && z < 8.0f && LorveraVideoPopupActivity.this.deviceOrientation != DeviceOrientation.LANDSCAPE) {
                        LorveraVideoPopupActivity.this.deviceOrientation = DeviceOrientation.LANDSCAPE;
                        LorveraLog.info("Phone right pointing up", LorveraVideoPopupActivity.this);
                        if (LorveraVideoPopupActivity.this.portraitRequested) {

                        } else {
                            if (LorveraVideoPopupActivity.this.landscapeRequested) {
                                LorveraVideoPopupActivity.this.landscapeRequested = false;
                            }
                            // From API level N a fixed landscape side is requested to match the
                            // tilt. Below it, both landscape tilts request sensor landscape, which
                            // lets the system pick the side.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                LorveraVideoPopupActivity.this.requestLandscapeLayout();
                            else
                                LorveraVideoPopupActivity.this.requestSensorLandscapeLayout();
                        }
                    }
                    if (x < -5.0f && y < 5.0f && z < 8.0f && LorveraVideoPopupActivity.this.deviceOrientation != DeviceOrientation.REVERSE_LANDSCAPE) {
                        LorveraVideoPopupActivity.this.deviceOrientation = DeviceOrientation.REVERSE_LANDSCAPE;
                        LorveraLog.info("Phone left pointing up", LorveraVideoPopupActivity.this);
                        if (LorveraVideoPopupActivity.this.portraitRequested) {

                        } else {
                            if (LorveraVideoPopupActivity.this.landscapeRequested) {
                                LorveraVideoPopupActivity.this.landscapeRequested = false;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                LorveraVideoPopupActivity.this.requestReverseLandscapeLayout();
                            else
                                LorveraVideoPopupActivity.this.requestSensorLandscapeLayout();
                        }
                    }
                    // Clears both request flags, so the next upright or sideways tilt requests its
                    // layout without being skipped.
                    if (z > 8.0f && y < 5.0f && x < 5.0f && LorveraVideoPopupActivity.this.deviceOrientation != DeviceOrientation.FACE_UP) {
                        LorveraVideoPopupActivity.this.deviceOrientation = DeviceOrientation.FACE_UP;
                        LorveraLog.info("Phone face is pointing up", LorveraVideoPopupActivity.this);
                        portraitRequested = false;
                        landscapeRequested = false;
                    }
                }
            }
        };

        Sensor mSensor;
        boolean supported;
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // registerListener reports whether the listener was attached; on false the accelerometer
        // is tried next.
        supported = sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (supported) {
            LorveraLog.info("Phone has Gravity sensor", LorveraVideoPopupActivity.this);
        } else {
            LorveraLog.info("Phone does not have Gravity sensor", LorveraVideoPopupActivity.this);
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            supported = sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (supported) {
                LorveraLog.info("Phone has Accelerometer sensor", LorveraVideoPopupActivity.this);
            } else {
                LorveraLog.error("Phone does not have desirable sensor", LorveraVideoPopupActivity.this);
                return;
            }
        }
    }

    /**
     * Each request method acts only when the system auto-rotate setting (ACCELEROMETER_ROTATION)
     * is 1, so a rotation lock is left alone. A missing setting is logged and changes nothing.
     */
    private void requestSensorLandscapeLayout() {
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                LorveraLog.debug("requestSensorLandScapeLayout()", this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException e) {
            LorveraLog.error("requestSensorLandScapeLayout()", e, this);
        }
    }

    /**
     * Same auto-rotate gate as above; requests the fixed landscape side.
     */
    private void requestLandscapeLayout() {
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                LorveraLog.debug("requestLandScapeLayout()", this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException e) {
            LorveraLog.error("requestLandScapeLayout()", e, this);
        }
    }

    /**
     * Same auto-rotate gate; requests the opposite landscape side.
     */
    private void requestReverseLandscapeLayout() {
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                LorveraLog.debug("requestReverseLandScapeLayout()", this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException e) {
            LorveraLog.error("requestReverseLandScapeLayout()", e, this);
        }
    }

    /**
     * Also called from onCreate. With auto-rotate off, the activity keeps whatever orientation it
     * started in.
     */
    private void requestPortraitLayout() {
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                LorveraLog.debug("requestPortraitLayout()", this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Settings.SettingNotFoundException e) {
            LorveraLog.error("requestPortraitLayout()", e, this);
        }
    }


    private void bindViews() {
        // The layout supplies only the root, the video frame and the progress bar; the web view
        // comes from the maker and is inserted later.
        this.rootView = (LinearLayout) findViewById(R.id.lorvera_video_activity_root_view);
        this.videoFrameLayout = (RelativeLayout) findViewById(R.id.lorvera_video_activity_video_frame_layout);
        this.progressBar = (ProgressBar) findViewById(R.id.lorvera_video_ad_progress_bar);
    }

    private void setupVideoView() {
        LorveraModal modal = controller.getLorveraModal();
        // Without a modal no video view is built, and videoView stays null for close() to skip.
        if (modal != null) {
            videoView = new LorveraVideoView(this, modal, controller.getAdCode());
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Index 0 puts the video at the bottom of the frame's z-order, beneath the close
            // button and countdown added afterwards.
            videoFrameLayout.addView(videoView, 0);
            videoView.setListener(new LorveraVideoViewListener() {
                @Override
                public void onVideoViewCreate() {
                    LorveraLog.debug("onVideoViewCreated()", LorveraVideoPopupActivity.this);
                }

                @Override
                public void onVideoFail() {
                    LorveraLog.debug("onVideoFail()", LorveraVideoPopupActivity.this);
                    try {
                        // The dialog's OK button closes the popup. If the dialog can't be shown,
                        // for example because the window is gone, the error is only logged and the
                        // popup stays open.
                        new AlertDialog.Builder(LorveraVideoPopupActivity.this)
                                .setMessage("Cannot play the video.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        LorveraVideoPopupActivity.this.close();
                                    }
                                })
                                .create()
                                .show();
                    } catch (Exception e) {
                        LorveraLog.debug("onVideoFail() " + e.getMessage());
                    }
                }

                @Override
                public void onVideoReady() {
                    // The spinner stays visible until the player reports it is ready.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSurfaceTextureAvailable() {
                    checkOrientation();
                }

                @Override
                public void onSurfaceTextureSizeChanged() {
                    checkOrientation();
                }

                @Override
                public void didVideoBannerClick() {
                    // Forwards a tap on the video to the controller together with this activity.
                    activityCallback.popupDidClick(LorveraVideoPopupActivity.this);
                }

                @Override
                public void videoPlayerMuteStatusChanged(boolean b) {
                    LorveraLog.debug("videoPlayerMuteStatusChanged: " + b, LorveraVideoPopupActivity.this);
                    Intent intent;
                    if (b)
                        intent = new Intent("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_MUTE");
                    else
                        intent = new Intent("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_UNMUTE");
                    // The type extra lets local receivers tell that the mute change came from a
                    // video popup.
                    intent.putExtra("LORVERA_NOTIFICATION_TYPE", "LORVERA_NOTIFICATION_TYPE_VIDEO_POPUP");
                    LocalBroadcastManager.getInstance(LorveraVideoPopupActivity.this).sendBroadcast(intent);
                }

                @Override
                public void lorveraVideoBannerIsChangeToFullscreenMode(boolean b) {
                    LorveraLog.debug("lorveraVideoBannerIsChangeToFullscreenMode(" + b + ")", LorveraVideoPopupActivity.this);
                    Intent intent;
                    if (b)
                        intent = new Intent("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_EXPAND_FULLSCREEN");
                    else
                        intent = new Intent("LORVERA_NOTIFICATION_VIDEO_POPUP_PLAYER_COLLAPSE_FULLSCREEN");
                    // Uses the same type extra as the mute broadcasts; only the action tells
                    // expand from collapse.
                    intent.putExtra("LORVERA_NOTIFICATION_TYPE", "LORVERA_NOTIFICATION_TYPE_VIDEO_POPUP");
                    LocalBroadcastManager.getInstance(LorveraVideoPopupActivity.this).sendBroadcast(intent);
                }
            });
        }
    }

    private void setupWebViewContent() {
        LinearLayout.LayoutParams webViewLayoutParams = null;
        // The web view is a square. Its side is the screen height in landscape and the screen
        // width in portrait; for example, a 1080x1920 portrait screen gives 1080x1080. Any other
        // orientation value leaves the params null, and the view is not configured here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            webViewLayoutParams = new LinearLayout.LayoutParams(LorveraUtil.getScreenHeight(this), LorveraUtil.getScreenHeight(this));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            webViewLayoutParams = new LinearLayout.LayoutParams(LorveraUtil.getScreenWidth(this), LorveraUtil.getScreenWidth(this));
        }
        if (webView != null && webViewClient != null && webChromeClient != null && webViewLayoutParams != null) {
            webView.setLayoutParams(webViewLayoutParams);
            webView.setOnTouchListener(this.getTouchListener());
            webViewClient.setPopupActivity(this);
        }
        // Web views of exactly class LorveraPopupWebView are first removed from the root, so only
        // one is present. The new one is then inserted right after the video frame.
        if (rootView != null) {
            int cnt = rootView.getChildCount();
            // Walks backwards so that removing a child doesn't shift the indexes still to be
            // visited.
            for (int i = cnt - 1; i >= 0; i--) {
                View view = rootView.getChildAt(i);
                if (view.getClass().equals(LorveraPopupWebView.class)) {
                    rootView.removeView(view);
                }
            }
            try {
                // indexOfChild returns -1 when the frame isn't a direct child, which would put the
                // web view at index 0. Any failure from addView is logged rather than thrown.
                int videoFrameIndex = rootView.indexOfChild(videoFrameLayout);
                rootView.addView(webView, videoFrameIndex + 1, webViewLayoutParams);
            } catch (Exception e) {
                LorveraLog.error("setVideoContentView()", e, LorveraVideoPopupActivity.this);
            }
        }
    }

    private void setupCloseButton() { // Invoke once only.
        if (closeButtonBitmap == null) {
            // Decoded only when no bitmap is cached yet.
            closeButtonBitmap = LorveraUtil.getBitmapFromBase64String("iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=", 960);
        }
        closeButton = new ImageButton(this);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setBackgroundResource(0);
        if (closeButtonBitmap != null) {
            closeButton.setImageBitmap(closeButtonBitmap);
        }
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        if (closeButtonBitmap != null) {
            // Margins scale with the bitmap width; a 120-pixel-wide bitmap gives a 30-pixel top
            // margin and a 20-pixel right margin, placing the button in the frame's top-right
            // corner.
            closeButtonLayoutParams.setMargins(0, closeButtonBitmap.getWidth() / 4, closeButtonBitmap.getWidth() / 6, 0);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorveraVideoPopupActivity.this.close();
            }
        });
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setBackgroundResource(0);
        closeButton.setVisibility(View.GONE);
        if (videoFrameLayout != null) {
            videoFrameLayout.addView(closeButton, closeButtonLayoutParams);
        }
        // Ends INVISIBLE, so the button keeps its place in the layout but stays hidden until
        // showCloseButtonTask makes it VISIBLE.
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void setupCountdownText() {
        countdownText = new TextView(this);
        // Orange text on black with alpha 20 out of 255, so the backing is almost clear.
        countdownText.setTextColor(Color.parseColor("#f88a4c"));
        countdownText.setBackgroundColor(Color.parseColor("#000000"));
        countdownText.getBackground().setAlpha(20);
        // The size and margin are both 20dp. At density 3.0 the label is 60x60 pixels with
        // 60-pixel top and right margins, rounded by the +0.5.
        int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        int margin = (int) (20 * this.getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams countdownTextLayoutParams = new RelativeLayout.LayoutParams(size, size);
        countdownTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        countdownTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Without the bitmap the label sits flush in the top-right corner. It shares that corner
        // with the close button and, being added later, draws above it.
        if (closeButtonBitmap != null) {
            countdownTextLayoutParams.setMargins(0, margin, margin, 0);
        }
        countdownText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        if (videoFrameLayout != null)
            videoFrameLayout.addView(countdownText, countdownTextLayoutParams);
        countdownText.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels any earlier post first. The new handler binds to the calling main thread, so the
     * button is shown on the UI thread; 5 seconds becomes a 5000 ms delay.
     */
    private void scheduleCloseButton(int closeTimeout) {
        this.cancelCloseButtonSchedule();
        handler = new Handler();
        handler.postDelayed(showCloseButtonTask, closeTimeout * 1000);
    }

    private void cancelCloseButtonSchedule() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized with tickCountdown and cancelCountdown, so the Timer thread can't tick while
     * the timer is being replaced.
     */
    private synchronized void startCountdown(int timeoutSeconds) {
        this.cancelCountdown();
        // A zero timeout hides the label at once and starts no timer.
        if (timeoutSeconds == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
            return;
        }
        countdownTimer = new Timer();
        // cancelCountdown has just set countdownTask to null, so a fresh TimerTask is made here; a
        // TimerTask can't be scheduled a second time.
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    tickCountdown();
                }
            };
        }
        // The first tick comes after one second and then every second, with each delay counted
        // from the end of the previous run.
        countdownTimer.schedule(countdownTask, 1000, 1000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the start value before the first tick. The label reads remainingSeconds,
                // which each caller has already set to the timeout.
                countdownText.setText(String.valueOf(remainingSeconds));
                countdownText.setVisibility(View.VISIBLE);
            }
        });
    }

    private synchronized void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Runs on the Timer thread; view updates are posted to the UI thread. From 3 the label shows
     * 3, 2, 1 and hides on the third tick, about when the handler reveals the close button.
     */
    private synchronized void tickCountdown() {
        remainingSeconds--;
        if (remainingSeconds <= 0) {
            // Cancelling from inside the running task stops further ticks, and remainingSeconds
            // stays at 0.
            this.cancelCountdown();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownText.setText(String.valueOf(remainingSeconds));
            }
        });
    }

    private void sendShowOverlayBroadcast() {
        // Sent from onCreate through the application context's local broadcast manager, so only
        // receivers in this process get it.
        Intent intent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void sendDismissOverlayBroadcast() {
        // Paired with the show-overlay broadcast and sent only from close().
        Intent intent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
