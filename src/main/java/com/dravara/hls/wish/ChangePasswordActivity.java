/*
 * Lets the user change the account password from three fields: current, new and repeated new. The
 * save action in the menu sends all three with the session's mobile number, token and area code to
 * the changePassword API. On success the new password is stored AES-encrypted in the user data
 * preferences, the server's message is shown, and the screen closes; on failure or network error a
 * toast is shown and the user stays on the screen. The loading indicator is shown when the request
 * starts and closed on response, failure, error or destroy.
 */
package com.dravara.hls.wish;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.util.AESUtils;

public class ChangePasswordActivity extends ProgressAppCompatActivity {

    /**
     * Fields for the current, new and repeated new password, found in onCreate and read when save
     * is tapped.
     */
    private EditText oldPassword, newPassword, renewPassword;

    @Override
    public String getScreenName() {
        return "changePassword";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.change_password);

        oldPassword = (EditText) findViewById(R.id.old_pw);
        newPassword = (EditText) findViewById(R.id.new_pw);
        renewPassword = (EditText) findViewById(R.id.re_new_pw);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));

        // Home goes back but does not return early, so the call still reaches the superclass
        // below.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }

        if (id == R.id.actionbar_save){

            // A field counts as empty after trimming, but the values sent keep their original
            // spacing; matching the new and repeated passwords is left to the server.
            if(!(oldPassword.getText().toString().trim().isEmpty())
                    && !(newPassword.getText().toString().trim().isEmpty())
                    && !(renewPassword.getText().toString().trim().isEmpty())){
                AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("changePassword")
                        .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                        .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                        .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                        .appendQueryParameter("password", oldPassword.getText().toString())
                        .appendQueryParameter("newPassword", newPassword.getText().toString())
                        .appendQueryParameter("confirmPassword", renewPassword.getText().toString())
                        .build(), "PASSWORD", new AjaxApi.ResponseListener() {
                    @Override
                    public void onStart() {
                        // The loading indicator spans the request; a raw response hides it
                        // normally, while failure and error hide it immediately.
                        showLoading();
                    }

                    @Override
                    public void onFailed(String RET, String msg, XmlHelper xmlHelper) {
                        hideLoadingImmediately();
                        // A failed result shows a generic invalid-input message rather than the
                        // server's text.
                        Toast.makeText(getApplicationContext(), getString(R.string.invalid_input_please_enter_again), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(com.dravara.hls.wish.ApiUtil.ApiXml.Result result, com.dravara.hls.wish.ApiUtil.XmlHelper xmlHelper) {
                        try{
                            // Stores the new password encrypted for later use. If encryption
                            // throws, the stored value is left as it was and the screen still
                            // closes.
                            AjaxApi.getInstance().getUserDataEditor().putString("ENCRYPT_PW", AESUtils.encrypt(newPassword.getText().toString())).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.please_enter_required_fields), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu, menu);

        // The shared edit menu is reused with only save visible.
        menu.findItem(R.id.actionbar_edit).setVisible(false);
        menu.findItem(R.id.actionbar_save).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading indicator still open when the activity is destroyed, for example
        // after going back during a request.
        closeLoading();
    }

}
