/*
 * Offers two sign-up routes on one screen. The submit button opens the subscribable monthly plan
 * list on top of this screen. The other button opens LoginActivity with action "signupcsl" and
 * finishes this screen. Up and back navigation both play the back/gone transition.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

public class SignUpTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_type);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_signup);

        // This route keeps the screen on the back stack, unlike the login route below, and plays
        // the enter/exit transition.
        findViewById(R.id.signup_submit_btn).setOnClickListener(v -> {
            Intent intent = SubscribableMonthlyPlanActivity.CreateIntent.of(SignUpTypeActivity.this);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        findViewById(R.id.csl_register_btn).setOnClickListener(v ->
        {
            Intent intent = new Intent();
            intent.setClass(SignUpTypeActivity.this, LoginActivity.class);
            intent.putExtra("action", "signupcsl");
            startActivity(intent);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    public String getScreenName() {
        return "signUpType";
    }
}
