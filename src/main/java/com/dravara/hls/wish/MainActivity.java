package com.dravara.hls.wish;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.entity.CategoryItemEntity;
import com.dravara.hls.wish.fragments.AdsPopupFragment;
import com.dravara.hls.wish.fragments.AdultCategoryListFragment;
import com.dravara.hls.wish.fragments.HomeFragment;

import java.util.List;

/**
 * Main screen: the home page, the adult category page over it, the popup ads until the user closes
 * them, and an options menu leading to the screens for the user's account.
 */
public class MainActivity extends DraraliaAppCompatActivity implements AdsPopupFragment.OnFragmentInteractionListener {
    private static final String TAG = "MainActivity";
    /** The user the home page was built for ("" for a guest). */
    private String homeUser;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showHome();
        } else {
            homeUser = savedInstanceState.getString("homeUser");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("homeUser", homeUser);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the sign-up and plan screens before they return through a back processor.
        if (AjaxApi.getInstance().isRefreshMainNeeded()) {
            AjaxApi.getInstance().getUserDataEditor().remove("REFRESH_MAIN").apply();
            refreshMain();
        } else if (!user().equals(homeUser)) {
            // The login changed on another screen (login, sign-up, registration, a plan's purchase).
            refreshMain();
        }
    }

    private static String user() {
        return AjaxApi.getInstance().isLogin() ? AjaxApi.getInstance().getMobileNo() : "";
    }

    private void refreshMain() {
        Log.e(TAG, "----->refreshMain");
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showHome();
        invalidateOptionsMenu();
    }

    /**
     * Puts a new HomeFragment in main_container, dropping the old one with the page it showed, and
     * the popup ads in ads_container unless the user has closed them.
     */
    private void showHome() {
        homeUser = user();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment content = fm.findFragmentById(R.id.frame_content);
        if (content != null) {
            ft.remove(content);
        }
        ft.replace(R.id.main_container, new HomeFragment(), HomeFragment.TAG);
        if (!"SEEN".equals(AjaxApi.getInstance().getADS()) && fm.findFragmentByTag(AdsPopupFragment.TAG) == null) {
            findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
            ft.add(R.id.ads_container, new AdsPopupFragment(), AdsPopupFragment.TAG);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Called by AdsPopupFragment after it removed itself.
     */
    public void removeAds() {
        findViewById(R.id.ads_container).setVisibility(View.GONE);
    }

    /**
     * Shows the adult category page over the home page; onBack or the back key returns.
     */
    public void onAdultClicked(CategoryItemEntity item) {
        AdultCategoryListFragment fragment = new AdultCategoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment home = getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        if (home != null) {
            ft.hide(home);
        }
        ft.add(R.id.main_container, fragment, AdultCategoryListFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void openTab(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent();
        i.setPackage("com.android.chrome");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, 0);
        if (list.size() > 0) {
            Bitmap closeButtonIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back_white);
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .enableUrlBarHiding()
                    .setCloseButtonIcon(closeButtonIcon)
                    .setStartAnimations(this, R.anim.enter, R.anim.exit)
                    .setExitAnimations(this, R.anim.back, R.anim.gone)
                    .setToolbarColor(ContextCompat.getColor(this, R.color.colorMain))
                    .build();
            customTabsIntent.launchUrl(this, uri);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean login = AjaxApi.getInstance().isLogin();
        menu.findItem(R.id.main_menu_mailbox).setVisible(login);
        menu.findItem(R.id.main_menu_my_account).setVisible(login);
        menu.findItem(R.id.main_menu_view_history).setVisible(login);
        menu.findItem(R.id.main_menu_purchased_list).setVisible(login);
        menu.findItem(R.id.main_menu_balance).setVisible(login);
        menu.findItem(R.id.main_menu_my_downloads).setVisible(login);
        menu.findItem(R.id.main_menu_logout).setVisible(login);
        menu.findItem(R.id.main_menu_subscription).setVisible(!login);
        menu.findItem(R.id.main_menu_sign_up).setVisible(!login);
        menu.findItem(R.id.main_menu_login).setVisible(!login);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case R.id.main_menu_search:
                intent.setClass(this, SearchActivity.class);
                break;
            case R.id.main_menu_mailbox:
                intent.setClass(this, MailboxActivity.class);
                break;
            case R.id.main_menu_my_account:
                intent.setClass(this, MyAccountActivity.class);
                break;
            case R.id.main_menu_view_history:
                intent.setClass(this, ViewHistoryActivity.class);
                break;
            case R.id.main_menu_purchased_list:
                intent.setClass(this, MyPurchasedListActivity.class);
                break;
            case R.id.main_menu_balance:
                intent.setClass(this, MyBalanceActivity.class);
                break;
            case R.id.main_menu_subscription:
                // Only offered to guests, who can still take the free trial.
                intent.setClass(this, SubscriptionActivity.class);
                intent.putExtra("canFree", true);
                break;
            case R.id.main_menu_sign_up:
                intent.setClass(this, SignUpTypeActivity.class);
                break;
            case R.id.main_menu_my_downloads:
                intent.setClass(this, MyDownloadsActivity.class);
                break;
            case R.id.main_menu_login:
                intent.setClass(this, LoginActivity.class);
                break;
            case R.id.main_menu_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        return true;
    }

    private void logout() {
        AjaxApi ajaxApi = AjaxApi.getInstance();
        ajaxApi.getString(ajaxApi.getApiUriBuilder("logout")
                .appendQueryParameter("mobileno", ajaxApi.getMobileNo())
                .appendQueryParameter("token", ajaxApi.getToken())
                .appendQueryParameter("areaCode", ajaxApi.getArea())
                .build(), "LOGOUT", new AjaxApi.ResponseListener() {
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
                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                clearSession();
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper xmlHelper) {
                // The session is dropped here too, e.g. when the server has already ended it.
                clearSession();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void clearSession() {
        AjaxApi.getInstance().getUserDataEditor().remove("LOGIN")
                .remove("MOBILENO")
                .remove("PARTNER")
                .remove("TOKEN")
                .remove("AMOUNT")
                .remove("PARENTALAUTOPASS")
                .remove("SHOWSELECTPLAN")
                .remove("REMEMBERME")
                .remove("REFRESH_MAIN")
                .remove("ENCRYPT_PW")
                .remove("JSESSIONID")
                .remove("REGISTER")
                .remove("REGISTER_TOKEN")
                .apply();
        refreshMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "main";
    }
}
