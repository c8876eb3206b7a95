/*
 * Retrofit interface for two GET requests, resolved against the base URL, whose query strings come
 * from the caller's map: ads from adx and settings from settings.
 */
package com.lorvera.sdk.network.service;

import com.lorvera.sdk.network.responsemodal.LorveraModalResponse;
import com.lorvera.sdk.network.responsemodal.LorveraSettingResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LorveraAPIService {
    @GET("adx")
    Call<LorveraModalResponse> getAds(@QueryMap Map<String, String> params);

    @GET("settings")
    Call<LorveraSettingResponse> getSettings(@QueryMap Map<String, String> params);

}
