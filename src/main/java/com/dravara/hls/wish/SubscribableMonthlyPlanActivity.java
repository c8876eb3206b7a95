/*
 * Shows up to three monthly subscription plans from the API as tappable columns with a feature
 * comparison table below, and starts payment for the selected plan through Google Play billing or
 * a PayPal web page. onCreate requests the plan list. Its listener fills the items list, inflates
 * one column per item through setItemDatas and builds the table through setPlanDesc. The selection
 * state in selectedPlan and curPlanId is shared by these methods and by every payment step. A pay
 * button first asks the server for the product id of the plan and pay method, then checkToSignUp
 * either opens sign-up or goes straight to PayPal or the billing flow. Results arrive through
 * onActivityResult or the billing listener, Google purchases are confirmed with the server, and
 * the flow ends in the paySuccess or payFail dialog, which decides where to navigate.
 */
package com.dravara.hls.wish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.SubscribableMonthlyPlan;
import com.dravara.hls.wish.ApiUtil.ApiXml.SubscribableMonthlyPlanList;
import com.dravara.hls.wish.ApiUtil.ApiXml.SubscribableMonthlyPlanTitleList;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.PlanItem.SubscribableMonthlyPlanItem;
import com.dravara.hls.wish.backProcess.BackToMovieDetailPageProcessor;
import com.dravara.hls.wish.backProcess.BackToPlayMovieProcess;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.entity.GetProductEntity;
import com.dravara.hls.wish.entity.GooglePayActionEntity;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.dravara.hls.wish.net.ParamHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.helper.BillingManager;
import com.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SubscribableMonthlyPlanActivity extends ProgressAppCompatActivity {

    private final String TAG = SubscribableMonthlyPlanActivity.class.getCanonicalName();

    /**
     * Builds the launch intents for this activity and reads their extras back. The three keys are
     * used both by createBaseIntent and by the readers below, so renaming one affects both sides.
     */
    public static class CreateIntent {
        static final String BACK_TO_MAIN_KEY = "backToMain";
        static final String SKIP_SIGN_UP_KEY = "skipSignUp";
        static final String BACK_PROCESSOR_KEY = "backProcessor";

        /**
         * Generate an intent whose back navigation returns to the main activity
         *
         * @param context A Context of the application package implementing this class.
         * @return The corresponding {@code Intent} object.
         */
        public static Intent of(Context context) {
            // Default entry point: back navigation goes to MainActivity, sign-up is not skipped,
            // the task is not cleared and there is no back processor, so paySuccess also returns
            // to MainActivity.
            return of(context, true, false, false, null);
        }

        /**
         * Generate an intent that returns through the given back processor after payment
         *
         * @param context          A Context of the application package implementing this class.
         * @param backProcessor Processor of next start activity
         * @return The corresponding {@code Intent} object.
         */
        public static Intent of(Context context, IBackProcessor backProcessor) {
            // Passing a processor sets backToMain to false, so Back uses the normal activity stack
            // and paySuccess hands navigation to the processor instead of opening MainActivity.
            return of(context, false, false, false, backProcessor);
        }

        /**
         * Generate a intent without any back processor
         *
         * @param context        A Context of the application package implementing this class.
         * @param skipSignUp     Determine whether skip sign up
         * @param backToMain     Determine whether go back to main activity on back navigation
         * @param shouldClearTop Determine whether clear the activities above this one in the task
         * @return The corresponding {@code Intent} object.
         */
        public static Intent of(Context context, boolean backToMain, boolean skipSignUp, boolean shouldClearTop) {
            // Stores a null processor, so after a successful payment paySuccess takes the
            // MainActivity branch.
            return of(context, backToMain, skipSignUp, shouldClearTop, null);
        }

        /**
         * Generate an intent with the given options and back processor
         *
         * @param context          A Context of the application package implementing this class.
         * @param skipSignUp       Determine whether skip sign up
         * @param backToMain       Determine whether go back to main activity on back navigation
         * @param shouldClearTop   Determine whether clear the activities above this one in the task
         * @param backProcessor Processor of next start activity
         * @return The corresponding {@code Intent} object.
         */
        public static Intent of(Context context, boolean backToMain, boolean skipSignUp, boolean shouldClearTop, IBackProcessor backProcessor) {
            // The base intent carries only extras and flags; the target class is attached here.
            Intent createdIntent = createBaseIntent(backToMain, skipSignUp, shouldClearTop, backProcessor);
            createdIntent.setClass(context, SubscribableMonthlyPlanActivity.class);
            return createdIntent;
        }

        /**
         * All three extras are written every time, so a null processor is stored as a null extra.
         * FLAG_ACTIVITY_CLEAR_TOP is added only when requested.
         */
        protected static Intent createBaseIntent(boolean backToMain, boolean skipSignUp, boolean shouldClearTop, IBackProcessor backProcessor) {
            Intent createdIntent = new Intent();
            createdIntent.putExtra(BACK_TO_MAIN_KEY, backToMain);
            createdIntent.putExtra(SKIP_SIGN_UP_KEY, skipSignUp);
            createdIntent.putExtra(BACK_PROCESSOR_KEY, backProcessor);
            if (shouldClearTop) {
                createdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            return createdIntent;
        }

        /**
         * A null bundle counts as true, so an activity started with no extras at all returns to
         * MainActivity on Back. A bundle without the key gives false through the getBoolean
         * default.
         */
        protected static boolean isBackToMainNeeded(Bundle bundle) {
            return (bundle == null || bundle.getBoolean(BACK_TO_MAIN_KEY));
        }

        /**
         * Both a null bundle and a missing key give false, so sign-up is required unless the flag
         * was set explicitly.
         */
        protected static boolean isSkipSignUpNeeded(Bundle bundle) {
            return (bundle == null ? false : bundle.getBoolean(SKIP_SIGN_UP_KEY));
        }

        /**
         * Returns null when no processor was stored, which is the case paySuccess treats as
         * returning to MainActivity.
         */
        protected static IBackProcessor getBackProcessor(Bundle bundle) {
            return (IBackProcessor) bundle.getSerializable(BACK_PROCESSOR_KEY);
        }

    }

    private LayoutInflater mInflater;
    /**
     * Feature titles from the last plan response. setPlanDesc builds nothing while this is null.
     */
    private SubscribableMonthlyPlanTitleList titleList;
    private LinearLayout ll_plan, ll_plan_desc;
    private TextView tv_csl_signup;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * The column whose binding last ran with the selected flag set. getProductByPayMethod later
     * replaces its plan id with the product id from the server, and the billing check, PayPal
     * page, sign-up intent and result dialogs all read that object.
     */
    private SubscribableMonthlyPlanItem selectedPlan;
    private Button google_signup_btn;
    private LinearLayout selected_paypal_to_next, csl_holder;
    /**
     * Plan id captured when the selected column is bound, and sent to getProductByPayMethod by
     * both pay buttons.
     */
    private String curPlanId;
    /**
     * Read once in onCreate. When true, payment starts directly from this screen and the payFail
     * dialog does not send the user to login.
     */
    private boolean skipSignUp;


    /**
     * Values sent to the server as payType and forwarded to SignUpActivity. They also decide which
     * branch checkToSignUp takes.
     */
    private final String PAY_METHOD_GOOGLE = "google_monthly_plan";
    private final String PAY_METHOD_PAYPAL = "paypal_monthly_plan";
    /**
     * Stays PayPal until a successful product lookup stores the chosen method. checkToSignUp
     * compares it by reference, which matches because this field is only ever assigned one of the
     * two constants above.
     */
    private String payType = PAY_METHOD_PAYPAL;

    /**
     * One entry per column, real plans first and placeholders after, in the same order as the
     * children of ll_plan. The click handler relies on index i of this list matching
     * ll_plan.getChildAt(i).
     */
    private List<SubscribableMonthlyPlanItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribable_monthly_plan);

        mInflater = getLayoutInflater();
        final ActionBar actionBar = getSupportActionBar();
        // The home arrow is handled in onOptionsItemSelected, which routes it through
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);

        google_signup_btn = (Button) findViewById(R.id.google_signup_btn);
        // The listener uses mBillingManager, which is only created at the end of onCreate. A click
        // cannot arrive before onCreate returns, so the manager is set by then. A device without
        // subscription support gets a dialog and no server call.
        google_signup_btn.setOnClickListener(v -> {
            if(!mBillingManager.areSubscriptionsSupported()){
                showMsgDialog(getString(R.string.device_not_support_subscription));
                return;
            }
            getProductByPayMethod(curPlanId, PAY_METHOD_GOOGLE);
        });

        selected_paypal_to_next = (LinearLayout) findViewById(R.id.selected_paypal_to_next);
        // The PayPal path skips the billing support check and goes straight to the product lookup.
        selected_paypal_to_next.setOnClickListener(v -> {
            getProductByPayMethod(curPlanId, PAY_METHOD_PAYPAL);
        });


        skipSignUp = CreateIntent.isSkipSignUpNeeded(getIntent().getExtras());
        ll_plan = (LinearLayout) findViewById(R.id.ll_plan);
        ll_plan_desc = (LinearLayout) findViewById(R.id.ll_plan_desc);
        csl_holder = (LinearLayout) findViewById(R.id.csl_holder);
        tv_csl_signup = (TextView) findViewById(R.id.textView7);
        // The string resource holds HTML markup, so it is parsed before display.
        tv_csl_signup.setText(Html.fromHtml(getString(R.string.signup_csl)));
        // Opens login in its CSL sign-up mode and closes this screen, so Back from login does not
        // return here.
        tv_csl_signup.setOnClickListener(v -> {
            goLoginByCSL();
            finish();
        });

        String areaCode = AjaxApi.getInstance().getArea();

        csl_holder.setVisibility(View.VISIBLE);
        // Requests the plan list with the stored mobile number, token and area code.
        // setPlanDataResponseListener shows loading in onStart and builds the columns when the
        // response arrives.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("getSubscribableMonthlyPlan").appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo()).appendQueryParameter("token", AjaxApi.getInstance().getToken()).appendQueryParameter("areaCode", areaCode).build(), "PLAN", setPlanDataResponseListener);


        // Billing results come back through billingUpdatesListener. The manager is released in
        // onDestroy.
        mBillingManager = new BillingManager(this, billingUpdatesListener);
    }

    /**
     * Binds one plan column and, when the plan is selected, also the description area shared by
     * all columns. Returns the same view so the caller can add or keep it. An exception is printed
     * and the view is returned as far as it was bound.
     */
    private View setItemDatas(View view, SubscribableMonthlyPlanItem p, final int position) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Square tile size from the screen width. For example, a 1080 px wide screen gives
            // (1080 - 60) / 3 = 340, so each tile is 340 by 340 px. setPlanDesc uses the same
            // formula so the table cells line up under the tiles.
            final int width = (dm.widthPixels - 60) / 3;

            RelativeLayout rel_bg = (RelativeLayout) view.findViewById(R.id.rel_bg);
            NetworkImageView img_bg = (NetworkImageView) view.findViewById(R.id.img_bg);
            ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
            ImageView iv_bg_full = (ImageView) view.findViewById(R.id.iv_bg_full);
            TextView planName = (TextView) view.findViewById(R.id.planName);

            // These views belong to the activity, not to the column, so they are shared by all
            // columns and only the selected column writes the promotion texts.
            TextView tv_promotion_desc1 = (TextView) findViewById(R.id.tv_promotion_desc1);
            TextView tv_promotion_desc2 = (TextView) findViewById(R.id.tv_promotion_desc2);
            TextView desc_plan_name = (TextView) findViewById(R.id.desc_plan_name);
            LinearLayout desc_holder = (LinearLayout) findViewById(R.id.desc_holder);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
            rel_bg.setLayoutParams(param);
            planName.setText(p.getPlanName());

            String imgUrl = p.getImgUrl();
            // Loads the image only for a non-empty URL, so placeholder columns keep the layout
            // default.
            if (imgUrl != null && imgUrl.length() > 0) {
                img_bg.setImageUrl(imgUrl, AjaxApi.getInstance().getImageLoader());
            }

            String promotionDesc1 = p.getPromotionDesc1();
            String promotionDesc2 = p.getPromotionDesc2();
            // The promotion lines are hidden when the selected plan has no text for them, so text
            // from a previously selected plan does not stay visible.
            if (p.isSelected()) {
                if (promotionDesc1 != null && promotionDesc1.length() > 0) {
                    tv_promotion_desc1.setText(promotionDesc1);
                    tv_promotion_desc1.setVisibility(View.VISIBLE);
                } else {
                    tv_promotion_desc1.setVisibility(View.GONE);
                }
                if (promotionDesc2 != null && promotionDesc2.length() > 0) {
                    tv_promotion_desc2.setText(promotionDesc2);
                    tv_promotion_desc2.setVisibility(View.VISIBLE);
                } else {
                    tv_promotion_desc2.setVisibility(View.GONE);
                }
            }

            if (p.isSelected()) {
                // Binding a selected column is what sets curPlanId and selectedPlan, so whichever
                // selected item is bound last defines the current plan for payment.
                curPlanId = p.getPlanId();
                selectedPlan = p;

                iv_bg.setVisibility(View.VISIBLE);
                iv_bg_full.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

                desc_plan_name.setText(p.getPlanName());
                // Cleared before the terms lines are added, so reselecting a plan replaces its
                // lines instead of appending them.
                desc_holder.removeAllViews();

                // Adds one white, padded TextView per terms line of the selected plan.
                if (p.getTerms2Message().size() > 0) {
                    for (int i = 0, j = p.getTerms2Message().size(); i < j; i++) {
                        TextView desc = new TextView(this);
                        desc.setText(p.getTerms2Message().get(i));
                        desc.setPadding(5, 5, 5, 5);
                        desc.setTextColor(Color.WHITE);
                        desc_holder.addView(desc);
                    }
                }
            } else {
                // INVISIBLE keeps the marker's space, so selected and unselected tiles keep the
                // same size. Real plans keep the accent background, and placeholders, which are
                // never marked clickable, turn dark gray.
                iv_bg.setVisibility(View.INVISIBLE);
                if (p.isClickable()) {
                    iv_bg_full.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                } else {
                    iv_bg_full.setBackgroundColor(Color.DKGRAY);
                }
            }

            if (p.isClickable()) {
                // The listener captures this column's position. A tap sets every item's selected
                // flag to whether its index equals that position and rebinds each column in place.
                // For example, tapping index 2 of three clears items 0 and 1, and rebinding item 2
                // moves selectedPlan and curPlanId to it. setPlanDesc then redraws the table
                // colours.
                rel_bg.setOnClickListener(v -> {
                    // Nothing happens unless there is more than one column. A normal response is
                    // padded to three columns, so that case only arises when the list has fewer.
                    if (items.size() > 1) {
                        for (int i = 0, l = items.size(); i < l; i++) {
                            SubscribableMonthlyPlanItem item = items.get(i);
                            View v1 = ll_plan.getChildAt(i);
                            if (i == position) {
                                item.setSelected(true);
                            } else {
                                item.setSelected(false);
                            }
                            setItemDatas(v1, item, i);
                        }

                        setPlanDesc();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Turns the plan response into the column list and the table. It also toggles the two pay
     * buttons, and it leaves the screen if the request fails.
     */
    private AjaxApi.ResponseListener setPlanDataResponseListener = new AjaxApi.ResponseListener() {
        // Largest feature count among the real plans. Placeholders get this many "-" entries so
        // each table row has a cell in every column. It lives in the listener, so it is kept
        // across responses.
        private int featureSize = 0;

        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onResponse(String response) {
            // Logs the raw response body for debugging.
            Log.i("Plan", "response -> " + response);
        }

        @Override
        public void onSuccess(Result result, XmlHelper helper) {
            try {
                // The three sections come from one response: the plans, the feature titles used by
                // setPlanDesc, and the pay button switches.
                SubscribableMonthlyPlanList planList = helper.getSubscribableMonthlyPlanList();
                titleList = helper.getSubscribableMonthlyPlanTitleList();
                SubscribableMonthlyPlan subscribableMonthlyPlan = helper.getSubscribableMonthlyPlan();

                List<SubscribableMonthlyPlanList.PlanLists> pl = planList.getPlans();
                if (pl != null) {
                    // At most the first three plans become columns, and any extra plans are
                    // dropped.
                    for (int i = 0, l = pl.size(); i < l && i < 3; i++) {

                        SubscribableMonthlyPlanList.PlanLists planItem = pl.get(i);

                        SubscribableMonthlyPlanItem data = new SubscribableMonthlyPlanItem();
                        data.setPlanId(planItem.getId());
                        data.setAmount(planItem.getAmoumt());
                        data.setPoints(planItem.getPoints());
                        data.setFreeTrialMonth(planItem.getFreeTrialMonth());
                        data.setPlanName(planItem.getName());
                        data.setContainSvod(planItem.getContainSvod());
                        data.setHintDesc(planItem.getHintDesc());
                        data.setHintDesc2(planItem.getHintDesc2());
                        data.setScopeDesc(planItem.getScopeDesc());
                        data.setPeriodValue(planItem.getPeriodValue());
                        data.setPeriodDesc(planItem.getPeriodDesc());
                        data.setTrialDesc(planItem.getTrialDesc());
                        data.setPointsAccumulation(planItem.getPointsAccumulation());
                        data.setGift(planItem.getGift());
                        data.setPromotionDesc1(planItem.getPromotionDesc1());
                        data.setPromotionDesc2(planItem.getPromotionDesc2());

                        data.setImgUrl(planItem.getImgUrl());

                        // Raised before the lists are copied, so after the loop it holds the
                        // longest feature list seen.
                        if (planItem.getFeatureList().size() > featureSize) {
                            featureSize = planItem.getFeatureList().size();
                        }

                        // Each list of value objects is copied as plain strings into the item. The
                        // table, the terms lines and the result dialogs use these copies.
                        for (int a = 0; a < planItem.getFeatureList().size(); a++) {
                            data.addFeatureList(planItem.getFeatureList().get(a).getValue());
                        }
                        for (int b = 0; b < planItem.getTerms2Message().size(); b++) {
                            data.addTerms2Message(planItem.getTerms2Message().get(b).getValue());
                        }
                        for (int c = 0; c < planItem.getSuccessMessage().size(); c++) {
                            data.addSuccessMessage(planItem.getSuccessMessage().get(c).getValue());
                        }
                        for (int d = 0; d < planItem.getFailMessage().size(); d++) {
                            data.addFailMessage(planItem.getFailMessage().get(d).getValue());
                        }

                        if (i == 0) { // 第一個要預設選取
                            data.setSelected(true);

                        }

                        // Only plans from the server are clickable. The placeholders added below
                        // never get this flag, so they get no click listener and a gray tile.
                        data.setClickable(true);
                        items.add(data);
                    }


                    // Pads the columns to three. With 2 plans this gives 1 placeholder, with 1
                    // plan it gives 2, and with 3 or more the count is zero or negative, so the
                    // loop does not run.
                    int rang = 3 - pl.size();
                    for (int i = 0; i < rang; i++) {
                        SubscribableMonthlyPlanItem data = new SubscribableMonthlyPlanItem();
                        for (int a = 0; a < featureSize; a++) {
                            data.addFeatureList("-");
                        }
                        items.add(data);
                    }

                    // Inflating with a null parent ignores the item root's layout params, and
                    // setItemDatas sets the tile size itself.
                    ll_plan.removeAllViews();
                    for (int i = 0, j = items.size(); i < j; i++) {
                        View view = mInflater.inflate(R.layout.item_subscribe_plan, null);
                        ll_plan.addView(setItemDatas(view, items.get(i), i));
                    }

                    // Built after all columns are bound, so each item's selected flag is final
                    // when the table picks its colours.
                    setPlanDesc();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.emply_plan), Toast.LENGTH_LONG).show();
                }

                // A value of "1" shows the button, any other non-null value hides it, and a
                // missing value leaves the layout default.
                if (subscribableMonthlyPlan != null) {
                    String showGoogle = subscribableMonthlyPlan.getShowGoogle();
                    String showPaypal = subscribableMonthlyPlan.getShowPaypal();
                    if (showGoogle != null) {
                        if (showGoogle.equals("1")) {
                            google_signup_btn.setVisibility(View.VISIBLE);
                        } else {
                            google_signup_btn.setVisibility(View.GONE);
                        }
                    }
                    if (showPaypal != null) {
                        if (showPaypal.equals("1")) {
                            selected_paypal_to_next.setVisibility(View.VISIBLE);
                        } else {
                            selected_paypal_to_next.setVisibility(View.GONE);
                        }
                    }
                }

                // Loading is hidden here on a clean parse; the catch below hides it after an
                // exception.
                track_loadingSpeed();
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFailed(String returnCode, String failReason, XmlHelper helper) {
            // Shows the server's return code as the toast text, then leaves through onBackPressed,
            // so the destination follows the launch extras.
            hideLoadingImmediately();
            Toast.makeText(getApplicationContext(), returnCode, Toast.LENGTH_LONG).show();
            onBackPressed();
        }

        @Override
        public void onError(@Nullable VolleyError error) {
            // A transport error also leaves the screen, after a generic network failure message.
            hideLoadingImmediately();
            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };


    /**
     * Rebuilds the comparison table with one row per feature title and one cell per column, using
     * the feature at the row's index. For example, for row 0 with feature values "True", "false"
     * and "-", and the first column selected, the cells are a coloured check, a white cross and
     * the text "-". Values are matched to "true" or "false" ignoring case, and any other value is
     * shown as centred 14 sp text.
     */
    private void setPlanDesc() {
        try {
            if (titleList == null) return;

            // Cleared first because each column tap calls this again and the rows would otherwise
            // be duplicated.
            ll_plan_desc.removeAllViews();
            List<SubscribableMonthlyPlanTitleList.FeatureTitle> ft = titleList.getFeatureTitles();
            for (int i = 0; i < ft.size(); i++) {

                SubscribableMonthlyPlanTitleList.FeatureTitle fi = ft.get(i);
                // A null title adds no row, but the loop index still advances, so later titles
                // keep reading their own feature index.
                if (fi != null) {
                    View v = mInflater.inflate(R.layout.item_subscribe_plan_desc, null);

                    TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                    LinearLayout ll_desc = (LinearLayout) v.findViewById(R.id.ll_desc);

                    tv_title.setText(fi.getValue());

                    // Uses the same width formula as the tiles, so each cell sits under its
                    // column.
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    final int width = (dm.widthPixels - 60) / 3;
                    final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                    for (int j = 0, k = items.size(); j < k; j++) {

                        SubscribableMonthlyPlanItem item = items.get(j);
                        if (item != null) {
                            List<String> fl = item.getFeatureList();
                            // An item with an empty feature list adds no cell to the row.
                            if (fl != null && fl.size() > 0) {
                                String fs = fl.get(i);

                                if (fs.toLowerCase().equals("true")) {
                                    ImageView img = new ImageView(this);
                                    img.setLayoutParams(param);
                                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // The selected column gets the coloured icon or accent text,
                                    // and the others get white, matching the tile highlighting.
                                    if (item.isSelected()) {
                                        img.setImageResource(R.drawable.ic_color_check);
                                    } else {
                                        img.setImageResource(R.drawable.ic_white_check);
                                    }
                                    ll_desc.addView(img);
                                } else if (fs.toLowerCase().equals("false")) {
                                    ImageView img = new ImageView(this);
                                    img.setLayoutParams(param);
                                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (item.isSelected()) {
                                        img.setImageResource(R.drawable.ic_color_x);
                                    } else {
                                        img.setImageResource(R.drawable.ic_white_x);
                                    }
                                    ll_desc.addView(img);
                                } else {
                                    TextView tv = new TextView(this);
                                    tv.setText(fs);
                                    tv.setLayoutParams(param);
                                    tv.setGravity(Gravity.CENTER);
                                    if (item.isSelected()) {
                                        tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                                    } else {
                                        tv.setTextColor(Color.WHITE);
                                    }
                                    tv.setTextSize(14);
                                    ll_desc.addView(tv);
                                }
                            }
                        }
                    }

                    ll_plan_desc.addView(v);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Created in onCreate and used by the Google button and checkToSignUp. Destroyed in onDestroy.
     */
    private BillingManager mBillingManager;
    /**
     * Purchase type sent to the server with each Google subscription confirmation.
     */
    private final String PURCHASE_TYPE_SUBSCRIPTION = "subscription";

    /**
     * Not cancelable, so the user must press OK. OK only closes the dialog. The builder is kept in
     * the shared field that onDestroy clears.
     */
    private void showMsgDialog(String msg) {
        alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Sends the Google purchase data, with the app package name and area code, to the server for
     * confirmation. Loading stays up until a callback arrives. The outcome ends in paySuccess,
     * payFail or a network toast.
     */
    private void payGoogleAction(String mobileno, String token, String purchaseToken, String purchaseType, String purchaseId, String productId, String originalJson, String signature) {
        showLoading();
        HashMap<String, String> req = new HashMap<>();
        req.put("mobileno", mobileno);
        req.put("token", token);
        req.put("purchaseToken", purchaseToken);
        req.put("purchaseType", purchaseType);
        req.put("purchaseId", purchaseId);
        req.put("productId", productId);
        req.put("packageName", DeviceUtils.getAppPackageName(this));
        req.put("originalJson", originalJson);
        req.put("signature", signature);
        req.put("areaCode", AjaxApi.getInstance().getArea());
        Call<GooglePayActionEntity> googlePayAction = RetrofitHelper.getInstance().getRetrofitServer().googlePayAction(ParamHelper.formatData(req));
        googlePayAction.enqueue(new RetrofitCallback<GooglePayActionEntity>() {

            @Override
            public void onSuccess(Call<GooglePayActionEntity> call, Response<GooglePayActionEntity> response) {
                Log.e(TAG, "-------->payGoogleAction onSuccess ");
                // View and dialog work is posted through runOnUiThread.
                runOnUiThread(() -> {
                    try {
                        hideLoadingImmediately();
                        GooglePayActionEntity resBody = response.body();

                        if (resBody != null) {
                            String result = resBody.getResult();

                            // Only a body whose result equals "SUCCESS", ignoring case, counts as
                            // success. A null body, any other result or an exception falls through
                            // to payFail.
                            if (result != null && result.equalsIgnoreCase("SUCCESS")) {
                                // On success the user is marked logged in and the token sent (the
                                // register token while registering) becomes the session token; the
                                // register keys are removed so that state is not reused.
                                AjaxApi.getInstance().getUserDataEditor()
                                        .putBoolean("LOGIN", true)
                                        .putString("TOKEN", token)
                                        .remove("REGISTER")
                                        .remove("REGISTER_TOKEN")
                                        .apply();
                                paySuccess();
                                return;
                            }
                        }


                        payFail();
                    } catch (Exception e) {
                        e.printStackTrace();
                        payFail();
                    }
                });
            }

            @Override
            public void onFailure(Call<GooglePayActionEntity> call, Throwable t) {
                // A transport failure only shows a toast. No result dialog opens, so the user
                // stays on this screen.
                Log.e(TAG, "-------->payGoogleAction onFailure = " + t.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAfter() {

            }
        });
    }


    /**
     * Receives Google Play billing events from BillingManager. Only purchase updates affect the
     * flow here; setup and consume events are just logged.
     */
    private BillingManager.BillingUpdatesListener billingUpdatesListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            Log.e(TAG, "------->onBillingClientSetupFinished");

        }

        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
            Log.e(TAG, "------->onConsumeFinished");
            if (result == BillingClient.BillingResponse.OK) {
                // Consumption was successful. Provision the content.
                Log.e(TAG, "------->Consumption successful. Provisioning.");
            } else {
                Log.e(TAG, "------->Consumption fail.");
            }
        }

        @Override
        public void onPurchasesUpdated(@BillingClient.BillingResponse int resultCode, List<Purchase> purchases) {
            Log.e(TAG, "------->onPurchasesUpdated");
            try {
                if (resultCode == BillingClient.BillingResponse.OK) {
                    if (purchases == null) return;

                    Log.e(TAG, "------->purchases list size : " + purchases.size());
                    Log.e(TAG, "------->planId : " + selectedPlan.getPlanId());
                    for (Purchase purchase : purchases) {
                        Log.e(TAG, "------->purchase.getSku() : " + purchase.getSku());
                        if (purchase.getSku().equals(selectedPlan.getPlanId())) {
                            Log.e(TAG, "------->已訂閱");
                            String mobileno = AjaxApi.getInstance().getMobileNo();
                            // While registration is pending, the register token is sent instead of
                            // the session token. On success payGoogleAction stores whichever token
                            // was sent as TOKEN.
                            String token = AjaxApi.getInstance().isRegistered() ? AjaxApi.getInstance().getRegisterToken() : AjaxApi.getInstance().getToken();
                            payGoogleAction(mobileno, token, purchase.getPurchaseToken(), PURCHASE_TYPE_SUBSCRIPTION, selectedPlan.getPlanId(), purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                        } else {
                            Log.e(TAG, "------->未訂閱");
                        }
                    }


                } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
                    Log.e(TAG, "--->onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                    payFail();
                } else {
                    Log.e(TAG, "--->onPurchasesUpdated() got unknown resultCode: " + resultCode);
                    payFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Opens the success dialog and, on OK, navigates according to the back processor from the
     * launch extras. The processor is read before the dialog is built so the OK handler uses that
     * value.
     */
    private void paySuccess() {
        try {
            IBackProcessor backProcessor = CreateIntent.getBackProcessor(getIntent().getExtras());
            alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));

            String msg = "";

            // Joins the plan's success messages with newlines. For example, "Welcome" and "Enjoy"
            // become "Welcome\nEnjoy". An empty list gives an empty message, and the default
            // string is used only when no plan is selected.
            if (selectedPlan != null) {
                for (int i = 0, j = selectedPlan.getSuccessMessage().size(); i < j; i++) {
                    msg += selectedPlan.getSuccessMessage().get(i);
                    if (i < j - 1) {
                        msg += "\n";
                    }
                }
            } else {
                msg = getString(R.string.payment_success);
            }

            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // Without a processor, this screen returns to MainActivity. With one, it sets the
                // REFRESH_MAIN flag in the user data and lets the processor navigate. Only the
                // MainActivity and movie detail routes record analytics events.
                if (backProcessor == null) {
                    backToMain();
                    GAnalyticsDaemon.getsInstance().track_event("plan88Success");
                } else {
                    AjaxApi.getInstance().getUserDataEditor().putBoolean("REFRESH_MAIN", true).apply();
                    backProcessor.back(this);
                    if (backProcessor instanceof BackToMovieDetailPageProcessor) {
                        GAnalyticsDaemon.getsInstance().track_event("subscribableMonthlyPlan -> movieDetail");
                        GAnalyticsDaemon.getsInstance().track_event("plan88Success");
                    } else if (backProcessor instanceof BackToPlayMovieProcess) {
                    }
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the fail dialog with the plan's fail messages joined by newlines. A null list gives an
     * empty message, and the default string is used only when no plan is selected. On OK, the user
     * goes to login and this screen closes unless sign-up was skipped; with skipSignUp, the dialog
     * just closes so the user can try again here.
     */
    private void payFail() {
        try {
            alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
            String msg = "";
            if (selectedPlan != null) {
                List<String> fml = selectedPlan.getFailMessage();
                if (fml != null) {
                    for (int i = 0, j = fml.size(); i < j; i++) {
                        msg += fml.get(i);
                        if (i < j - 1) {
                            msg += "\n";
                        }
                    }
                }
            } else {
                msg = getString(R.string.payment_failed);
            }

            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                if (!skipSignUp) {
                    goLogin();
                    finish();
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server which product id belongs to the plan and pay method. Only a "SUCCESS" result
     * with a selected plan continues to checkToSignUp. Any other result only hides loading, with
     * no message. The parameter shadows the payType field, which is therefore set through the
     * outer instance.
     */
    private void getProductByPayMethod(String planId, String payType) {
        showLoading();
        Map<String, String> req = new HashMap<>();
        req.put("planId", planId);
        req.put("payType", payType);
        Call<GetProductEntity> productByPayMethod = RetrofitHelper.getInstance().getRetrofitServer().getProductByPayMethod(ParamHelper.formatData(req));
        productByPayMethod.enqueue(new RetrofitCallback<GetProductEntity>() {

            @Override
            public void onSuccess(Call<GetProductEntity> call, Response<GetProductEntity> response) {
                runOnUiThread(() -> {
                    try {
                        hideLoadingImmediately();
                        GetProductEntity resBody = response.body();

                        if (resBody != null) {
                            String result = resBody.getResult();

                            if (result != null && result.equalsIgnoreCase("SUCCESS")) {
                                String productId = resBody.getProductId();
                                if (selectedPlan != null) {
                                    // From here on, selectedPlan's id is the product id. The
                                    // billing flow, the PayPal page and the SKU comparison in
                                    // onPurchasesUpdated all use this id.
                                    selectedPlan.setPlanId(productId);
                                    SubscribableMonthlyPlanActivity.this.payType = payType;
                                    checkToSignUp();
                                }
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Call<GetProductEntity> call, Throwable t) {
                Log.e(TAG, "-------->onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * With sign-up skipped, PayPal opens the payment page and Google starts the subscription
     * purchase. Otherwise SignUpActivity takes over with the plan and pay type. A null plan does
     * nothing.
     */
    private void checkToSignUp() {
        if(selectedPlan == null) return;

        if (skipSignUp) {
            if(payType == PAY_METHOD_PAYPAL){
                goWebView();
            }else if(payType == PAY_METHOD_GOOGLE){
                // The purchase flow starts only when a manager exists and it reports a response
                // code above -1. Otherwise the tap does nothing more.
                if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {
                    mBillingManager.initiatePurchaseFlow(selectedPlan.getPlanId(), BillingClient.SkuType.SUBS);
                }
            }

        } else {
            goSignUp();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Result", "onActivityResult -> " + requestCode + ", resultCode -> " + resultCode);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                paySuccess();
            } else if (resultCode == RESULT_CANCELED) {
                payFail();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        if (id == android.R.id.home) {
            // Routes the home arrow through the same back logic as the system Back key, and still
            // returns the superclass result.
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (CreateIntent.isBackToMainNeeded(getIntent().getExtras())) {
            overridePendingTransition(R.anim.back, R.anim.gone);
            backToMain();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Starts a new MainActivity without extra flags and closes this screen.
     */
    public void backToMain() {
        startActivity(new Intent(SubscribableMonthlyPlanActivity.this, MainActivity.class));
        finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the task.
     * payFail finishes this screen right after.
     */
    private void goLogin() {
        Intent intent = new Intent();
        intent.setClass(SubscribableMonthlyPlanActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The "signupcsl" action extra selects LoginActivity's CSL sign-up mode. The click handler
     * finishes this screen after the call.
     */
    private void goLoginByCSL() {
        Intent intent = new Intent();
        intent.setClass(SubscribableMonthlyPlanActivity.this, LoginActivity.class);
        intent.putExtra("action", "signupcsl");
        startActivity(intent);
    }

    /**
     * Passes the selected plan, which already carries the product id, and the chosen pay type to
     * sign-up. The back processor is copied from this activity's extras under the same key name.
     * This screen stays open beneath it.
     */
    private void goSignUp() {
        Intent intent = new Intent();
        intent.setClass(this, SignUpActivity.class);
        intent.putExtra("plan", selectedPlan);
        intent.putExtra("backProcessor", CreateIntent.getBackProcessor(getIntent().getExtras()));
        intent.putExtra("payType", payType);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    /**
     * Sends the product id to the PayPal page. Request code 0 must match the check in
     * onActivityResult.
     */
    private void goWebView() {
        Intent intent = new Intent();
        intent.setClass(this, PaypalBrowserActivity.class);
        intent.putExtra("planId", selectedPlan.getPlanId());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (alertDialogBuilder != null) {
            alertDialogBuilder = null;
        }

        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        closeLoading();
    }


    @Override
    public String getScreenName() {
        return "subscribableMonthlyPlan";
    }
}
