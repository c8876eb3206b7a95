/*
 * Sends a GET to a URL supplied per call, returning the unparsed body.
 */
package com.lorvera.sdk.network.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface LorveraActionService {
    @GET
    Call<ResponseBody> action(@Url String url);

}
