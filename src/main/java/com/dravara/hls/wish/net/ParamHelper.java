package com.dravara.hls.wish.net;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds Retrofit request bodies.
 */
public class ParamHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The map as a JSON object body.
     */
    public static RequestBody formatData(Map<String, String> params) {
        return RequestBody.create(JSON, new JSONObject(params).toString());
    }
}
