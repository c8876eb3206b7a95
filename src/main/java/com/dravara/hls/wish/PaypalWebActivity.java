/*
 * Shows a PayPal payment page in a WebView and hands the payer details back to the calling
 * activity. onCreate loads the URL from the paymentUrl extra, and MyWebViewClient passes each
 * navigation to switchToLocalFile. A cancel redirect closes the screen. A continue redirect shows
 * a bundled page and calls the ObtainPersonalCinema API through AjaxApi with the redirect's query,
 * mobile number and area code. On success payerId, ptoken and payment return in a RESULT_OK
 * intent; failures toast and, for registered users, finish with RESULT_CANCELED.
 */
package com.dravara.hls.wish;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.ObtainCustomerDetails;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

public class PaypalWebActivity extends ProgressAppCompatActivity {
    /**
     * Visible while a page loads and set to the WebView progress from 0 to 100.
     */
    private android.widget.ProgressBar simpleProgressBar;
    private WebView myWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_browser);
        simpleProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        myWebView = (WebView) findViewById(R.id.myWebView);

        // The action bar title is always hidden on this screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Null when the extra is absent; the value goes straight to loadUrl.
        String paymentUrl =  intent.getStringExtra("paymentUrl");

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        // Lets a page close this screen through JsListener.done(), which needs the JavaScript
        // setting enabled above.
        myWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void done() {
                finish();
            }
        }, "JsListener");

        myWebView.loadUrl(paymentUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        // The up button calls onBackPressed, which is empty here, so the screen does not close;
        // super still receives the item.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs closeLoading after the base teardown each time the activity is destroyed.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "paypalBrowser";
    }

    /**
     * Back does nothing. The screen closes only through finish() in the redirect, error and
     * JsListener paths.
     */
    @Override
    public void onBackPressed() {
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Holds the query of the most recent URL given to switchToLocalFile.
         */
        private String query;

        @TargetApi(19)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pre-24 path: the returned query is only logged. Both branches return false, so the
            // WebView loads the URL itself. From 24 the request overload does the checks, so each
            // navigation is handled once.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                if (url != null) {
                    String token = switchToLocalFile(url);
                    Log.i("Webviewclient", "shouldOverrideUrlLoading url -> " + url + ", token -> " + token);
                }
                return false;
            } else {
                return false;
            }
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            if (Build.VERSION.SDK_INT >= 24){
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.getUrl());
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.isRedirect());
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.getMethod());
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.getRequestHeaders());

                Uri url = request.getUrl();
                // getUrl is null-checked before conversion; the super call afterwards decides
                // whether loading continues.
                if (url != null)
                    switchToLocalFile(url.toString());
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            simpleProgressBar.setVisibility(View.INVISIBLE);
            Log.i("debug", "onPageFinished -> " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            simpleProgressBar.setVisibility(View.VISIBLE);
            Log.i("debug", "onPageStarted -> " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @TargetApi(19)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

            // Only below 23; newer devices report errors through the WebResourceRequest overload.
            if (android.os.Build.VERSION.SDK_INT < 23) {
                // Error code -11 toasts and closes the screen, with RESULT_CANCELED set only for
                // registered users. Other codes are only logged.
                if (errorCode == -11) {

                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                    if (AjaxApi.getInstance().isRegistered()) {

                        setResult(RESULT_CANCELED);
                    }

                    finish();
                }

                Log.i("debug", "onReceivedError failing -> " + errorCode + "(-12) -> " + failingUrl + " -> " + description);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (android.os.Build.VERSION.SDK_INT >= 23){
                Log.i("debug", "onReceivedError -> " + request.getUrl() + ", error -> " + error.getErrorCode() );

                // Only main-frame failures close the screen, so a failing subresource leaves it
                // open.
                if (request.isForMainFrame() && error.getErrorCode() == -11) {

                    Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();

                    if (AjaxApi.getInstance().isRegistered()) {

                        setResult(RESULT_CANCELED);
                    }

                    finish();
                }
            }

            super.onReceivedError(view, request, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (android.os.Build.VERSION.SDK_INT >= 21){
                Log.i("debug", "onReceivedHttpError -> " + request.getUrl() + ", error -> " + errorResponse.getStatusCode());
            }

            super.onReceivedHttpError(view, request, errorResponse);
        }

        // Handles the PayPal cancel/continue redirects and returns the redirect's query string.
        private String switchToLocalFile(String url){

            Uri uri = Uri.parse(url);
            // Cleared first, so a URL without a query never keeps the previous call's value.
            query = "";

            if (uri.getQuery() != null && !uri.getQuery().isEmpty())
                query = uri.getQuery();

            // Example: for a URL ending in /paypal/continue?token=T, query is "token=T" and url1
            // is the URL with "?token=T" removed, which matches the continue check.
            String url1 = uri.buildUpon().clearQuery().build().toString();

            if (url1.endsWith("/paypal/cancel")) {

                finish();

            } else if (url1.endsWith("/paypal/continue")) {

                myWebView.loadUrl( "file:///android_asset/continue.html");
                Log.i("Payment", "Query -> " + query + " token -> " + query.contains("token"));
                if (query.contains("token")) {
                    Log.i("Payment","Query -> " + query + " End -> ");
                }

                // Example: with API base B, query token=T, mobile number M and area A, the string
                // is B&token=T&mobileno=M&areaCode=A. An empty query leaves an empty segment,
                // giving B&&mobileno=M&areaCode=A.
                final String paymentUrl = AjaxApi.getInstance().getCleanApiUriBuilder("ObtainPersonalCinema").build().toString() + "&" + query + "&mobileno=" + AjaxApi.getInstance().getMobileNo() + "&areaCode=" + AjaxApi.getInstance().getArea();

                // Requested under the tag PAYMENT. onStart shows the loading UI, and each outcome
                // below hides it again.
                AjaxApi.getInstance().getString(Uri.parse(paymentUrl), "PAYMENT", new AjaxApi.ResponseListener(){

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onResponse(String xml) {
                        Log.i("PAYMENT", "response -> " + xml);
                    }

                    @Override
                    public void onSuccess(Result result, XmlHelper xmlHelper) {
                        Log.i("PAYMENT", "-->ObtainPersonalCinema success");
                        hideLoadingImmediately();

                        // The three customer-detail fields go back to the caller as the payerId,
                        // ptoken and payment extras with RESULT_OK.
                        final ObtainCustomerDetails obtainCustomerDetails = xmlHelper.getObtainCustomerDetails();

                        final String payerId = obtainCustomerDetails.getPayerId();
                        final String ptoken = obtainCustomerDetails.getPtoken();
                        final String payment = obtainCustomerDetails.getPayment();

                        Intent intent = new Intent();
                        intent.putExtra("payerId", payerId);
                        intent.putExtra("ptoken", ptoken);
                        intent.putExtra("payment", payment);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(String msg, String code, XmlHelper xmlHelper) {
                        hideLoadingImmediately();

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        // Finishes only for a registered user; other users stay on the continue
                        // page after the toast.
                        if (AjaxApi.getInstance().isRegistered()) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideLoadingImmediately();

                        // Same rule as onFailed. The toast uses the application context, so it
                        // still shows after finish() has been called.
                        if (AjaxApi.getInstance().isRegistered()) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Only the pre-24 shouldOverrideUrlLoading path reads this value, and only to log it.
            return query;
        }
    }

    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("debug", "onProgressChanged " + newProgress);
            // Sends progress from 0 to 100 to the bar that onPageStarted and onPageFinished show
            // and hide.
            simpleProgressBar.setProgress(newProgress);
        }

        /**
         * Returning true means the dialog owns the JsResult. The OK and Cancel buttons each settle
         * it exactly once, and dismissing the dialog cancels it.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.i("debug", "onJsConfirm url -> " + url + " message -> " + message + ", result -> " + result.toString());
            // The confirm dialog is themed from the WebView's own context.
            ContextThemeWrapper cw = new ContextThemeWrapper( view.getContext() , android.R.style.Theme_Material_Light_Dialog_Alert);
            AlertDialog.Builder errdialog=new AlertDialog.Builder(cw);
            errdialog.setMessage(message);
            errdialog.setPositiveButton(android.R.string.ok, (dialog, which) ->
                    result.confirm()
            )
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                    result.cancel()
            )
                .setOnCancelListener(dialog -> result.cancel())
                .create()
                .show();

            return true;
        }
    }
}
