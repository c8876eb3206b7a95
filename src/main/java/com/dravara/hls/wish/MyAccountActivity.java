/*
 * Account settings screen in which each row opens another activity, a dialog or a web page. Web
 * rows call openInAppBrowser, which starts WebBrowserActivity with a URL whose path is /en/ when
 * the saved language is exactly "en" and /zh_hk/ otherwise. The language dialog saves the choice
 * in two places and restarts MainActivity in a fresh task. onCreate binds a custom tabs service
 * through prepareCustomTab, and onDestroy unbinds it only if the bind succeeded. The communication
 * and plan-termination rows are shown only when the partner matches one fixed value.
 */
package com.dravara.hls.wish;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.util.LocalManageUtil;

import java.util.Locale;

public class MyAccountActivity extends BaseActivity {

    private final String TAG = MyAccountActivity.class.getCanonicalName();

    private CustomTabsClient mCustomTabsClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * Set from the bind result; it both stops prepareCustomTab from binding twice and tells
     * onDestroy whether unbinding is needed, since unbinding a never-bound connection throws.
     */
    private boolean customTabsServiceOk = false;
    /**
     * Used by the termination dialog; the language listener declares its own field of the same
     * name.
     */
    private AlertDialog.Builder alertDlg;

    /**
     * Package asked to provide the custom tabs service.
     */
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.nav_my_account);

        findViewById(R.id.my_account_profile_overview).setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(MyAccountActivity.this, MyProfileActivity.class);
            startActivity(i);
            overridePendingTransition (R.anim.enter, R.anim.exit);
        });

        // An anonymous class is used so the selected index survives between the radio clicks and
        // the OK press.
        findViewById(R.id.my_account_language).setOnClickListener(new View.OnClickListener() {
            private AlertDialog.Builder alertDlg;
            int selected = 0;

            @Override
            public void onClick(View v) {
                alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert));
                alertDlg.setTitle(getString(R.string.nav_language));
                final CharSequence[] items = {"繁體中文", "English"};
                // The saved language is compared ignoring case here, while the web rows below
                // compare "en" exactly.
                if (AjaxApi.getInstance().getLanguage().toLowerCase().equals("en")) selected = 1;
                else selected = 0;
                // which indexes items: 0 for the Chinese label, 1 for English; nothing is saved
                // until OK.
                alertDlg.setSingleChoiceItems(items, selected, (dialog, which) -> {
                    Log.i("Language", "Setected -> " + which);
                    selected = which;
                });
                alertDlg.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // For example, choosing English stores "en" and language mode 3, while the
                    // Chinese entry stores "zh_HK" and mode 2.
                    AjaxApi.getInstance().getUserDataEditor().putString("LANGUAGE", selected == 1 ? "en" : "zh_HK").apply();
                    Log.i("Language", "Default -> " + Locale.getDefault().toString());
                    int languageMode = selected==1?3:2;
                    LocalManageUtil.saveSelectLanguage(MyAccountActivity.this, languageMode);
                    Log.e("MyAccountActivity", "------>重启应用");
                    // NEW_TASK with CLEAR_TASK discards the whole back stack, so every screen is
                    // rebuilt under the new language; this activity also finishes itself.
                    Intent intentstart = new Intent(MyAccountActivity.this, MainActivity.class);
                    intentstart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentstart);

                    MyAccountActivity.this.finish();
                });
                // Cancel saves nothing; the next open recomputes selected from the stored
                // language.
                alertDlg.setNeutralButton(getString(R.string.cancel), null);
                alertDlg.setCancelable(true);
                alertDlg.create().show();
            }
        });

        prepareCustomTab();

        findViewById(R.id.my_account_help_center).setOnClickListener(v -> {
            // Any value other than exactly "en" picks the zh_hk page; the same rule repeats for
            // every web row below.
            if(AjaxApi.getInstance().getLanguage().equals("en")) {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/en/mobile/help-center").toString(), null);
            }
            else {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/zh_hk/mobile/help-center").toString(), null);
            }
        });

        findViewById(R.id.my_account_general_terms_and_conditions).setOnClickListener(v -> {
            if(AjaxApi.getInstance().getLanguage().equals("en")) {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/en/mobile/terms-of-use").toString(), null);
            }
            else {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/zh_hk/mobile/terms-of-use").toString(), null);
            }
        });

        findViewById(R.id.my_account_privacy_statment).setOnClickListener(v -> {
            if(AjaxApi.getInstance().getLanguage().equals("en")) {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/en/mobile/privacy-policy").toString(), null);
            }
            else {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/zh_hk/mobile/privacy-policy").toString(), null);
            }
        });

        findViewById(R.id.my_account_learn_more_about_dravara).setOnClickListener(v -> {
            if(AjaxApi.getInstance().getLanguage().equals("en")) {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/en/mobile/about-us").toString(), null);
            }
            else {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/zh_hk/mobile/about-us").toString(), null);
            }
        });

        findViewById(R.id.my_account_redeem).setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(MyAccountActivity.this, RedeemActivity.class);
            startActivity(i);
        });

        findViewById(R.id.my_account_contact_us).setOnClickListener(v -> {
            if(AjaxApi.getInstance().getLanguage().equals("en")) {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/en/mobile/contact-us").toString(), null);
            }
            else {
                openInAppBrowser(
                        Uri.parse("http://" + getString(R.string.app_domain) + "/zh_hk/mobile/contact-us").toString(), null);
            }
        });

        // When the lowercased partner differs, both holders are hidden and their click listeners
        // are never attached.
        if(!AjaxApi.getInstance().getPartner().toLowerCase().equals("dravara")) {
            findViewById(R.id.my_account_communication_setting_holder).setVisibility(View.GONE);
            findViewById(R.id.my_account_terminate_plan_holder).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.my_account_communication_setting).setOnClickListener(v -> {
                Intent i = new Intent();
                i.setClass(MyAccountActivity.this, CommunicationSettingActivity.class);
                startActivity(i);
                overridePendingTransition (R.anim.enter, R.anim.exit);
            });

            findViewById(R.id.my_account_terminate_plan).setOnClickListener(v -> {
                // The dialog only shows a message; its OK button has no action.
                alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(MyAccountActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                alertDlg.setMessage(getString(R.string.termination_plan_desc));
                alertDlg.setPositiveButton(getString(R.string.ok), null);
                alertDlg.setCancelable(true);
                alertDlg.show();
            });
        }

        findViewById(R.id.my_account_change_password).setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(MyAccountActivity.this, ChangePasswordActivity.class);
            startActivity(i);
            overridePendingTransition (R.anim.enter, R.anim.exit);
        });

        findViewById(R.id.my_account_set_parental_code).setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(MyAccountActivity.this, SetParentalCodeActivity.class);
            startActivity(i);
            overridePendingTransition (R.anim.enter, R.anim.exit);
        });
    }

    public void prepareCustomTab() {
        if(!customTabsServiceOk) {
            // A new connection is created only while no bind has succeeded yet.
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                    Log.i(TAG, "Service connected ComponentName -> " + componentName);
                    mCustomTabsClient = client;
                    // The session is opened with a default callback as soon as the service
                    // connects.
                    mCustomTabsSession = mCustomTabsClient.newSession(new CustomTabsCallback());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i(TAG, "ComponentName -> " + name);
                    mCustomTabsClient = null;
                }
            };
            // Returns false when the package is absent or binding fails; onDestroy then skips
            // unbinding.
            customTabsServiceOk = CustomTabsClient.bindCustomTabsService(
                    this,
                    CUSTOM_TAB_PACKAGE_NAME,
                    mCustomTabsServiceConnection);
        }
    }

    /**
     * fallbackActivityName is passed on as the "title" extra; every caller in this class passes
     * null.
     */
    public void openInAppBrowser(String url, String fallbackActivityName) {
        Intent _intent = new Intent();
        _intent.setClass(this, WebBrowserActivity.class);
        _intent.putExtra("url", url);
        _intent.putExtra("title", fallbackActivityName); // web title
        startActivity(_intent);
        overridePendingTransition (R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The connection is cleared afterwards so a repeated call cannot unbind it twice.
        if(mCustomTabsServiceConnection != null) {
            if(customTabsServiceOk)
                unbindService(mCustomTabsServiceConnection);
            mCustomTabsServiceConnection = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();

        Log.d("An",String.valueOf(id));
        // The action bar's up arrow acts like the back key, including its exit animation.
        if(id==android.R.id.home)
        {
            onBackPressed();
            Log.d("An","action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition (R.anim.back, R.anim.gone);
    }

    @Override
    public String getScreenName() {
        return "myAccount";
    }
}
