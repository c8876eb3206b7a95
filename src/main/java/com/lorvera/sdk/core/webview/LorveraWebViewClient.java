/*
 * A base WebViewClient that logs page lifecycle and error callbacks and turns certificate failures
 * into a dialog for the user. Each logging override writes its entry and then hands off to the
 * WebViewClient superclass, so the default behavior is kept. The class is abstract, so only
 * concrete subclasses get installed. The constructor's activity hosts the dialog, and setWebView
 * gives subclasses access to the LorveraWebView.
 */
package com.lorvera.sdk.core.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvera.sdk.core.util.LorveraLog;

public abstract class LorveraWebViewClient extends WebViewClient {

    protected Activity activity;
    protected LorveraWebView webView;

    public LorveraWebViewClient(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(LorveraWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        LorveraLog.debug("onReceivedHttpAuthRequest", this);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog is built on the activity passed to the constructor.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // This fallback text is used for SSL_INVALID, SSL_DATE_INVALID and any unlisted code; the
        // switch replaces it only for four specific codes.
        String errorMessage = "Certificate error.";

        LorveraLog.error("onReceivedSslError\n error.toString(): " + error.toString(), this);

        // Certificate details are logged only when a certificate is attached, because the validity
        // dates are read from it.
        if (error.getCertificate() != null) {
            LorveraLog.error("onReceivedSslError \n getCertificate().toString(): " + error.getCertificate().toString()
                    + "\n getCertificate().getValidNotAfterDate(): " + error.getCertificate().getValidNotAfterDate().toString()
                    + "\n getCertificate().getValidNotBeforeDate(): " + error.getCertificate().getValidNotBeforeDate().toString(), this);
        }

        // getPrimaryError reports the most severe problem, so only one message is shown even when
        // several checks failed.
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                errorMessage = "Certificate is not yet valid.";
                break;

            case SslError.SSL_EXPIRED:
                errorMessage = "Certificate has expired.";
                break;

            case SslError.SSL_IDMISMATCH:
                errorMessage = "Certificate ID is mismatched.";
                break;

            case SslError.SSL_UNTRUSTED:
                errorMessage = "Certificate is untrusted.";
                break;

            case SslError.SSL_INVALID:
            case SslError.SSL_DATE_INVALID:
            default:
                break;
        }

        alertBuilder.setTitle("SSL Certificate Error");
        alertBuilder.setMessage(errorMessage);
        // Every way out of the dialog (OK, Cancel or dismissing it) calls handler.cancel(), so
        // from here the load never goes past a certificate error.
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });

        // show() does not wait for an answer; the handler stays pending until the user responds.
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LorveraLog.debug("onPageStarted " + url, this);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LorveraLog.debug("onLoadResource " + url, this);
        super.onLoadResource(view, url);
    }


    @Override
    public void onReceivedHttpError(WebView view,
                                    WebResourceRequest request, WebResourceResponse errorResponse) {
        // Logs the failing request's URL with its HTTP status code and reason phrase.
        LorveraLog.error("onReceivedHttpError url: " + request.getUrl() + "\n error: " + errorResponse.getStatusCode() + " - " + errorResponse.getReasonPhrase(), this);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view,
                                WebResourceRequest request, WebResourceError error) {
        // Logs the network-level error code and description; the request URL is not included.
        LorveraLog.error("onReceivedHttpError\n error: " + error.getErrorCode() + " - " + error.getDescription(), this);
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning the superclass's result leaves the render-process loss to the system's default
        // handling.
        LorveraLog.debug("onRenderProcessGone detail: " + detail.toString(), this);
        return super.onRenderProcessGone(view, detail);
    }
}
