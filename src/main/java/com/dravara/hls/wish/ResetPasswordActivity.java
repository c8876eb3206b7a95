/*
 * Sends a reset code for a mobile number, received in the "mobileno" intent extra, to the
 * resetPassword API together with the current area. Each tap on the reset button sends a new
 * request. On success the area is stored in AjaxApi, the server's message appears as a toast, and
 * a non-cancelable dialog closes the screen. Server or network failures show only a toast and
 * leave the screen open for another try.
 */
package com.dravara.hls.wish;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

public class ResetPasswordActivity extends ProgressAppCompatActivity {
    /**
     * Read once from the launching intent and reused for every request.
     */
    private String mobileNumber;

    private AlertDialog.Builder alertDlg ;
    private EditText verificationCode;
    /**
     * Captured once in onCreate, so an area change made elsewhere while this screen is open is not
     * picked up.
     */
    private String curArea;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.reset_password);

        verificationCode=  (EditText)findViewById(R.id.verification_code);

        mobileNumber = getIntent().getStringExtra("mobileno");

        curArea=AjaxApi.getInstance().getArea();
        // Effectively final copy, so the click lambda and the listener inside it can capture it.
        String areaCode=curArea;
        findViewById(R.id.reset_password).setOnClickListener(view -> {
            // The code is read from the field at tap time and sent untrimmed, without any check on
            // the device. The token is a fixed value and the request tag is "PASSWORD".
            AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("resetPassword")
                            .appendQueryParameter("mobileno", mobileNumber)
                            .appendQueryParameter("resetCode", verificationCode.getText().toString())
                            .appendQueryParameter("token", "UNKNOWN")
                            .appendQueryParameter("areaCode", areaCode)
                            .build(),
                    "PASSWORD",
                    new AjaxApi.ResponseListener() {
                        @Override
                        public void onStart() {
                            // The spinner is hidden by onResponse, or by hideLoadingImmediately on
                            // the failure paths.
                            showLoading();
                        }

                        @Override
                        public void onResponse(String rawResult) {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(Result result, XmlHelper xml) {
                            // The area is saved as the default only after the server accepts the
                            // code.
                            AjaxApi.getInstance().setArea(areaCode);
                            // Shows the server's message briefly, then a non-cancelable dialog
                            // whose OK button finishes the activity, so the user must acknowledge
                            // the SMS notice.
                            final Toast toast = Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                            toast.show();
                            alertDlg =new AlertDialog.Builder(new ContextThemeWrapper(ResetPasswordActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                            alertDlg.setMessage(getString(R.string.new_password_send_to_sms));
                            alertDlg.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                ResetPasswordActivity.this.finish();
                            });
                            alertDlg.setCancelable(false);
                            alertDlg.show();
                        }

                        @Override
                        public void onFailed(String error, String keyword, XmlHelper xml) {
                            // Removes the spinner at once and shows the server's error text; the
                            // entered code stays in place so the user can correct it.
                            hideLoadingImmediately();
                            final Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A transport failure gets a generic network message instead of server
                            // text.
                            hideLoadingImmediately();
                            final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
        });

    }

    //返回按钮点击事件
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        Log.d("An",String.valueOf(id));
        // The home (up) arrow goes through onBackPressed so it uses the same exit animation.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An","action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must follow super.onBackPressed() so the back/gone animation replaces the default
        // transition.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes sure the progress UI does not outlive the activity.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        // The screen name this activity reports through getScreenName.
        return "resetPassword";
    }
}
