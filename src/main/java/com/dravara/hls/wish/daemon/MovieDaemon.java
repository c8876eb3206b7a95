/*
 * Single holder for the movie API calls: reading a playback bookmark, saving one, and paying to
 * play a program. Each call builds a GET URI from AjaxApi with the session's mobile number, token
 * and area code, then sends it through AjaxApi.getString with a listener. getBookmark hands every
 * outcome to the caller, setBookmark ignores the reply, and payForMovie handles failures itself
 * and forwards only success. getsInstance returns null until generate has run, and generate keeps
 * the first instance.
 */
package com.dravara.hls.wish.daemon;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.QueueApplication;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ProgressAppCompatActivity;
import com.dravara.hls.wish.R;
import com.util.DeviceUtils;

public final class MovieDaemon implements BaseDaemon {
    private static MovieDaemon sInstance;

    public static MovieDaemon getsInstance() {
        return sInstance;
    }

    public static void generate() {
        if (sInstance != null) {
            return;
        }

        sInstance = new MovieDaemon();
    }

    private MovieDaemon() {
    }

    /**
     * When the context is a ProgressAppCompatActivity, the loading indicator is shown in onStart
     * and hidden in onResponse. All three callbacks must be non-null because each is invoked
     * directly.
     */
    public void getBookmark(final Context context, String programGuid, final OnSuccess onSuccess, final OnFailed onFailed, final OnError onError){
        // Uri.Builder encodes each query value, so raw strings can be passed.
        Uri apiUri = AjaxApi.getInstance().getApiUriBuilder("getBookmark")
                .appendQueryParameter("programGuid", programGuid)
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .build();

        AjaxApi.getInstance().getString(apiUri, "getBookmark", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                if(context instanceof ProgressAppCompatActivity){
                    ((ProgressAppCompatActivity)context).showLoading();
                }
            }

            @Override
            public void onResponse(String response) {
                if(context instanceof ProgressAppCompatActivity){
                    ((ProgressAppCompatActivity)context).hideLoading();
                }
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                onSuccess.run(result, xmlHelper);
            }

            @Override
            public void onFailed(String s, String s1, XmlHelper xmlHelper) {
                onFailed.run(s, s1, xmlHelper);
            }

            @Override
            public void onError(VolleyError volleyError) {
                onError.run(volleyError);
            }
        });
    }

    /**
     * Fire-and-forget: no loading indicator is shown, and the empty listener drops success,
     * failure and network errors alike. Positions of zero or less are never sent. The request also
     * carries a device identifier read through the application instance.
     */
    public void setBookmark(String programGuid, long position) {
        if (position <= 0) return;
        // Integer.parseInt requires position to fit in an int. Above 2147483647 it throws
        // NumberFormatException before the URI is built. A position of 3600 is sent as "3600".
        Uri apiUri = AjaxApi.getInstance().getApiUriBuilder("setBookmark")
                .appendQueryParameter("programGuid", programGuid)
                .appendQueryParameter("position", String.valueOf(Integer.parseInt(String.valueOf(position))))
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("identify", DeviceUtils.getDeviceIMEI(QueueApplication.getInstance()))
                .build();

        AjaxApi.getInstance().getString(apiUri, "setBookmark", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
            }

            @Override
            public void onFailed(String s, String s1, XmlHelper xmlHelper) {
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Only success reaches the caller. On a payment failure or network error, this method hides
     * the indicator at once and shows a long toast: either the first failure string or the
     * app_network_fail text. The raw response is logged under the "payPlay" tag.
     */
    public void payForMovie(final Context context, String programGuid, String payment, final OnSuccess onSuccess) {
        Uri apilUri = AjaxApi.getInstance().getApiUriBuilder("payPlay")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("programGuid", programGuid)
                .appendQueryParameter("payment", payment)
                .build();

        AjaxApi.getInstance().getString(apilUri, "payPlay", new AjaxApi.ResponseListener() {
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

                Log.i("payPlay", "Response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                onSuccess.run(result, xmlHelper);
            }

            @Override
            public void onFailed(String s, String s1, XmlHelper xmlHelper) {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).hideLoadingImmediately();
                }

                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (context instanceof ProgressAppCompatActivity) {
                    ((ProgressAppCompatActivity) context).hideLoadingImmediately();
                }

                Toast.makeText(context, context.getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
            }
        });
    }
}
