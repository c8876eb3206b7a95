/*
 * Holds the ad request's parameters as strings and turns them into the query map for the ad call.
 * Its setters convert booleans, ints and doubles to text, and getMap round-trips the object
 * through Gson so each field appears under its serialized name.
 */
package com.lorvera.sdk.network.requestmodal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class LorveraAdsRequestModal {

    private @SerializedName("k") String adCode;
    private @SerializedName("i") String adIdentifier;
    private @SerializedName("s") String advertisingId;
    /**
     * Holds "1" or "0", never the text of a boolean.
     */
    private @SerializedName("oo") String advertisingIdStatus;
    private @SerializedName("w") String width;

    private @SerializedName("app_ver") String appVersion;
    private @SerializedName("app_id") String appIdentifier;
    private @SerializedName("make") String deviceManufacturer;
    private @SerializedName("model") String deviceModel;
    private @SerializedName("os") String os;
    private @SerializedName("osv") String osVersion;
    private @SerializedName("sdk") String sdkType;
    private @SerializedName("ver") String sdkVersion;
    private @SerializedName("ss") String sdkBuildVersion;

    private @SerializedName("scr_w") String screenWidth;
    private @SerializedName("scr_h") String screenHeight;
    private @SerializedName("lat") String latitude;
    private @SerializedName("lon") String longitude;

    private @SerializedName("token") String uniqueToken;
    private @SerializedName("_") String timeStamp;
    /**
     * The only field that is not a String. getMap still yields text, so a density of 2.625 becomes
     * "2.625".
     */
    private @SerializedName("density") float screenDensity;

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setAdIdentifler(String adIdentifer) {
        this.adIdentifier = adIdentifer;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAdvertisingIdStatus(boolean isAdvertisingIdStatus) {
        this.advertisingIdStatus = isAdvertisingIdStatus ? "1" : "0";
    }

    public void setWidth(int width) {
        this.width = String.valueOf(width);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSDKType(int sdkType) {
        this.sdkType = String.valueOf(sdkType);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkBuildVersion(String sdkBuildVersion) {
        this.sdkBuildVersion = sdkBuildVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = String.valueOf(screenWidth);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = String.valueOf(screenHeight);
    }

    /**
     * String.valueOf on a double always gives a decimal form, so 51 becomes "51.0".
     */
    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setUniqueToken(String uniqueToken) {
        this.uniqueToken = uniqueToken;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setScreenDensity(float screenDensity) { this.screenDensity = screenDensity; }

    /**
     * By default Gson writes only non-null fields, so a setter that is never called leaves its key
     * out of the map instead of sending null. Reading the JSON back as Map<String, String> keys
     * each value by its serialized name, so adCode appears under "k" and timeStamp under "_". A
     * new Gson is built on every call.
     */
    public Map<String, String> getMap() {
        Gson gson = new Gson();
        String json = gson.toJson(this);

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        return gson.fromJson(json, type);
    }
}
