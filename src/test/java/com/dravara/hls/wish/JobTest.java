package com.dravara.hls.wish;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dravara.hls.wish.fragments.HomeFragment;
import com.dravara.hls.wish.fragments.PersonalCinemaFragment;
import com.views.SelectPayMethodDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server in this process with its catalogue reloaded for each test, and the
 * app reached from its launcher as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** The catalogue's demo user. */
    protected static final String MOBILE = "91234567";
    protected static final String PASSWORD = "123456";

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void resetServer() throws Exception {
        StubServer.reset();
        AppHost.reset();
    }

    @After
    public void unpaid() {
        BillingClient.sTestPurchasesPaid = false;
    }

    /** First start: launcher, welcome, the guide passed by its last page, then the main screen. */
    protected MainActivity startApp() {
        AppHost.launch();
        Activity screen = AppHost.follow();
        if (screen instanceof GuideActivity) {
            AppHost.passGuide((GuideActivity) screen);
            screen = AppHost.follow();
        }
        assertNotNull("the app reached no main screen", screen);
        return (MainActivity) screen;
    }

    /** Opens a screen from the main menu, as a user does. */
    protected Activity openFromMenu(Activity main, int menuItemId) {
        shadowOf(main).clickMenuItem(menuItemId);
        Activity screen = AppHost.follow();
        assertNotNull("the menu item opened no screen", screen);
        return screen;
    }

    /** Logs in through the login screen and returns the screen the app goes on to. */
    protected Activity logIn(Activity main, String mobile, String password) {
        return logIn(main, mobile, password, false);
    }

    /** Logs in through the login screen, "remember me" set as given, and returns the screen the app goes on to. */
    protected Activity logIn(Activity main, String mobile, String password, boolean rememberMe) {
        Activity login = openFromMenu(main, R.id.main_menu_login);
        ((CompoundButton) login.findViewById(R.id.remember)).setChecked(rememberMe);
        ((EditText) login.findViewById(R.id.mobileNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return AppHost.follow();
    }

    /** The home screen's third tab. */
    protected PersonalCinemaFragment openCinema(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        RecyclerView tabs = home.getView().findViewById(R.id.main_category_tab);
        assertTrue(AppHost.runUntil(() -> tabs.getChildCount() == 3));
        tabs.getChildAt(2).findViewById(R.id.ll_item).performClick();
        PersonalCinemaFragment[] cinema = new PersonalCinemaFragment[1];
        assertTrue(AppHost.runUntil(() -> (cinema[0] = (PersonalCinemaFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PersonalCinemaFragment.TAG)) != null && cinema[0].getView() != null
                && ((TextView) cinema[0].getView().findViewById(R.id.btnBuy)).getText().toString()
                .endsWith(main.getString(R.string.buy_now))));
        return cinema[0];
    }

    protected void buyWith(PersonalCinemaFragment cinema, int method) {
        // Tapped again while nothing opens: ButterKnife drops a tap that comes before its posted re-enable has run.
        View buy = cinema.getView().findViewById(R.id.btnBuy);
        assertTrue(AppHost.runUntil(() -> {
            boolean shown = ShadowDialog.getLatestDialog() instanceof SelectPayMethodDialog && ShadowDialog.getLatestDialog().isShowing();
            if (!shown) {
                buy.performClick();
            }
            return shown;
        }));
        ShadowDialog.getLatestDialog().findViewById(method).performClick();
    }

    /** From the app's start to the main screen of the logged-in demo user. */
    protected MainActivity startLoggedIn() {
        return (MainActivity) logIn(startApp(), MOBILE, PASSWORD);
    }
}
