/*
 * Asks the server for a reset-password code for a mobile number in the chosen area, then opens
 * ResetPasswordActivity. The area starts as the one stored in AjaxApi and can be changed from a
 * popup list. curArea holds the current choice and tv_area shows its label. The request button
 * sends getResetPasswordCode with the typed number and curArea. Only on success is the area
 * written back to AjaxApi and the number passed on as the "mobileno" extra, after which this
 * screen finishes.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.views.ShowSelectAreaPopup;

public class GetResetPasswordCodeActivity extends ProgressAppCompatActivity {

    private EditText mobileNumber;
    private RelativeLayout rel_area;
    private ShowSelectAreaPopup showSelectAreaPopup;
    private TextView tv_area;
    /**
     * Area code currently chosen. The request button reads it, each new popup is given it, and the
     * popup's onItemSelect replaces it.
     */
    private String curArea;
    private ImageView iv_arrow_area;
    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_reset_password_code);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.reset_password);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        mobileNumber = (EditText) findViewById(R.id.mobile_number);

        iv_arrow_area = (ImageView) findViewById(R.id.iv_arrow_area);
        tv_area = (TextView) findViewById(R.id.tv_area);
        curArea = AjaxApi.getInstance().getArea();
        // Only "853" selects the Macau label. "852" and any other value show the Hong Kong label,
        // while curArea keeps whatever code it holds.
        if (curArea.equals("852")) {
            tv_area.setText(getString(R.string.area_hk));
        } else if (curArea.equals("853")) {
            tv_area.setText(getString(R.string.area_macau));
        } else {
            tv_area.setText(getString(R.string.area_hk));
        }

        findViewById(R.id.rel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the area popup opens.
                closeKeyboard();
                showSelectAreaPopup();
            }
        });

        findViewById(R.id.request_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the area at click time, so the value that onSuccess stores is the one
                // actually sent, even if another area is picked while the request is running.
                final String areaCode = curArea;
                AjaxApi.ResponseListener resetPwListener = new AjaxApi.ResponseListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Result result, XmlHelper xmlHelper) {
                        // The stored area changes only after the server accepts the request; a
                        // failure or error leaves AjaxApi's area as it was.
                        AjaxApi.getInstance().setArea(areaCode);
                        Toast.makeText(getApplicationContext(), result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(),
                                ResetPasswordActivity.class);
                        // ResetPasswordActivity receives the number under "mobileno". finish()
                        // then removes this screen, so going back does not return to it.
                        intent.putExtra("mobileno", mobileNumber.getText().toString());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailed(String message, String status, XmlHelper xmlHelper) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                };
                // The number is not checked locally, so an empty field is sent as an empty
                // mobileno. The token is the literal "UNKNOWN", not AjaxApi's stored token.
                AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder
                        ("getResetPasswordCode")
                        .
                                appendQueryParameter("mobileno", mobileNumber.getText()
                                        .toString())
                        .
                                appendQueryParameter("token", "UNKNOWN")
                        .
                                appendQueryParameter("areaCode", areaCode)
                        .build(), "PASSWORD", resetPwListener);
            }
        });
    }

    /**
     * Builds a new popup on every open, seeded with curArea. The arrow icon points up while the
     * popup is open, and the dismiss listener turns it back down.
     */
    private void showSelectAreaPopup() {
        iv_arrow_area.setImageResource(R.drawable.icon_arrow_up);
        showSelectAreaPopup = new ShowSelectAreaPopup(GetResetPasswordCodeActivity.this, curArea);
        showSelectAreaPopup.setOnAreaItemSelectListener(new ShowSelectAreaPopup
                .OnAreaItemSelectListener() {
            @Override
            public void onItemSelect(String area) {
                // The label uses the same mapping as onCreate: only "853" shows Macau.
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

        // Places the popup at the bottom centre of the content layout, with no offset.
        showSelectAreaPopup.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));

        if(id == android.R.id.home) {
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
    protected void onDestroy() {
        super.onDestroy();

        // Closes the popup and drops the reference so the destroyed activity no longer holds it.
        if (showSelectAreaPopup != null) {
            if (showSelectAreaPopup.isShowing()) showSelectAreaPopup.dismiss();
            showSelectAreaPopup = null;
        }

        // closeLoading pairs with the showLoading call in the reset request's listener.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "getResetPasswordCode";
    }
}
