/*
 * Sends the app's HTTP calls through one Volley queue and exposes the user settings kept in the
 * SharedPreferences file "DATA". Callers usually build a URI with one of the builders, whose host
 * comes from getRouteDomain, then pass it to getString or another request method with a tag and a
 * listener. The listener gets onStart, then the raw text via onResponse, then onSuccess or
 * onFailed, or else onError. Response headers feed a stored JSESSIONID that later requests send
 * back as a cookie. A session-timeout failure with auto-login on re-sends the call through
 * tryAutoLogin. generate(context) must run once before getInstance returns anything but null.
 */
package com.dravara.hls.wish.ApiUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.daemon.AccountDaemon;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AjaxApi {
    public final static String URL_BASE = "https://m.mediaapp.example/";
    public final static String URL_BASE_18LIVE = "https://p.streamhub.example/";
    /**
     * DRAVARA_DOMAIN and FREE_DRAVARA_DOMAIN are bare host names used as URI authorities by
     * getRouteDomain and tryAutoLogin. The URL_ constants above are full base URLs with scheme and
     * trailing slash.
     */
    public final static String DRAVARA_DOMAIN = "m.mediaapp.example";
    public final static String FREE_DRAVARA_DOMAIN = "m-free.mediaapp.example";
    public final static String URL_18LIVE_DOMAIN = "https://p.streamhub.example/";
    /**
     * Default for missing preference strings and the error code the JSON paths pass to onFailed. A
     * stored value equal to it is treated as "not set", as addSessionCookie does with the session
     * id.
     */
    public final static String NO_VAL = "UNKNOWN";
    /**
     * The server's result field is compared against these two values. RESULT_FAILED is also what
     * getConnectionType returns when there is no usable network.
     */
    public final static String RESULT_SUCCESS = "SUCCESS";
    public final static String RESULT_FAILED = "FAILED";
    /**
     * Read once at class load and sent as query parameters by every URI builder below.
     */
    public final static String OS_VERSION = String.valueOf(Build.VERSION.SDK_INT);
    public final static String DEVICE_MODEL = Build.MANUFACTURER;
    public final static String DEVICE_SERIAL = Build.SERIAL;
    public final static String PLATFORM = "android";
    private static final String COOKIE_KEY = "Cookie";
    public static final String COOKIE_JSESSIONID = "JSESSIONID";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    /**
     * Compared with the server's error code in getString and getJsonObj. A match while
     * isAutoLogin() is true triggers a fresh login and a resend instead of onFailed.
     */
    private static final String SESSION_TIME_OUT_CODE = "0x800A1000";
    private static final String AUTO_LOGIN = "autoLogin";
    private static final String TOKEN_KEY = "token";
    /**
     * API names, without ".action", that must always be routed to DRAVARA_DOMAIN whatever the
     * login state.
     */
    private static List<String> API_FILTER = Arrays.asList(
            "login",
            "logout",
            "register2",
            "getResetPasswordCode",
            "resetPassword",
            "userInfo",
            "userProfile",
            "setSelectedGenra",
            "checkPlay",
            "isMyFavorite",
            "GetExpressCheckoutDetails",
            "SetExpressCheckout",
            "DoExpressCheckoutPayment",
            "getSubscribableMonthlyPlan",
            "SetupPaymentAuthorization",
            "CreateRecurringPaymentsProfile",
            "ObtainCustomerDetails",
            "checkParentalPasscode");

    /**
     * Multiplied by 1000 to give the 30000 ms initial timeout handed to DefaultRetryPolicy.
     * RETRY_TIMES allows one retry after the first attempt.
     */
    private final int TIMEOUT_SEC = 30;
    private final int RETRY_TIMES = 1;
    private final RequestQueue queue;
    private final ImageLoader imageLoader;
    private final ConnectivityManager connectivityManager;
    /**
     * Holds login flags, token, session id, language, area and the other values read by the
     * getters below. Every getter reads it afresh, so a value written through getUserDataEditor
     * shows up on the next call.
     */
    private final SharedPreferences userData;
    private String versionName;
    /**
     * Set only by generate and never cleared.
     */
    private static AjaxApi sInstance;

    /**
     * Each request method calls onStart before queueing. On a network or HTTP failure only onError
     * follows.
     */
    private interface BaseListener {
        void onStart();

        void onResponse(String response);

        void onError(VolleyError error);
    }

    /**
     * Used for XML replies parsed by XmlHelper: onFailed receives the server's message, its error
     * code and the parser for further reads.
     */
    public interface ResponseListener extends BaseListener {
        void onSuccess(Result result, XmlHelper xmlHelper);

        void onFailed(String result, String errorCode, XmlHelper xmlHelper);

    }

    /**
     * Used for JSON replies. The paths in this class always pass RESULT_FAILED and NO_VAL to
     * onFailed, so the server's own message is not forwarded.
     */
    public interface JsonResponseListener extends BaseListener {
        void onSuccess(JSONObject jsonObject);

        void onFailed(String result, String errorCode);

    }

    /**
     * Returns null until generate has run.
     */
    public static AjaxApi getInstance() {
        return sInstance;
    }

    /**
     * Only the first call creates the instance. Later calls, even with a different context, are
     * ignored.
     */
    static void generate(final Context context) {
        if (sInstance != null) return;
        sInstance = new AjaxApi(context);
    }

    private AjaxApi(final Context context) {
        userData = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        PackageManager manager = context.getPackageManager();
        // Stays empty if the package lookup fails, so the appVersion parameter is then sent with
        // an empty value.
        versionName = "";
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // One queue serves all requests and the ImageLoader, so cancel(tag) can drop requests
        // started from any of the methods below.
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    /**
     * Queues a GET whose reply is parsed as XML, with the stored session cookie, one retry and
     * auto-login on session timeout. It returns the queued request so the caller can cancel it.
     */
    public StringRequest getString(Uri url, final String requestTag, final ResponseListener listener) {
        Log.i("API", "getString->Use " + getConnectionType() + " get Uri -> " + url.toString());
        listener.onStart();
        StringRequest str = new StringRequest(Request.Method.GET,
                url.toString(),
                response -> {
                    listener.onResponse(response);
                    XmlHelper xmlHelper = new XmlHelper(response);
                    Result result = xmlHelper.getResult();
                    // If the XML yields no Result, or a Result without a success value, the
                    // listener gets only onResponse and no final callback.
                    if (result != null) {
                        String success = result.getSuccess();
                        if (success != null) {
                            if (success.equals(RESULT_FAILED)) {
                                Log.i("API", "getString->receive failed response:" + result.toString());
                                //check if auto login is enabled, and failed is caused by session time out
                                if (result.getErrorCode().equals(SESSION_TIME_OUT_CODE)
                                        && isAutoLogin()) {
                                    Log.i("API", "getString->try auto login");
                                    // Drops other pending requests under this tag. The resend is
                                    // queued later, under the same tag, from the login callback,
                                    // so this cancel does not touch it.
                                    cancel(requestTag);
                                    tryAutoLogin(requestTag, listener, url, NO_VAL, null);
                                } else {
                                    Log.i("API", "getString->process onFailed" + result.getMessage());
                                    listener.onFailed(result.getMessage(), result.getErrorCode(), xmlHelper);
                                }
                            } else
                                listener.onSuccess(result, xmlHelper);
                        }
                    }
                },
                error -> {
                    Log.e("getString->VolleyError", error.toString());
                    listener.onError(error);
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley runs this on its network thread before delivering the response, so the
                // new session id is already stored when the response lambda runs.
                checkSessionCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base Request returns an empty map here, so this branch normally runs
                // and builds a fresh map that carries the cookie.
                Map<String, String> headers = super.getHeaders();
                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                    addSessionCookie(headers);
                }
                return headers;
            }

            /**
             * Checks the response headers for session cookie and saves it
             * if it finds it.
             *
             * @param headers Response Headers.
             */
            private void checkSessionCookie(Map<String, String> headers) {
                Log.i("checkSessionCookie", "Get headers -> " + headers.keySet().toString());
                if (headers.containsKey(SET_COOKIE_KEY)) {
                    String cookie = headers.get(SET_COOKIE_KEY);
                    Log.i("checkSessionCookie", "Get Set-Cookie");
                    if (cookie.length() > 0) {
                        // Only the first pair of the header is examined. For example,
                        // "JSESSIONID=abc123; Path=/" splits to "JSESSIONID=abc123", then to
                        // ["JSESSIONID", "abc123"], and "abc123" is stored.
                        String[] splitCookie = cookie.split(";");
                        if (splitCookie.length > 0) {
                            String[] splitSessionId = splitCookie[0].split("=");
                            if (splitSessionId.length > 1) {
                                String value = splitSessionId[1];
                                Log.i("Cookie", "Get key -> " + splitSessionId[0]);
                                // Cookies with any other name are logged and ignored.
                                if (splitSessionId[0].equals(COOKIE_JSESSIONID)) {
                                    //we got cookie, then store the cookie value in shared preference for further use
                                    userData.edit().putString(COOKIE_JSESSIONID, value).apply();
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Adds session cookie to headers if exists.
             */
            private void addSessionCookie(Map<String, String> headers) {
                String sessionId = getCookieJsessionId();
                //we have session id stored, use it
                if (!sessionId.equals(NO_VAL) && !headers.containsKey(COOKIE_JSESSIONID)) {
                    // Sends the cookie as "JSESSIONID=<id>; " under the Cookie header.
                    headers.put(COOKIE_KEY, COOKIE_JSESSIONID + "=" + sessionId + "; ");
                }
            }
        };
        // 30000 ms for the first attempt, then one retry. The backoff multiplier of 1 adds the
        // current timeout to itself, so the retry waits up to 60000 ms.
        str.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SEC * 1000, RETRY_TIMES, 1))
                .setTag(requestTag)
                .setShouldCache(false);
        queue.add(str);
        return str;
    }

    /**
     * Like getString, but with no retry, no Cookie header (getHeaders is not overridden) and no
     * auto-login. It still stores any JSESSIONID the server sets.
     */
    public StringRequest getStringNoRetryNoSendCookie(Uri url, final String requestTag, final ResponseListener listener) {
        listener.onStart();
        Log.i("API", "Use " + getConnectionType() + " get Uri -> " + url.toString());
        StringRequest str = new StringRequest(Request.Method.GET,
                url.toString(),
                response -> {
                    listener.onResponse(response);
                    XmlHelper xmlHelper = new XmlHelper(response);
                    Result result = xmlHelper.getResult();
                    if (result != null && result.getSuccess() != null) {
                        Log.i("API", "getSuccess -> " + result.getSuccess());
                        if (result.getSuccess().equals(RESULT_FAILED))
                            listener.onFailed(result.getMessage(), result.getErrorCode(), xmlHelper);
                        else
                            listener.onSuccess(result, xmlHelper);
                    }
                },
                error -> {
                    Log.e("VolleyError", error.toString());
                    listener.onError(error);
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                checkSessionCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

            private void checkSessionCookie(Map<String, String> headers) {
                Log.i("checkSessionCookie", "Get headers -> " + headers.keySet().toString());
                if (headers.containsKey(SET_COOKIE_KEY)) {
                    String cookie = headers.get(SET_COOKIE_KEY);
                    Log.i("checkSessionCookie", "Get Set-Cookie");
                    if (cookie.length() > 0) {
                        // Splits the first cookie pair in one chain. A pair without "=", such as
                        // "flag", leaves value null, so nothing is stored.
                        String[] splitCookie = cookie.split(";")[0].split("=");
                        String value = splitCookie.length > 1 ? splitCookie[1] : null;
                        Log.i("Cookie", "Get key -> " + splitCookie[0]);
                        if (value != null && splitCookie[0].equals(COOKIE_JSESSIONID)) {
                            userData.edit().putString(COOKIE_JSESSIONID, value).apply();
                        }
                    }
                }
            }
        };
        // Zero retries: a single 30-second attempt.
        str.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SEC * 1000, 0, 1))
                .setTag(requestTag)
                .setShouldCache(false);
        queue.add(str);
        return str;
    }

    /**
     * Sends a GET with no body and treats the reply as JSON. Success requires the top-level
     * "result" to equal "SUCCESS". No cookie is sent and no auto-login is tried.
     */
    public JsonObjectRequest getDqJson(Uri url, final String requestTag, final JsonResponseListener listener) {
        listener.onStart();
        Log.i("API", "getDqJson Uri -> " + url.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url.toString(),
                null,
                response -> {
                    listener.onResponse(response.toString());
                    try {
                        // A reply without "result" makes get throw JSONException, which ends in
                        // the same onFailed(RESULT_FAILED, NO_VAL) as a non-success value.
                        if (response.get("result").equals(RESULT_SUCCESS)) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFailed(RESULT_FAILED, NO_VAL);
                        }
                    } catch (JSONException e) {
                        listener.onFailed(RESULT_FAILED, NO_VAL);
                        e.printStackTrace();
                    }
                },
                error -> {
                    Log.e("VolleyError", error.toString());
                    listener.onError(error);
                });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SEC * 1000, RETRY_TIMES, 1))
                .setTag(requestTag)
                .setShouldCache(false);
        queue.add(jsonObjReq);
        return jsonObjReq;
    }

    /**
     * Every parsed JSON reply goes straight to onSuccess, with no result check and no onResponse
     * call. Only transport or parse errors reach onError.
     */
    public JsonObjectRequest getDqJsonUnchecked(Uri url, final String requestTag, final JsonResponseListener listener) {
        listener.onStart();
        Log.i("API", "getDqJson Uri -> " + url.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url.toString(),
                null,
                response -> listener.onSuccess(response),
                error -> {
                    Log.e("VolleyError", error.toString());
                    listener.onError(error);
                });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SEC * 1000, RETRY_TIMES, 1))
                .setTag(requestTag)
                .setShouldCache(false);
        queue.add(jsonObjReq);
        return jsonObjReq;
    }

    /**
     * Calls /api/<apiName>.action on the routed host with the given body, the session cookie and a
     * JSON content type, and re-sends after auto-login on session timeout.
     */
    public JsonObjectRequest getJsonObj(String apiName, JSONObject jsonBody, final String requestTag, final JsonResponseListener listener) {
        listener.onStart();
        Uri jsonUri = (new Uri.Builder())
                .scheme("https")
                .authority(getRouteDomain(apiName))
                .appendPath("api")
                .appendPath(apiName + ".action")
                .build();
        Log.i("API", "getJsonObj->Use " + getConnectionType() + " get Uri -> " + jsonUri.toString());
        // This Volley constructor sends a POST when jsonBody is non-null and a GET when it is
        // null.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(jsonUri.toString(),
                jsonBody,
                response -> {
                    listener.onResponse(response.toString());
                    try {
                        if (response.get("result").equals(RESULT_SUCCESS))
                            listener.onSuccess(response);
                        else {
                            Log.i("API", "getJsonObj->receive failed response:" + response.toString());
                            //check if auto login is enabled, and failed is caused by session time out
                            if (response.get("errorCode").equals(SESSION_TIME_OUT_CODE)
                                    && isAutoLogin()) {
                                Log.i("API", "getJsonObj->try auto login");
                                cancel(requestTag);
                                // No URI is passed. The resend rebuilds the call from apiName and
                                // the same body object.
                                tryAutoLogin(requestTag, listener, null, apiName, jsonBody);
                            } else
                                listener.onFailed(RESULT_FAILED, NO_VAL);
                        }
                    } catch (JSONException e) {
                        Log.i("API", "getJsonObj->process onFailed with exception:" + e.getMessage());
                        listener.onFailed(RESULT_FAILED, NO_VAL);
                        e.printStackTrace();
                    }
                },
                error -> {
                    Log.e("getJsonObj->VolleyError", error.toString());
                    listener.onError(error);
                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                checkSessionCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                    addSessionCookie(headers);
                    // The content type is set only when the base headers were empty, the same
                    // branch that adds the cookie.
                    headers.put("Content-Type", "application/json");
                }
                return headers;
            }

            /**
             * Checks the response headers for session cookie and saves it
             * if it finds it.
             *
             * @param headers Response Headers.
             */
            private void checkSessionCookie(Map<String, String> headers) {
                Log.i("checkSessionCookie", "Get headers -> " + headers.keySet().toString());
                if (headers.containsKey(SET_COOKIE_KEY)) {
                    String cookie = headers.get(SET_COOKIE_KEY);
                    Log.i("checkSessionCookie", "Get Set-Cookie");
                    if (cookie.length() > 0) {
                        String[] splitCookie = cookie.split(";")[0].split("=");
                        String value = splitCookie.length > 1 ? splitCookie[1] : null;
                        Log.i("Cookie", "Get key -> " + splitCookie[0]);
                        if (value != null && splitCookie[0].equals(COOKIE_JSESSIONID)) {
                            //we got cookie, then store the cookie value in shared preference for further use
                            userData.edit().putString(COOKIE_JSESSIONID, value).apply();
                        }
                    }
                }
            }

            /**
             * Adds session cookie to headers if exists.
             */
            private void addSessionCookie(Map<String, String> headers) {
                String sessionId = getCookieJsessionId();
                //we have session id stored, use it
                if (!sessionId.equals(NO_VAL) && !headers.containsKey(COOKIE_JSESSIONID)) {
                    headers.put(COOKIE_KEY, COOKIE_JSESSIONID + "=" + sessionId + "; ");
                }
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SEC * 1000, RETRY_TIMES, 1))
                .setTag(requestTag)
                .setShouldCache(false);
        queue.add(jsonObjReq);
        return jsonObjReq;
    }

    public void cancel(String requestTag) {
        // Cancels every queued or in-flight request carrying this tag, whichever method created
        // it.
        queue.cancelAll(requestTag);
    }

    public void cancel(Request request) {
        // The request's tag must be a String, as set by the methods above. Any other tag type
        // throws ClassCastException here.
        cancel((String) request.getTag());
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getLanguage() {
        // Falls back to "zh_HK" when no language has been saved. The builders send this value as
        // the language parameter.
        return userData.getString("LANGUAGE", "zh_HK");
    }

    public String getLanguageWithDefaultHK() {
        // Reads the same key with the same default as getLanguage.
        return userData.getString("LANGUAGE", "zh_HK");
    }

    public String getToken() {
        // Returns the stored token, or NO_VAL when none is saved.
        if (userData != null && userData.getString("TOKEN", NO_VAL) != null)
            return userData.getString("TOKEN", NO_VAL);
        else
            return NO_VAL;
    }

    public boolean isLogin() {
        return userData.getBoolean("LOGIN", false);
    }

    public String getMobileNo() {
        return userData.getString("MOBILENO", NO_VAL);
    }

    public String getRememberMobileNo() {
        return userData.getString("REMEMBER_MOBILE", NO_VAL);
    }

    public String getEncryptPW() {
        return userData.getString("ENCRYPT_PW", NO_VAL);
    }

    public boolean isParentalSet() {
        // Defaults to true when the flag has never been written.
        return userData.getBoolean("PARENTALAUTOPASS", true);
    }

    public String getPartner() {
        return userData.getString("PARTNER", NO_VAL);
    }

    public boolean isAutoLogin() {
        // The REMEMBERME flag gates the auto-login resend in getString and getJsonObj.
        return userData.getBoolean("REMEMBERME", false);
    }

    public boolean isRegistered() {
        return userData.getBoolean("REGISTER", false);
    }

    public boolean isRefreshMainNeeded() {
        return userData.getBoolean("REFRESH_MAIN", false);
    }

    public String getRegisterToken() {
        return userData.getString("REGISTER_TOKEN", NO_VAL);
    }

    public String getCookieJsessionId() {
        // Filled by the response cookie parsing above. NO_VAL means no session id has been
        // received yet.
        return userData.getString(COOKIE_JSESSIONID, NO_VAL);
    }

    public SharedPreferences.Editor getUserDataEditor() {
        // Each call returns a new editor. Changes are kept only if the caller calls apply or
        // commit on that same editor.
        return userData.edit();
    }

    public boolean isShowSelectPlanNeeded() {
        return userData.getBoolean("SHOWSELECTPLAN", false);
    }

    public String getADS() {
        return userData.getString("ADS", NO_VAL);
    }

    public boolean isNeedGuide() {
        // Defaults to true when never written.
        return userData.getBoolean("IS_NEED_GUIDE", true);
    }

    public String getArea() {
        // Empty string when no area has been saved.
        return userData.getString("AREA", "");
    }

    public void setArea(String area) {
        getUserDataEditor().putString("AREA", area).apply();
    }

    public Uri.Builder getApiUriBuilder(String apiName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(getRouteDomain(apiName))
                .appendPath("api")
                .appendPath(apiName + ".action")
                .appendQueryParameter("osVersion", OS_VERSION)
                .appendQueryParameter("deviceModel", DEVICE_MODEL)
                .appendQueryParameter("deviceSerial", DEVICE_SERIAL)
                .appendQueryParameter("platform", PLATFORM)
                .appendQueryParameter("appVersion", getVersionName())
                .appendQueryParameter("network", getConnectionType())
                .appendQueryParameter("language", getLanguage());
        return builder;
    }

    /**
     * Same as getApiUriBuilder except that the platform parameter is "aos_phone".
     */
    public Uri.Builder getPhoneApiUriBuilder(String apiName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(getRouteDomain(apiName))
                .appendPath("api")
                .appendPath(apiName + ".action")
                .appendQueryParameter("osVersion", OS_VERSION)
                .appendQueryParameter("deviceModel", DEVICE_MODEL)
                .appendQueryParameter("deviceSerial", DEVICE_SERIAL)
                .appendQueryParameter("platform", "aos_phone")
                .appendQueryParameter("appVersion", getVersionName())
                .appendQueryParameter("network", getConnectionType())
                .appendQueryParameter("language", getLanguage());
        return builder;
    }

    /**
     * Same as getApiUriBuilder but without the language parameter.
     */
    public Uri.Builder getCleanApiUriBuilder(String apiName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(getRouteDomain(apiName))
                .appendPath("api")
                .appendPath(apiName + ".action")
                .appendQueryParameter("osVersion", OS_VERSION)
                .appendQueryParameter("deviceModel", DEVICE_MODEL)
                .appendQueryParameter("deviceSerial", DEVICE_SERIAL)
                .appendQueryParameter("platform", PLATFORM)
                .appendQueryParameter("appVersion", getVersionName())
                .appendQueryParameter("network", getConnectionType());
        return builder;
    }

    /**
     * Labels the active network for logs and the network query parameter. It returns "wifi", a
     * label from the mobile subtype switch, NO_VAL for an unlisted subtype, or RESULT_FAILED when
     * there is no manager, no active network, no connection, or another network type.
     */
    public String getConnectionType() {
        if (connectivityManager == null) return RESULT_FAILED;
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) return RESULT_FAILED;
        int networkType = activeNetInfo.getType();
        int networkSubtype = activeNetInfo.getSubtype();
        // The network must be connected as well as of the right type. A Wi-Fi network that is
        // still connecting falls through to RESULT_FAILED.
        if (activeNetInfo.isConnected() && networkType == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (activeNetInfo.isConnected() && networkType == ConnectivityManager.TYPE_MOBILE) {
            switch (networkSubtype) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return NO_VAL;
            }
        } else
            return RESULT_FAILED;
    }

    /**
     * Runs after a session-timeout failure. It stores the new token, then sends the same call
     * again under the same tag and listener. The listener type decides the path: JSON listeners
     * resend the body, XML listeners rebuild the URI. On a JSONException nothing is resent, and
     * the listener gets onError.
     */
    private void tryAutoLogin(final String requestTag, BaseListener baseListener, final Uri uri, final String apiName, final JSONObject jsonBody) {
        // Runs when AccountDaemon delivers the login result object. A result without a "token"
        // entry throws JSONException, so nothing is resent and the listener gets onError.
        AccountDaemon.getsInstance().autoLogin(obj -> {
            try {
                // Saves the new token before the resend is built, so the getToken calls below
                // return it.
                getUserDataEditor().remove("TOKEN").apply();
                getUserDataEditor().putString("TOKEN", obj.getString(TOKEN_KEY)).apply();
                if (baseListener instanceof JsonResponseListener) {
                    Log.i(AUTO_LOGIN, "old jsonBody:" + jsonBody);
                    // The token is replaced only if the old body already had one. The caller's
                    // jsonBody object is changed in place and then sent again.
                    if (jsonBody.has(TOKEN_KEY)) {
                        jsonBody.remove(TOKEN_KEY);
                        jsonBody.put(TOKEN_KEY, getToken());
                    }
                    Log.i(AUTO_LOGIN, "new jsonBody:" + jsonBody);
                    getJsonObj(apiName, jsonBody, requestTag, (JsonResponseListener) baseListener);
                } else if (baseListener instanceof ResponseListener) {
                    Log.i(AUTO_LOGIN, "old uri:" + uri);
                    // Keeps the request on the same host family as the failed call: the free host
                    // if its URI contained that domain, otherwise DRAVARA_DOMAIN.
                    String usingDomain = uri.toString().contains(FREE_DRAVARA_DOMAIN) ? FREE_DRAVARA_DOMAIN : DRAVARA_DOMAIN;
                    // Uses the first path segment containing ".action". If no segment contains it,
                    // nothing is resent and the listener gets no further callback.
                    for (String path : uri.getPathSegments()) {
                        if (path.contains(".action")) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme("https")
                                    .authority(usingDomain)
                                    .appendPath("api")
                                    .appendPath(path);
                            // Copies each parameter name once with its first value and swaps in
                            // the new token. For example, "?token=old&language=zh_HK" becomes
                            // "?token=<new>&language=zh_HK".
                            for (String key : uri.getQueryParameterNames()) {
                                builder.appendQueryParameter(key,
                                        key.equals(TOKEN_KEY) ? getToken() : uri.getQueryParameter(key));
                            }
                            Uri newUri = builder.build();
                            Log.i(AUTO_LOGIN, "new uri:" + newUri);
                            getString(newUri, requestTag, (ResponseListener) baseListener);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                baseListener.onError(new VolleyError(e));
            }
        });
    }

    public String getRouteDomain(@NonNull String mApi) {
        // Any API routes to DRAVARA_DOMAIN while XmlHelper reports a login. Otherwise only names
        // in API_FILTER do. For example, "checkPlay" goes to m.mediaapp.example when logged out,
        // and any other name goes to m-free.mediaapp.example.
        if (XmlHelper.isLogin() || API_FILTER.contains(mApi)) return DRAVARA_DOMAIN;
        return FREE_DRAVARA_DOMAIN;
    }
}
