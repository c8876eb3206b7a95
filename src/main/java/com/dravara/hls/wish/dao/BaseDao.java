/*
 * Builds the common JSON request body: fixed device details from AjaxApi constants, the platform
 * set to "android", and session values read from the AjaxApi singleton each time toJsonBody runs.
 */
package com.dravara.hls.wish.dao;

import com.dravara.hls.wish.ApiUtil.AjaxApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 序列化基类
 */

public class BaseDao {

    /**
     * 将设备信息及公共请求参数写入JSONObject中
     * @return json，序列化后的Json对象
     * @throws JSONException
     */
    public JSONObject toJsonBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("osVersion", AjaxApi.OS_VERSION);
        json.put("deviceModel", AjaxApi.DEVICE_MODEL);
        json.put("deviceSerial", AjaxApi.DEVICE_SERIAL);
        json.put("platform", "android");
        // In org.json a null value removes the key, so a missing mobile number, token or language
        // leaves its key out instead of writing null.
        json.put("mobileno", AjaxApi.getInstance().getMobileNo());
        json.put("appVersion", AjaxApi.getInstance().getVersionName());
        json.put("token", AjaxApi.getInstance().getToken());
        json.put("language", AjaxApi.getInstance().getLanguage());
        json.put("network",AjaxApi.getInstance().getConnectionType());

        return json;
    }
}
