/*
 * Three API calls for express checkout. setExpressCheckOut sends an amount and cancel and continue
 * URLs. getExpressCheckoutDetails sends a caller-supplied query string. doExpressCheckoutPayment
 * sends a payer ID. Each call shows and hides the loading indicator on a ProgressAppCompatActivity
 * context and passes success, failure and network error straight to the caller's callbacks, which
 * must therefore be non-null. getsInstance returns null until generate has run once.
 */
package com.dravara.hls.wish.daemon;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ProgressAppCompatActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PaypalDaemon implements BaseDaemon {
    private static PaypalDaemon sInstance;

    public static PaypalDaemon getsInstance() {
        return sInstance;
    }

    public static void generate() {
        if (sInstance != null) {
            return;
        }

        sInstance = new PaypalDaemon();
    }

    private PaypalDaemon() {
    }

    /**
     * host becomes the authority of both the cancel and the continue URLs, always over http. The
     * token is the register token when the session is registered, otherwise the normal token.
     */
    public void setExpressCheckOut(final Context context, String amount, String host, final OnSuccess onSuccess, final OnFailed onFailed, final OnError onError) {
        // The amount is a decimal string sent as a whole number of hundredths. "12.345" moves to
        // 1234.5 and rounds half up to 1235, and "9.99" becomes 999. A non-numeric amount throws
        // NumberFormatException before any request is made.
        Uri apiUri = AjaxApi.getInstance().getApiUriBuilder("SetExpressCheckout")
                .appendQueryParameter("amount", String.valueOf(new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue())) //金额乘以100后提交
                .appendQueryParameter("cancelURL", "http://" + host + "/anyplexandroid/paypal/cancel")
                .appendQueryParameter("continueURL", "http://" + host + "/anyplexandroid/paypal/continue")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().isRegistered() ? AjaxApi.getInstance().getRegisterToken() : AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build();


        // process the cookies
        android.webkit.CookieSyncManager.createInstance(context.getApplicationContext());
        // All WebView cookies are cleared first. Then a JSESSIONID cookie holding AjaxApi's
        // session ID is set for the API URI and flushed to storage, so WebView requests to that
        // URI carry the app's session. The request is sent only after this setup.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie(apiUri.toString(), String.format("JSESSIONID=%s", AjaxApi.getInstance().getCookieJsessionId()));
        CookieManager.getInstance().flush();

        AjaxApi.getInstance().getString(apiUri, "setExpressCheckOut", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).showLoading();
                }
            }

            @Override
            public void onResponse(String response) {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).hideLoading();
                }
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                onSuccess.run(result, xmlHelper);
            }

            @Override
            public void onFailed(String code, String message, XmlHelper xmlHelper) {
                onFailed.run(code, message, xmlHelper);
            }

            @Override
            public void onError(VolleyError volleyError) {
                onError.run(volleyError);
            }
        });
    }

    public void getExpressCheckoutDetails(final Context context, String queryString, final OnSuccess onSuccess, final OnFailed onFailed, final OnError onError) {
        // queryString is appended verbatim after "&", so it must already be encoded key=value
        // pairs without a leading "?" or "&". This method itself adds no mobile number, token or
        // area code.
        Uri apiUri = Uri.parse(AjaxApi.getInstance().getCleanApiUriBuilder("GetExpressCheckoutDetails").build().toString()+ "&" + queryString);
        AjaxApi.getInstance().getString(apiUri, "getExpressCheckoutDetails", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).showLoading();
                }
            }

            @Override
            public void onResponse(String response) {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).hideLoading();
                }
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                onSuccess.run(result, xmlHelper);
            }

            @Override
            public void onFailed(String code, String message, XmlHelper xmlHelper) {
                onFailed.run(code, message, xmlHelper);
            }

            @Override
            public void onError(VolleyError volleyError) {
                onError.run(volleyError);
            }
        });
    }

    public void doExpressCheckoutPayment(final Context context, String payerId, final OnSuccess onSuccess, final OnFailed onFailed, final OnError onError) {
        // Same token choice as setExpressCheckOut: the register token for a registered session,
        // otherwise the normal token.
        String token = AjaxApi.getInstance().isRegistered() ? AjaxApi.getInstance().getRegisterToken() : AjaxApi.getInstance().getToken();
        Uri apiUri = AjaxApi.getInstance().getApiUriBuilder("DoExpressCheckoutPayment")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", token)
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("payerId", payerId)
                .build();

        AjaxApi.getInstance().getString(apiUri, "doExpressCheckoutPayment", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).showLoading();
                }
            }

            @Override
            public void onResponse(String response) {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).hideLoading();
                }
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                onSuccess.run(result, xmlHelper);
            }

            @Override
            public void onFailed(String code, String message, XmlHelper xmlHelper) {
                onFailed.run(code, message, xmlHelper);
            }

            @Override
            public void onError(VolleyError volleyError) {
                onError.run(volleyError);
            }
        });
    }
}
