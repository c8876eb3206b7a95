/*
 * Shows up to three subscription plans side by side, lets the user pick one, and starts payment
 * through either a PayPal web screen or Google Play billing. onCreate requests the plan list, and
 * its listener turns the reply into items, inflates one column per item into ll_plan and builds
 * the feature comparison rows through setPlanDesc. Rendering a selected column writes curPlanId
 * and selectedPlan, and the two pay buttons then use them. getProductByPayMethod asks the server
 * for a product id, stores it on selectedPlan, and routes through checkToSignUp to the web screen
 * or the billing flow. Both paths end in paySuccess or payFail, which read the selected plan's
 * message lists and either open the main screen or close this one.
 */
package com.dravara.hls.wish;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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

public class PlanSubscribableActivity extends ProgressAppCompatActivity {
    private final String TAG = PlanSubscribableActivity.class.getCanonicalName();
    private Button google_signup_btn;
    /**
     * The plan whose column was last rendered as selected, set by setItemDatas. Before payment its
     * planId is overwritten with the server's product id, so the billing callback and the PayPal
     * screen both see the product id.
     */
    private SubscribableMonthlyPlanItem selectedPlan;
    /**
     * One entry per column in ll_plan, in the same order as its child views. The click handler in
     * setItemDatas relies on items.get(i) and ll_plan.getChildAt(i) being the same plan.
     */
    private List<SubscribableMonthlyPlanItem> items = new ArrayList<>();
    private LinearLayout ll_plan;
    private LinearLayout ll_plan_desc;
    private LayoutInflater mInflater;
    /**
     * Feature row titles from the plan reply; setPlanDesc draws nothing while this is null.
     */
    private SubscribableMonthlyPlanTitleList titleList;
    /**
     * Id of the selected plan as written by setItemDatas. It is null until a selected column has
     * been rendered, and both pay buttons send it as it is.
     */
    private String curPlanId;
    private BillingManager mBillingManager;
    /**
     * Kept in a field so onDestroy can drop the reference; each dialog method replaces it with a
     * new builder.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private LinearLayout selected_paypal_to_next;
    private final String PAY_METHOD_GOOGLE = "google_monthly_plan";
    private final String PAY_METHOD_PAYPAL = "paypal_monthly_plan";
    /**
     * Pay method of the last successful product lookup. checkToSignUp compares it by reference,
     * which matches because it only ever holds one of the two constants above.
     */
    private String payType = PAY_METHOD_PAYPAL;
    /**
     * Sent as purchaseType when a Google purchase is reported in payGoogleAction.
     */
    private final String PURCHASE_TYPE_SUBSCRIPTION = "subscription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_subscribable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mInflater = getLayoutInflater();
        google_signup_btn = findViewById(R.id.google_signup_btn);
        google_signup_btn.setOnClickListener(v -> {
            // Subscriptions must be supported by the device's billing client before a product
            // lookup is made. mBillingManager is assigned later in this method, but click events
            // are only dispatched after onCreate returns.
            if(!mBillingManager.areSubscriptionsSupported()){
                showMsgDialog(getString(R.string.device_not_support_subscription));
                return;
            }else {
                getProductByPayMethod(curPlanId, PAY_METHOD_GOOGLE);
            }
        });

        selected_paypal_to_next = findViewById(R.id.selected_paypal_to_next);
        selected_paypal_to_next.setOnClickListener(v -> {
            getProductByPayMethod(curPlanId, PAY_METHOD_PAYPAL);
        });

        // Leaves the list empty until the plan reply fills it.
        items = new ArrayList<>();
        ll_plan = findViewById(R.id.ll_plan);
        ll_plan_desc = findViewById(R.id.ll_plan_desc);
        String area = AjaxApi.getInstance().getArea();
        // Plan request tagged PLAN, sending the mobile number, token and area code. Its reply goes
        // to setPlanDataResponseListener, whose onStart shows the loading indicator.
        AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("getSubscribableMonthlyPlan")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", area)
                .build(), "PLAN", setPlanDataResponseListener);

        // Created after the plan request is issued; purchase results come back through
        // billingUpdatesListener.
        mBillingManager = new BillingManager(PlanSubscribableActivity.this, billingUpdatesListener);
    }

    /**
     * Turns the plan reply into columns and feature rows and sets the pay buttons' visibility. A
     * server failure or network error shows a message and leaves the screen.
     */
    private AjaxApi.ResponseListener setPlanDataResponseListener = new AjaxApi.ResponseListener() {
        // Largest feature list seen across the shown plans, used to pad placeholder columns to the
        // same length. As a field of the listener it is kept between replies.
        private int featureSize = 0;

        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onResponse(String response) {
            Log.i("Plan", "response -> " + response);
        }

        @Override
        public void onSuccess(Result result, XmlHelper apiXml) {
            try {
                // All three parts are read before planLists is checked. An exception from any of
                // them, or a null monthlyPlanList, falls to the catch below and shows the network
                // failure toast.
                SubscribableMonthlyPlanList monthlyPlanList = apiXml.getSubscribableMonthlyPlanList();
                titleList = apiXml.getSubscribableMonthlyPlanTitleList();
                SubscribableMonthlyPlan monthlyPlan = apiXml.getSubscribableMonthlyPlan();
                List<SubscribableMonthlyPlanList.PlanLists> planLists = monthlyPlanList.getPlans();
                if (planLists != null) {
                    int planListsSize = planLists.size();
                    for (int i = 0; i < planListsSize; i++) {
                        // At most three plans are shown; with five plans only indexes 0 to 2
                        // become items.
                        if (i >= 3) {
                            break;
                        }
                        SubscribableMonthlyPlanList.PlanLists planList = planLists.get(i);
                        SubscribableMonthlyPlanItem subscribableMonthlyPlanItem = new SubscribableMonthlyPlanItem();
                        subscribableMonthlyPlanItem.setPlanId(planList.getId());
                        subscribableMonthlyPlanItem.setAmount(planList.getAmoumt());
                        subscribableMonthlyPlanItem.setPoints(planList.getPoints());
                        subscribableMonthlyPlanItem.setFreeTrialMonth(planList.getFreeTrialMonth());
                        subscribableMonthlyPlanItem.setPlanName(planList.getName());
                        subscribableMonthlyPlanItem.setContainSvod(planList.getContainSvod());
                        subscribableMonthlyPlanItem.setHintDesc(planList.getHintDesc());
                        subscribableMonthlyPlanItem.setHintDesc2(planList.getHintDesc2());
                        subscribableMonthlyPlanItem.setScopeDesc(planList.getScopeDesc());
                        subscribableMonthlyPlanItem.setPeriodValue(planList.getPeriodValue());
                        subscribableMonthlyPlanItem.setPeriodDesc(planList.getPeriodDesc());
                        subscribableMonthlyPlanItem.setTrialDesc(planList.getTrialDesc());
                        subscribableMonthlyPlanItem.setPointsAccumulation(planList.getPointsAccumulation());
                        subscribableMonthlyPlanItem.setGift(planList.getGift());
                        subscribableMonthlyPlanItem.setPromotionDesc1(planList.getPromotionDesc1());
                        subscribableMonthlyPlanItem.setPromotionDesc2(planList.getPromotionDesc2());
                        subscribableMonthlyPlanItem.setImgUrl(planList.getImgUrl());
                        // Keeps the longest count, e.g. plans with 4, 6 and 5 features leave
                        // featureSize at 6.
                        if (planList.getFeatureList().size() > featureSize) {
                            featureSize = planList.getFeatureList().size();
                        }
                        // The four loops copy only the string value of each entry, in the reply's
                        // order.
                        for (int j = 0; j < planList.getFeatureList().size(); j++) {
                            subscribableMonthlyPlanItem.addFeatureList(planList.getFeatureList().get(j).getValue());
                        }
                        for (int j = 0; j < planList.getTerms2Message().size(); j++) {
                            subscribableMonthlyPlanItem.addTerms2Message(planList.getTerms2Message().get(j).getValue());
                        }
                        for (int j = 0; j < planList.getSuccessMessage().size(); j++) {
                            subscribableMonthlyPlanItem.addSuccessMessage(planList.getSuccessMessage().get(j).getValue());
                        }
                        for (int j = 0; j < planList.getFailMessage().size(); j++) {
                            subscribableMonthlyPlanItem.addFailMessage(planList.getFailMessage().get(j).getValue());
                        }
                        // The first plan starts selected, so the first render sets curPlanId and
                        // selectedPlan without a click.
                        if (i == 0) {
                            subscribableMonthlyPlanItem.setSelected(true);
                        }
                        // Only real plans are marked clickable; placeholder items get neither this
                        // call nor a selected flag.
                        subscribableMonthlyPlanItem.setClickable(true);
                        items.add(subscribableMonthlyPlanItem);
                    }
                    // pad with placeholder plans so that three columns are always shown
                    int emptySlots = 3 - planLists.size();
                    // emptySlots uses the full reply size. Two plans give one placeholder and one
                    // plan gives two. Three or more plans give zero or a negative count, so no
                    // padding is added.
                    for (int i = 0; i < emptySlots; i++) {
                        SubscribableMonthlyPlanItem subscribableMonthlyPlanItem = new SubscribableMonthlyPlanItem();
                        // Each placeholder gets featureSize dash entries, so setPlanDesc can read
                        // every feature index for it and show a dash.
                        for (int j = 0; j < featureSize; j++) {
                            subscribableMonthlyPlanItem.addFeatureList("-");
                        }
                        items.add(subscribableMonthlyPlanItem);
                    }

                    // Columns are added in item order, so each child index matches its item index;
                    // setItemDatas receives that index for its click handler.
                    ll_plan.removeAllViews();
                    int itemsSize = items.size();
                    for (int i = 0; i < itemsSize; i++) {
                        View v = mInflater.inflate(R.layout.item_subscribe_plan, null);
                        ll_plan.addView(setItemDatas(v, items.get(i), i));
                    }
                    // Feature rows are built after all columns exist, once every item's selected
                    // state is final.
                    setPlanDesc();
                } else {
                    // A reply with no plan list shows a toast, but button visibility below is
                    // still applied.
                    Toast.makeText(getApplicationContext(), getString(R.string.emply_plan), Toast.LENGTH_LONG).show();
                }

                //顯示button
                if(monthlyPlan!=null){
                    // A flag of "1" shows its button and any other value hides it; a missing flag
                    // leaves the layout's own visibility.
                    String showGoogle = monthlyPlan.getShowGoogle();
                    String showPaypal = monthlyPlan.getShowPaypal();
                    if(showGoogle!=null){
                        if(showGoogle.equals("1")){
                            google_signup_btn.setVisibility(View.VISIBLE);
                        }else {
                            google_signup_btn.setVisibility(View.GONE);
                        }
                    }
                    if(showPaypal!=null){
                        if(showPaypal.equals("1")){
                            selected_paypal_to_next.setVisibility(View.VISIBLE);
                        }else {
                            selected_paypal_to_next.setVisibility(View.GONE);
                        }
                    }
                }

                // Loading is hidden here on success; the catch below hides it after an exception.
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailed(String title, String message, XmlHelper xmlHelper) {
            Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG).show();
            hideLoading();
            onBackPressed();
        }

        @Override
        public void onError(VolleyError error) {
            hideLoading();
            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    /**
     * Fills one plan column and, for the selected plan, the shared description area. It runs once
     * per column on first render and again for every column on each click, reusing the same views.
     * Any exception is printed and the view is still returned, possibly only partly filled.
     */
    private View setItemDatas(View item, SubscribableMonthlyPlanItem subscribableMonthlyPlanItem, final int position) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Column width is the screen width minus 60 pixels, split three ways; e.g. 1080 pixels
            // gives (1080 - 60) / 3 = 340, and the background is made a square of that size.
            int wd = (dm.widthPixels - 60) / 3;

            final RelativeLayout itemBg = item.findViewById(R.id.rel_bg);
            NetworkImageView planImg = item.findViewById(R.id.img_bg);
            ImageView ivBgForeground = item.findViewById(R.id.iv_bg);
            ImageView fullBg = item.findViewById(R.id.iv_bg_full);
            TextView tvPlanName = item.findViewById(R.id.planName);
            // These views are looked up on the activity, not on the item, so they are shared by
            // all columns and only the selected column writes the promotion texts.
            TextView tv_promotion_desc1 = findViewById(R.id.tv_promotion_desc1);
            TextView tv_promotion_desc2 = findViewById(R.id.tv_promotion_desc2);
            TextView desc_plan_name = findViewById(R.id.desc_plan_name);
            LinearLayout desc_holder = findViewById(R.id.desc_holder);

            itemBg.setLayoutParams(new LinearLayout.LayoutParams(wd, wd));
            tvPlanName.setText(subscribableMonthlyPlanItem.getPlanName());
            String imgUrl = subscribableMonthlyPlanItem.getImgUrl();
            // The image is only requested for a non-empty URL; otherwise the image view is left
            // unchanged.
            if (imgUrl != null && imgUrl.length() > 0) {
                planImg.setImageUrl(imgUrl, AjaxApi.getInstance().getImageLoader());
            }

            String promotionDesc1 = subscribableMonthlyPlanItem.getPromotionDesc1();
            String promotionDesc2 = subscribableMonthlyPlanItem.getPromotionDesc2();
            // Empty or missing promotion text hides that view rather than leaving a blank line.
            if (subscribableMonthlyPlanItem.isSelected()) {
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

            if (subscribableMonthlyPlanItem.isSelected()) {
                // Rendering the selected column is what sets curPlanId and selectedPlan, so both
                // follow the last selected column drawn.
                curPlanId = subscribableMonthlyPlanItem.getPlanId();
                this.selectedPlan = subscribableMonthlyPlanItem;
                ivBgForeground.setVisibility(View.VISIBLE);
                fullBg.setBackgroundColor(ContextCompat.getColor(PlanSubscribableActivity.this, R.color.colorAccent));
                desc_plan_name.setText(subscribableMonthlyPlanItem.getPlanName());
                // The terms area is cleared before refilling, so re-rendering on each click does
                // not pile up text from earlier selections.
                desc_holder.removeAllViews();
                if (subscribableMonthlyPlanItem.getTerms2Message().size() > 0) {
                    for (int k = 0; k < subscribableMonthlyPlanItem.getTerms2Message().size(); k++) {
                        TextView desc_desc = new TextView(PlanSubscribableActivity.this);
                        desc_desc.setText(subscribableMonthlyPlanItem.getTerms2Message().get(k));
                        desc_desc.setPadding(5, 5, 5, 5);
                        desc_desc.setTextColor(Color.WHITE);
                        desc_holder.addView(desc_desc);
                    }
                }
            } else {
                ivBgForeground.setVisibility(View.INVISIBLE);
                // Unselected clickable columns keep the accent background; non-clickable columns
                // turn dark gray.
                if (subscribableMonthlyPlanItem.isClickable()) {
                    fullBg.setBackgroundColor(ContextCompat.getColor(PlanSubscribableActivity.this, R.color.colorAccent));
                } else {
                    fullBg.setBackgroundColor(Color.DKGRAY);
                }

            }
            if (subscribableMonthlyPlanItem.isClickable()) {
                itemBg.setOnClickListener(view -> {
                    // A click marks only the tapped index as selected and re-renders every column
                    // in place from ll_plan's children. Each pass attaches this listener again to
                    // clickable columns with their own index.
                    if (items.size() > 1) {
                        int itemsSize = items.size();
                        for (int i = 0; i < itemsSize; i++) {
                            SubscribableMonthlyPlanItem subscribableMonthlyPlanItem1 = items.get(i);
                            View itemView = ll_plan.getChildAt(i);
                            if (i == position) {
                                subscribableMonthlyPlanItem1.setSelected(true);
                            } else {
                                subscribableMonthlyPlanItem1.setSelected(false);
                            }
                            setItemDatas(itemView, subscribableMonthlyPlanItem1, i);
                        }
                        // Feature rows are rebuilt so the newly selected column's icons and text
                        // switch to the accent style.
                        setPlanDesc();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds one comparison row per feature title, with one cell per item taken from that item's
     * feature list at the title's index. The strings true and false, in any case, become check and
     * cross icons, and any other value is shown as centred text. Selected columns use the coloured
     * icons or accent text. An item whose feature list is shorter than the title list throws here,
     * and the catch keeps the rows already added.
     */
    private void setPlanDesc() {
        try {
            if (titleList == null) return;
            // Old rows are removed first because this runs again after every selection change.
            ll_plan_desc.removeAllViews();
            List<SubscribableMonthlyPlanTitleList.FeatureTitle> fts = titleList.getFeatureTitles();
            for (int i = 0; i < fts.size(); i++) {
                SubscribableMonthlyPlanTitleList.FeatureTitle ft = fts.get(i);
                // Null titles are skipped, but i still advances, so later titles keep reading
                // their own feature index.
                if (ft != null) {
                    View descItem = mInflater.inflate(R.layout.item_subscribe_plan_desc, null);
                    TextView title = descItem.findViewById(R.id.tv_title);
                    LinearLayout descLayout = descItem.findViewById(R.id.ll_desc);
                    title.setText(ft.getValue());

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Same width formula as the plan columns, so each cell lines up under its
                    // plan.
                    int wd = (dm.widthPixels - 60) / 3;
                    for (int j = 0; j < items.size(); j++) {
                        SubscribableMonthlyPlanItem planItem = items.get(j);
                        if (planItem != null) {
                            List<String> ftList = planItem.getFeatureList();
                            // An item with an empty or missing feature list adds no cell to this
                            // row.
                            if (ftList != null && ftList.size() > 0) {
                                // Entry i lines up with title i; placeholders hold a dash here and
                                // get a text cell.
                                String desc = ftList.get(i);
                                if (desc.toLowerCase().equals("true")) {
                                    ImageView v = new ImageView(PlanSubscribableActivity.this);
                                    v.setLayoutParams(new LinearLayout.LayoutParams(wd, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (planItem.isSelected()) {
                                        v.setImageResource(R.drawable.ic_color_check);
                                    } else {
                                        v.setImageResource(R.drawable.ic_white_check);
                                    }
                                    descLayout.addView(v);
                                } else if (desc.toLowerCase().equals("false")) {
                                    ImageView v = new ImageView(PlanSubscribableActivity.this);
                                    v.setLayoutParams(new LinearLayout.LayoutParams(wd, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (planItem.isSelected()) {
                                        v.setImageResource(R.drawable.ic_color_x);
                                    } else {
                                        v.setImageResource(R.drawable.ic_white_x);
                                    }
                                    descLayout.addView(v);
                                } else {
                                    TextView v = new TextView(PlanSubscribableActivity.this);
                                    v.setText(desc);
                                    v.setLayoutParams(new LinearLayout.LayoutParams(wd, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    v.setGravity(Gravity.CENTER);
                                    if (planItem.isSelected()) {
                                        v.setTextColor(ContextCompat.getColor(PlanSubscribableActivity.this, R.color.colorAccent));
                                    } else {
                                        v.setTextColor(Color.WHITE);
                                    }
                                    v.setTextSize(14);
                                    descLayout.addView(v);
                                }
                            }
                        }
                    }
                    ll_plan_desc.addView(descItem);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog whose OK button only dismisses it; used when subscriptions are
     * not supported.
     */
    private void showMsgDialog(String msg) {
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Asks the server which store product matches the plan and pay method. On a SUCCESS result it
     * replaces selectedPlan's planId with the returned product id, records the pay method and
     * continues in checkToSignUp; curPlanId is not changed. Any other result or a missing body
     * only hides the loading indicator.
     */
    private void getProductByPayMethod(String planId, String payType){
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("planId", planId);
        params.put("payType", payType);
        RetrofitHelper.getInstance().getRetrofitServer().getProductByPayMethod(ParamHelper.formatData(params)).enqueue(new RetrofitCallback<GetProductEntity>() {
            @Override
            public void onSuccess(Call<GetProductEntity> call, Response<GetProductEntity> response) {
                runOnUiThread(() -> {
                    try {
                        hideLoadingImmediately();
                        GetProductEntity body = response.body();
                        if(body!=null){
                            String result = body.getResult();
                            if(result!=null && result.equalsIgnoreCase("SUCCESS")){
                                String productId = body.getProductId();
                                // With no selected plan the product id is dropped and nothing else
                                // happens.
                                if(selectedPlan!=null){
                                    selectedPlan.setPlanId(productId);
                                    // The parameter shadows the field, so the field is set through
                                    // the outer instance.
                                    PlanSubscribableActivity.this.payType = payType;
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
                // A network failure only hides loading and shows a short toast; no payment flow
                // starts.
                Log.e(TAG, "-------->onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAfter() {

            }
        });

    }

    /**
     * Routes the selected plan by the pay method from the last product lookup. PayPal opens the
     * web screen, and Google starts a subscription purchase for the product id now held as the
     * plan's id.
     */
    private void checkToSignUp() {
        if (selectedPlan == null) return;

        if (payType == PAY_METHOD_PAYPAL) {
            goWebView();
        } else if (payType == PAY_METHOD_GOOGLE) {
            // The purchase flow starts only when the billing manager exists and its response code
            // is above SERVICE_DISCONNECTED; otherwise the press ends with no message.
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
                mBillingManager.initiatePurchaseFlow(selectedPlan.getPlanId(), BillingClient.SkuType.SUBS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Result", "onActivityResult -> " + requestCode + ", resultCode -> " + resultCode);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    paySuccess();
                } else if (resultCode == RESULT_CANCELED) {
                    payFail();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the user as logged in, then shows the selected plan's success messages one per line;
     * e.g. messages A and B give A, a newline, then B. Without a selected plan the generic success
     * text is used, and a selected plan with no messages gives an empty message. OK opens the main
     * screen.
     */
    private void paySuccess() {
        AjaxApi.getInstance().getUserDataEditor().putBoolean("LOGIN", true).apply();
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        String msg = "";
        if(selectedPlan!=null){
            int msgSize = selectedPlan.getSuccessMessage().size();
            for(int i = 0; i<msgSize; i++) {
                msg+=selectedPlan.getSuccessMessage().get(i);
                if(i<(msgSize-1)) msg+="\n";
            }
        }else {
            msg = getString(R.string.payment_success);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> goMainPage());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Shows the selected plan's failure messages joined by newlines, or the generic failure text
     * when no plan is selected. A null or empty list gives an empty message, and OK finishes this
     * screen.
     */
    private void payFail() {
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        String msg = "";
        if(selectedPlan!=null){
            List<String> failMsgList = selectedPlan.getFailMessage();
            if(failMsgList!=null){
                int msgSize = failMsgList.size();
                for(int i = 0; i<msgSize; i++) {
                    msg+=failMsgList.get(i);
                    if(i<(msgSize-1)) msg+="\n";
                }
            }
        }else {
            msg = getString(R.string.payment_failed);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> finish());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Opens the main screen and finishes this one, so back from the main screen does not return to
     * the plan list.
     */
    private void goMainPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the PayPal screen with the selected plan's id, which by now is the product id from
     * getProductByPayMethod. Its result comes back in onActivityResult with request code 0, and
     * selectedPlan must be set, as checkToSignUp ensures.
     */
    private void goWebView() {
        Intent intent = new Intent();
        intent.setClass(this, PaypalBrowserActivity.class);
        intent.putExtra("planId", selectedPlan.getPlanId());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.enter, R.anim.exit);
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

    /**
     * Receives results from the billing manager; only onPurchasesUpdated changes the screen, while
     * the other two callbacks only log.
     */
    private BillingManager.BillingUpdatesListener billingUpdatesListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            Log.e(TAG, "------->onBillingClientSetupFinished");
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.e(TAG, "------->onConsumeFinished");
            if (result == BillingClient.BillingResponse.OK) {
                Log.e(TAG, "------->Consumption successful. Provisioning.");
            } else {
                Log.e(TAG, "------->Consumption fail.");
            }
        }

        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
            Log.e(TAG, "------->onPurchasesUpdated");
            switch (resultCode) {
                case BillingClient.BillingResponse.OK:
                    // A null purchase list ends handling with no dialog.
                    if (purchases == null) {
                        return;
                    }
                    try {
                        Log.e(TAG, "------->purchases list size : " + purchases.size());
                        // A null selectedPlan throws here and is caught, so no purchase is
                        // reported.
                        Log.e(TAG, "------->planId : " + selectedPlan.getPlanId());
                        for (Purchase purchase : purchases) {
                            Log.e(TAG, "------->purchase.getSku() : " +purchase.getSku());
                            if (purchase.getSku().equals(selectedPlan.getPlanId())) {
                                Log.e(TAG, "------->已訂閱");
                                String mobileNo = AjaxApi.getInstance().getMobileNo();
                                // A user still registering sends the registration token; otherwise
                                // the normal login token is used.
                                String token = AjaxApi.getInstance().isRegistered() ? AjaxApi.getInstance().getRegisterToken() : AjaxApi.getInstance().getToken();
                                payGoogleAction(mobileNo, token, purchase.getPurchaseToken(), PURCHASE_TYPE_SUBSCRIPTION, selectedPlan.getPlanId(), purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                            } else {
                                Log.e(TAG, "------->未訂閱");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BillingClient.BillingResponse.USER_CANCELED:
                    try {
                        // Handle an error caused by a user cancelling the purchase flow.
                        Log.e(TAG, "--->onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                        payFail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    try {
                        Log.e(TAG, "--->onPurchasesUpdated() got unknown resultCode: " + resultCode);
                        payFail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Reports a Google purchase to the server with the purchase token, SKU, original JSON,
     * signature, package name and area code. A SUCCESS result updates the stored login data and
     * shows the success dialog. Any other result, a missing body or an exception shows the failure
     * dialog, while a network failure only shows a toast.
     */
    private void payGoogleAction(String mobileNo, String token, String purchaseToken, String purchaseType, String purchaseId, String productId, String originalJson, String signature) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobileno", mobileNo);
        params.put("token", token);
        params.put("purchaseToken", purchaseToken);
        params.put("purchaseType", purchaseType);
        params.put("purchaseId", purchaseId);
        params.put("productId", productId);
        params.put("packageName", DeviceUtils.getAppPackageName(this));
        params.put("originalJson", originalJson);
        params.put("signature", signature);
        params.put("areaCode", AjaxApi.getInstance().getArea());
        RetrofitHelper.getInstance().getRetrofitServer().googlePayAction(ParamHelper.formatData(params)).enqueue(new RetrofitCallback<GooglePayActionEntity>() {
            @Override
            public void onSuccess(Call<GooglePayActionEntity> call, Response<GooglePayActionEntity> response) {
                Log.e(TAG, "-------->payGoogleAction onSuccess ");
                runOnUiThread(() -> {
                    try {
                        hideLoadingImmediately();
                        GooglePayActionEntity body = response.body();
                        if (body != null) {
                            String result = body.getResult();
                            if (result != null && result.equalsIgnoreCase("SUCCESS")) {
                                // On server success the token sent (the registration token while
                                // registering) becomes the login token and the registration keys
                                // are removed, so the user counts as logged in.
                                AjaxApi.getInstance().getUserDataEditor().putBoolean("LOGIN", true)
                                        .putString("TOKEN", token)
                                        .remove("REGISTER")
                                        .remove("REGISTER_TOKEN")
                                        .apply();
                                paySuccess();
                            } else {
                                payFail();
                            }
                        } else {
                            payFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        payFail();
                    }
                });
            }

            @Override
            public void onFailure(Call<GooglePayActionEntity> call, Throwable t) {
                Log.e(TAG, "-------->payGoogleAction onFailure = " + t.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAfter() {

            }
        });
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
        return "planSubscribable";
    }
}
