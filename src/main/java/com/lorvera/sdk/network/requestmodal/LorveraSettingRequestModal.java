/*
 * Holds the settings request's parameters and turns them into the query map for the settings call.
 * Ints are stored as decimal text, and getMap round-trips the object through Gson so each field
 * appears under its serialized name.
 */
package com.lorvera.sdk.network.requestmodal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class LorveraSettingRequestModal {

    private @SerializedName("s") String advertisingId;
    private @SerializedName("app_id") String appIdentifier;
    private @SerializedName("ostype") String osType;
    private @SerializedName("sdk") String sdkType;
    private @SerializedName("ver") String sdkVersion;
    /**
     * Epoch seconds as text, as filled in by getSettings.
     */
    private @SerializedName("_") String timeStamp;

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setOsType(int osType) {
        this.osType = String.valueOf(osType);
    }

    public void setSdkType(int sdkType) {
        this.sdkType = String.valueOf(sdkType);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * By default Gson leaves null fields out, so an advertising id that is never set produces no
     * "s" key. A settings value that is never set likewise sends nothing.
     */
    public Map<String, String> getMap() {
        Gson gson = new Gson();
        String json = gson.toJson(this);

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        return gson.fromJson(json, type);
    }
}
