/*
 * Each method returns an unstarted Retrofit Call whose reply body is decoded into the named
 * entity; the caller runs it, for example by enqueueing it with a RetrofitCallback. The POST calls
 * take their JSON body from ParamHelper.formatData. The adult banner and poster GETs instead take
 * a query map and a per-request header map, so they are the only calls here that add headers per
 * request. The plain @GET calls take the whole address at call time.
 */
package com.dravara.hls.wish.net;

import com.dravara.hls.wish.entity.AdultBannerEntity;
import com.dravara.hls.wish.entity.AdultPosterEntity;
import com.dravara.hls.wish.entity.AdultProgramListEntity;
import com.dravara.hls.wish.entity.CategoryEntity;
import com.dravara.hls.wish.entity.CheckPlayCinemaEntity;
import com.dravara.hls.wish.entity.GetProductEntity;
import com.dravara.hls.wish.entity.GooglePayActionEntity;
import com.dravara.hls.wish.entity.ProgramDetailEntity;
import com.dravara.hls.wish.entity.ProgramListEntity;
import com.dravara.hls.wish.entity.SavePaymentRecordEntity;
import com.dravara.hls.wish.entity.SearchResultListEntity;
import com.dravara.hls.wish.entity.SearchSuggestListEntity;
import com.dravara.hls.wish.entity.SetupPaypalEntity;
import com.dravara.hls.wish.entity.SlideEntity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit API shared by RetrofitHelper and Retrofit18LiveHelper. Calls given a full URL by the
 * server are GET @Url; the others POST the JSON body built by ParamHelper.formatData to
 * api/&lt;name&gt;.action on the helper's base URL.
 */
public interface ApiService {

    /**
     * Relative path: it resolves against the base URL of the Retrofit instance that built this
     * interface, so the two helpers can point it at different hosts.
     */
    @POST("api/getCategoryList.action")
    Call<CategoryEntity> getCategoryList(@Body RequestBody body);

    @GET
    Call<SlideEntity> getSlideList(@Url String url);

    @GET
    Call<ProgramDetailEntity> getProgramDetail(@Url String url);

    /**
     * The reply of this call is where play permission and ad parameters come from, through
     * CheckPlayCinemaEntity.
     */
    @GET
    Call<CheckPlayCinemaEntity> checkPlayCinema(@Url String url);

    @POST("api/setupPaypal.action")
    Call<SetupPaypalEntity> setupPaypal(@Body RequestBody body);

    /**
     * Shares SavePaymentRecordEntity with savePaymentRecord, so both record calls are read through
     * the same result, message and error code fields.
     */
    @POST("api/saveGooglePaymentRecord.action")
    Call<SavePaymentRecordEntity> saveGooglePaymentRecord(@Body RequestBody body);

    @POST("api/savePaymentRecord.action")
    Call<SavePaymentRecordEntity> savePaymentRecord(@Body RequestBody body);

    /**
     * Program rows come from a URL handed over whole by the caller, not from a fixed path.
     */
    @GET
    Call<ProgramListEntity> getProgramList(@Url String url);

    @GET
    Call<AdultProgramListEntity> getAdultProgramList(@Url String url);

    @POST("api/searchSuggestList.action")
    Call<SearchSuggestListEntity> searchSuggestList(@Body RequestBody body);

    @POST("api/searchMovieList.action")
    Call<SearchResultListEntity> searchMovieList(@Body RequestBody body);

    /**
     * Parameters travel as a query string and the header map is added to this request only; a null
     * map makes Retrofit throw.
     */
    @GET("api/getAdultBanner.action")
    Call<AdultBannerEntity> getAdultBanner(@QueryMap Map<String, String> params,
                                           @HeaderMap HashMap<String, String> options);

    @GET("api/getAdultPoster.action")
    Call<AdultPosterEntity> getAdultPoster(@QueryMap Map<String, String> params,
                                           @HeaderMap HashMap<String, String> options);

    /**
     * Same JSON-body pattern as the other POST calls; only the entity type differs.
     */
    @POST("api/googlePayAction.action")
    Call<GooglePayActionEntity> googlePayAction(@Body RequestBody body);

    @POST("api/getProductByPayMethod.action")
    Call<GetProductEntity> getProductByPayMethod(@Body RequestBody body);
}
