/*
 * Signs a user in by mobile number, password and region, then routes them onward. onCreate wires
 * the two region images, restores the saved region and remembered number, and may open sign-up at
 * once when the intent carries an action extra. login checks the fields and sends a login request
 * through AjaxApi. On success it stores the partner, token and flags in the user-data editor.
 * Then, depending on the action extra and the partner, it either finishes, opens the main page, or
 * first fetches the profile in goToMain to choose between a subscription screen and the main page.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Login;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.util.AESUtils;

/**
 * use volley Ajax api get login infomation
 */
public class LoginActivity extends ProgressAppCompatActivity {
    private EditText mobileNumber;
    private EditText password;
    private SwitchCompat remember;

    /**
     * This is the region code sent with each login; "852" is the default, and chooseLocation reads
     * this value to dim the unselected image.
     */
    private String areaCode = "852";
    private ImageView iv_macau;
    private ImageView iv_hk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileNumber = findViewById(R.id.mobileNumber);
        password = findViewById(R.id.password);
        remember = findViewById(R.id.remember);

        iv_macau = findViewById(R.id.iv_macau);
        iv_macau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaCode = "853";//澳门
                chooseLocation();
            }
        });
        iv_hk = findViewById(R.id.iv_hk);
        iv_hk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaCode = "852";//中国香港
                chooseLocation();
            }
        });

        // The stored region overrides the default, so the highlight matches the region that the
        // last successful login saved with setArea.
        areaCode = AjaxApi.getInstance().getArea();
        chooseLocation();

        String rememberMobileNo = AjaxApi.getInstance().getRememberMobileNo();
        // A stored value of "UNKNOWN" counts as nothing remembered, just like an empty one.
        if (!rememberMobileNo.isEmpty() && !rememberMobileNo.equals("UNKNOWN")) {
            mobileNumber.setText(rememberMobileNo);
        }

        findViewById(R.id.login_btn).setOnClickListener(view -> login());
        Intent intent = this.getIntent();
        // 检查意图是否有效，无效不做处理
        if (intent == null || intent.getStringExtra("action") == null) {

        } else {
            String action = intent.getStringExtra("action");
            switch (action){
                case "signup":
                    // With the action "signup" the plan screen opens on top at once, and this
                    // activity stays beneath it.
                    startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(getApplicationContext()));
                    break;
                case "signupcsl":
                    boolean isEng = AjaxApi.getInstance().getLanguageWithDefaultHK().equals("en");

                    // The in-app browser page gets "eng" when the saved language is "en" and "chi"
                    // otherwise.
                    String lang = isEng?  "eng" : "chi";
                    openInAppBrowser("http://carrier-portal.example/cslwap/portal/login.jsp?lang="+lang+"&returnURL=http://register.example/cslRegister?request_locale=zh_HK&partner=csl", getString(R.string.nav_signup));
                    break;
                default:
                    break;
            }
        }
        findViewById(R.id.signup).setOnClickListener(view -> {
            startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(getApplicationContext()));

            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
        findViewById(R.id.reset_password).setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), GetResetPasswordCodeActivity.class)));

        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and submits; returning true consumes the key, while
                // other keys fall through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeKeyboard();
                    login();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void login() {
        String mobile = mobileNumber.getText().toString();
        String pass = password.getText().toString();
        // Each empty field shows its own message and stops before any request is built.
        if (mobile.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.mobile_is_empty), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (pass.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.password_is_empty), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // All credentials go into query parameters of the login URI; rememberme is the switch
        // state as "true" or "false".
        Uri uri = AjaxApi.getInstance().getApiUriBuilder("login")
                .appendQueryParameter("mobileno", mobile)
                .appendQueryParameter("password", pass)
                .appendQueryParameter("rememberme", String.valueOf(remember.isChecked()))
                .appendQueryParameter("areaCode", areaCode)
                .build();

        AjaxApi.getInstance().getString(uri, "Login", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
                Log.i("Result", "Start");
            }

            @Override
            public void onResponse(String response) {
                // The login response carries the session token, so it is not logged
                Log.i("Result", "Response received");
            }

            @Override
            public void onSuccess(Result re, XmlHelper helper) {
                // The chosen region is saved only on success, so a failed attempt leaves the
                // stored region unchanged.
                AjaxApi.getInstance().setArea(areaCode);
                Login login = helper.getLogin();
                try {
                    // MOBILENO and REMEMBER_MOBILE both take the number as typed in the field, not
                    // a value from the response, and the ADS entry is removed.
                    AjaxApi.getInstance().getUserDataEditor()
                            .putString("PARTNER", login.getPartner())
                            .putString("MOBILENO", mobileNumber.getText().toString())
                            .putString("REMEMBER_MOBILE", mobileNumber.getText().toString())
                            .putString("TOKEN", login.getToken())
                            .putBoolean("LOGIN", true)
                            .putBoolean("REMEMBERME", remember.isChecked())
                            .putBoolean("PARENTALAUTOPASS", true)
                            .putBoolean("SHOWSELECTPLAN", true)
                            .remove("ADS")
                            .apply();


                    //保存用户账号密码
                    AjaxApi.getInstance().getUserDataEditor().putString("ENCRYPT_PW", AESUtils.encrypt(password.getText().toString())).apply();
                } catch (Exception e) {
                    // If encryption throws, the earlier apply has already stored the session, so
                    // login still goes on and only ENCRYPT_PW is not written.
                    Log.i("LogA", "encrypt error: -> " + e.getMessage());
                    e.printStackTrace();
                }


                Intent intent = LoginActivity.this.getIntent();
                // 检查意图是否有效，无效则按合作方进入首页
                if (intent == null || intent.getStringExtra("action") == null) {
                    // The partner is lowercased so the comparison ignores case; a match goes
                    // through the profile check in goToMain, and any other partner goes straight
                    // to the main page.
                    if (login.getPartner().toLowerCase().equals("dravara")) {
                        goToMain()
                        ;
                    } else {
                        goMainPage();
                    }
                } else {
                    String action = intent.getStringExtra("action");

                    switch (action) {
                        case "finish":
                            // With "finish" the activity just closes, returning to whatever
                            // launched it.
                            finish();
                            break;
                        case "signup":
                            if (login.getPartner().toLowerCase().equals("dravara")) {
                                goToMain()
                                ;
                            } else {
                                goMainPage();
                            }
                            break;
                        // Any other action value, including "signupcsl", starts nothing, and this
                        // screen stays open after login.
                        default:
                            break;
                    }
                }

                // The server message is shown after navigation has been started, on every success
                // path.
                Toast.makeText(getApplicationContext(), re.getMessage(), Toast.LENGTH_SHORT).show();

                hideLoading();
            }

            @Override
            public void onFailed(String code, String msg, XmlHelper helper) {
                hideLoadingImmediately();
                // The toast shows the failure code, not msg; msg goes only to the log.
                Toast.makeText(getApplicationContext(), code, Toast.LENGTH_SHORT)
                        .show();

                Log.i("Result", "Failed on -> " + code + " " + msg);
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT)
                        .show();
                Log.i("Error", error.toString());
            }
        });
    }

    private void chooseLocation() {
        // Any code other than "853", including null, highlights iv_hk, and the unselected image is
        // dimmed to 30% opacity.
        if (areaCode != null && areaCode.equals("853")) {
            iv_hk.setAlpha(0.3f);
            iv_macau.setAlpha(1.0f);
        } else {
            iv_hk.setAlpha(1.0f);
            iv_macau.setAlpha(0.3f);
        }
    }

    private void goToMain() {
        // Uses the mobile number, token and region held by AjaxApi; this runs right after login's
        // onSuccess has stored them.
        Uri uri = AjaxApi.getInstance().getApiUriBuilder("userProfile")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build();
        AjaxApi.getInstance().getString(uri, "USERINFO", new AjaxApi.ResponseListener() {
            private UserProfile user;

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.i("Result", "Response -> " + response);
                // Loading is hidden here, on the raw response, rather than in onSuccess.
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                user = helper.getUserProfile();
                // The subscription screen opens only when the user can take a free trial, has no
                // plan and the stored partner matches the same value login checks; otherwise the
                // main page opens.
                if (user.canFreeTrial()
                       && AjaxApi.getInstance().getPartner().toLowerCase().equals("dravara")
                       && !user.hasPlan()) {
                    goSubscribe();
                } else {
                    goMainPage();
                }
                // Closes login on both branches, including after goSubscribe, which does not
                // finish on its own.
                finish();
            }

            @Override
            public void onFailed(String code, String msg, XmlHelper helper) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), code, Toast.LENGTH_SHORT)
                        .show();
                // A profile failure still lands on the main page, since login itself has already
                // succeeded; a network error below does the same.
                goMainPage();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT)
                        .show();
                goMainPage();
            }
        });
    }

    private void goSubscribe() {
        Intent intent = new Intent();
        intent.setClass(this, PlanSubscribableActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void goMainPage() {
        // 首页
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("login");
        startActivity(intent);
        finish();
    }

    /**
     * Opens WebBrowserActivity with the url and title extras and the same enter and exit
     * animations as the other forward moves.
     */
    public void openInAppBrowser(String url, String title){
        Intent intent = new Intent();
        intent.setClass(this, WebBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading display so it does not outlive the activity if a request is still
        // pending.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "login";
    }
}
