/*
 * Shows a movie's comment web page in a WebView once the signed-in user's profile has been
 * fetched. onCreate reads the program id from the launching intent and asks AjaxApi for the
 * profile. Only on success does it build the page URL, replace the WebView cookies with the mobile
 * number, email and user name, attach the clients and load the page. The WebViewClient page
 * callbacks and MyWebChromeClient both drive the one progress bar. A failed request only shows a
 * toast and leaves the WebView blank.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

public class MovieCommentActivity extends BaseActivity {

    /**
     * Assigned only inside the profile success callback, so it stays null until the request
     * succeeds.
     */
    private String loadUrl;
    private WebView myWebView;
    private ProgressBar simpleProgressBar;
    /**
     * Taken from the "programGuid" extra; a missing extra is concatenated into the URL as the text
     * null.
     */
    private String programGuid;

    private MyWebChromeClient myWebChrome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_comment);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.movie_comments);

        simpleProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        myWebView = (WebView) findViewById(R.id.myWebView);

        final Intent intent = getIntent();
        // Without an intent no request is sent and the page is never loaded.
        if(intent != null) {
            this.programGuid = intent.getStringExtra("programGuid");

            // All WebView setup waits for this callback, so the cookies can carry profile fields;
            // the query uses the mobile number, token and area held by the AjaxApi singleton.
            AjaxApi.getInstance().getString(
                    AjaxApi.getInstance().getApiUriBuilder("userProfile")
                            .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                            .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                            .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                            .build(), "USERINFO", new AjaxApi.ResponseListener() {
                        private UserProfile userProfile;

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Result result, XmlHelper xmlHelper) {

                            userProfile = xmlHelper.getUserProfile();

                            loadUrl = "https://" + getString(R.string.app_domain) + "/movie-comments/" + programGuid;
                            // Needed before CookieSyncManager.getInstance().sync() below on API
                            // levels under 21, which otherwise has no instance to use.
                            CookieSyncManager.createInstance(getApplicationContext());
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);
                            // Clears every stored cookie, not just those for loadUrl, so cookies
                            // from any other WebView page are lost as well.
                            cookieManager.removeAllCookie();

                            Log.i("Cookie", "get -> " + CookieManager.getInstance().getCookie(loadUrl));

                            // the comment page identifies the user from these cookies
                            cookieManager.setCookie(loadUrl, String.format("mobileno=%s; Secure", AjaxApi.getInstance().getMobileNo()));
                            cookieManager.setCookie(loadUrl, String.format("email=%s; Secure", userProfile.getEmail()));
                            cookieManager.setCookie(loadUrl, String.format("username=%s; Secure", userProfile.getUserName()));
                            // Persists the cookies before loadUrl so the first request already
                            // sends them; API 21+ flushes directly, older levels sync through the
                            // manager created above.
                            if (Build.VERSION.SDK_INT >= 21) CookieManager.getInstance().flush();
                            else CookieSyncManager.getInstance().sync();

                            Log.i("Cookie", "get -> " + CookieManager.getInstance().getCookie(loadUrl));


                            // JavaScript is enabled only after the cookies are written, just
                            // before the load.
                            myWebView.getSettings().setJavaScriptEnabled(true);
                            myWebChrome = new MyWebChromeClient();
                            myWebView.setWebChromeClient(myWebChrome);
                            myWebView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // Hidden on each finished load; onPageStarted shows it again
                                    // for the next navigation, including redirects.
                                    simpleProgressBar.setVisibility(View.INVISIBLE);
                                    Log.i("debug", "onPageFinished -> " + url);
                                    super.onPageFinished(view, url);
                                }

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    simpleProgressBar.setVisibility(View.VISIBLE);
                                    Log.i("debug", "onPageStarted -> " + url);
                                }

                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    Log.i("debug", "onReceivedError ");
                                }

                                @Override
                                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                    Log.i("debug", "onReceivedHttpError ");
                                }
                            });

                            myWebView.loadUrl(loadUrl);

                            // Runs as soon as loading starts, not when the page finishes.
                            track_loadingSpeed();
                        }

                        @Override
                        public void onFailed(String statusCode, String errDisplayText, XmlHelper xmlHelper) {
                            // Shows the raw status code; errDisplayText is not used.
                            Toast.makeText(getApplicationContext(), statusCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Reached on a network-level failure, as opposed to an error status
                            // from the server.
                            Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String body) {

                        }
                    }
            );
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

    /**
     * Progress from 0 to 100 is written straight to the bar, which expects the same range.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("debug", "onProgressChanged " + newProgress);
            simpleProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public String getScreenName() {
        return "movieComment";
    }
}
