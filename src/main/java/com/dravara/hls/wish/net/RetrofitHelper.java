/*
 * Provides one shared Retrofit instance for a second fixed base URL, with a Gson converter and one
 * OkHttp client, and creates ApiService proxies from it. Every call passes through a logging
 * interceptor whose callback discards its messages, then through BaseInterceptor, which adds a
 * JSON Content-Type header, logs the URL and buffers the response body. Any failure while
 * buffering reaches the caller as an IOException.
 */
package com.dravara.hls.wish.net;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    private final String TAG = RetrofitHelper.class.getCanonicalName();
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    /**
     * Built during class initialization, so there is exactly one instance and one client, and
     * getInstance never returns null.
     */
    private static RetrofitHelper ourInstance = new RetrofitHelper();

    public static RetrofitHelper getInstance() {
        return ourInstance;
    }

    private RetrofitHelper() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://m.vod-portal.example/")
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ApiService getRetrofitServer() {
        // A new proxy is made on every call, but all proxies share the single Retrofit instance
        // and its client.
        return getRetrofit().create(ApiService.class);
    }

    public class BaseInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request.Builder builder = originalRequest.newBuilder();
            // Copies the URL unchanged, so the request still goes to the address the caller built.
            HttpUrl httpUrl = originalRequest.url()
                    .newBuilder()
                    .build();
            Request request = builder
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .url(httpUrl)
                    .build();

            Log.e(TAG, "------>url = " + request.url());
            Response response = chain.proceed(request);
            try {
                // Buffer the body so it can be read again downstream
                ResponseBody responseBody = response.body();
                // Reading the body as a string consumes and closes the network source; the rebuilt
                // body keeps the same media type so later readers still get the full text.
                String responseStr = responseBody.string();
                responseBody = ResponseBody.create(responseBody.contentType(), responseStr);
                response = response.newBuilder().body(responseBody).build();
            }catch (Exception e){
                e.printStackTrace();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }

            return response;
        }
    }

    private OkHttpClient getClient() {
        if (okHttpClient == null) {
            // The callback is empty, so nothing from the BODY level reaches the log; with that
            // level the interceptor still reads each body.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> {
            });
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // The logging interceptor is added first and so wraps BaseInterceptor; connect, write
            // and read timeouts are 60 seconds each.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(new BaseInterceptor())
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

}
