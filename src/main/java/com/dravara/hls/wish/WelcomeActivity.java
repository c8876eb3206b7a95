/*
 * Launch screen that decides where the app goes after start-up. onCreate checks connectivity and
 * may divert a logged-in user to the downloads screen, otherwise resets the analytics counter,
 * defaults the language and area, and starts a version check. Every outcome of checkUpdateVersion
 * that does not open the store ends in goNext. goNext chooses the guide, a login deep link, a
 * silent re-login followed by a user-info fetch, or a cleared session. Navigation is posted as
 * message codes to the shared handler, which onDestroy empties and nulls, so responses that arrive
 * later do nothing.
 */
package com.dravara.hls.wish;

import static com.dravara.hls.wish.ApiUtil.AjaxApi.getInstance;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.CheckVersion;
import com.dravara.hls.wish.ApiUtil.ApiXml.Login;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.util.AESUtils;
import com.util.DeviceUtils;
import com.util.LocalManageUtil;
import com.util.NetWorkUtils;

public class WelcomeActivity extends BaseActivity {
    private final String TAG = WelcomeActivity.class.getCanonicalName();
    /**
     * Built once when the class loads, so the store page language is whatever AjaxApi reported
     * then; later language changes in this process do not alter it.
     */
    private static final String APP_URL = "https://play.google.com/store/apps/details?id=com.dravara.hls.wish&hl=" + getInstance().getLanguage();
    private static final int MSG_GO_MAIN = 1;
    private static final int MSG_GO_GUIDE = 2;
    private static final int MSG_GO_LOGIN = 3;
    private static final int MSG_GO_DOWNLOAD = 4;
    /**
     * Kept so that the network-error branch can add this same request object to the queue again.
     */
    private StringRequest userInfo;
    /**
     * One-shot retry flag: true allows exactly one delayed re-send of userInfo after a network
     * error; it is set to false on that first retry, so a second error goes straight to the main
     * page.
     */
    private boolean cacheClear = true;
    /**
     * Every navigation step goes through these message codes rather than direct calls, so
     * onDestroy can drop pending and delayed steps in one place. The no-argument Handler binds to
     * the looper of the thread that creates the activity, which is the main thread here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_MAIN:
                    goMainPage();
                    break;
                case MSG_GO_DOWNLOAD:
                    goDownloadPage();
                    break;
                case MSG_GO_LOGIN:
                    goLoginPage();
                    break;
                case MSG_GO_GUIDE:
                    goGuidePage();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Log.e(TAG, "----->onCreate");
        // Offline handling: in airplane mode only Wi-Fi counts as a connection, otherwise any
        // network does. A logged-in user with no connection is sent to downloads after confirming
        // the dialog. A logged-out user falls through to the version check, whose error callback
        // still reaches goNext.
        boolean isAirPlaneMode = NetWorkUtils.isAirplaneMode(WelcomeActivity.this);
        if (isAirPlaneMode) {
            if (!NetWorkUtils.isWifiAvailable(WelcomeActivity.this)) {
                if (getInstance().isLogin()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WelcomeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                    builder.setMessage(getString(R.string.app_network_fail_flight_mode));
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_GO_DOWNLOAD);
                        }
                    }).create().show();
                    // Returning here skips the analytics reset, the language and area defaults and
                    // the version check for this launch.
                    return;
                }
            }
        } else {
            if (!NetWorkUtils.isNetAvailable(WelcomeActivity.this)) {
                if (getInstance().isLogin()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WelcomeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                    builder.setMessage(getString(R.string.app_network_fail_flight_mode));
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_GO_DOWNLOAD);
                        }
                    }).create().show();
                    return;
                }
            }
        }
        GAnalyticsDaemon.getsInstance().resetAppCounter();
        // The ADS removal and the language write below share this editor, and both are saved by
        // the single apply after the branch.
        SharedPreferences.Editor editor = getInstance().getUserDataEditor().remove("ADS");
        String language = getInstance().getLanguage();
        // "UNKNOWN" is the value returned when no language is stored. It is replaced by zh_HK with
        // selection 2, "en" maps to selection 3, and any other language maps to selection 2.
        if (language.equals("UNKNOWN")) {
            editor.putString("LANGUAGE", "zh_HK");
            LocalManageUtil.saveSelectLanguage(WelcomeActivity.this, 2);
        } else if (language.equals("en")) {
            LocalManageUtil.saveSelectLanguage(WelcomeActivity.this, 3);
        } else {
            LocalManageUtil.saveSelectLanguage(WelcomeActivity.this, 2);
        }
        editor.apply();
        String area = getInstance().getArea();
        Log.e(TAG,"------->地區 = " + area);
        // A null or empty area falls back to "852", so the login and userInfo requests in goNext
        // always have an areaCode to send.
        if (area == null || area.length() == 0){
            getInstance().setArea("852");
        }
        // Started last, so the language and area defaults above are already in place before any
        // request is built.
        checkUpdateVersion();

    }

    /**
     * The request is tagged "VERSION". Success with matching versions, a missing item, any
     * exception, a server failure and a network error all continue to goNext; only a version
     * mismatch stops to show a dialog.
     */
    private void checkUpdateVersion() {

        Uri uri = getInstance().getPhoneApiUriBuilder("version").build();
        AjaxApi.getInstance().getString(uri, "VERSION", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String string) {

            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                getInstance().cancel("VERSION");
                try {
                    CheckVersion item = helper.getCheckVersion();
                    if (item != null) {
                        String isForce = item.getIsForce();
                        String version = item.getVersion();
                        String notice = item.getNotice();
                        String appVersion = DeviceUtils.getAppVersion(WelcomeActivity.this);
                        Log.e(TAG,"------>App version : " + appVersion);
                        // Plain string equality, so any difference in either direction shows a
                        // dialog; for example, server "2.1.0" against app "2.1" counts as a
                        // mismatch. A null version throws here and is caught below, which leads to
                        // goNext.
                        if (version.equals(appVersion)){
                            goNext();
                        }else if (isForce.equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WelcomeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                            builder.setMessage(notice);
                            builder.setPositiveButton(R.string.update, (dialog, which) -> {
                                goUpdate();
                                // The splash closes after opening the store, so returning from the
                                // store does not resume the version dialog.
                                WelcomeActivity.this.finish();
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WelcomeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                            builder.setMessage(notice);
                            builder.setPositiveButton(R.string.update, (dialog, which) -> {
                                goUpdate();
                                WelcomeActivity.this.finish();
                            });
                            // Declining the optional update continues with the normal routing, the
                            // same as a matching version.
                            builder.setNegativeButton(R.string.cancel, (dialog, which) -> goNext());
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    } else {
                        goNext();
                    }

                } catch (Exception e) {
                    // Any exception while reading the version item falls back to goNext, so a
                    // malformed response never leaves the user stuck on the splash.
                    e.printStackTrace();
                    goNext();
                }

            }

            @Override
            public void onFailed(String error, String messageInfo, XmlHelper helper) {
                goNext();
            }

            @Override
            public void onError(VolleyError volleyError) {
                goNext();
            }

        });

    }

    /**
     * Routing order: the guide first, then a deep link whose host is "login", then a silent
     * re-login when credentials are stored, and otherwise a cleared session followed by the main
     * page.
     */
    private void goNext() {
        Log.e(TAG, "----->goNext");
        boolean needGuide = getInstance().isNeedGuide();
        Log.e(TAG, "--------->isNeedGuide= " + needGuide);
        if (needGuide) {

            if (handler != null) {
                handler.sendEmptyMessage(MSG_GO_GUIDE);
            }
        } else {
            boolean connected = false;
            Intent intent = getIntent();
            // A deep link with host "login" opens the login screen. Setting connected to true
            // stops the auto-login branch from also running.
            if (intent != null && intent.getData() != null && intent.getData().getHost().equals("login")) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_GO_LOGIN);
                }
                connected = true;
            }
            if (!connected) {
                // Re-login needs both the LOGIN flag and a stored encrypted password. "UNKNOWN"
                // marks a missing password, and in that case the else branch clears the session.
                if (getInstance().isLogin() && !getInstance().getEncryptPW().equals("UNKNOWN")) {
                    String area = getInstance().getArea();
                    try {
                        // The password is decrypted while the URI is being built, so a decryption
                        // exception is caught by the catch below before any request is sent.
                        getInstance().getString(getInstance().getApiUriBuilder("login")
                                        .appendQueryParameter("mobileno", getInstance().getMobileNo())
                                        .appendQueryParameter("password", AESUtils.decrypt(getInstance().getEncryptPW()))
                                        .appendQueryParameter("rememberme", String.valueOf(getInstance().isAutoLogin()))
                                        .appendQueryParameter("areaCode", area)
                                        .build(),
                                "Login", new AjaxApi.ResponseListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onResponse(String string) {

                                    }

                                    @Override
                                    public void onSuccess(Result result, XmlHelper helper) {
                                        Login login = helper.getLogin();
                                        // The token must be stored before the userInfo request is
                                        // built, because that request reads it back through
                                        // getToken().
                                        getInstance().getUserDataEditor()
                                                .putString("TOKEN", login.getToken())
                                                .putBoolean("LOGIN", true)
                                                .remove("ADS")
                                                .apply();
                                        // The returned request is stored in the userInfo field so
                                        // that the error callback can re-queue it for a retry.
                                        userInfo = getInstance().getString(getInstance().getApiUriBuilder("userInfo")
                                                .appendQueryParameter("mobileno", getInstance().getMobileNo())
                                                .appendQueryParameter("token", getInstance().getToken())
                                                .appendQueryParameter("areaCode", getInstance().getArea())
                                                .build(), "USERINFO", new AjaxApi.ResponseListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onResponse(String string) {

                                            }

                                            @Override
                                            public void onSuccess(Result result, XmlHelper helper) {
                                                getInstance().cancel("USERINFO");
                                                if ((handler != null)) {
                                                    handler.sendEmptyMessage(MSG_GO_MAIN);
                                                }
                                            }

                                            @Override
                                            public void onFailed(String error, String messageInfo, XmlHelper helper) {
                                                // A server-side rejection of user info clears the
                                                // same session keys as a failed login. The user
                                                // still reaches the main page, now logged out.
                                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                                getInstance().getUserDataEditor().remove("LOGIN")
                                                        .remove("PARTNER")
                                                        .remove("MOBILENO")
                                                        .remove("TOKEN")
                                                        .remove("AMOUNT")
                                                        .remove("PARENTALAUTOPASS")
                                                        .remove("SHOWSELECTPLAN")
                                                        .remove("REMEMBERME")
                                                        .remove("REFRESH_MAIN")
                                                        .remove("ENCRYPT_PW")
                                                        .remove("JSESSIONID")
                                                        .remove("ADS")
                                                        .apply();
                                                if (handler != null) {
                                                    handler.sendEmptyMessage(MSG_GO_MAIN);
                                                }

                                            }

                                            @Override
                                            public void onError(VolleyError volleyError) {
                                                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                                                // On the first network error, the same request is
                                                // re-queued after 2000 ms. The local Handler shadows
                                                // the field only inside this block, so the else-if
                                                // below tests the activity's handler field and goes
                                                // to the main page on the second error.
                                                if (cacheClear) {
                                                    cacheClear = false;
                                                    // Retry the user info request once after a short delay
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(() -> getInstance().getQueue().add(userInfo), 2000);
                                                } else if (handler != null) {
                                                    handler.sendEmptyMessage(MSG_GO_MAIN);
                                                }
                                            }

                                        });
                                    }

                                    @Override
                                    public void onFailed(String error, String messageInfo, XmlHelper helper) {
                                        // A rejected login clears every stored session key,
                                        // including the encrypted password, so the next launch
                                        // takes the logged-out path instead of retrying.
                                        getInstance().getUserDataEditor().remove("LOGIN")
                                                .remove("MOBILENO")
                                                .remove("PARTNER")
                                                .remove("TOKEN")
                                                .remove("AMOUNT")
                                                .remove("PARENTALAUTOPASS")
                                                .remove("SHOWSELECTPLAN")
                                                .remove("REMEMBERME")
                                                .remove("REFRESH_MAIN")
                                                .remove("ENCRYPT_PW")
                                                .remove("JSESSIONID")
                                                .remove("ADS")
                                                .apply();
                                        if (handler != null) {
                                            // The 1000 ms delay is removed by onDestroy if the
                                            // activity ends first, because it goes through the
                                            // field handler.
                                            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError volleyError) {
                                        // A network error during login keeps the stored session
                                        // intact and sends the user to downloads rather than the
                                        // main page.
                                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                                        if (handler != null) {
                                            handler.sendEmptyMessage(MSG_GO_DOWNLOAD);
                                        }
                                    }

                                });
                    } catch (Exception e) {
                        // A failure while building or sending the login request goes to the main
                        // page without clearing the stored session.
                        e.printStackTrace();
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_GO_MAIN);
                        }
                    }

                } else {

                    // Reached when there is no login flag or no stored password. Leftover keys are
                    // wiped so the main page starts from a clean logged-out state.
                    getInstance().getUserDataEditor().remove("LOGIN")
                            .remove("MOBILENO")
                            .remove("PARTNER")
                            .remove("TOKEN")
                            .remove("AMOUNT")
                            .remove("PARENTALAUTOPASS")
                            .remove("SHOWSELECTPLAN")
                            .remove("REMEMBERME")
                            .remove("REFRESH_MAIN")
                            .remove("ENCRYPT_PW")
                            .remove("JSESSIONID")
                            .remove("ADS")
                            .apply();
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
                    }
                }
            }
        }
    }

    /**
     * Unlike the other destinations, this one does not finish the splash, so it stays in the back
     * stack behind LoginActivity.
     */
    private void goLoginPage() {
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void goGuidePage() {
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void goMainPage() {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        WelcomeActivity.this.finish();
    }

    /**
     * The custom transition is applied after finish so that it animates the switch from the splash
     * to downloads.
     */
    private void goDownloadPage() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MyDownloadsActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Opens APP_URL with ACTION_VIEW, letting the system choose the store app or a browser.
     */
    private void goUpdate() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL)));
    }

    /**
     * Removes every pending message, including delayed MSG_GO_MAIN posts, then nulls the handler.
     * The null checks throughout then turn late network callbacks into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Fixed identifier that this screen gives for BaseActivity's getScreenName.
     */
    @Override
    public String getScreenName() {
        return "welcome";
    }
}
