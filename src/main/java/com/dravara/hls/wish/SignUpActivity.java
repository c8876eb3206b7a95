/*
 * Collects a name, mobile number, email, area code and consent choices, validates them and
 * registers the user through the register2 API. On success it stores the returned partner and
 * register token in user data and asks the user to continue to payment. Payment goes either to a
 * browser activity for the PAY_TYPE_PAYPAL type, whose result returns through onActivityResult
 * with request code 0, or to a Google Play subscription purchase started through BillingManager.
 * That purchase's result arrives in billingUpdatesListener and is reported to the server by
 * payGoogleAction. Reported results reach paySuccess or payFail, which build a dialog from the
 * plan's message lists or the payment string and then route onward. The intent fields plan,
 * payment, payType and backProcessor steer every later branch.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Register2;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.PlanItem.SubscribableMonthlyPlanItem;
import com.dravara.hls.wish.backProcess.BackToMovieDetailPageProcessor;
import com.dravara.hls.wish.backProcess.BackToPlayMovieProcess;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.entity.GooglePayActionEntity;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.dravara.hls.wish.net.ParamHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.helper.BillingManager;
import com.util.CommonUtils;
import com.util.DeviceUtils;
import com.views.ShowSelectAreaPopup;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Extends ProgressAppCompatActivity, which supplies the showLoading, hideLoading,
 * hideLoadingImmediately and closeLoading calls used around each request.
 */
public class SignUpActivity extends ProgressAppCompatActivity {

    private static final String TAG = SignUpActivity.class.getCanonicalName();

    private EditText name;
    private EditText mobileNo;
    private EditText email;
    private CheckBox cbtncps;
    private CheckBox cbmps;
    private TextView tncps;
    private Button signup_submit_btn;

    private ImageView iv_arrow_area;
    private TextView tv_area;
    private ShowSelectAreaPopup showSelectAreaPopup;
    /**
     * Area code that registration is sent with. It starts from the stored area, is replaced by the
     * popup selection, and is written back to AjaxApi only after register2 succeeds.
     */
    private String curArea;

    /**
     * Reused for every dialog on this screen; each use replaces it with a fresh builder, so only
     * the latest one is held.
     */
    private android.app.AlertDialog.Builder alertDialogBuilder;
    private SubscribableMonthlyPlanItem plan;
    private IBackProcessor backProcessor;
    private LinearLayout ll_content;

    /**
     * Payment string from the intent. It opens the payment browser and picks the generic success
     * or failure text only when plan is null and this is not null or empty.
     */
    private String payment;

    //是否為paypal自訂支付
    private final String PAY_TYPE_PAYPAL = "paypal_monthly_plan";
    /**
     * Value of the "payType" extra that selects the Google Play subscription purchase in the
     * dialog shown after registration.
     */
    private final String PAY_TYPE_GOOGLE = "google_monthly_plan";
    /**
     * Defaults to the PayPal flow; onCreate overwrites it with the "payType" extra whenever
     * extras exist.
     */
    private String payType = "paypal_monthly_plan";

    /**
     * Sent as purchaseType to the server when a Google Play purchase is reported.
     */
    private final String PURCHASE_TYPE_SUBSCRIPTION = "subscription";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Without extras, back navigation is requested and a network-failure toast is shown, but
        // the setup below still runs with plan, payment and backProcessor left null.
        if (intent.getExtras() != null) {
            // These casts require the extras to hold a SubscribableMonthlyPlanItem and an
            // IBackProcessor, or to be absent, which yields null.
            plan = (SubscribableMonthlyPlanItem) intent.getSerializableExtra("plan");
            backProcessor = (IBackProcessor) intent.getSerializableExtra("backProcessor");
            payment = intent.getStringExtra("payment");
            payType = intent.getStringExtra("payType");
        } else {
            this.onBackPressed();
            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
        }
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        name = (EditText) findViewById(R.id.signup_name);
        mobileNo = (EditText) findViewById(R.id.signup_phone);
        email = (EditText) findViewById(R.id.signup_email);
        tncps = (TextView) findViewById(R.id.signup_agree_tnc_ps_desc);
        TextView tny_marketing = (TextView) findViewById(R.id.signup_agree_marketing_desc);
        cbtncps = (CheckBox) findViewById(R.id.signup_agree_tnc_ps);
        cbmps = (CheckBox) findViewById(R.id.signup_agree_marketing);
        // The FROM_HTML_MODE_LEGACY overload exists only from API 24 (N); older versions use the
        // single-argument form. LinkMovementMethod below makes the links in both texts clickable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tncps.setText(Html.fromHtml(getString(R.string.signup_tnc_park_1), Html.FROM_HTML_MODE_LEGACY));
            tny_marketing.setText(Html.fromHtml(getString(R.string.signup_tnc_park_2), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tncps.setText(Html.fromHtml(getString(R.string.signup_tnc_park_1)));
            tny_marketing.setText(Html.fromHtml(getString(R.string.signup_tnc_park_2)));
        }
        tncps.setMovementMethod(LinkMovementMethod.getInstance());
        tny_marketing.setMovementMethod(LinkMovementMethod.getInstance());
        // Clears the error once the box is checked; unchecking sets a fixed text, whereas
        // checkPass sets err_empty.
        cbtncps.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                tncps.setError(null);
            else
                tncps.setError("Must check");
        });
        signup_submit_btn = (Button) findViewById(R.id.signup_submit_btn);
        // Submits only after checkPass passes, and sends the raw, untrimmed field text.
        signup_submit_btn.setOnClickListener(v -> {
            if (!checkPass()) return;
            submit(name.getText().toString(), mobileNo.getText().toString(), email.getText().toString(), cbtncps.isChecked(), cbmps.isChecked());
        });

        iv_arrow_area = (ImageView) findViewById(R.id.iv_arrow_area);
        tv_area = (TextView) findViewById(R.id.tv_area);
        // Maps the stored code to a label: "852" shows area_hk, "853" shows area_macau, and any
        // other value also falls back to area_hk. showSelectAreaPopup repeats the same mapping.
        curArea = AjaxApi.getInstance().getArea();
        if (curArea.equals("852")) {
            tv_area.setText(getString(R.string.area_hk));
        } else if (curArea.equals("853")) {
            tv_area.setText(getString(R.string.area_macau));
        } else {
            tv_area.setText(getString(R.string.area_hk));
        }
        // Hides the keyboard, then asks for confirmation; only the positive button opens the area
        // popup.
        findViewById(R.id.rel_area).setOnClickListener(v -> {
            closeKeyboard();

            alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SignUpActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
            alertDialogBuilder.setMessage(getString(R.string.msg_change_location));
            alertDialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    showSelectAreaPopup();
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.show();
        });

        //設置Google支付
        mBillingManager = new BillingManager(this, billingUpdatesListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Its return value is ignored here; the same call gates the purchase flow in the
        // post-registration dialog.
        if (mBillingManager != null) {
            mBillingManager.getBillingClientResponseCode();
        }
    }

    /**
     * Created in onCreate with billingUpdatesListener and destroyed in onDestroy.
     */
    private BillingManager mBillingManager;
    /**
     * On OK, each purchase whose SKU equals the plan id is reported to the server. A cancelled
     * flow or any other non-OK code goes to payFail.
     */
    private BillingManager.BillingUpdatesListener billingUpdatesListener =
            new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    Log.e(TAG, "------->onBillingClientSetupFinished");
                }

                @Override
                public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
                    Log.e(TAG, "------->onConsumeFinished");
                    // Consumption results are only logged; subscriptions bought here are reported
                    // through onPurchasesUpdated instead.
                    if (result == BillingClient.BillingResponse.OK) {
                        Log.e(TAG, "------->Consumption successful. Provisioning.");

                    } else {
                        Log.e(TAG, "------->Consumption fail.");
                    }

                }

                @Override
                public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                    Log.e(TAG, "------->onPurchasesUpdated");
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        try {
                            // An OK result with no purchase list does nothing and shows no dialog.
                            if (purchases == null) {
                                return;
                            }
                            Log.e(TAG, "------->purchases list size : " + purchases.size());
                            Log.e(TAG, "------->planId : " + plan.getPlanId());
                            for (Purchase purchase : purchases) {
                                Log.e(TAG, "------->purchase.getSku() : " + purchase.getSku());

                                // Only purchases matching the intent's plan id are reported;
                                // others are logged and skipped, so a list without a match ends
                                // with no dialog.
                                if (purchase.getSku().equals(plan.getPlanId())) {
                                    Log.e(TAG, "------->已訂閱");

                                    // Sends the stored mobile number, not the form field.
                                    String mobileNo = AjaxApi.getInstance().getMobileNo();

                                    // Uses the register token when isRegistered() is true,
                                    // otherwise the login token.
                                    String token = AjaxApi.getInstance().isRegistered() ? AjaxApi.getInstance().getRegisterToken() : AjaxApi.getInstance().getToken();
                                    payGoogleAction(mobileNo, token
                                            , purchase.getPurchaseToken()
                                            , PURCHASE_TYPE_SUBSCRIPTION
                                            , plan.getPlanId()
                                            , purchase.getSku()
                                            , purchase.getOriginalJson()
                                            , purchase.getSignature());

                                } else {

                                    Log.e(TAG, "------->未訂閱");

                                }
                            }
                        } catch (Exception exception) {
                            // Any exception is only printed, and no dialog follows.
                            exception.printStackTrace();
                        }

                    } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                        try {
                            Log.e(TAG, "--->onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                            // A cancelled purchase counts as a failure, and payFail's OK button
                            // sends the user to the plan list.
                            payFail();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    } else {
                        try {
                            Log.e(TAG, "--->onPurchasesUpdated() got unknown resultCode: " + responseCode);
                            payFail();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }
                }
            };

    /**
     * 同步支付的訂閱狀態
     */
    private void payGoogleAction(String xpartner, String token, String purchaseToken, String purchaseType, String purchaseId,
                                 String productId, String originalJson, String signature) {
        // Shows loading before the request; both callbacks hide it on the UI thread. The xpartner
        // argument is sent as mobileno, and areaCode is read from AjaxApi at call time.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobileno", xpartner);
        params.put("token", token);
        params.put("purchaseToken", purchaseToken);
        params.put("purchaseType", purchaseType);
        params.put("purchaseId", purchaseId);
        params.put("productId", productId);
        params.put("packageName", DeviceUtils.getAppPackageName(SignUpActivity.this));
        params.put("originalJson", originalJson);
        params.put("signature", signature);
        params.put("areaCode", AjaxApi.getInstance().getArea());
        // ParamHelper.formatData packs the map into the googlePayAction request. Both results are
        // moved to the UI thread with runOnUiThread before touching views.
        RetrofitHelper.getInstance().getRetrofitServer().googlePayAction
                (ParamHelper.formatData(params))
                .enqueue(new RetrofitCallback<GooglePayActionEntity>() {
                    @Override
                    public void onSuccess(Call<GooglePayActionEntity> call, Response<GooglePayActionEntity> response) {
                        Log.e(TAG, "-------->payGoogleAction onSuccess ");

                        runOnUiThread(() -> {
                            try {
                                hideLoadingImmediately();
                                GooglePayActionEntity body = response.body();
                                if (body != null) {
                                    String result = body.getResult();
                                    // Only a result equal to SUCCESS, ignoring case, completes
                                    // signup: the register token becomes TOKEN and both REGISTER
                                    // keys are removed. Any other result, a null body or an
                                    // exception goes to payFail.
                                    if (result != null && result.equalsIgnoreCase("SUCCESS")) {
                                        AjaxApi.getInstance().getUserDataEditor()
                                                .putBoolean("LOGIN", true)
                                                .putString("TOKEN", AjaxApi.getInstance().getRegisterToken())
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

                            } catch (Exception exception) {
                                exception.printStackTrace();
                                payFail();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<GooglePayActionEntity> call, Throwable t) {
                        // A transport failure only hides loading and shows a toast; no dialog
                        // appears and the user stays on this screen.
                        Log.e(TAG, "-------->payGoogleAction onFailure ");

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
     * Runs every check without stopping at the first failure, so each invalid field gets its own
     * error mark; returns false if any check fails. The mobile number must be non-blank and
     * exactly 8 characters, counted without trimming, so "1234567" gets err_invalid_mobile_number.
     * The email must match Patterns.EMAIL_ADDRESS and the terms box must be checked; the marketing
     * box is optional.
     */
    private boolean checkPass() {
        boolean ret = true;
        if (name.getText().toString().trim().isEmpty()) {
            name.setError(getString(R.string.err_empty));
            ret = false;
        }
        if (mobileNo.getText().toString().trim().isEmpty()) {
            mobileNo.setError(getString(R.string.err_empty));
            ret = false;
        } else if (mobileNo.getText().toString().length() != 8) {
            mobileNo.setError(getString(R.string.err_invalid_mobile_number));
            ret = false;
        }
        if (email.getText().toString().trim().isEmpty()) {
            email.setError(getString(R.string.err_empty));
            ret = false;
        } else if (!isEmailValid(email.getText())) {
            email.setError(getString(R.string.err_invalid_email_address));
            ret = false;
        }
        if (!cbtncps.isChecked()) {
            tncps.setError(getString(R.string.err_empty));
            ret = false;
        }
        return ret;
    }

    /**
     * The arrow points up while the popup is open and back down on dismiss. A selection updates
     * curArea and the label with the mapping used in onCreate, but is not saved to AjaxApi until
     * registration succeeds.
     */
    private void showSelectAreaPopup() {
        iv_arrow_area.setImageResource(R.drawable.icon_arrow_up);
        showSelectAreaPopup = new ShowSelectAreaPopup(this, curArea);
        showSelectAreaPopup.setOnAreaItemSelectListener(new ShowSelectAreaPopup.OnAreaItemSelectListener() {
            @Override
            public void onItemSelect(String area) {
                curArea = area;
                if (curArea.equals("852")) {
                    tv_area.setText(getString(R.string.area_hk));
                } else if (curArea.equals("853")) {
                    tv_area.setText(getString(R.string.area_macau));
                } else {
                    tv_area.setText(getString(R.string.area_hk));
                }

            }
        });
        showSelectAreaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_arrow_area.setImageResource(R.drawable.icon_arrow_down);
            }
        });
        // Anchored to ll_content at the bottom, centred horizontally.
        showSelectAreaPopup.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Calls register2 with the form values, the marketing choice as acceptPublicize "yes" or "no",
     * and the literal token UNKNOWN. The area is copied into areaCodeStr now, so a popup change
     * during the request does not alter what is saved on success.
     */
    private void submit(final String nameStr, final String mobileNoStr, final String email, final boolean tncpsBool, final boolean tnyMarketingBool) {
        Log.i("Submit", "name -> " + nameStr + ", mobile no -> " + mobileNoStr + ", email -> " + email + ", " + tncpsBool + ", " + tnyMarketingBool);
        final String tny_marketing_str = tnyMarketingBool ? "yes" : "no";
        final String areaCodeStr = curArea;
        AjaxApi.getInstance().getStringNoRetryNoSendCookie(
                AjaxApi.getInstance()
                        .getApiUriBuilder("register2")
                        .appendQueryParameter("mobileno", mobileNoStr)
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("name", nameStr)
                        .appendQueryParameter("acceptPublicize", tny_marketing_str)
                        .appendQueryParameter("token", "UNKNOWN")
                        .appendQueryParameter("areaCode", areaCodeStr)
                        .build(),
                "register",
                new AjaxApi.ResponseListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    // Hides the loading shown in onStart once a response arrives; the failure
                    // callbacks call hideLoadingImmediately instead.
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Result result, XmlHelper helper) {
                        // The area is saved only here, on success. The stored keys set LOGIN and
                        // REGISTER true, and SHOWSELECTPLAN records whether a plan came with the
                        // intent.
                        AjaxApi.getInstance().setArea(areaCodeStr);
                        Register2 register2 = helper.getRegister2();

                        AjaxApi.getInstance().getUserDataEditor()
                                .putString("PARTNER", register2.getPartner())
                                .putString("MOBILENO", mobileNoStr)
                                .putString("REMEMBER_MOBILE", mobileNoStr)
                                .putString("REGISTER_TOKEN", register2.getToken())
                                .putBoolean("LOGIN", true)
                                .putBoolean("REGISTER", true)
                                .putBoolean("REMEMBERME", false)
                                .putBoolean("PARENTALAUTOPASS", true)
                                .putBoolean("SHOWSELECTPLAN", plan != null)
                                .apply();
                        // Non-cancellable, so the user must press OK, which starts payment.
                        // PAY_TYPE_PAYPAL opens PaypalBrowserActivity with the plan id, or the
                        // payment browser when there is no plan but payment is set. Both use
                        // request code 0, which onActivityResult reads back; with neither, OK does
                        // nothing further.
                        alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SignUpActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                        alertDialogBuilder.setMessage(getString(R.string.signup_send_sms) + "\n\n" + getString(R.string.signup_step_3));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                            //訂閱方式為paypal
                            if (payType.equals(PAY_TYPE_PAYPAL)) {
                                if (plan != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(SignUpActivity.this, PaypalBrowserActivity.class);
                                    intent.putExtra("planId", plan.getPlanId());
                                    SignUpActivity.this.startActivityForResult(intent, 0);
                                } else if (!CommonUtils.isNullOrEmpty(payment)) {
                                    Intent intent = PaypalBrowserForPaymentActivity.CreateIntent.of(SignUpActivity.this, payment);
                                    SignUpActivity.this.startActivityForResult(intent, 0);
                                }
                            } else if (payType.equals(PAY_TYPE_GOOGLE)) {
                                if (mBillingManager != null) {
                                    // The purchase flow starts only when the billing client
                                    // reports a code above -1; otherwise OK leaves the user here
                                    // with no message. The outcome arrives in onPurchasesUpdated.
                                    int billingClientResponseCode = mBillingManager.getBillingClientResponseCode();
                                    if (billingClientResponseCode > -1) {
                                        mBillingManager.initiatePurchaseFlow(plan.getPlanId(), BillingClient.SkuType.SUBS);
                                    }
                                }
                            }

                        });
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.show();
                    }

                    @Override
                    public void onFailed(String message, String code, XmlHelper helper) {
                        // A server-side rejection shows the server's message; the user stays on
                        // the filled form and can resubmit.
                        hideLoadingImmediately();
                        alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SignUpActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors only show a toast, and the form keeps its values.
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The whole text must match the platform's EMAIL_ADDRESS pattern; a partial match fails.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Request code 0 is used by both payment browser activities. RESULT_OK goes to paySuccess,
     * RESULT_CANCELED to payFail, and any other result code shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Result", "onActivityResult -> " + requestCode + ", resultCode -> " + resultCode);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                paySuccess();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                payFail();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins the plan's fail messages with newlines, so ["A","B"] gives "A\nB". With no plan but a
     * payment string it uses payment_failed; otherwise the message is empty. OK opens the plan
     * list with three true flags and finishes this screen.
     */
    private void payFail() {
        alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SignUpActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        String msg = "";
        if (plan != null) {
            List<String> failMessage = plan.getFailMessage();
            if (failMessage != null) {
                int size = failMessage.size();
                for (int i = 0; i < size; i++) {
                    msg += failMessage.get(i);
                    if (i < size - 1)
                        msg += "\n";
                }
            }
        } else if (!CommonUtils.isNullOrEmpty(payment)) {
            msg = getString(R.string.payment_failed);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            Intent intent = SubscribableMonthlyPlanActivity.CreateIntent.of(SignUpActivity.this, true, true, true);
            startActivity(intent);
            finish();
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Sets LOGIN true first, then joins the plan's success messages as payFail does, falling back
     * to payment_success. OK opens MainActivity when no back processor came with the intent;
     * otherwise it sets REFRESH_MAIN and returns through the processor. Unlike payFail, this
     * screen is not finished here.
     */
    private void paySuccess() {
        AjaxApi.getInstance().getUserDataEditor().putBoolean("LOGIN", true).apply();
        alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SignUpActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        String msg = "";
        if (plan != null) {
            int size = plan.getSuccessMessage().size();
            for (int i = 0; i < size; i++) {
                msg += plan.getSuccessMessage().get(i);
                if (i < size - 1)
                    msg += "\n";
            }
        } else if (!CommonUtils.isNullOrEmpty(payment)) {
            msg = getString(R.string.payment_success);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            if (backProcessor == null) {
                goMainPage();
            } else {
                AjaxApi.getInstance().getUserDataEditor().putBoolean("REFRESH_MAIN", true).apply();
                backProcessor.back(SignUpActivity.this);
                // Only the return to movie detail is tracked as an analytics event.
                if (backProcessor instanceof BackToMovieDetailPageProcessor) {
                    GAnalyticsDaemon.getsInstance().track_event("signUp -> movieDetail");
                } else if (backProcessor instanceof BackToPlayMovieProcess) {
                }
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Starts MainActivity with no flags and without finishing this activity.
     */
    private void goMainPage() {
        Intent intent = new Intent();
        intent.setClass(SignUpActivity.this, MainActivity.class);
        SignUpActivity.this.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        // The up button acts like back, including its transition.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Every back exit plays the back/gone animation pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    public String getScreenName() {
        // Screen name returned to the base activity.
        return "signUp";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showSelectAreaPopup != null) {
            if (showSelectAreaPopup.isShowing()) showSelectAreaPopup.dismiss();
            showSelectAreaPopup = null;
        }
        if (alertDialogBuilder != null) {
            alertDialogBuilder = null;
        }
        if (mBillingManager != null) {
            // Releases the billing connection. The builder field is only cleared; the popup is
            // dismissed.
            mBillingManager.destroy();
        }
        // Closes the inherited progress state, which a request still in flight may have opened.
        closeLoading();
    }
}
