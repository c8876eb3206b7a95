/*
 * Lets the user send a promotion code to the "redeemPromotionCode" API along with the stored
 * mobile number, token and area. The request listener shows the loading dialog when the request
 * starts and hides it when the raw response arrives. On success it shows the server message, fills
 * the balance and expiry views from the parsed reply and clears the input. The failure and
 * network-error paths force the dialog down with hideLoadingImmediately, and onDestroy drops the
 * dialog with closeLoading.
 */
package com.dravara.hls.wish;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.RedeemPromotionCode;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

/**
 * Sends a promotion code to the server and shows the balance and its expiry date that the server
 * answers with.
 */
public class RedeemActivity extends ProgressAppCompatActivity {
    private static final String TAG = "RedeemActivity";

    private EditText mCode;
    private TextView mCurrentBalance, mBalanceExpireTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.redeem);

        mCode = (EditText) findViewById(R.id.redeem_code);
        mCurrentBalance = (TextView) findViewById(R.id.redeem_current_balance);
        mBalanceExpireTime = (TextView) findViewById(R.id.redeem_balance_expire_time);
        // The code is trimmed both before the empty check and before sending. So "   " counts as
        // empty and shows the required-fields toast, and " AB1 " is sent as "AB1".
        findViewById(R.id.redeem_btn).setOnClickListener(v -> {
            if (mCode.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.please_enter_required_fields), Toast.LENGTH_SHORT).show();
            } else {
                closeKeyboard();
                redeem(mCode.getText().toString().trim());
            }
        });
    }

    private void redeem(String code) {
        AjaxApi ajaxApi = AjaxApi.getInstance();
        // Each value goes in through Uri.Builder.appendQueryParameter, which percent-encodes it. A
        // code containing spaces or symbols therefore reaches the server escaped and cannot break
        // the query string.
        ajaxApi.getString(ajaxApi.getApiUriBuilder("redeemPromotionCode")
                .appendQueryParameter("mobileno", ajaxApi.getMobileNo())
                .appendQueryParameter("token", ajaxApi.getToken())
                .appendQueryParameter("areaCode", ajaxApi.getArea())
                .appendQueryParameter("promotionCode", code)
                .build(), "REDEEM", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Response -> " + response);
                // This hide balances the single showLoading count taken in onStart. The failure
                // and error paths do not come through here; they use hideLoadingImmediately
                // instead.
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                // The server message is shown even when the reply has no RedeemPromotionCode. In
                // that case the balance views keep their earlier text, but the input is still
                // cleared.
                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                RedeemPromotionCode redeemPromotionCode = xmlHelper.getRedeemPromotionCode();
                if (redeemPromotionCode != null) {
                    mCurrentBalance.setText(getString(R.string.redeem_current_balance, redeemPromotionCode.getCurrentBalance()));
                    mBalanceExpireTime.setText(getString(R.string.redeem_balance_expire_time, redeemPromotionCode.getBalanceExpireTime()));
                }
                mCode.setText("");
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper xmlHelper) {
                // hideLoadingImmediately sets the count to one before hiding. The dialog therefore
                // goes away no matter how many showLoading calls are outstanding.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home-up button goes through onBackPressed so that it plays the same back
            // animation as the system back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed, so it applies to this screen as it
        // finishes.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeLoading dismisses any dialog still showing and drops the reference, so a request
        // that ends late does not reuse it.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "redeem";
    }
}
