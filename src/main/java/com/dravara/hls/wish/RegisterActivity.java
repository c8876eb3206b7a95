/*
 * Collects a mobile number, email, area and two consent checkboxes, checks them on the device, and
 * sends a register2 request through the shared AjaxApi singleton. The chosen area is kept in
 * curArea. It starts from AjaxApi's value and can be changed through a confirmation dialog
 * followed by a bottom popup. It is written back to AjaxApi only after the server accepts the
 * registration. On success the returned partner and token are saved with login flags, and a
 * non-cancelable dialog finishes the screen with RESULT_OK. On failure the
 * screen shows either the server's message in a dialog or a network-error toast.
 */
package com.dravara.hls.wish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Register2;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.views.ShowSelectAreaPopup;

public class RegisterActivity extends ProgressAppCompatActivity{
    /**
     * ButterKnife.bind(this) in onCreate fills these fields, so they are null before that call;
     * the binding also hooks relArea and btnSubmitBtn to onViewClicked.
     */
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.iv_arrow_area)
    ImageView ivArrowArea;
    @BindView(R.id.rel_area)
    RelativeLayout relArea;
    @BindView(R.id.edt_email)
    EditText edtEmail;
    @BindView(R.id.cb_agree_tnc_ps)
    CheckBox cbAgreeTncPs;
    @BindView(R.id.signup_agree_tnc_ps_desc)
    TextView tv_tnc;
    @BindView(R.id.cb_agree_marketing)
    CheckBox cbAgreeMarketing;
    @BindView(R.id.signup_agree_marketing_desc)
    TextView tv_agree;
    @BindView(R.id.btn_submit_btn)
    Button btnSubmitBtn;
    @BindView(R.id.ll_content)
    LinearLayout llContent;

    private final String TAG = RegisterActivity.class.getCanonicalName();
    /**
     * One builder is shared by the area confirmation, success and failure dialogs; each path
     * assigns a new builder before use, so no settings carry over from one dialog to the next.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private ShowSelectAreaPopup showSelectAreaPopup;
    /**
     * Area code string such as "852" or "853". It is the value sent as areaCode and the one
     * preselected when the area popup opens.
     */
    private String curArea;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_tnc.setText(Html.fromHtml(getString(R.string.signup_tnc_park_1), Html.FROM_HTML_MODE_LEGACY));
            tv_agree.setText(Html.fromHtml(getString(R.string.signup_tnc_park_2), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_tnc.setText(Html.fromHtml(getString(R.string.signup_tnc_park_1)));
            tv_agree.setText(Html.fromHtml(getString(R.string.signup_tnc_park_2)));
        }
        // LinkMovementMethod makes the anchors in the HTML strings respond to taps; without it the
        // links are drawn but do nothing.
        tv_tnc.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
        curArea = AjaxApi.getInstance().getArea();
        // Only "853" maps to the Macau label; "852" and any other code show the Hong Kong label.
        // curArea keeps its own value and is what gets submitted, so a code of "86" would display
        // Hong Kong but send areaCode=86.
        if(curArea.equals("852")){
            tvArea.setText(getString(R.string.area_hk));
        }
        else if(curArea.equals("853")){
            tvArea.setText(getString(R.string.area_macau));
        }
        else{
            tvArea.setText(getString(R.string.area_hk));
        }
        // Sets or clears the error on the terms text as the box is toggled, so an error left by
        // checkPass goes away as soon as the user agrees.
        cbAgreeTncPs.setOnCheckedChangeListener( (suggestview, ischecked) -> {
            if (ischecked) {
                tv_tnc.setError(null);
            } else {
                tv_tnc.setError("Must check");
            }
        });
    }


    /**
     * Both ids arrive here from the binding's click listeners; the switch picks the action by the
     * clicked view's id.
     */
    @OnClick({R.id.btn_submit_btn, R.id.rel_area})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_btn:
                register();
                break;
            case R.id.rel_area:
                showAreaChooseDialog();
                break;
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so each invalid field gets its
     * error marker in one pass; val only ever goes from true to false. The mobile rule is length
     * only: any 8 characters after trimming pass, including an inner space as in "1234 567". The
     * email must match Patterns.EMAIL_ADDRESS, and the terms box must be ticked.
     */
    private boolean checkPass() {
        String mobile = edtPhone.getText().toString().trim();
        boolean val = true;
        if(mobile.isEmpty()) {
            edtPhone.setError(getString(R.string.err_empty));
            val = false;
        } else if (mobile.length() != 8){
            edtPhone.setError(getString(R.string.err_invalid_mobile_number));
            val = false;
        }
        String email = edtEmail.getText().toString().trim();
        if(email.isEmpty()) {
            edtEmail.setError(getString(R.string.err_empty));
            val = false;
        } else if(!isEmailValid(email)){
            edtEmail.setError(getString(R.string.err_invalid_email_address));
            val = false;
        }
        if (!cbAgreeTncPs.isChecked()) {
            tv_tnc.setError(getString(R.string.err_empty));
            val = false;
        }
        return val;
    }

    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Nothing is sent unless checkPass succeeds. The trimmed values are then read again, so they
     * match what was just validated.
     */
    private void register(){
        if (!checkPass()) {
            return;
        }
        String mobileno=edtPhone.getText().toString().trim();
        String emailAddress=edtEmail.getText().toString().trim();
        boolean isTncChecked=cbAgreeTncPs.isChecked();
        boolean isMarketingChecked=cbAgreeMarketing.isChecked();
        Log.w(TAG,"---->mobile no -> "+mobileno+", email -> "+emailAddress+", "+isTncChecked+", "+isMarketingChecked);
        // The marketing box becomes "yes" or "no" for acceptPublicize. The terms box is only
        // logged here and not sent, because checkPass already required it.
        String marketingAlert=isMarketingChecked?"yes":"no";
        // Copies curArea now, so a change of area while the request is in flight cannot alter the
        // value that onSuccess saves.
        String areaCode=curArea;

        // Uses the no-retry, no-cookie variant with the tag "register". The name and token
        // parameters are sent with fixed values.
        AjaxApi.getInstance().getStringNoRetryNoSendCookie(AjaxApi.getInstance().getApiUriBuilder("register2")
                        .appendQueryParameter("mobileno", mobileno)
                        .appendQueryParameter("email",  emailAddress)
                        .appendQueryParameter("name", "")
                        .appendQueryParameter("acceptPublicize", marketingAlert)
                        .appendQueryParameter("token", "UNKNOWN")
                        .appendQueryParameter("areaCode",areaCode)
                        .build(), "register",

                new AjaxApi.ResponseListener() {
            // The spinner started here is hidden by onResponse through hideLoading, or by
            // hideLoadingImmediately in onFailed and onError.
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String rawResult) {
                hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper xml) {
                // The area becomes the saved default only when registration succeeds, so a failed
                // attempt leaves the earlier area in AjaxApi.
                AjaxApi.getInstance().setArea(areaCode);
                Register2 registerInfo=xml.getRegister2();
                // Marks the user as logged in and registered. It stores the returned token under
                // both REGISTER_TOKEN and TOKEN, and the number under both MOBILENO and
                // REMEMBER_MOBILE.
                AjaxApi.getInstance().getUserDataEditor().putString("PARTNER", registerInfo.getPartner())
                        .putString("MOBILENO", mobileno)
                        .putString("REMEMBER_MOBILE", mobileno)
                        .putString("REGISTER_TOKEN", registerInfo.getToken())
                        .putString("TOKEN", registerInfo.getToken())
                        .putBoolean("LOGIN", true)
                        .putBoolean("REGISTER", true)
                        .putBoolean("REMEMBERME", false)
                        .putBoolean("PARENTALAUTOPASS", true)
                        .putBoolean("SHOWSELECTPLAN", false)
                        .apply();

                alertDialogBuilder=
                        new AlertDialog.Builder(new ContextThemeWrapper(RegisterActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));

                alertDialogBuilder.setMessage(getString(R.string.signup_send_sms));

                alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                Log.e(TAG, "------>注册成功回调");
                                // RESULT_OK tells the caller that registration completed;
                                // finish() then closes the screen.
                                RegisterActivity.this.setResult(RESULT_OK);
                                RegisterActivity.this.finish();
                            });

                // The dialog cannot be cancelled, so the OK button is the only way out, and the
                // result is always set before the activity closes.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();

            }

            @Override
            public void onFailed(String error, String keyword, XmlHelper xml) {
                hideLoadingImmediately();
                alertDialogBuilder =
                        new AlertDialog.Builder(new ContextThemeWrapper(RegisterActivity.this,
                                android.R.style.Theme_Material_Light_Dialog_Alert));
                // Shows the server's error text as given. OK has a null listener and only
                // dismisses the dialog, leaving the form filled for another try.
                alertDialogBuilder.setMessage(error);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                        null
                );
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }

            @Override
            public void onError(VolleyError error) {
                // A transport failure with no usable reply gets a generic toast instead of a
                // dialog, and the form is left as it was.
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The keyboard is closed first so it does not cover the popup. The popup opens only after the
     * user confirms; Cancel or tapping outside leaves curArea unchanged.
     */
    private void showAreaChooseDialog(){
        closeKeyboard();
        alertDialogBuilder= new AlertDialog.Builder(new ContextThemeWrapper(RegisterActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setMessage(getString(R.string.msg_change_location));
        alertDialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSelectAreaPopup();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    private void showSelectAreaPopup(){
        // The arrow points up while the popup is open; the dismiss listener below turns it back
        // down whenever the popup is dismissed.
        ivArrowArea.setImageResource(R.drawable.icon_arrow_up);
        // A new popup is built on each call, preselected with the current area.
        showSelectAreaPopup = new ShowSelectAreaPopup(RegisterActivity.this, curArea);
        showSelectAreaPopup.setOnAreaItemSelectListener((area)->{
            // Changes only the local choice and its label; AjaxApi is not updated until a
            // registration succeeds. The label mapping is the same as in onCreate.
            curArea=area;
            if(curArea.equals("852")){
                tvArea.setText(getString(R.string.area_hk));
            }
            else if(curArea.equals("853")){
                tvArea.setText(getString(R.string.area_macau));
            }
            else{
                tvArea.setText(getString(R.string.area_hk));
            }
        });
        showSelectAreaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrowArea.setImageResource(R.drawable.icon_arrow_down);
            }
        });
        // Shown at the bottom centre of llContent's window with zero offsets.
        showSelectAreaPopup.showAtLocation(llContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }

    //返回按钮点击事件
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        Log.d("An",String.valueOf(id));
        // The home (up) arrow goes through onBackPressed so it uses the same exit animation;
        // super's result is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An","action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must follow super.onBackPressed(), which finishes the activity, so the back/gone
        // animation replaces the default transition.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup still showing, then drops the references to the popup and the
        // builder; closeLoading then removes the progress UI.
        if(showSelectAreaPopup!=null) {
            if (showSelectAreaPopup.isShowing()) showSelectAreaPopup.dismiss();
            showSelectAreaPopup=null;
        }
        if(alertDialogBuilder!=null) alertDialogBuilder=null;
        closeLoading();
    }

    @Override
    public String getScreenName() {
        // The screen name this activity reports through getScreenName.
        return "signUp";
    }
}
