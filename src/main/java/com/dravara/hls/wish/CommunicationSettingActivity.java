/*
 * Loads the user's profile when the screen opens and shows its acceptPublicize value on the
 * promotion switch. Once that load succeeds, a click listener is attached to the switch. Each
 * click sends an updateUserProfile request that repeats the loaded name, email, gender and
 * birthday along with the switch's new state. Both requests go through the AjaxApi singleton,
 * using the mobile number, token and area code it holds. Each request has a ResponseListener that
 * shows the loading indicator on start and hides it on response, failure or error. If the update
 * fails, the switch is set back to the last value loaded or saved.
 */
package com.dravara.hls.wish;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

public class CommunicationSettingActivity extends ProgressAppCompatActivity {
    /**
     * Mirrors acceptPublicize: checked stands for "yes" and unchecked for "no", both when the
     * profile is loaded and when the update is sent.
     */
    private SwitchCompat promotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_communication_setting);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.communication_setting);

        promotion = (SwitchCompat) findViewById(R.id.dravara_promotion);

        // Handles the initial userProfile request. It also keeps the loaded profile and the
        // last loaded or saved acceptPublicize value, which the update listener created inside
        // onSuccess reads.
        AjaxApi.ResponseListener userInfoListener = new AjaxApi.ResponseListener() {
            // Last known acceptPublicize value from the load; the update listener's onFailed and
            // onError restore the switch from it. A successful update stores the value it saved.
            private String temp;
            private UserProfile userProfile;

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.i("UserInfo", "Response -> " + response);
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                userProfile = xmlHelper.getUserProfile();
                temp = userProfile.getAcceptPublicize();
                // The comparison is exact and case-sensitive, so any other value, such as "Yes" or
                // "no", leaves the switch unchecked.
                if(userProfile.getAcceptPublicize().equals("yes")) {
                    promotion.setChecked(true);
                }
                else {
                    promotion.setChecked(false);
                }

                // The listener is attached only after the profile has loaded, so every request has
                // userProfile to copy from; gender is sent in lower case. OnClickListener is used
                // rather than a checked-change listener, so the setChecked calls that revert the
                // switch send no further request. By the time onClick runs the switch has already
                // toggled, so isChecked() gives the new state: tapping an unchecked switch sends
                // acceptPublicize=yes.
                promotion.setOnClickListener(view -> AjaxApi.getInstance().getString(
                        AjaxApi.getInstance().getApiUriBuilder("updateUserProfile")
                                .appendQueryParameter("mobileno",
                                        AjaxApi.getInstance().getMobileNo())
                                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                .appendQueryParameter("name", userProfile.getUserName())
                                .appendQueryParameter("email", userProfile.getEmail())
                                .appendQueryParameter("gender", userProfile.getGender()
                                        .toLowerCase())
                                .appendQueryParameter("birthday", userProfile.getBirthday())
                                .appendQueryParameter("acceptPublicize",
                                        promotion.isChecked() ? "yes" : "no")
                                .build(), "UPDATE", new AjaxApi.ResponseListener() {
                            private final String sent = promotion.isChecked() ? "yes" : "no";

                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i("UserInfo", "Response -> " + response);
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(Result result, XmlHelper xmlHelper) {
                                Toast.makeText(getApplicationContext(), result
                                        .getMessage(), Toast.LENGTH_SHORT).show();
                                temp = sent;
                                track_loadingSpeed();
                            }

                            @Override
                            public void onFailed(String message, String status, XmlHelper
                                    xmlHelper) {
                                hideLoadingImmediately();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                                        .show();
                                // Sets the switch back to the last loaded or saved value, undoing
                                // the toggle that this request did not save.
                                if(temp.equals("yes")) {
                                    promotion.setChecked(true);
                                }
                                else {
                                    promotion.setChecked(false);
                                }
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                hideLoadingImmediately();
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.app_network_fail), Toast.LENGTH_SHORT)
                                        .show();
                                // Same revert as in onFailed, here for a network-level error.
                                if(temp.equals("yes")) {
                                    promotion.setChecked(true);
                                }
                                else {
                                    promotion.setChecked(false);
                                }
                            }
                        }));
            }

            @Override
            public void onFailed(String message, String status, XmlHelper xmlHelper) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError volleyError) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail),
                        Toast.LENGTH_SHORT).show();
            }
        };
        // Starts the load. The mobile number, token and area code read from AjaxApi here are read
        // again from it for each update request.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("userProfile")
                .
                appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build(), "USERINFO", userInfoListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));

        // The action bar's up arrow is handled like the back key, so it gets the same exit
        // animation; the superclass result is still returned.
        if(id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the back/gone transition once the activity has started finishing.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeLoading runs after super.onDestroy and pairs with the showLoading calls made by the
        // request listeners.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "communicationSetting";
    }
}
