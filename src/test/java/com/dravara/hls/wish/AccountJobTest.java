/*
 * Robolectric tests that drive the app's account screens through real taps and check each outcome
 * twice: on screen, through toasts, dialogs, field errors and opened activities, and in the
 * StubServer store that the app's requests change. Asynchronous work advances through AppHost:
 * runUntil runs the app until a condition holds and its boolean result is asserted, and follow
 * returns the activity a tap opened. startApp, startLoggedIn, openFromMenu, logIn, openCinema,
 * buyWith, MOBILE and PASSWORD are inherited from JobTest.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ItemAdapter.MoviePreferenceItem.MoviePreferenceItem;
import com.dravara.hls.wish.fragments.PersonalCinemaFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the stand-in server. */
public class AccountJobTest extends JobTest {

    /** Each test's application gets its own AjaxApi (a static one keeps the former test's preferences); no Chrome here. */
    private static Store.User demo() {
        // The store keys users by area and mobile number, and this returns the live record, so
        // tests can read what the server saved and can change it before a run starts.
        return StubServer.store().users.get("852:" + MOBILE);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void awaitToast(String text) {
        // Because the condition matches the latest toast's text, a second identical toast would
        // pass at once unless ShadowToast.reset runs first, as it does in the login test.
        assertTrue("no toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void save(Activity a) {
        // Save is an action-bar menu item, so it is clicked through the shadow's clickMenuItem
        // rather than a view.
        shadowOf(a).clickMenuItem(R.id.actionbar_save);
    }

    /** The dialog the screen shows, not its loading dialog. */
    private static AlertDialog awaitDialog() {
        // ProgressDialog extends AlertDialog, so a loading dialog would also match; the condition
        // excludes it and also requires the dialog to be showing, so an earlier closed dialog is
        // not returned.
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the screen's area list and picks a row (0 Hong Kong, 1 Macau). */
    private static void pickArea(Activity screen, int row) {
        screen.findViewById(R.id.rel_area).performClick();
        // The popup is read from the activity's private showSelectAreaPopup field by reflection,
        // so renaming that field breaks this helper.
        PopupWindow popup = ReflectionHelpers.getField(screen, "showSelectAreaPopup");
        RecyclerView areas = popup.getContentView().findViewById(R.id.rv_area);
        // Rows exist only after the RecyclerView has laid out on a later loop, so the helper waits
        // for the view holder before clicking.
        assertTrue(AppHost.runUntil(() -> areas.findViewHolderForAdapterPosition(row) != null));
        areas.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertFalse(popup.isShowing());
    }

    private Activity openFromAccount(MainActivity main, int entry) {
        // Each call goes through the My Account screen, and assertNotNull fails early if the
        // entry's tap started no activity.
        Activity account = openFromMenu(main, R.id.main_menu_my_account);
        account.findViewById(entry).performClick();
        Activity screen = AppHost.follow();
        assertNotNull(screen);
        return screen;
    }

    /**
     * Three attempts on one login screen: a wrong password, then the right password under Macau,
     * both rejected with the same toast; then Hong Kong with remember on, which opens the main
     * screen.
     */
    @Test
    public void loginFailsOnWrongPasswordOrOtherAreaThenRemembersTheUser() {
        MainActivity main = startApp();
        Activity login = openFromMenu(main, R.id.main_menu_login);
        type(login, R.id.mobileNumber, MOBILE);
        type(login, R.id.password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("Mobile number or password is incorrect.");
        assertFalse(AjaxApi.getInstance().isLogin());

        login.findViewById(R.id.iv_macau).performClick();
        type(login, R.id.password, PASSWORD);
        // The second failure shows the same text as the first, so without this reset awaitToast
        // would pass before the new reply arrived.
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("Mobile number or password is incorrect.");
        // The failed Macau attempt leaves the area that AjaxApi keeps at 852.
        assertEquals("852", AjaxApi.getInstance().getArea());

        login.findViewById(R.id.iv_hk).performClick();
        ((SwitchCompat) login.findViewById(R.id.remember)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertTrue(AjaxApi.getInstance().isLogin());
        // Remember-me must hold in two places: the store's user record and AjaxApi's auto-login
        // flag.
        assertTrue(demo().rememberMe && AjaxApi.getInstance().isAutoLogin());
        assertEquals(MOBILE, AjaxApi.getInstance().getRememberMobileNo());
    }

    /**
     * Starts signed out from the cinema tab's buy button, whose dialog leads to registration. It
     * then checks phone validation, the stored new user, a purchase in the new session, and a
     * later login with the SMS password that lands on the plan screen.
     */
    @Test
    public void registerFromCinemaBuyThenFirstLoginOffersThePlans() {
        MainActivity main = startApp();
        RecyclerView tabs = main.findViewById(R.id.main_category_tab);
        // Adapter position 2 opens the cinema fragment; its view holder exists only after layout,
        // so the test waits for it first.
        assertTrue(AppHost.runUntil(() -> tabs.findViewHolderForAdapterPosition(2) != null));
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(PersonalCinemaFragment.TAG) != null));
        View buy = main.getSupportFragmentManager().findFragmentByTag(PersonalCinemaFragment.TAG).getView().findViewById(R.id.btnBuy);
        assertTrue(AppHost.runUntil(() -> buy.getVisibility() == View.VISIBLE));
        buy.performClick();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity register = AppHost.follow();
        assertTrue(register instanceof RegisterActivity);

        type(register, R.id.edt_phone, "9876543");
        type(register, R.id.edt_email, "new@example.com");
        ((CheckBox) register.findViewById(R.id.cb_agree_tnc_ps)).setChecked(true);
        register.findViewById(R.id.btn_submit_btn).performClick();
        // Seven digits fail the local check and set the field's error, while the eight-digit retry
        // below passes.
        assertEquals(str(R.string.err_invalid_mobile_number), ((EditText) register.findViewById(R.id.edt_phone)).getError().toString());

        type(register, R.id.edt_phone, "98765432");
        AppHost.runUntil(() -> true); // the submit button takes a new tap once the looper has run (click debounce)
        register.findViewById(R.id.btn_submit_btn).performClick();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the success dialog is confirmed, the screen finishes, the store holds the user
        // under 852 with the typed email, and the app is logged in as that user.
        assertTrue(AppHost.runUntil(register::isFinishing));
        Store.User u = StubServer.store().users.get("852:98765432");
        assertEquals("new@example.com", u.email);
        assertTrue(AjaxApi.getInstance().isLogin());

        // The home screen follows the new user: the title bought on the cinema tab plays.
        StubServer.paymentsPaid = true;
        // The server and the billing client are both set to report purchases as paid, so the buy
        // completes and the result dialog's positive button starts PlayMovieActivity.
        BillingClient.sTestPurchasesPaid = true;
        buyWith(openCinema(main), R.id.iv_google_pay);
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PlayMovieActivity.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());

        // The password in the user record must also appear in the SMS log for this number, and it
        // is used for the next login.
        String smsPassword = u.password;
        assertTrue(StubServer.store().sms.get("98765432").contains(smsPassword));
        shadowOf(main).clickMenuItem(R.id.main_menu_logout);
        assertTrue(AppHost.runUntil(() -> !AjaxApi.getInstance().isLogin()));
        // A new user has never had the free trial: the login goes on to the plans, paid in the new session.
        Activity plans = logIn(main, "98765432", smsPassword);
        assertTrue(plans instanceof PlanSubscribableActivity);
        LinearLayout columns = plans.findViewById(R.id.ll_plan);
        // Waits until the plan list has built three columns before the sign-up tap.
        assertTrue(AppHost.runUntil(() -> columns.getChildCount() == 3));
        plans.findViewById(R.id.google_signup_btn).performClick();
        assertEquals("Welcome to the Basic plan.", String.valueOf(shadowOf(awaitDialog()).getMessage()));
        assertEquals("Basic", u.plan.get("name").getAsString());
    }

    /**
     * The carrier button on the sign-up chooser opens the in-app browser; followTo goes on to a
     * WebBrowserActivity, and the test checks the prefix of the url extra, query included.
     */
    @Test
    public void signUpChooserOpensTheCarrierPageInTheBrowser() {
        MainActivity main = startApp();
        Activity chooser = openFromMenu(main, R.id.main_menu_sign_up);
        chooser.findViewById(R.id.csl_register_btn).performClick();
        Activity browser = AppHost.followTo(WebBrowserActivity.class);
        assertNotNull(browser);
        assertTrue(browser.getIntent().getStringExtra("url").startsWith("http://carrier-portal.example/cslwap/portal/login.jsp?lang=chi"));
    }

    /**
     * Password reset takes two steps: the number with its area, then the code. Under Macau the
     * number is reported as not registered, because the store holds it only under 852; under Hong
     * Kong the flow reaches ResetPasswordActivity.
     */
    @Test
    public void resetPasswordByCodeThenTheNewPasswordLogsIn() {
        MainActivity main = startApp();
        Activity login = openFromMenu(main, R.id.main_menu_login);
        login.findViewById(R.id.reset_password).performClick();
        Activity step1 = AppHost.follow();
        type(step1, R.id.mobile_number, MOBILE);
        pickArea(step1, 1);
        assertEquals(str(R.string.area_macau), ((TextView) step1.findViewById(R.id.tv_area)).getText().toString());
        step1.findViewById(R.id.request_password).performClick();
        awaitToast("This mobile number is not registered.");
        assertEquals("852", AjaxApi.getInstance().getArea());
        pickArea(step1, 0);
        step1.findViewById(R.id.request_password).performClick();
        Activity step2 = AppHost.follow();
        assertTrue(step2 instanceof ResetPasswordActivity);

        type(step2, R.id.verification_code, "x");
        step2.findViewById(R.id.reset_password).performClick();
        awaitToast("The verification code is incorrect.");
        // The correct code is read from the store's user record, where the first step saved it.
        type(step2, R.id.verification_code, demo().resetCode);
        step2.findViewById(R.id.reset_password).performClick();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(step2::isFinishing));

        String newPassword = demo().password;
        // The reset sets a password different from PASSWORD and sends it by SMS to the number.
        assertFalse(PASSWORD.equals(newPassword));
        assertTrue(StubServer.store().sms.get(MOBILE).contains(newPassword));
        // The first login screen is still open underneath, so it is reused for the final login.
        type(login, R.id.mobileNumber, MOBILE);
        type(login, R.id.password, newPassword);
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    /**
     * Change-password checks: an empty new password and a mismatched confirmation each show their
     * own toast, while matching values finish the screen and update the store.
     */
    @Test
    public void changePasswordThenLogoutAndTheNewOneLogsIn() {
        MainActivity main = startLoggedIn();
        Activity change = openFromAccount(main, R.id.my_account_change_password);
        type(change, R.id.old_pw, PASSWORD);
        type(change, R.id.new_pw, "");
        save(change);
        awaitToast(str(R.string.please_enter_required_fields));
        type(change, R.id.new_pw, "abc123");
        type(change, R.id.re_new_pw, "abc124");
        save(change);
        awaitToast(str(R.string.invalid_input_please_enter_again));
        type(change, R.id.re_new_pw, "abc123");
        save(change);
        assertTrue(AppHost.runUntil(change::isFinishing));
        assertEquals("abc123", demo().password);

        // A later start logs in again silently with the password the app keeps.
        AppHost.launch();
        main = (MainActivity) AppHost.follow();
        assertTrue(AjaxApi.getInstance().isLogin());
        // The token is read after the silent login, so the logout below can be seen removing it
        // from the store.
        String token = AjaxApi.getInstance().getToken();
        shadowOf(main).clickMenuItem(R.id.main_menu_logout);
        assertTrue(AppHost.runUntil(() -> !AjaxApi.getInstance().isLogin()));
        assertFalse(StubServer.store().tokens.containsKey(token));
        Activity login = openFromMenu(main, R.id.main_menu_login);
        // Only the password is typed, so this relies on the login screen already showing the
        // mobile number.
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("Mobile number or password is incorrect.");
        type(login, R.id.password, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    /**
     * The account screen starts in Chinese. The test picks item 1 in the language dialog and
     * confirms it; MainActivity restarts, AjaxApi reports en, and a newly opened screen resolves
     * the same string in English.
     */
    @Test
    public void languageSwitchRestartsMainInEnglish() {
        MainActivity main = startLoggedIn();
        Activity account = openFromMenu(main, R.id.main_menu_my_account);
        assertEquals("我的帳戶", account.getString(R.string.nav_my_account));
        account.findViewById(R.id.my_account_language).performClick();
        AlertDialog dialog = awaitDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class, AppHost.follow().getClass());
        assertEquals("en", AjaxApi.getInstance().getLanguage());
        assertEquals("My Account", openFromMenu(main, R.id.main_menu_my_account).getString(R.string.nav_my_account));
    }

    /**
     * The help-center entry loads an address built from the app_domain resource plus the zh_hk
     * path, checked through the WebView shadow's last loaded url.
     */
    @Test
    public void informationPagesOpenInTheInAppBrowser() {
        MainActivity main = startLoggedIn();
        Activity browser = openFromAccount(main, R.id.my_account_help_center);
        assertTrue(browser instanceof WebBrowserActivity);
        String url = "http://" + str(R.string.app_domain) + "/zh_hk/mobile/help-center";
        ShadowWebView web = shadowOf((android.webkit.WebView) browser.findViewById(R.id.myWebView));
        assertEquals(url, web.getLastLoadedUrl());
    }

    @Test
    public void profileEditAndMoviePreferencesAreWhatTheProfileShowsNext() {
        MainActivity main = startLoggedIn();
        Activity profile = openFromAccount(main, R.id.my_account_profile_overview);
        TextView name = profile.findViewById(R.id.profile_name);
        // Waits until the name is shown and the private genraList field, read by reflection, has
        // been set.
        assertTrue(AppHost.runUntil(() -> "Chan Tai Man".contentEquals(name.getText())
                && ReflectionHelpers.getField(profile, "genraList") != null));
        shadowOf(profile).clickMenuItem(R.id.actionbar_edit);
        Activity edit = AppHost.follow();
        assertTrue(edit instanceof MyProfileEditActivity);
        // A single space counts as empty for the required-field check.
        type(edit, R.id.edit_profile_name, " ");
        save(edit);
        awaitToast(str(R.string.please_enter_required_fields));
        type(edit, R.id.edit_profile_name, "Wong Siu Ming");
        type(edit, R.id.edit_profile_birthday_y, "1985");

        edit.findViewById(R.id.ll_movie_preference).performClick();
        Activity prefs = AppHost.follow();
        ListView list = prefs.findViewById(R.id.movie_preference_list);
        // populateItems makes the shadow build the rows, so positions can be read and clicked.
        shadowOf(list).populateItems();
        assertEquals("恐怖驚嚇", ((MoviePreferenceItem) list.getItemAtPosition(2)).getGenraName());
        // The user starts with two genres, item 0 among them: item 1 makes three, item 2 is
        // refused with the max toast, and item 0 then drops out, which leaves the two that are
        // saved.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        awaitToast(str(R.string.max_three_genra));
        shadowOf(list).performItemClick(0);
        save(prefs);
        assertTrue(AppHost.runUntil(prefs::isFinishing));
        assertEquals("2,5", demo().genraIDs);
        // The finished screen's result is handed to the edit screen by hand through receiveResult.
        shadowOf(edit).receiveResult(prefs.getIntent(), shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
        edit.findViewById(R.id.ll_movie_preference).performClick();
        Activity reopened = AppHost.follow();
        ListView again = reopened.findViewById(R.id.movie_preference_list);
        shadowOf(again).populateItems();
        assertTrue(((MoviePreferenceItem) again.getItemAtPosition(1)).isSelected());
        assertFalse(((MoviePreferenceItem) again.getItemAtPosition(0)).isSelected());
        reopened.onBackPressed();

        save(edit);
        assertTrue(AppHost.runUntil(edit::isFinishing));
        assertTrue(AppHost.runUntil(() -> "Wong Siu Ming".contentEquals(name.getText())));
        // The store receives the date as year-month-day without zero padding; only the year was
        // typed here.
        assertEquals("1985-1-31", demo().birthday);
    }

    @Test
    public void communicationSettingIsKeptByTheServer() {
        demo().name = null; // as a user registered in the app has none
        MainActivity main = startLoggedIn();
        Activity settings = openFromAccount(main, R.id.my_account_communication_setting);
        SwitchCompat promotion = settings.findViewById(R.id.dravara_promotion);
        assertTrue(AppHost.runUntil(promotion::isChecked));
        promotion.performClick();
        assertTrue(AppHost.runUntil(() -> "no".equals(demo().acceptPublicize)));
        assertFalse(promotion.isChecked());
    }

    /**
     * A wrong old code, 1111, is refused, and the right one, 0000, saves 2468. When the screen is
     * reopened the lock switch is on, and turning it off asks for the code in a dialog; the new
     * code clears AjaxApi's parental flag.
     */
    @Test
    public void parentalCodeChangesAndTheNewOneTurnsTheLockOff() {
        MainActivity main = startLoggedIn();
        Activity parental = openFromAccount(main, R.id.my_account_set_parental_code);
        type(parental, R.id.old_pw, "1111");
        type(parental, R.id.new_pw, "2468");
        type(parental, R.id.re_new_pw, "2468");
        save(parental);
        awaitToast(str(R.string.invalid_input_please_enter_again));
        type(parental, R.id.old_pw, "0000");
        save(parental);
        assertTrue(AppHost.runUntil(parental::isFinishing));
        assertEquals("2468", demo().parentalCode);

        Activity again = openFromAccount(main, R.id.my_account_set_parental_code);
        SwitchCompat lock = again.findViewById(R.id.parental_code_on_off);
        assertTrue(lock.isChecked());
        lock.performClick();
        AlertDialog dialog = awaitDialog();
        ((EditText) dialog.findViewById(R.id.passcode)).setText("2468");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> !AjaxApi.getInstance().isParentalSet()));
        assertFalse(lock.isChecked());
    }

    /**
     * An empty code shows the required toast. WELCOME100 is credited once and the balance text
     * shows 200, and the same code again is refused while the store's balance stays at 200. The
     * balance screen then shows the non-monthly section with that figure.
     */
    @Test
    public void redeemCreditsACodeOnceAndTheBalanceShowsIt() {
        MainActivity main = startLoggedIn();
        Activity redeem = openFromAccount(main, R.id.my_account_redeem);
        redeem.findViewById(R.id.redeem_btn).performClick();
        awaitToast(str(R.string.please_enter_required_fields));
        type(redeem, R.id.redeem_code, "WELCOME100");
        redeem.findViewById(R.id.redeem_btn).performClick();
        TextView balance = redeem.findViewById(R.id.redeem_current_balance);
        assertTrue(AppHost.runUntil(() -> balance.getText().toString().contains("200")));
        type(redeem, R.id.redeem_code, "WELCOME100");
        redeem.findViewById(R.id.redeem_btn).performClick();
        awaitToast("This promotion code has already been used.");
        assertEquals(200, demo().balance());

        Activity myBalance = openFromMenu(main, R.id.main_menu_balance);
        // Waits for the non-monthly section to become visible before reading its fields.
        assertTrue(AppHost.runUntil(() -> myBalance.findViewById(R.id.non_monthly_plan).getVisibility() == View.VISIBLE));
        assertEquals("demo@example.com", ((TextView) myBalance.findViewById(R.id.profile_email)).getText().toString());
        assertEquals(View.VISIBLE, myBalance.findViewById(R.id.choose_plan).getVisibility());
        assertEquals("200", ((TextView) myBalance.findViewById(R.id.nmp_balance)).getText().toString());
    }
}
