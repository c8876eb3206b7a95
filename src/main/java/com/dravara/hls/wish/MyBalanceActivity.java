/*
 * Shows the user's credit balance and plan details, filling hidden screen sections from the
 * server's user-profile reply. onCreate looks up the views and hides every plan and ticket
 * section. It then builds a userProfile request whose listener shows the sections the profile and
 * the current partner allow. For partners other than dravara, that listener also sends a userInfo
 * request that fills the tickets section. Pulling to refresh cancels requests tagged USERINFO and
 * adds the stored profile request to the queue again. onDestroy cancels the same tag and drops the
 * delayed spinner reset.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserInfo;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

public class MyBalanceActivity extends BaseActivity {

    private TextView email;
    private TextView mpBalance;
    private TextView mpPlanName;
    private TextView mpPlanDetail;
    private TextView mpContractStart;
    private TextView subscription;
    private TextView ticketNum;
    private TextView ticketExpiryDate;
    private TextView nmpBalance;
    private TextView nmpExpiryDate;
    /**
     * Its spinner is turned on by the request's onStart, and turned off on failure, on error, or
     * 1.5 seconds after a successful reply.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so each pull to refresh can reuse the same profile request instead of building a new
     * one. It is null until the end of onCreate.
     */
    private StringRequest userInfoRequest;
    /**
     * Created with the activity, so it posts to the thread that built the activity. It only holds
     * the delayed spinner reset, which onDestroy removes.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.credit_balance);

        TextView profile_account_no = (TextView) findViewById(R.id.profile_account_no);
        email = (TextView) findViewById(R.id.profile_email);
        mpBalance = (TextView) findViewById(R.id.mp_balance);
        mpPlanName = (TextView) findViewById(R.id.mp_plan_name);
        mpPlanDetail = (TextView) findViewById(R.id.mp_plan_detail);
        mpContractStart = (TextView) findViewById(R.id.mp_contract_start);
        subscription = (TextView) findViewById(R.id.show_subscription);
        ticketNum = (TextView) findViewById(R.id.ticket_number);
        ticketExpiryDate = (TextView) findViewById(R.id.ticket_s_expiry_date);
        nmpBalance = (TextView) findViewById(R.id.nmp_balance);
        nmpExpiryDate = (TextView) findViewById(R.id.nmp_expiry_date);

        String accNo = AjaxApi.getInstance().getMobileNo();
        // The API reports a missing number as the text UNKNOWN. That case shows a blank field
        // instead.
        profile_account_no.setText(accNo.equals("UNKNOWN") ? "" : accNo);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Cancelling the USERINFO tag first drops any profile or ticket request still in flight
        // before the stored request is queued again. The null check covers a refresh fired before
        // userInfoRequest is assigned.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (userInfoRequest != null) {
                AjaxApi.getInstance().cancel("USERINFO");
                AjaxApi.getInstance().getQueue().add(userInfoRequest);
            }
        });

        // All four sections start hidden. Only a successful profile reply makes any of them
        // visible, so on failure or error the screen shows no stale or empty plan data.
        findViewById(R.id.monthly_plan).setVisibility(View.GONE);
        findViewById(R.id.non_monthly_plan).setVisibility(View.GONE);
        findViewById(R.id.tickets_user).setVisibility(View.GONE);
        findViewById(R.id.choose_plan).setVisibility(View.GONE);

        // The query carries the mobile number, token and area code from the AjaxApi singleton as
        // they are at creation time. Later refreshes reuse this request, so they send these same
        // values.
        userInfoRequest = AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("userProfile")
                        .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                        .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                        .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                        .build()
                , "USERINFO", new AjaxApi.ResponseListener() {
                    // Holds the profile from the latest successful reply. Each success replaces
                    // it.
                    UserProfile userProfile;

                    @Override
                    public void onStart() {
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.i("UserInfo", "Response -> " + result);
                    }

                    @Override
                    public void onSuccess(Result api, XmlHelper xml) {
                        userProfile = xml.getUserProfile();

                        Log.i("UserProfile", "Name -> " + userProfile.getEmail());
                        email.setText(userProfile.getEmail());

                        Log.i("UserProfile", "Name -> " + userProfile.getPointsMonthly());
                        // Tickets are only loaded and shown for partners other than DRAVARA
                        if(!AjaxApi.getInstance().getPartner().toLowerCase().equals("dravara")){
                            // This ticket request reuses the USERINFO tag, so a refresh or
                            // onDestroy cancels it together with the profile request. Its failure
                            // and error handlers do nothing, and the tickets section stays hidden.
                            AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("userInfo")
                                            .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                            .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                            .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                                            .build()
                                    , "USERINFO", new AjaxApi.ResponseListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onResponse(String result) {
                                            Log.i("UserInfo", "Info Response -> " + result);
                                        }

                                        @Override
                                        public void onSuccess(Result api, XmlHelper xml) {
                                            // The tickets section is shown only once ticket data
                                            // has arrived.
                                            findViewById(R.id.tickets_user).setVisibility(View.VISIBLE);
                                            UserInfo userInfo = xml.getUserInfo();
                                            ticketNum.setText(userInfo.getTickets());
                                            ticketExpiryDate.setText(userInfo.getExpireDate());
                                            // Loading speed is tracked only after the tickets have
                                            // arrived or been skipped for dravara. A failed ticket
                                            // request therefore records nothing.
                                            track_loadingSpeed();
                                        }

                                        @Override
                                        public void onFailed(String toast, String code, XmlHelper xml) {
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                        }
                                    }
                            );
                        } else {
                            findViewById(R.id.tickets_user).setVisibility(View.GONE);
                            track_loadingSpeed();
                        }

                        // Whether the monthly plan applies depends on both the profile and whether
                        // the partner is dravara, so the same profile can show different sections
                        // per partner.
                        if (userProfile.isShowMonthlyPlan(AjaxApi.getInstance().getPartner().toLowerCase().equals("dravara"))) {
                            findViewById(R.id.monthly_plan).setVisibility(View.VISIBLE);
                            mpBalance.setText(userProfile.getPointsMonthly());
                            mpPlanName.setText(userProfile.getPlanName());
                            mpPlanDetail.setText(userProfile.getPlanDesc());
                            mpContractStart.setText(userProfile.getContractStart());

                        } else {
                            findViewById(R.id.monthly_plan).setVisibility(View.GONE);
                        }

                        // This check does not depend on the partner. It runs separately from the
                        // monthly check, so both plan sections can be visible at once.
                        if (userProfile.isNonMonthlyPlan()) {
                            findViewById(R.id.non_monthly_plan).setVisibility(View.VISIBLE);
                            nmpBalance.setText(userProfile.getPointsRecharge());
                            nmpExpiryDate.setText(userProfile.getBalanceExpireTime());
                        } else {
                            findViewById(R.id.non_monthly_plan).setVisibility(View.GONE);
                        }

                        // Both branches below open the same PlanSubscribableActivity with the same
                        // transition. Only the label differs, set by whether a free trial is
                        // available.
                        if (userProfile.showChoosePlan(AjaxApi.getInstance().getPartner().toLowerCase().equals("dravara"))) {
                            findViewById(R.id.choose_plan).setVisibility(View.VISIBLE);

                            if (userProfile.canFreeTrial()) {
                                subscription.setText(getString(R.string.free_plan_trial));
                                findViewById(R.id.show_subscription)
                                        .setOnClickListener(v -> {
                                            Intent intent = new Intent();
                                            intent.setClass(MyBalanceActivity.this, PlanSubscribableActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                        });

                            } else {
                                subscription.setText(getString(R.string.nav_monthly_subscription));
                                findViewById(R.id.show_subscription)
                                        .setOnClickListener(v -> {
                                            Intent intent = new Intent();
                                            intent.setClass(MyBalanceActivity.this, PlanSubscribableActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                        });
                            }
                        } else {
                            findViewById(R.id.choose_plan).setVisibility(View.GONE);
                        }

                        // The spinner is cleared after a fixed 1500 ms, not when the ticket
                        // request finishes. It is posted through refreshHandler so onDestroy can
                        // remove it.
                        refreshHandler.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1500);
                    }

                    @Override
                    public void onFailed(String toast, String code, XmlHelper xml) {
                        // Shows the message the server returned as a short toast.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors only stop the spinner and show no message.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        // The up arrow in the action bar acts like the back button, so it gets the same back
        // animation.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the back transition replaces the default exit
        // animation of the finishing activity.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        // Cancels both tagged requests and any pending spinner reset. This keeps late callbacks
        // from touching this activity's views after it is destroyed.
        AjaxApi.getInstance().cancel("USERINFO");
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "myBalance";
    }
}
