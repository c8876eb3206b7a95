/*
 * Issues the SDK's HTTP calls: it fetches settings and ad modals, sends video tracking events,
 * reads the redirect target of an action, and builds a playlist URL as a plain string. The single
 * lazily created instance builds three Retrofit services over OkHttp in its constructor and keeps
 * them in static fields. Each request method fills a request model from its arguments, the device
 * info and, for ads, the current location and unique token. It turns the model into a parameter
 * map, enqueues the call, and reports the outcome through a LorveraNetworkManagerListener, except
 * tracking, which only logs.
 */
package com.lorvera.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorvera.sdk.core.location.LorveraLocationManager;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraDeviceInfo;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.LorveraUtil;
import com.lorvera.sdk.network.requestmodal.LorveraAdsRequestModal;
import com.lorvera.sdk.network.requestmodal.LorveraSettingRequestModal;
import com.lorvera.sdk.network.requestmodal.LorveraTrackRequestModal;
import com.lorvera.sdk.network.responsemodal.LorveraModalResponse;
import com.lorvera.sdk.network.responsemodal.LorveraSettingResponse;
import com.lorvera.sdk.network.service.LorveraAPIService;
import com.lorvera.sdk.network.service.LorveraActionService;
import com.lorvera.sdk.network.service.LorveraTrackService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LorveraNetworkManager {
    private static LorveraNetworkManager instance = null;
    /**
     * The services are static but are assigned in the private constructor, so they stay null until
     * the first getInstance call creates the instance.
     */
    private static LorveraAPIService apiService;
    private static LorveraTrackService trackService;
    private static LorveraActionService actionService;
    /**
     * Supplies the app, device, SDK and screen values for the request models and the playlist URL.
     * It is built from the Context passed to the first getInstance call.
     */
    private LorveraDeviceInfo deviceInfo;

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static LorveraNetworkManager getInstance(Context context) {
        if (instance == null) {

            instance = new LorveraNetworkManager(context);
        }

        return instance;
    }

    private LorveraNetworkManager(Context context) {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // NONE level keeps requests and responses, including the advertising id and location sent
        // in the parameter maps, out of the device log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Shared by the ad service and the tracking service: a 5 second connect timeout, no HTTP
        // cache, and a retry on connection failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .cache(null)
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://ad.adnetwork.example/hmapi/v2/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiService = retrofit.create(LorveraAPIService.class);


        // Uses the same client and Gson converter as the ad service, but a separate base URL for
        // tracking events.
        Retrofit trkRetrofit = new Retrofit.Builder()
                .baseUrl("https://trk.adnetwork.example/api/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        trackService = trkRetrofit.create(LorveraTrackService.class);


        // Redirects are not followed so the "Location" header can be read by lorveraAction()
        OkHttpClient redirectClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .cache(null)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // Asks the server to close the connection after each response, so action
                        // requests do not keep connections open for reuse.
                        Request newRequest = chain.request().newBuilder()
                                .addHeader("Connection", "close")
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .followRedirects(false)
                .followSslRedirects(false)
                .build();

        // No converter factory is added, so the action service can only return raw ResponseBody,
        // which is all lorveraAction needs.
        Retrofit actionRetrofit = new Retrofit.Builder()
                .baseUrl("https://ad.adnetwork.example/hmapi/v2/")
                .client(redirectClient)
                .build();
        actionService = actionRetrofit.create(LorveraActionService.class);

        // Created last; getVASTServiceURL and every request method read it.
        deviceInfo = new LorveraDeviceInfo(context);
    }

    /**
     * Builds the playlist URL by string concatenation, URL encoding each parameter value that
     * LorveraDeviceInfo has not already encoded.
     */
    public String getVASTServiceURL(String token, boolean isGDPR) {

        // Whole seconds since the epoch, so 12345678 ms gives "12345". It is sent as the "_"
        // parameter.
        String adParameter = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        // encode URL-encodes with UTF-8, so a token "a b&c" becomes "a+b%26c" and cannot split the
        // query string.
        String requestUrl = "https://ad.adnetwork.example/vast/v1/playlist?s=" + encode(token);

        // The boolean is appended as the literal text true or false.
        requestUrl += "&oo=" + isGDPR;
        requestUrl += "&app_ver=" + encode(deviceInfo.getAppVersion());
        requestUrl += "&app_id=" + encode(deviceInfo.getAppIdentifier());
        // make, model, osv, ver and ss come URL-encoded from LorveraDeviceInfo.
        requestUrl += "&make=" + deviceInfo.getDeviceManufacturer();
        requestUrl += "&model=" + deviceInfo.getDeviceModel();
        requestUrl += "&os=" + encode(deviceInfo.getOS());
        requestUrl += "&osv=" + deviceInfo.getOSVersion();
        requestUrl += "&sdk=" + encode(deviceInfo.getSDKType());
        requestUrl += "&ver=" + deviceInfo.getSdkVersion();
        requestUrl += "&ss=" + deviceInfo.getSDKBuildVersion();
        requestUrl += "&token=" + encode(LorveraUtil.getUniqueToken());
        requestUrl += "&_=" + adParameter;
        // The coordinates are boxed and passed to encode. Digits, '-' and '.' pass through
        // unchanged, so -12.5 stays -12.5.
        requestUrl += "&lat=" + encode(LorveraLocationManager.getLatitude());
        requestUrl += "&lon=" + encode(LorveraLocationManager.getLongitude());

        return requestUrl;
    }

    /**
     * Converts any value with String.valueOf first, so null becomes the text "null". UTF-8 is a
     * charset every Java platform must support, so the fallback that returns the unencoded text is
     * not expected to run.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Only a successful response with a body reaches onSuccess(LorveraSettings). A transport
     * failure is logged and reported through onError.
     */
    public void getSettings(String advertisingId, final LorveraNetworkManagerListener listener) {
        LorveraLog.debug("getSettings()", this);

        // Seconds since the epoch as text, the same form as the playlist URL's "_" parameter.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        LorveraSettingRequestModal requestModal = new LorveraSettingRequestModal();
        requestModal.setAdvertisingId(advertisingId);
        requestModal.setAppIdentifier(this.deviceInfo.getAppIdentifier());
        requestModal.setOsType(this.deviceInfo.getOSType());
        requestModal.setSdkType(this.deviceInfo.getSDKType());
        requestModal.setSdkVersion(this.deviceInfo.getSdkVersion());
        requestModal.setTimeStamp(timeStamp);

        LorveraLog.networkDebug("getSettings() params: " + requestModal.getMap().toString(), this);

        apiService.getSettings(requestModal.getMap()).enqueue(new Callback<LorveraSettingResponse>() {
            @Override
            public void onResponse(@NonNull Call<LorveraSettingResponse> call, @NonNull retrofit2.Response<LorveraSettingResponse> response) {
                // A non-2xx status or an empty body goes to onError with the status, so a 404
                // gives "Network error - code: 404". A body whose setting field is null still
                // reaches onSuccess, with null.
                if (response.isSuccessful() && response.body() != null) {
                    LorveraLog.networkDebug("getSettings() request success", LorveraNetworkManager.this);
                    listener.onSuccess(response.body().setting);
                } else {
                    listener.onError(new Exception("Network error - code: " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LorveraSettingResponse> call, @NonNull Throwable t) {
                LorveraLog.error("getSettings() IOException:", t, LorveraNetworkManager.this);
                // t.getMessage() can be null, and then the exception carries no message.
                listener.onError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Builds the request map from the arguments, the current location, the unique token and every
     * device value, including screen size and density. Only a 2xx response reaches
     * onSuccess(LorveraModal).
     */
    public void getLorveraModal(String adIdentifer, String adCode, int adWidth, String advertisingId, boolean isAdvertisingIdEnabled, final LorveraNetworkManagerListener listener) {

        LorveraLog.debug("getLorveraModal()", LorveraNetworkManager.this);

        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        LorveraAdsRequestModal adsRequestModal = new LorveraAdsRequestModal();
        adsRequestModal.setAdCode(adCode);
        adsRequestModal.setAdIdentifler(adIdentifer);
        adsRequestModal.setAdvertisingIdStatus(isAdvertisingIdEnabled);
        adsRequestModal.setWidth(adWidth);
        adsRequestModal.setAdvertisingId(advertisingId);
        adsRequestModal.setTimeStamp(timeStamp);
        adsRequestModal.setLatitude(LorveraLocationManager.getLatitude());
        adsRequestModal.setLongitude(LorveraLocationManager.getLongitude());
        adsRequestModal.setUniqueToken(LorveraUtil.getUniqueToken());
        adsRequestModal.setAppVersion(this.deviceInfo.getAppVersion());
        adsRequestModal.setAppIdentifier(this.deviceInfo.getAppIdentifier());
        adsRequestModal.setDeviceManufacturer(this.deviceInfo.getDeviceManufacturer());
        adsRequestModal.setDeviceModel(this.deviceInfo.getDeviceModel());
        adsRequestModal.setOs(this.deviceInfo.getOS());
        adsRequestModal.setOsVersion(this.deviceInfo.getOSVersion());
        adsRequestModal.setSDKType(this.deviceInfo.getSDKType());
        adsRequestModal.setSdkVersion(this.deviceInfo.getSdkVersion());
        adsRequestModal.setSdkBuildVersion(this.deviceInfo.getSDKBuildVersion());

        adsRequestModal.setScreenWidth(this.deviceInfo.getScreenWidth());
        adsRequestModal.setScreenHeight(this.deviceInfo.getScreenHeight());
        adsRequestModal.setScreenDensity(this.deviceInfo.getScreenDensity());

        LorveraLog.networkDebug("getLorveraModal() params: " + adsRequestModal.getMap().toString(), this);

        // The map's keys are the request model's serialized names, such as "k" for adCode, "i" for
        // adIdentifer and "w" for adWidth.
        apiService.getAds(adsRequestModal.getMap()).enqueue(new Callback<LorveraModalResponse>() {
            @Override
            public void onResponse(@NonNull Call<LorveraModalResponse> call, @NonNull retrofit2.Response<LorveraModalResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().modal != null) {
                    // A body without a modal is reported through onError.
                    LorveraLog.networkDebug("getLorveraModal() request success with creative id: " + response.body().modal.getCreativeId(), LorveraNetworkManager.this);

                    listener.onSuccess(response.body().modal);
                } else {
                    listener.onError(new Exception("Network error - code: " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LorveraModalResponse> call, @NonNull Throwable t) {
                // Transport failures, such as a connect timeout after 5 seconds, arrive here and
                // are passed on as onError.
                LorveraLog.error("getLorveraModal() IOException:", t, LorveraNetworkManager.this);

                listener.onError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Takes no listener, so success or failure is only logged. The action argument is sent as the
     * ad code "k", and the event type is always "mam-video". The creative id and token are read
     * from modal, so modal must not be null.
     */
    public void trackVideoAction(LorveraModal modal, String action, String eventAction, String advertisingId, boolean isAdvertisingIdEnabled) {

        LorveraTrackRequestModal trackRequesetModal = new LorveraTrackRequestModal();
        trackRequesetModal.setAdvertisingId(advertisingId);
        trackRequesetModal.setAdvertisingIdStatus(isAdvertisingIdEnabled);
        trackRequesetModal.setCreativeId(modal.getCreativeId());
        trackRequesetModal.setAdCode(action);
        trackRequesetModal.setEventType("mam-video");
        trackRequesetModal.setEventAction(eventAction);
        trackRequesetModal.setToken(modal.getToken());

        trackService.track(trackRequesetModal.getMap()).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LorveraLog.debug("OK", LorveraNetworkManager.this);
                } else {
                    LorveraLog.error("Exception:", new Exception("Network error - code: " + response.code()), LorveraNetworkManager.this);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                LorveraLog.error("IOException:", t, LorveraNetworkManager.this);
            }
        });
    }

    public void lorveraAction(String action, final LorveraNetworkManagerListener listener) {

        // action is handed to the action service unchanged, and the response body is never read.
        actionService.action(action).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                // Success depends only on the Location header, whatever the status. Because
                // redirects are not followed, a 302 carrying Location reaches onSuccess, while a
                // 200 without it goes to onError with code 200.
                String location = response.headers().get("Location");
                if (location != null) {
                    listener.onSuccess(location);
                } else {
                    listener.onError(new Exception("Network error - code: " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                LorveraLog.error("IOException:", t, LorveraNetworkManager.this);
                listener.onError(new Exception(t.getMessage()));
            }
        });
    }
}
