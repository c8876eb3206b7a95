/*
 * Checks how the app starts under Robolectric: a first start that passes the guide, a remembered
 * user's relaunch that logs in again, renewal of an expired token with the refused call sent
 * again, and a forced update. The tests set StubServer's static fields before launching to choose
 * the server's answers. AppHost then launches WelcomeActivity and follows each activity the app
 * starts.
 */
package com.dravara.hls.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.AjaxApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, welcome (version check, silent re-login), guide and main screen. */
public class StartJobTest extends JobTest {
    @Test
    public void firstStartGoesThroughGuideToMain() {
        startApp();
        assertFalse(AjaxApi.getInstance().isNeedGuide());
    }

    @Test
    public void laterStartOfRememberedUserLogsInAgainAndSkipsGuide() {
        startLoggedIn();
        String firstToken = AjaxApi.getInstance().getToken();
        // launch() first closes everything the earlier start left open, so follow() sees the
        // welcome screen's own next step. A token different from the first one shows that a new
        // login took place.
        AppHost.launch();
        Activity next = AppHost.follow();
        assertEquals(MainActivity.class, next.getClass());
        assertNotEquals(firstToken, AjaxApi.getInstance().getToken());
    }

    @Test
    public void expiredTokenOfRememberedUserIsRenewedAndTheCallReplayed() {
        MainActivity main = (MainActivity) logIn(startApp(), MOBILE, PASSWORD, true);
        String oldToken = AjaxApi.getInstance().getToken();
        // Once the server refuses the current token, the balance screen shows 100 only if the app
        // has renewed the token and sent the call again.
        StubServer.expireTokens();
        TextView credit = openFromMenu(main, R.id.main_menu_balance).findViewById(R.id.nmp_balance);
        assertTrue(AppHost.runUntil(() -> "100".contentEquals(credit.getText())));
        assertNotEquals(oldToken, AjaxApi.getInstance().getToken());
    }

    @Test
    public void forcedUpdateShowsADialogThatCannotBeDismissed() {
        StubServer.latestVersion = "9.9";
        StubServer.forceUpdate = true;
        AppHost.launch();
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Besides being non-cancelable, the dialog hides its negative button; the positive button
        // must start an ACTION_VIEW intent.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, AppHost.nextStartedIntent().getAction());
    }
}
