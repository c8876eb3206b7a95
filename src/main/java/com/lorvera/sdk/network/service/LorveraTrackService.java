/*
 * Sends tracking data as query parameters in a GET to dc, returning the raw, unparsed response
 * body.
 */
package com.lorvera.sdk.network.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LorveraTrackService {

    @GET("dc")
    Call<ResponseBody> track(@QueryMap Map<String, String> params);
}
