/*
 * Lets the user change the parental passcode and toggle a parental setting. updateParentalSetting
 * reads AjaxApi.isParentalSet, sets the switch and attaches one of two listeners. When the setting
 * is on, a tap runs turnOff, which checks a typed passcode with the server before writing
 * PARENTALAUTOPASS false. When it is off, a tap runs turnOn, which writes true at once. Both paths
 * refresh the switch and post Event_Parental_Code_Change on EventBus. The save menu item sends the
 * old, new and confirmation passcodes to the parentalPassword API and leaves the screen on
 * success.
 */
package com.dravara.hls.wish;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MsgEvent;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

import org.greenrobot.eventbus.EventBus;

public class SetParentalCodeActivity extends ProgressAppCompatActivity {
    private final String TAG = SetParentalCodeActivity.class.getCanonicalName();
    private EditText oldPassword;
    private EditText newPassword;
    private EditText renewPassword;
    private SwitchCompat parentalCheckOnOff;
    /**
     * Both listeners are created in onCreate before updateParentalSetting first runs; if it ran
     * earlier, the switch would get a null listener.
     */
    private View.OnClickListener off;
    private View.OnClickListener on;

    @Override
    public String getScreenName() {
        return "setParentalCode";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_parental_code);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.set_parental_code);

        oldPassword = (EditText) findViewById(R.id.old_pw);
        newPassword = (EditText) findViewById(R.id.new_pw);
        renewPassword = (EditText) findViewById(R.id.re_new_pw);
        parentalCheckOnOff = (SwitchCompat) findViewById(R.id.parental_code_on_off);

        newPassword.clearFocus(); // solve soft keypad pop when activity created

        // Hides any soft keyboard for the window that holds newPassword, so the screen opens
        // without it.
        InputMethodManager imn = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imn.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);

        off = v -> turnOff();

        on = v -> turnOn();

        updateParentalSetting();
    }

    /**
     * No server check here. apply stores the flag for later reads, and the switch is then
     * refreshed so its listener flips to turnOff.
     */
    private void turnOn() {
        AjaxApi.getInstance().getUserDataEditor().putBoolean("PARENTALAUTOPASS", true).apply();
        updateParentalSetting();

        MsgEvent msg = new MsgEvent();
        msg.setMsg("Event_Parental_Code_Change");
        EventBus.getDefault().post(msg);
    }

    /**
     * Asks for the passcode in a dialog, and the OK button sends it with the credentials to
     * checkParentalPasscode. PARENTALAUTOPASS is written false only on a success reply. Failure
     * and network error call updateParentalSetting, which sets the switch back to what
     * isParentalSet reports.
     */
    private void turnOff() {
        LayoutInflater factory = (LayoutInflater) SetParentalCodeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.parental_passcode_input_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetParentalCodeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        builder.setTitle(getString(R.string.enter_parental_passcode));
        builder.setView(textEntryView);

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            EditText etName = ((EditText) textEntryView.findViewById(R.id.passcode));
            Uri apiUrl = AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                    .appendQueryParameter("parentalCode", etName.getText().toString())
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build();

            AjaxApi.getInstance().getString(apiUrl, "REPORT", new AjaxApi.ResponseListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResponse(String response) {
                    Log.i("Video", "response -> " + response);
                    hideLoading();
                }

                @Override
                public void onSuccess(Result rst, XmlHelper xmlHelper) {
                    Toast.makeText(getApplicationContext(), rst.getMessage(), Toast.LENGTH_SHORT).show();
                    AjaxApi.getInstance().getUserDataEditor().putBoolean("PARENTALAUTOPASS", false).apply();
                    updateParentalSetting();

                    MsgEvent msg = new MsgEvent();
                    msg.setMsg("Event_Parental_Code_Change");
                    EventBus.getDefault().post(msg);
                }

                @Override
                public void onFailed(String errorCode, String errorMsg, XmlHelper xmlHelper) {
                    hideLoadingImmediately();
                    // The toast shows the server's error code, not errorMsg.
                    Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
                    updateParentalSetting();
                }

                @Override
                public void onError(VolleyError error){
                    hideLoadingImmediately();
                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    updateParentalSetting();
                }
            });

        });

        builder.setCancelable(true);

        // Cancelling sends no request and sets the switch back from isParentalSet.
        builder.setOnCancelListener(dialog -> updateParentalSetting());
        builder.show();
    }

    /**
     * Sets the switch from isParentalSet and attaches the listener for the opposite action, so the
     * next tap turns the setting off when it is on and on when it is off.
     */
    private void updateParentalSetting() {
        Log.e(TAG, "---->家长锁 " + AjaxApi.getInstance().isParentalSet());
        if (AjaxApi.getInstance().isParentalSet()) {
            parentalCheckOnOff.setChecked(true);
            parentalCheckOnOff.setOnClickListener(this.off);
        } else {
            parentalCheckOnOff.setChecked(false);
            parentalCheckOnOff.setOnClickListener(this.on);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }

        if (id == R.id.actionbar_save) {
            // All three fields are trimmed, and if any is empty nothing is sent and no message
            // appears. The client does not compare the new and confirmation values; both go to the
            // server.
            String oldPwString = oldPassword.getText().toString().trim();
            String newPwString = newPassword.getText().toString().trim();
            String renewPwString = renewPassword.getText().toString().trim();
            if (!oldPwString.isEmpty() && !newPwString.isEmpty() && !renewPwString.isEmpty()) {
                Uri apiUrl = AjaxApi.getInstance().getApiUriBuilder("parentalPassword")
                        .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                        .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                        .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                        .appendQueryParameter("oldPasscode", oldPwString)
                        .appendQueryParameter("newPasscode", newPwString)
                        .appendQueryParameter("confirmPasscode", renewPwString)
                        .build();

                AjaxApi.getInstance().getString(apiUrl, "PASSWORD", new AjaxApi.ResponseListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Result rst, XmlHelper xmlHelper) {
                        Toast.makeText(getApplicationContext(), rst.getMessage(), Toast.LENGTH_SHORT).show();
                        // Success shows the server's message and leaves the screen with the custom
                        // back transition.
                        onBackPressed();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg, XmlHelper xmlHelper) {
                        hideLoadingImmediately();
                        // Every server-side failure shows the same invalid-input message, whatever
                        // errorCode is.
                        Toast.makeText(getApplicationContext(), getString(R.string.invalid_input_please_enter_again), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError error){
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_menu, menu);
        // edit_menu is shared, so only its save item is shown here.
        menu.findItem(R.id.actionbar_edit).setVisible(false);
        menu.findItem(R.id.actionbar_save).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading indicator that a pending request may have left open when the activity
        // is destroyed.
        closeLoading();
    }
}
