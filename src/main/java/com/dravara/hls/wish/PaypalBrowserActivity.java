/*
 * Runs a payment approval inside a WebView and finishes the signup or plan purchase from the
 * redirect the payment page sends back. onCreate copies the API session cookie into the WebView,
 * asks the API for a payment URL and loads it. When the page redirects to the app's cancel or
 * continue address, MyWebViewClient intercepts the URL: cancel closes the screen, while continue
 * shows a local page and chains two API calls, ObtainCustomerDetails and then
 * CreateRecurringPaymentsProfile, which pass the payer id along. Registered users get a result
 * code back and have their login saved; other users are sent to MainActivity.
 */
package com.dravara.hls.wish;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.dravara.hls.wish.ApiUtil.ApiXml.CreateRecurringPaymentsProfile;
import com.dravara.hls.wish.ApiUtil.ApiXml.ObtainCustomerDetails;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.SetupPaymentAuthorization;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

public class PaypalBrowserActivity extends ProgressAppCompatActivity {

    /**
     * Shown while a page loads in the WebView; MyWebViewClient toggles its visibility and
     * MyWebChromeClient sets its progress.
     */
    private ProgressBar simpleProgressBar;
    private WebView myWebView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_browser);

        simpleProgressBar = findViewById(R.id.progressBar);
        myWebView = findViewById(R.id.myWebView);

        // With no launching Intent the screen returns here, after the layout is set, and stays
        // empty: no request is made and no WebView client is installed.
        Intent intent = getIntent();
        if (intent == null) return;
        String title = intent.getStringExtra("title") , planId = intent.getStringExtra("planId");
        // A missing title hides the action bar title rather than leaving the app's default one.
        if (title != null)
            setTitle(title);
        else getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both redirect URLs are built from app_domain so that switchToLocalFile can spot them by
        // their path endings. The token is the registration token while registration is pending
        // and the normal token otherwise, the same rule the profile request uses later.
        Uri builder = AjaxApi.getInstance().getApiUriBuilder("SetupPaymentAuthorization")
                .appendQueryParameter("planId", planId)
                .appendQueryParameter("cancelURL", "http://"+ getString(R.string.app_domain)+"/anyplexandroid/paypal/cancel")
                .appendQueryParameter("continueURL", "http://"+ getString(R.string.app_domain)+"/anyplexandroid/paypal/continue")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token",AjaxApi.getInstance().isRegistered()? AjaxApi.getInstance().getRegisterToken(): AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea()).build();

        // Clearing every cookie and then setting only JSESSIONID makes WebView requests to the API
        // host share the session AjaxApi already holds. The flush or sync writes the cookie before
        // any page loads; flush exists from Lollipop on, and older versions need
        // CookieSyncManager.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        // Logs only whether a cookie exists for the API URL, before and after it is set, never its
        // value.
        Log.i("Cookie", "get -> " + (CookieManager.getInstance().getCookie(builder.toString()) != null));
        cookieManager.setCookie(builder.toString(), String.format("JSESSIONID=%s", AjaxApi.getInstance().getCookieJsessionId()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        Log.i("Cookie", "get -> " + (CookieManager.getInstance().getCookie(builder.toString()) != null));

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        // Script in a loaded page can call JsListener.done() to close this screen; only methods
        // marked @JavascriptInterface are visible to the page.
        myWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void done() {
                PaypalBrowserActivity.this.finish();
            }
        }, "JsListener");

        AjaxApi.getInstance().getString(builder, "PAYMENT", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                PaypalBrowserActivity.this.showLoading();
            }

            @Override
            public void onResponse(String str) {
                // Loading is hidden once any response text arrives, before it is parsed into
                // success or failure.
                Log.i("PAYMENT", "response -> " + str);
                PaypalBrowserActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                SetupPaymentAuthorization setupPaymentAuthorization = xmlHelper.getSetupPaymentAuthorization();
                // The server's payment URL is the first page loaded; redirects from it come back
                // through MyWebViewClient.
                myWebView.loadUrl(setupPaymentAuthorization.getPaymentUrl());
                PaypalBrowserActivity.this.track_loadingSpeed();
            }

            @Override
            public void onFailed(String code, String msg, XmlHelper xmlHelper) {
                PaypalBrowserActivity.this.hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), code, Toast.LENGTH_LONG).show();
                PaypalBrowserActivity.this.finish();
            }

            @Override
            public void onError(VolleyError error) {
                PaypalBrowserActivity.this.hideLoadingImmediately();
                Toast.makeText(getApplicationContext(),getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                PaypalBrowserActivity.this.finish();
            }
        });
    }

    /**
     * Starts MainActivity without any flags. It is used only after a profile is created for a user
     * who is not registered.
     */
    private void goMainPage() {
        Intent goMain = new Intent();
        goMain.setClass(this, MainActivity.class);
        startActivity(goMain);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));
        // The up arrow goes through onBackPressed, which this class leaves empty, so neither the
        // arrow nor the back key leaves the screen.
        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.closeLoading();
    }

    /**
     * Watches the WebView's navigation for the cancel and continue redirects and reports page load
     * errors. The query field holds the last redirect query parsed by switchToLocalFile.
     */
    private class MyWebViewClient extends WebViewClient {

        private String query;

        @TargetApi(19)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Before Android N only this overload is called. switchToLocalFile runs as part of
            // building the log message, so its redirect handling depends on this line. Returning
            // false lets the WebView load the URL itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && url != null)
                Log.i("Webviewclient", "shouldOverrideUrlLoading url -> " + url + ", token -> " + switchToLocalFile(url));
            return false;        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From N on, this overload receives the request. Its default answer is false, so the
            // WebView keeps loading the URL after switchToLocalFile has reacted to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.getUrl());
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.isRedirect());
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.getMethod());
                Log.i("Webviewclient", "shouldOverrideUrlLoading request -> " + request.getRequestHeaders());
                Uri uri = request.getUrl();
                if (uri != null)switchToLocalFile(uri.toString());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }


        @Override
        public void onPageFinished(WebView view, String url)
        {
            simpleProgressBar.setVisibility(View.INVISIBLE);
            Log.i("debug", "onPageFinished -> " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap ico)
        {
            simpleProgressBar.setVisibility(View.VISIBLE);
            Log.i("debug", "onPageStarted -> " + url);
            super.onPageStarted(view, url, ico);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only the default handling runs, so the page does not continue on a certificate
            // error.
            super.onReceivedSslError(view, handler, error);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This legacy callback is acted on only below M; from M on the request-based overload
            // handles errors, so one failure is not handled twice. Error code -11 shows a network
            // toast, sets RESULT_CANCELED for registered users and closes the screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (errorCode == -11) {
                    Toast.makeText(PaypalBrowserActivity.this.getApplicationContext(), PaypalBrowserActivity.this.getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    if (AjaxApi.getInstance().isRegistered()) setResult(RESULT_CANCELED);
                    PaypalBrowserActivity.this.finish();
                }
                Log.i("debug", "onReceivedError failing -> " + errorCode + "(-12) -> " + failingUrl+ " -> " + description);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("debug", "onReceivedError -> " + request.getUrl() + ", error -> " + error.getErrorCode());
                // Only main-frame failures close the screen, so a failing image or script inside
                // the page is just logged.
                if (request.isForMainFrame() && error.getErrorCode() == -11) {
                    Toast.makeText(PaypalBrowserActivity.this.getApplicationContext(), PaypalBrowserActivity.this.getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    if (AjaxApi.getInstance().isRegistered()) setResult(RESULT_CANCELED);
                    PaypalBrowserActivity.this.finish();
                }
            }
            super.onReceivedError(view, request, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
            // HTTP error statuses are only logged and never close the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                Log.i("debug", "onReceivedHttpError -> " + request.getUrl() + ", error -> " + error.getStatusCode());
            super.onReceivedHttpError(view, request, error);
        }

        // Reacts to the PayPal cancel/continue redirects and returns the query of the given URL.
        private String switchToLocalFile(String url) {
            Uri uri = Uri.parse(url);
            query = "";
            if (uri.getQuery() != null && !uri.getQuery().isEmpty())
                query = uri.getQuery();
            url = uri.buildUpon().clearQuery().build().toString();
            if (url.endsWith("/paypal/cancel")) {
                PaypalBrowserActivity.this.finish();
            } else if (url.endsWith("/paypal/continue")) {
                // A local asset replaces the payment page while the follow-up calls run.
                myWebView.loadUrl("file:///android_asset/continue.html");
                Log.i("Payment", "Query -> " + query + " token -> " + query.contains("token"));
                if (query.contains("token"))
                Log.i("Payment", "Query -> " + query + " token -> " + query.indexOf("token") + " End -> " + query.substring(0, Math.max(0, query.indexOf("token") - 1)));
                url = AjaxApi.getInstance().getCleanApiUriBuilder("ObtainCustomerDetails").build().toString();
                // The redirect query is passed on as it is, joined with "&" rather than "?", so
                // any parameters the payment page returned reach ObtainCustomerDetails.
                url = url + "&" +query;
                AjaxApi.getInstance().getString(Uri.parse(url), "PAYMENT", new AjaxApi.ResponseListener() {

                    ObtainCustomerDetails obtainCustomerDetails;

                    @Override
                    public void onStart() {
                        PaypalBrowserActivity.this.showLoading();
                    }

                    @Override
                    public void onResponse(String str) {
                        Log.i("PAYMENT", "response -> " + str);
                    }

                    @Override
                    public void onSuccess(Result result, XmlHelper xmlHelper) {
                        PaypalBrowserActivity.this.hideLoading();
                        obtainCustomerDetails = xmlHelper.getObtainCustomerDetails();
                        // Both branches send the same parameters; only the token differs, the
                        // registration token while registration is pending and the normal token
                        // otherwise. The payerId comes from the ObtainCustomerDetails response.
                        Uri builder = AjaxApi.getInstance().isRegistered() == true? AjaxApi.getInstance().getApiUriBuilder("CreateRecurringPaymentsProfile")
                                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                .appendQueryParameter("token", AjaxApi.getInstance().getRegisterToken())
                                .appendQueryParameter("payerId", obtainCustomerDetails.getPayerId())
                                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea()).build()
                                : AjaxApi.getInstance().getApiUriBuilder("CreateRecurringPaymentsProfile")
                                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                .appendQueryParameter("payerId", obtainCustomerDetails.getPayerId())
                                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea()).build();
                        AjaxApi.getInstance().getString(builder, "PAYMENT", new AjaxApi.ResponseListener() {

                            CreateRecurringPaymentsProfile createRecurringPaymentsProfile;

                            @Override
                            public void onStart() {
                                PaypalBrowserActivity.this.showLoading();
                            }

                            @Override
                            public void onResponse(String str) {
                                // This inner request hides loading on response. The outer
                                // ObtainCustomerDetails request hides it in onSuccess instead, so
                                // showLoading from this request's onStart follows a hide.
                                PaypalBrowserActivity.this.hideLoading();
                                Log.i("PAYMENT", "response -> " + str);
                            }

                            @Override
                            public void onSuccess(Result result, XmlHelper xmlHelper) {
                                createRecurringPaymentsProfile = xmlHelper.getCreateRecurringPaymentsProfile();
                                // For a registered user, the pending registration flags become a
                                // saved login holding the registration token, and RESULT_OK goes
                                // back to the caller. An unregistered user is sent to
                                // MainActivity. The screen closes in both cases.
                                if(AjaxApi.getInstance().isRegistered())
                                {
                                    AjaxApi.getInstance().getUserDataEditor()
                                            .putBoolean("LOGIN", true)
                                            .putString("TOKEN", AjaxApi.getInstance().getRegisterToken())
                                            .remove("REGISTER")
                                            .remove("REGISTER_TOKEN").apply();
                                    setResult(RESULT_OK);
                                }
                                else goMainPage();
                                PaypalBrowserActivity.this.finish();
                            }

                            @Override
                            public void onFailed(String code, String msg, XmlHelper xmlHelper) {
                                PaypalBrowserActivity.this.hideLoadingImmediately();
                                Toast.makeText(getApplicationContext(), code, Toast.LENGTH_LONG).show();
                                // RESULT_CANCELED is set only for registered users; otherwise the
                                // caller gets the default result.
                                if(AjaxApi.getInstance().isRegistered()) {setResult(RESULT_CANCELED);}
                                PaypalBrowserActivity.this.finish();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                PaypalBrowserActivity.this.hideLoadingImmediately();
                                if(AjaxApi.getInstance().isRegistered()) setResult(RESULT_CANCELED);
                                PaypalBrowserActivity.this.finish();
                                // The toast is built from the application context, so it still
                                // shows after finish has run.
                                Toast.makeText(getApplicationContext(),getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String code, String msg, XmlHelper xmlHelper) {
                        PaypalBrowserActivity.this.hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), code, Toast.LENGTH_LONG).show();
                        // An unregistered user is not closed out here and stays on the local
                        // continue page after the toast.
                        if(AjaxApi.getInstance().isRegistered() == true) {
                            setResult(RESULT_CANCELED);
                            PaypalBrowserActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        PaypalBrowserActivity.this.hideLoadingImmediately();
                        if(AjaxApi.getInstance().isRegistered() == true) {
                            setResult(RESULT_CANCELED);
                            PaypalBrowserActivity.this.finish();
                        }
                        Toast.makeText(getApplicationContext(),getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The return value is used only in the log message of the pre-N overload.
            return query;
        }
    }

    /**
     * Mirrors page progress into the progress bar and shows page confirm() prompts as native
     * dialogs.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Log.i("debug", "onProgressChanged " + progress);
            // WebView reports progress from 0 to 100, which matches the bar's default maximum.
            simpleProgressBar.setProgress(progress);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.i("debug", "onJsConfirm url -> " + url + " message -> " + message + ", result -> " + result.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert));
            builder.setMessage(message);
            // OK confirms, while Cancel or dismissing the dialog cancels, so every way out
            // resolves the JsResult. Returning true tells the WebView the app shows the prompt
            // itself.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm()).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) (dialog, which) -> result.cancel()).setOnCancelListener(dialog -> result.cancel()).create().show();
            return true;
        }
    }

    @Override
    public void onBackPressed() {}

    @Override
    public String getScreenName() {
        // Fixed name this screen returns through the base class's getScreenName method.
        return "paypalBrowser";
    }
}
