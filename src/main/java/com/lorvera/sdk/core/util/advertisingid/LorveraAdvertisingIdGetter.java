/*
 * Obtains a device advertising identifier once per process and hands it to callers through a
 * callback. A caller gets the shared instance, then asks for the id. If none is cached, a new
 * thread queries Google Play Services. That result, or a time-based fallback when the query yields
 * nothing, is stored by applyAdvertisingId and reported to the callback. The stored id and the
 * limit-ad-tracking flag are shared state, and only the first value stored sets them. The plain
 * getter returns null until a fetch has finished.
 */
package com.lorvera.sdk.core.util.advertisingid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;

import java.io.IOException;

public class LorveraAdvertisingIdGetter {

    private Context context;
    private static LorveraAdvertisingIdGetter instance;
    /**
     * volatile so a value written under the lock on the fetch thread is seen by callers that read
     * it without the lock; null means no id is stored yet.
     */
    private volatile String advertisingId;
    /**
     * Set only when a Google id is stored; it stays false for a fallback id.
     */
    private boolean limitAdTracking;

    public LorveraConstant.LorveraBannerAPIType apiType = LorveraConstant.LorveraBannerAPIType.LORVERA_BANNER_API_AD_SERVE;
    private String fallbackPrefix = "u";
    private String unknownStatus = "UNKNOWN";
    private String googleAdIdStatus = "GOOGLE_AD_ID";

    private LorveraAdvertisingIdGetter(Context context){
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument, so the first
     * Context passed is the one used for every fetch.
     */
    public static LorveraAdvertisingIdGetter getInstance(Context context){
        if(instance == null){
            instance = new LorveraAdvertisingIdGetter(context);
        }
        return instance;
    }

    public String getAdvertisingId() {
        return this.advertisingId;
    }

    public boolean getAdvertisingIdStatus(){
        return limitAdTracking;
    }

    /**
     * When an id is cached, the callback runs at once on the calling thread; otherwise it runs
     * later on the new fetch thread, so callbacks must not assume the main thread. A null callback
     * is allowed on both paths.
     */
    public void getAdvertisingId(final LorveraAdvertisingIdGetterCallback callback){
        LorveraLog.debug("getAdvertisingId()", (Object) this);
        if(this.advertisingId == null){
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    LorveraLog.debug("getAdvertisingId() getGoogleAdId()", LorveraAdvertisingIdGetter.this);
                    fetchGoogleAdId(callback);
                }
            });
            thread.start();
        }else{
            LorveraLog.debug("getAdvertisingId(): deviceId[" + advertisingId + "]", this);
            if(callback != null){
                callback.didAdvertisingIdReceived(this);
            }
        }

    }

    private void applyAdvertisingId(String id, boolean limitAdTracking, LorveraAdvertisingIdGetterCallback callback){
        String status = unknownStatus;
        String value = null;
        try {
            value = id;
            status = googleAdIdStatus;
        } catch (Exception e) {
            value = "" + System.currentTimeMillis();
            value = fallbackPrefix + value;
            status = unknownStatus;
        }

        // A null id, from a failed or empty Play Services query, becomes the fallback, e.g. time
        // 12345 gives "u12345", and leaves the tracking flag untouched.
        if (id == null){
            value = "" + System.currentTimeMillis();
            value = fallbackPrefix + value;
            status = unknownStatus;
        }

        // The first stored id wins: if another fetch already stored one, this value is dropped,
        // but the callback below still fires and sees the stored id.
        synchronized (this) {
            if (advertisingId == null) {
                if (status.equals(googleAdIdStatus)){
                    this.limitAdTracking = limitAdTracking;
                    advertisingId = value;
                }else if (status.equals(unknownStatus)){
                    advertisingId = value;
                }
            }
        }

        LorveraLog.debug("getAdvertisingId(): deviceId[" + advertisingId + "], status[" + status + "]", LorveraAdvertisingIdGetter.this);
        if(callback != null){
            callback.didAdvertisingIdReceived(LorveraAdvertisingIdGetter.this);
        }
    }

    private void fetchGoogleAdId(LorveraAdvertisingIdGetterCallback callback){
        LorveraLog.debug("getGoogleAdId()",  this);
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This is a blocking call into Play Services, which is why it runs on the thread
            // started by getAdvertisingId.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            LorveraLog.error("IOException error: ", e, this);
        } catch (GooglePlayServicesNotAvailableException e) {
            LorveraLog.error("ooglePlayServicesNotAvailableException error: ", e, this);
        } catch (IllegalStateException e){
            LorveraLog.error("IllegalStateException error: ", e, this);
        } catch (GooglePlayServicesRepairableException e) {
            LorveraLog.error("GooglePlayServicesRepairableException error: ", e, this);
        }

        // Each caught failure leaves adInfo null and so leads to the fallback id.
        if (adInfo == null){
            applyAdvertisingId(null, false, callback);
        }else{
            LorveraLog.debug("isLimitAdTrackingEnabled(): " + adInfo.isLimitAdTrackingEnabled(), this);
            applyAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled(), callback);
        }
    }
}
