/*
 * Keeps a single account helper that sends the automatic login request. generate creates the
 * instance once, and getsInstance returns null until then. autoLogin posts a JSON body built by
 * BaseDao and passes only a successful reply to the caller.
 */
package com.dravara.hls.wish.daemon;

import android.util.Log;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountDaemon implements BaseDaemon {
    private static AccountDaemon sInstance;

    public static AccountDaemon getsInstance(){
        return sInstance;
    }

    /**
     * Later calls keep the first instance.
     */
    public static void generate(){
        if(sInstance != null){
            return;
        }

        sInstance = new AccountDaemon();
    }
    private AccountDaemon() {}

    /**
     * onSuccess runs only on success. Failures and network errors are just logged at info level,
     * so the caller gets no callback for them.
     */
    public void autoLogin(final OnSuccessJson onSuccess){
        try {
            // If building the body throws JSONException, the stack trace is printed and no request
            // is sent.
            JSONObject params = new BaseDao().toJsonBody();

            AjaxApi.getInstance().getJsonObj("autoLogin.v2", params, "autoLogin.v2", new AjaxApi.JsonResponseListener() {
                @Override
                public void onStart() {
                    Log.i("AccountDaemon", "auto login onStart");
                }

                @Override
                public void onResponse(String s) {
                    Log.i("AccountDaemon", "auto login onResponse");
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("AccountDaemon", "auto login onSuccess");
                    onSuccess.run(jsonObject);
                }

                @Override
                public void onFailed(String s, String s1) {
                    Log.i("AccountDaemon", "auto login onFailed:" + s);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    Log.i("AccountDaemon", "auto login onError:" + volleyError.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
