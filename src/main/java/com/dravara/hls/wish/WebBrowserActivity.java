/*
 * Shows a page from the launching intent's URL, with its optional title, in an in-app WebView with
 * JavaScript enabled. The WebViewClient shows a progress bar when a page starts and hides it when
 * the page finishes. Between those, the chrome client feeds the bar the load percentage. For
 * new-window requests, the chrome client gives the page a detached WebView whose client passes
 * each navigation to the system with ACTION_VIEW.
 */
package com.dravara.hls.wish;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebBrowserActivity extends BaseActivity {

    private WebView myWebView;
    private MyWebChromeClient myWebChrome;
    private String loadUrl;
    private String title;
    private ProgressBar simpleProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        simpleProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        myWebView = (WebView) findViewById(R.id.myWebView);

        Intent intent = getIntent();
        // Without an intent, the WebView stays blank and no clients are installed.
        if (intent == null)
            return;

        title = intent.getStringExtra("title");
        loadUrl = intent.getStringExtra("url");

        // A missing title hides the action-bar title instead of showing the default one.
        if (title != null)
            setTitle(title);
        else
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Support for multiple windows, together with letting scripts open windows, makes the
        // WebView call onCreateWindow instead of loading pop-ups in place.
        myWebView.getSettings().setSupportMultipleWindows(true);

        myWebChrome = new MyWebChromeClient();
        myWebView.setWebChromeClient(myWebChrome);

        myWebView.setWebViewClient(new WebViewClient() {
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
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged, and nothing is shown to the user.
                Log.i("debug", "onReceivedError ");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.i("debug", "onReceivedHttpError ");
            }
        });
        myWebView.loadUrl(loadUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.d("An", String.valueOf(id));

        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("debug", "onProgressChanged " + newProgress);
            // newProgress runs from 0 to 100, which matches the bar's default maximum.
            simpleProgressBar.setProgress(newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isuserGesture, boolean isDialog, Message msg) {
            // With a null message there is no transport to fill, so returning false reports that
            // no window was created.
            if (msg != null) {
                // Links opened in a new window are handed to an external viewer
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Log.i("debug", "shouldOverrideUrlLoading  " + url);
                        startActivity(intent);
                        // Returning true stops the detached WebView from loading the URL itself.
                        return true;
                    }
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                        // The framework calls this request variant from API 24 on and the String
                        // variant before that, so each release reaches one ACTION_VIEW path.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                        	Log.i("Webviewclient","shouldOverrideUrlLoading request -> "+request.getUrl());
                             Log.i("Webviewclient","shouldOverrideUrlLoading request -> "+request.isRedirect());
                            Log.i("Webviewclient","shouldOverrideUrlLoading request -> "+request.getMethod());
                            Log.i("Webviewclient","shouldOverrideUrlLoading request -> "+request.getRequestHeaders());
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            Log.i("debug", "shouldOverrideUrlLoading  " + request.getUrl());
                            startActivity(intent);
                            return true;
                        }

                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });

                // The transport in the message gives the new WebView to the opener. sendToTarget
                // completes that handoff, and returning true reports that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                transport.setWebView(newWebView);
                msg.sendToTarget();
                return true;
            }
            return false;
        }
    }

    @Override
    public String getScreenName() {
        return "UNKNOWN";
    }
}
