/*
 * Describes the monthly subscription and, when the launching intent sets canFree, offers a
 * free-trial button; without that flag the button is hidden. A logged-in user is sent to the plan
 * list and anyone else to the login screen in sign-up mode. Both are started with request code 0,
 * so onActivityResult closes this screen once either one returns. Back navigation, from the key or
 * the up arrow, ends by starting the main screen with the "login" action.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.AjaxApi;

public class SubscriptionActivity extends BaseActivity {
    private final String TAG=SubscriptionActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.nav_monthly_subscription);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView title = (TextView) findViewById(R.id.subscription_title);
        TextView desc = (TextView) findViewById(R.id.subscription_desc);

        Intent intent = getIntent();

        // A null intent or a missing extra counts as false, so the trial button is hidden.
        if (intent != null && intent.getBooleanExtra("canFree", false)) {

            title.setText(getString(R.string.free_plan_trial));
            desc.setText(getString(R.string.free_trial_desc));
            setTitle(getString(R.string.free_plan_trial));

            // Login state is read only once here, so logging in later while this screen is open
            // does not change the button's target.
            if(AjaxApi.getInstance().isLogin()){
                findViewById(R.id.go_to_subscription).setOnClickListener(v -> {
                    Intent intentToSub = new Intent();
                    intentToSub.setClass(SubscriptionActivity.this, PlanSubscribableActivity.class);
                    startActivityForResult(intentToSub, 0);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                });
            }else{
                findViewById(R.id.go_to_subscription).setOnClickListener(v -> {
                    Intent intentToSub = new Intent();
                    intentToSub.setClass(SubscriptionActivity.this, LoginActivity.class);
                    intentToSub.putExtra("action","signup");
                    startActivityForResult(intentToSub, 0);
                });
            }


        } else {
            findViewById(R.id.go_to_subscription).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.d("An", String.valueOf(id));

        if (id == android.R.id.home) {
            // Routing the up arrow through onBackPressed makes it end on the main screen as well.
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    private void goMainPage(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("login");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG,"------>onBackPressed");
        super.onBackPressed();
        // After the default back handling, the main screen is started explicitly and this activity
        // finished, so the user lands there rather than on the previous screen.
        goMainPage();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result code closes this screen, including a cancel from the child.
        if(requestCode == 0) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getScreenName() {
        return "subscription";
    }
}
