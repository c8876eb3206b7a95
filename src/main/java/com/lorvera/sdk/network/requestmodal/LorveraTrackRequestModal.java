/*
 * Holds one tracking event's parameters and turns them into the query map for the tracking call.
 * The advertising-id flag is stored as "1" or "0", and getMap round-trips the object through Gson
 * so each field appears under its serialized name.
 */
package com.lorvera.sdk.network.requestmodal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class LorveraTrackRequestModal {
    /**
     * The key here is "id", whereas the ad and settings requests send the advertising id as "s".
     */
    private @SerializedName("id") String advertisingId;
    private @SerializedName("oo") String advertisingIdStatus;
    private @SerializedName("t") String eventType;
    private @SerializedName("e") String eventAction;
    private @SerializedName("k") String adCode;
    private @SerializedName("c") String creativeId;
    private @SerializedName("token") String token;

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAdvertisingIdStatus(boolean isAdvertisingIdStatus) {
        this.advertisingIdStatus = isAdvertisingIdStatus ? "1" : "0";
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventAction(String eventAction) { this.eventAction = eventAction; }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * By default Gson leaves null fields out, so an event whose token is null sends no "token" key
     * at all.
     */
    public Map<String, String> getMap() {

        Gson gson = new Gson();

        String json = gson.toJson(this);

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        return gson.fromJson(json, type);
    }
}
