/*
 * Runs a PayPal checkout inside a WebView and reports how it ended. onCreate asks PaypalDaemon to
 * set up the express checkout for the payment extra, then loads the returned payment URL. Each
 * later navigation goes through switchToLocalFile: a /paypal/cancel redirect closes the screen,
 * and a /paypal/continue redirect fetches the checkout details and then calls
 * doExpressCheckoutPayment with the payer id. Failures show a toast and usually finish, setting
 * RESULT_CANCELED for a registered AjaxApi user. The activity and both inner clients share the
 * WebView and progress bar fields.
 */
package com.dravara.hls.wish;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.SetupPaymentAuthorization;
import com.dravara.hls.wish.daemon.PaypalDaemon;
import com.util.CommonUtils;

public class PaypalBrowserForPaymentActivity extends ProgressAppCompatActivity {

    /**
     * Log tag shared by the activity and both inner client classes.
     */
    private static String TAG = "PBFPA";

    /**
     * Made visible on page start, hidden on page finish, and filled with WebView progress from 0
     * to 100.
     */
    private android.widget.ProgressBar simpleProgressBar;
    private WebView myWebView;

    /**
     * Starts MainActivity without finishing this screen; its only caller calls finish() right
     * after.
     */
    private void goMainPage(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_browser);
        simpleProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        myWebView = (WebView) findViewById(R.id.myWebView);

        // Without an intent the method returns before any WebView setup, so no page is ever
        // loaded.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // CreateIntent.of always stores an empty title, so screens started through it take the
        // else branch and hide the action bar title.
        String title = CreateIntent.getTitle(intent.getExtras());

        if (!CommonUtils.isNullOrEmpty(title)) {

            setTitle(title);
        } else {

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // JavaScript must be on for loaded pages to reach the JsListener bridge added below.
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.setWebViewClient(new MyWebViewClient());

        myWebView.setWebChromeClient(new MyWebChromeClient());

        // A page can call JsListener.done() to close this screen; JavascriptInterface methods are
        // invoked on a WebView background thread rather than the UI thread.
        myWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void done() {

                finish();
            }
        }, "JsListener");



        // Starts checkout with the payment from the intent ("0" when there are no extras) and the
        // app_domain string. The three callbacks handle success, a failure carrying a message and
        // code, and an error.
        PaypalDaemon.getsInstance().setExpressCheckOut(this, CreateIntent.getPayment(intent.getExtras()), getString(R.string.app_domain),
                (result, xmlHelper) -> {

                    final SetupPaymentAuthorization spa = xmlHelper.getSetupPaymentAuthorization();

                    // The setup response supplies the payment URL; every navigation away from that
                    // page then passes through MyWebViewClient.
                    myWebView.loadUrl(spa.getPaymentUrl());

                    track_loadingSpeed();
                },
                (msg1, code1, xmlHelper) -> {
                    // Setup failures finish without calling setResult, so the caller receives the
                    // default RESULT_CANCELED.
                    hideLoadingImmediately();

                    Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_LONG).show();
                    finish();
                },
                error -> {
                    hideLoadingImmediately();

                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    finish();
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {

        return "paypalBrowserForPayment";
    }

    /**
     * The empty body keeps the back button from leaving. The screen closes only through finish()
     * calls in the callbacks, the cancel redirect, or JsListener.done().
     */
    @Override
    public void onBackPressed() {
    }

    private class MyWebViewClient extends WebViewClient {


        @TargetApi(19)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only devices below 24 act here, and from 24 the WebResourceRequest overload acts
            // instead, so each navigation reaches switchToLocalFile once. Returning false lets the
            // WebView load the URL itself.
            if (android.os.Build.VERSION.SDK_INT < 24)
                switchToLocalFile(url);

            return false;
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            if (Build.VERSION.SDK_INT >= 24){

                Log.i(TAG, "shouldOverrideUrlLoading request -> " + request.getUrl());
                Log.i(TAG, "shouldOverrideUrlLoading request -> " + request.isRedirect());
                Log.i(TAG, "shouldOverrideUrlLoading request -> " + request.getMethod());
                Log.i(TAG, "shouldOverrideUrlLoading request -> " + request.getRequestHeaders());

                // Runs the same cancel and continue checks as the pre-24 path; the super call then
                // decides whether the WebView loads the URL.
                switchToLocalFile(request.getUrl().toString());
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Paired with onPageStarted, so the bar is shown only while a page loads.
            simpleProgressBar.setVisibility(View.INVISIBLE);

            Log.i(TAG, "onPageFinished -> " + url);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            simpleProgressBar.setVisibility(View.VISIBLE);

            Log.i(TAG, "onPageStarted -> " + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            super.onReceivedSslError(view, handler, error);
        }

        @TargetApi(19)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only below 23; newer devices report errors through the WebResourceRequest overload,
            // so each error is handled once.
            if (android.os.Build.VERSION.SDK_INT < 23) {

                // Only error code -11 closes the screen; other codes are just logged.
                // RESULT_CANCELED is set only for a registered user, and other users keep the
                // default result.
                if (errorCode == -11) {

                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                    if (AjaxApi.getInstance().isRegistered())
                        setResult(RESULT_CANCELED);

                    finish();
                }

                Log.i(TAG, "onReceivedError failing -> " + errorCode + "(-12) -> " + failingUrl + " -> " + description);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                Log.i(TAG, "onReceivedError -> " + request.getUrl() + ", error -> " + error.getErrorCode());

                // Restricted to the main frame, so a failing image or script inside the page does
                // not end the checkout.
                if (request.isForMainFrame() && error.getErrorCode() == -11) {

                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                    if (AjaxApi.getInstance().isRegistered())
                        setResult(RESULT_CANCELED);

                    finish();
                }
            }

            super.onReceivedError(view, request, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            if (android.os.Build.VERSION.SDK_INT >= 21)
                Log.i(TAG, "onReceivedHttpError -> " + request.getUrl() + ", error -> " + errorResponse.getStatusCode());


            super.onReceivedHttpError(view, request, errorResponse);
        }

        // Closes on the PayPal cancel redirect; on the continue redirect fetches the checkout details.
        private void switchToLocalFile(@NonNull String url) {

            // Example: for a URL ending in /paypal/continue?token=T&PayerID=P, query is
            // "token=T&PayerID=P" and urlChecker is the same URL without its query, so the
            // continue check matches. A URL with no query gives query "".
            Uri uri = Uri.parse(url);
            String query = (uri.getQuery() == null || uri.getQuery().isEmpty()) ? "" : uri.getQuery();
            String urlChecker = uri.buildUpon().clearQuery().build().toString();

            if (urlChecker.endsWith("/paypal/cancel"))

                finish();

            else if (urlChecker.endsWith("/paypal/continue")) {

                // The bundled continue page is shown while the details request runs. The
                // redirect's query is passed on unchanged.
                myWebView.loadUrl( "file:///android_asset/continue.html");

                // On success the payer id from the customer details moves the flow to payment. On
                // failure or error the screen finishes only for a registered user; other users
                // stay on the continue page after the toast.
                PaypalDaemon.getsInstance().getExpressCheckoutDetails(PaypalBrowserForPaymentActivity.this, query,
                        (result, xmlHelper) -> onGetExpressCheckoutDetailsSuccess(xmlHelper.getObtainCustomerDetails().getPayerId()),
                        (msg, code, xmlHelper) -> {
                            hideLoadingImmediately();

                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                            if (AjaxApi.getInstance().isRegistered()) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        },
                        error -> {

                            hideLoadingImmediately();

                            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                            if (AjaxApi.getInstance().isRegistered()) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
            }
        }

        /**
         * Second server step after the details call: hideLoading, then doExpressCheckoutPayment
         * with the payer id.
         */
        private void onGetExpressCheckoutDetailsSuccess(String payerId){

            hideLoading();

            PaypalDaemon.getsInstance().doExpressCheckoutPayment(PaypalBrowserForPaymentActivity.this, payerId,
                    (result, xmlHelper) -> {

                        // For a registered user the stored registration becomes a login: LOGIN is
                        // set, the register token is saved as TOKEN, the REGISTER keys are
                        // removed, and RESULT_OK goes back to the caller. Other users are sent to
                        // MainActivity instead.
                        if (AjaxApi.getInstance().isRegistered()) {

                            AjaxApi.getInstance().getUserDataEditor()

                                    .putBoolean("LOGIN",true)
                                    .putString("TOKEN",AjaxApi.getInstance().getRegisterToken())

                                    .remove("REGISTER")
                                    .remove("REGISTER_TOKEN")

                                    .apply();

                            setResult(RESULT_OK);

                        }else{

                            goMainPage();
                        }

                        // Reached in both branches, so this screen never stays open after a
                        // successful payment.
                        finish();

                    },
                    (msg, code, xmlHelper) -> {
                        hideLoadingImmediately();

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        // Unlike the details step, a payment failure always finishes; the cancel
                        // result is set only for registered users.
                        if (AjaxApi.getInstance().isRegistered()) {
                            setResult(RESULT_CANCELED);
                        }

                        finish();
                    },
                    error -> {
                        hideLoadingImmediately();

                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                        if (AjaxApi.getInstance().isRegistered()) {
                            setResult(RESULT_CANCELED);
                        }

                        finish();
                    });

        }
    }

    private class MyWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            Log.i(TAG, "onProgressChanged " + newProgress);

            // newProgress runs from 0 to 100 and drives the bar that onPageStarted and
            // onPageFinished show and hide.
            simpleProgressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            Log.i(TAG, "onJsConfirm url -> " + url + " message -> " + message + ", result -> " + result.toString());

            // The dialog is themed from the WebView's context. Returning true below tells the
            // WebView that the OK, Cancel or cancel listener will settle the JsResult.
            ContextThemeWrapper cw = new ContextThemeWrapper( view.getContext() , android.R.style.Theme_Material_Light_Dialog_Alert);
            AlertDialog.Builder errdialog=new AlertDialog.Builder(cw);

            errdialog.setMessage(message);
            errdialog.setPositiveButton(android.R.string.ok,(dialog, which) -> result.confirm())
                    .setNegativeButton(android.R.string.cancel,(dialog, which) -> result.cancel())
                    .setOnCancelListener(dialog -> result.cancel())
                    .create()
                    .show();

            return true;
        }
    }

    /**
     * Builds the start intent and reads its extras with the same two keys, so callers never handle
     * the keys directly.
     */
    public static class CreateIntent{

        static final String TITLE_KEY = "title";
        static final String PAYMENT_KEY = "payment";

        /**
         * The title is always empty here, which makes onCreate hide the action bar title.
         */
        public static Intent of(Context context, String payment){

            Intent intent = new Intent();

            intent.setClass(context, PaypalBrowserForPaymentActivity.class);

            intent .putExtra(TITLE_KEY, "")
                    .putExtra(PAYMENT_KEY, payment);

            return intent;
        }

        private static String getTitle(Bundle extras) {

            // Returns "" when there are no extras; a bundle that lacks the key yields null from
            // Bundle.getString.
            return extras == null ? "" : extras.getString(TITLE_KEY);
        }

        private static String getPayment(Bundle extras) {

            // Returns "0" when there are no extras, and null when the bundle lacks the key.
            return extras == null ? "0" : extras.getString(PAYMENT_KEY);
        }
    }
}
