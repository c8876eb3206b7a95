package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.GenraList;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

/**
 * Shows the user's profile. It loads the profile and then the genre list each time it comes to the
 * front, so an edit made in MyProfileEditActivity shows on return; the edit item opens that
 * screen with both.
 */
public class MyProfileActivity extends ProgressAppCompatActivity {
    private static final String TAG = "MyProfileActivity";

    private TextView mName, mEmail, mGender, mBirthday;
    private UserProfile profile;
    private GenraList genraList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.my_profile);

        mName = (TextView) findViewById(R.id.profile_name);
        mEmail = (TextView) findViewById(R.id.profile_email);
        mGender = (TextView) findViewById(R.id.profile_gender);
        mBirthday = (TextView) findViewById(R.id.profile_birthday);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserProfile();
    }

    private void loadUserProfile() {
        AjaxApi ajaxApi = AjaxApi.getInstance();
        ajaxApi.getString(ajaxApi.getApiUriBuilder("userProfile")
                .appendQueryParameter("mobileno", ajaxApi.getMobileNo())
                .appendQueryParameter("token", ajaxApi.getToken())
                .appendQueryParameter("areaCode", ajaxApi.getArea())
                .build(), "PROFILE", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Response -> " + response);
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                profile = xmlHelper.getUserProfile();
                showProfile();
                loadGenraList();
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper xmlHelper) {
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

    private void loadGenraList() {
        AjaxApi ajaxApi = AjaxApi.getInstance();
        ajaxApi.getString(ajaxApi.getApiUriBuilder("genraList")
                .appendQueryParameter("mobileno", ajaxApi.getMobileNo())
                .appendQueryParameter("token", ajaxApi.getToken())
                .appendQueryParameter("areaCode", ajaxApi.getArea())
                .build(), "GENRA", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Response -> " + response);
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                genraList = xmlHelper.getGenraList();
                track_loadingSpeed();
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper xmlHelper) {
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

    private void showProfile() {
        if (profile == null) {
            return;
        }
        mName.setText(profile.getUserName());
        mEmail.setText(profile.getEmail());
        String gender = profile.getGender() == null ? "" : profile.getGender().toLowerCase();
        if (gender.equals("male")) {
            mGender.setText(R.string.profile_gender_male);
        } else if (gender.equals("female")) {
            mGender.setText(R.string.profile_gender_female);
        } else {
            mGender.setText("");
        }
        mBirthday.setText(profile.getBirthday());
    }

    /**
     * Opens the edit form once both the profile and the genre list have arrived.
     */
    private void goEditProfile() {
        if (profile != null && genraList != null) {
            Intent intent = new Intent();
            intent.setClass(this, MyProfileEditActivity.class);
            intent.putExtra("profile", profile);
            intent.putExtra("genraList", genraList);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        menu.findItem(R.id.actionbar_edit).setVisible(true);
        menu.findItem(R.id.actionbar_save).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.actionbar_edit) {
            goEditProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "myProfile";
    }
}
