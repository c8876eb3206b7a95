/*
 * Provides one shared Retrofit instance, built when the class loads with a fixed base URL, a Gson
 * converter and a single OkHttp client, and hands out ApiService proxies made from it. Each call
 * first passes through a body-level logging interceptor that writes to Log.e, then through
 * BaseInterceptor, which adds a JSON Content-Type header, logs the final URL and buffers the
 * response body in memory before returning it.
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

public class Retrofit18LiveHelper {

    private final String TAG = Retrofit18LiveHelper.class.getCanonicalName();
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    /**
     * Created eagerly when the class is initialized, so getInstance never returns null and the
     * constructor, with its client, runs once per process.
     */
    private static Retrofit18LiveHelper ourInstance = new Retrofit18LiveHelper();

    public static Retrofit18LiveHelper getInstance() {
        return ourInstance;
    }

    private Retrofit18LiveHelper() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://p.stream-partner.example/")
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Each call asks Retrofit for a new ApiService proxy; all proxies go through the same client
     * and converter.
     */
    public ApiService getRetrofitServer() {
        return getRetrofit().create(ApiService.class);
    }

    public class BaseInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request.Builder builder = originalRequest.newBuilder();
            // Rebuilds the URL without any change, so the request keeps the caller's URL.
            HttpUrl httpUrl = originalRequest.url()
                    .newBuilder()
                    .build();
            // addHeader appends rather than replaces, so a request that already has a Content-Type
            // leaves with two.
            Request request = builder
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .url(httpUrl)
                    .build();

            Log.e(TAG, "------>url = " + request.url());
            Response response = chain.proceed(request);
            try {
                // Buffer the body so it can be read again downstream
                ResponseBody responseBody = response.body();
                // string() reads the whole body into memory and closes the original source;
                // wrapping the string again with the same media type gives Retrofit's converter a
                // body it can still read.
                String responseStr = responseBody.string();
                responseBody = ResponseBody.create(responseBody.contentType(), responseStr);
                response = response.newBuilder().body(responseBody).build();
            }catch (IOException e){
                response.close();
                throw e;
            }catch (Exception e){
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Builds the client on first use only. The logging interceptor is added first, so it logs each
     * request before BaseInterceptor adds its header, and logs the response after it has been
     * buffered; timeouts are 60 seconds each.
     */
    private OkHttpClient getClient() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> {
                Log.e(TAG, message);
            });
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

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
