package com.dravara.hls.wish.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback whose onResponse hands every response (any HTTP code; body() is null on errors) to
 * onSuccess, then calls onAfter. onFailure is left to the caller.
 */
public abstract class RetrofitCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
        onAfter();
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onAfter();
}
