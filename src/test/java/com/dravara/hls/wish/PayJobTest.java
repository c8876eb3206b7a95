/*
 * Drives the app's payment flows end to end under Robolectric against the in-process stub server.
 * Each test walks one user path: guest sign-up from the plan page, a logged-in plan purchase from
 * the balance screen, a points top-up, or a personal cinema rental. It then checks the dialog
 * message, the next screen and the user record in the server's store. PayPal is answered by
 * fetching the page the WebView loaded, finding its approve or cancel link and handing the
 * redirect target to the screen's WebViewClient. The PayPal screen's result is then passed back to
 * its caller by hand. Dialogs are read as the latest shown AlertDialog, so each must be read or
 * pressed before the next one appears.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.fragments.PersonalCinemaFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plan pages, sign-up with a plan, PayPal and Google payments, the personal cinema tab. */
public class PayJobTest extends JobTest {
    /**
     * Every sign-up form is filled with this number, and user() finds the new account under
     * "852:61234567".
     */
    private static final String NEW_MOBILE = "61234567";

    @Test
    public void signUpWithPlanByPaypalEndsUnpaidBackOnThePlanPage() throws Exception {
        // The sign-up screen is kept because the PayPal screen's result is routed back to it, not
        // to the plan page.
        Activity signUp = signUpFromPlanPage(R.id.selected_paypal_to_next);
        Activity paypal = AppHost.followTo(PaypalBrowserActivity.class);
        approve(paypal);
        // Robolectric does not deliver activity results by itself, so the sign-up screen only sees
        // the payment outcome once returnTo hands it over.
        returnTo(signUp, paypal);
        assertEquals("The payment was not completed.", message(pressOk()));
        // Pressing OK on the failure dialog leads back to the plan page rather than into the app.
        assertEquals(SubscribableMonthlyPlanActivity.class, AppHost.follow().getClass());
        assertNull(user(NEW_MOBILE).plan);
    }

    @Test
    public void signUpWithPlanPaidByPaypalGrantsThePlan() throws Exception {
        // The same path as the test above; with paymentsPaid set, it ends in the welcome dialog
        // and a granted plan instead.
        StubServer.paymentsPaid = true;
        Activity signUp = signUpFromPlanPage(R.id.selected_paypal_to_next);
        Activity paypal = AppHost.followTo(PaypalBrowserActivity.class);
        approve(paypal);
        returnTo(signUp, paypal);
        assertEquals("Welcome to the Basic plan.", message(pressOk()));
        assertEquals("Basic", user(NEW_MOBILE).plan.get("name").getAsString());
        assertEquals(MainActivity.class, AppHost.follow().getClass());
    }

    @Test
    public void signUpWithPlanByGoogleEndsUnpaid() {
        // The Google path opens no browser screen; with sTestPurchasesPaid left false, the
        // purchase comes back unpaid right after sign-up.
        signUpFromPlanPage(R.id.google_signup_btn);
        assertEquals("The payment was not completed.", message(pressOk()));
        assertEquals(SubscribableMonthlyPlanActivity.class, AppHost.follow().getClass());
    }

    @Test
    public void guestPlayingAPaidMovieSignsUpPaysByGoogleAndIsSentBackToIt() {
        StubServer.paymentsPaid = true;
        // Both flags are set because a Google purchase has to succeed in the billing client and
        // also be accepted by the server.
        BillingClient.sTestPurchasesPaid = true;
        MainActivity main = startApp();
        Activity movie = openMovie(main, "MV0001");
        View play = movie.findViewById(R.id.ll_play);
        // The play button gets its listener only once the detail has loaded, so a click made
        // before that would do nothing.
        assertTrue(AppHost.runUntil(play::hasOnClickListeners));
        play.performClick();
        plansLoaded(AppHost.followTo(SubscribableMonthlyPlanActivity.class)).findViewById(R.id.google_signup_btn).performClick();
        fillSignUp(AppHost.follow());
        // The first OK dismisses the sign-up dialog; the welcome dialog that follows is the one
        // read.
        pressOk();
        assertEquals("Welcome to the Basic plan.", message(pressOk()));
        assertEquals("Basic", user(NEW_MOBILE).plan.get("name").getAsString());
        // The token the app now holds is one the server issued, so the new account is logged in.
        assertTrue(StubServer.store().tokens.containsKey(AjaxApi.getInstance().getToken()));
        assertEquals(MovieDetailActivity.class, AppHost.follow().getClass());
    }

    @Test
    public void loggedInPlanByGoogleEndsUnpaid() {
        Activity plans = planPageFromBalance();
        plans.findViewById(R.id.google_signup_btn).performClick();
        // Logged in, the failure shows as a dialog that is only read; nothing is pressed.
        assertEquals("The payment was not completed.", message(dialog()));
        assertNull(user(MOBILE).plan);
    }

    @Test
    public void planPageShowsTheSelectedPlansPromotion() {
        Activity plans = planPageFromBalance();
        TextView promotion = plans.findViewById(R.id.tv_promotion_desc1);
        assertEquals(View.VISIBLE, promotion.getVisibility());
        // The first plan column is selected on arrival, so its promotion is shown before any tap.
        assertEquals("80 credits every month", promotion.getText().toString());
        ((LinearLayout) plans.findViewById(R.id.ll_plan)).getChildAt(1).findViewById(R.id.rel_bg).performClick();
        assertEquals("200 credits every month", promotion.getText().toString());
    }

    @Test
    public void loggedInPlanPaidByGoogleIsGrantedAndTheSessionKept() {
        StubServer.paymentsPaid = true;
        BillingClient.sTestPurchasesPaid = true;
        Activity plans = planPageFromBalance();
        // The token is taken before paying so the check below can prove the purchase did not
        // replace the session.
        String token = AjaxApi.getInstance().getToken();
        plans.findViewById(R.id.google_signup_btn).performClick();
        assertEquals("Welcome to the Basic plan.", message(dialog()));
        assertEquals("Basic", user(MOBILE).plan.get("name").getAsString());
        assertEquals(token, AjaxApi.getInstance().getToken());
    }

    @Test
    public void loggedInPlanPaidByPaypalIsGrantedAndGoesHome() throws Exception {
        StubServer.paymentsPaid = true;
        Activity plans = planPageFromBalance();
        plans.findViewById(R.id.selected_paypal_to_next).performClick();
        approve(AppHost.followTo(PaypalBrowserActivity.class));
        // A logged-in PayPal purchase needs no returnTo: the app finishes the plan page and goes
        // to the main screen by itself.
        assertEquals(MainActivity.class, AppHost.follow().getClass());
        assertTrue(plans.isDestroyed());
        assertEquals("Basic", user(MOBILE).plan.get("name").getAsString());
    }

    @Test
    public void cancelledPaypalApprovalShowsTheFailure() throws Exception {
        Activity plans = planPageFromBalance();
        plans.findViewById(R.id.selected_paypal_to_next).performClick();
        Activity paypal = AppHost.followTo(PaypalBrowserActivity.class);
        // The cancel link is followed instead of approve, so the app receives PayPal's cancel
        // target.
        navigate(paypal, paypal(loadedUrl(paypal), "cancel"));
        returnTo(plans, paypal);
        assertEquals("The payment was not completed.", message(dialog()));
        assertNull(user(MOBILE).plan);
    }

    @Test
    public void pointTopUpByPaypalEndsUnpaid() throws Exception {
        Activity signUp = topUpThroughPaypal();
        assertEquals(signUp.getString(R.string.payment_failed), message(pressOk()));
        // The "50" passed to CreateIntent.of is the amount of points, which the paid test below
        // finds added to the balance.
        assertEquals(0, user(NEW_MOBILE).balance());
    }

    @Test
    public void pointTopUpPaidByPaypalAddsTheCredits() throws Exception {
        StubServer.paymentsPaid = true;
        Activity signUp = topUpThroughPaypal();
        assertEquals(signUp.getString(R.string.payment_success), message(pressOk()));
        assertEquals(50, user(NEW_MOBILE).balance());
    }

    @Test
    public void personalCinemaByPaypalEndsUnpaid() throws Exception {
        MainActivity main = startLoggedIn();
        PersonalCinemaFragment cinema = openCinema(main);
        // The trailer tap is made only once the fragment's private orderTrailer field has been
        // filled, read here by reflection.
        assertTrue(AppHost.runUntil(() -> ReflectionHelpers.getField(cinema, "orderTrailer") != null));
        cinema.getView().findViewById(R.id.ll_trailer).performClick();
        // The trailer opens the player even before payment; its intent is taken here so it is out
        // of the way of the next steps.
        assertEquals(PlayMovieActivity.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());
        buyWith(cinema, R.id.iv_paypal_pay);
        // The cinema purchase uses PaypalWebActivity, a different screen from the plan pages'
        // PayPal browser.
        Activity paypal = AppHost.followTo(PaypalWebActivity.class);
        approve(paypal);
        returnTo(main, paypal);
        assertEquals(main.getString(R.string.pay_cinema_failed), message(dialog()));
        assertTrue(user(MOBILE).rentals.isEmpty());
    }

    @Test
    public void personalCinemaPaidByPaypalIsRented() throws Exception {
        StubServer.paymentsPaid = true;
        MainActivity main = startLoggedIn();
        buyWith(openCinema(main), R.id.iv_paypal_pay);
        Activity paypal = AppHost.followTo(PaypalWebActivity.class);
        approve(paypal);
        returnTo(main, paypal);
        assertEquals(main.getString(R.string.pay_cinema_success), message(dialog()));
        // PC0001 is the cinema title offered on the tab, so it is the new account's first rental.
        assertEquals("PC0001", user(MOBILE).rentals.get(0).guid);
    }

    @Test
    public void personalCinemaPaidByGooglePlaysTheTitle() {
        StubServer.paymentsPaid = true;
        BillingClient.sTestPurchasesPaid = true;
        MainActivity main = startLoggedIn();
        buyWith(openCinema(main), R.id.iv_google_pay);
        assertEquals(main.getString(R.string.pay_cinema_success), message(pressOk()));
        assertEquals("PC0001", user(MOBILE).rentals.get(0).guid);
        // After the success dialog is dismissed, the rented title starts playing.
        assertEquals(PlayMovieActivity.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());
    }

    // ---- the ways a user goes

    /** Guest: menu "subscription" (free-trial info) -> sign up -> plan page -> pay button -> sign-up form, sent. */
    private Activity signUpFromPlanPage(int payButton) {
        // The subscription menu item opens an info screen first, and its button leads on to the
        // plan page.
        Activity info = openFromMenu(startApp(), R.id.main_menu_subscription);
        info.findViewById(R.id.go_to_subscription).performClick();
        Activity plans = plansLoaded(AppHost.followTo(SubscribableMonthlyPlanActivity.class));
        // Either payment button leads to the sign-up form first, since a guest has no account.
        plans.findViewById(payButton).performClick();
        Activity signUp = fillSignUp(AppHost.follow());
        // Submitting the form raises a dialog; its OK is what moves the flow on to payment.
        pressOk();
        return signUp;
    }

    /**
     * Points top-up: the plan page with a "buy points" button (its one caller in MovieDetailActivity is never
     * called, so the page is opened here as that caller would) -> sign-up -> PayPal's page, answered.
     */
    private Activity topUpThroughPaypal() throws IOException {
        startApp();
        // The plan page with the buy-points button is started straight from its intent on top of
        // the main screen.
        Activity plans = AppHost.start(SubscribableMonthlyPlanAndPaymentActivity.CreateIntent.of(
                RuntimeEnvironment.getApplication(), "50", null));
        plans.findViewById(R.id.btn_payment).performClick();
        Activity signUp = fillSignUp(AppHost.follow());
        pressOk();
        // Points are paid in a third PayPal screen class, PaypalBrowserForPaymentActivity.
        Activity paypal = AppHost.followTo(PaypalBrowserForPaymentActivity.class);
        approve(paypal);
        returnTo(signUp, paypal);
        return signUp;
    }

    private Activity fillSignUp(Activity signUp) {
        // Fails here if a flow skips the sign-up form or opens another screen in its place.
        assertEquals(SignUpActivity.class, signUp.getClass());
        ((EditText) signUp.findViewById(R.id.signup_name)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.signup_phone)).setText(NEW_MOBILE);
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("lee@example.com");
        ((CheckBox) signUp.findViewById(R.id.signup_agree_tnc_ps)).setChecked(true);
        // The dialog raised by this submit is left for the caller to press.
        signUp.findViewById(R.id.signup_submit_btn).performClick();
        return signUp;
    }

    /** Logged in: menu "balance" -> choose a plan -> plan page. */
    private Activity planPageFromBalance() {
        Activity balance = openFromMenu(startLoggedIn(), R.id.main_menu_balance);
        // The show_subscription button only works once the balance has loaded, which is signalled
        // by the choose_plan view becoming visible.
        assertTrue(AppHost.runUntil(() -> balance.findViewById(R.id.choose_plan).getVisibility() == View.VISIBLE));
        balance.findViewById(R.id.show_subscription).performClick();
        return plansLoaded(AppHost.followTo(PlanSubscribableActivity.class));
    }

    private Activity plansLoaded(Activity plans) {
        assertNotNull(plans);
        LinearLayout columns = plans.findViewById(R.id.ll_plan);
        LinearLayout features = plans.findViewById(R.id.ll_plan_desc);
        // The catalogue's three plans build three columns and three feature rows asynchronously;
        // taps before that would find no plan.
        assertTrue(AppHost.runUntil(() -> columns.getChildCount() == 3 && features.getChildCount() == 3));
        return plans;
    }

    /** Taps the posters of the home screen's first row until the one of that movie opens its detail. */
    private static Activity openMovie(MainActivity main, String guid) {
        // A one-element array lets the lambda below hand the found RecyclerView back to this
        // method.
        RecyclerView[] row = new RecyclerView[1];
        assertTrue(AppHost.runUntil(() -> {
            Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
            row[0] = content == null || content.getView() == null ? null : content.getView().findViewById(R.id.rvCategory);
            // Ready only when the content fragment has a view whose row has an adapter with at
            // least one poster.
            return row[0] != null && row[0].getAdapter() != null && row[0].getAdapter().getItemCount() > 0;
        }));
        for (int i = 0; i < row[0].getAdapter().getItemCount(); i++) {
            int position = i;
            // A poster has a view holder only after it has been scrolled into place and laid out,
            // so each position is waited for.
            assertTrue(AppHost.runUntil(() -> row[0].findViewHolderForAdapterPosition(position) != null));
            row[0].findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_item).performClick();
            // Each tap's detail intent is read but not started, so only the one carrying the
            // wanted programGuid opens a screen.
            Intent detail = AppHost.nextStartedIntent();
            if (guid.equals(detail.getStringExtra("programGuid"))) {
                return AppHost.start(detail);
            }
            // Scrolling one further lets the next poster get a view holder on the next pass.
            row[0].scrollToPosition(i + 1);
        }
        // Reached when every poster in the row has been tried without a match.
        throw new AssertionError(guid + " is not on the home screen");
    }

    // ---- PayPal's pages, as the WebView would follow them

    /** Taps "Agree and pay" on PayPal's page and lets the app see where that leads. */
    private void approve(Activity browser) throws IOException {
        // The approve link is looked up on the page the browser screen itself loaded, so the app's
        // own PayPal URL is used.
        navigate(browser, paypal(loadedUrl(browser), "approve"));
    }

    private static String loadedUrl(Activity browser) {
        WebView web = browser.findViewById(R.id.myWebView);
        // The screen loads its URL after start-up, so the test waits until the WebView has
        // recorded one.
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Where the link with that id on the page leads: its redirect, or else the page's "cancel" link. */
    private static String paypal(String pageUrl, String linkId) throws IOException {
        // Redirects are not followed so that the server's Location header can be read as the place
        // the WebView would go next.
        HttpURLConnection c = (HttpURLConnection) new URL(link(read(pageUrl), linkId)).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        // When the link answers without a redirect, the returned page's own cancel link becomes
        // the target.
        return location != null ? location : link(read(c.getInputStream()), "cancel");
    }

    private static String read(String url) throws IOException {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream;
        // an empty stream gives "".
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static String link(String html, String id) {
        // The link must have its id attribute directly before a double-quoted href; the id is put
        // into the pattern unescaped, so ids must not contain regex metacharacters.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        // On a miss, the whole page is given as the failure message.
        assertTrue(html, m.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the URL is used.
        return m.group(1).replace("&amp;", "&");
    }

    private static void navigate(Activity browser, String url) {
        WebView web = browser.findViewById(R.id.myWebView);
        // The app's own WebViewClient is called as if the WebView were being redirected, so the
        // app's URL handling decides what happens; nothing is actually loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    /** The finished screen's result handed to the screen that started it for a result, as the system does. */
    private static void returnTo(Activity caller, Activity callee) {
        // The callee sets its result before finishing, so its result code and data are read only
        // once it is finishing.
        assertTrue(AppHost.runUntil(callee::isFinishing));
        // Robolectric matches the callee's intent against the caller's startActivityForResult
        // requests to find the request code it delivers.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    // ---- dialogs and server state

    private static AlertDialog dialog() {
        // A dialog counts only when it is the latest one shown and its positive button is visible,
        // so a dialog still being built is not read.
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the app's dialog, presses its OK and returns it. */
    private static AlertDialog pressOk() {
        AlertDialog d = dialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> true);
        return d;
    }

    private static String message(AlertDialog d) {
        // The CharSequence message is turned into a String so assertEquals can compare it with
        // plain strings.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static Store.User user(String mobile) {
        // Users are keyed by country code and number, so this returns null when no account with
        // that number was created.
        return StubServer.store().users.get("852:" + mobile);
    }
}
