package com.lorvera.sdk.vast;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lorvera.sdk.core.util.LorveraLog;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetterCallback;
import com.lorvera.sdk.network.LorveraNetworkManager;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * VAST URL Builder can build a valid VAST URL for getting video banner.
 *
 * Usage:
 *
 * LorveraVASTUrlBuilder builder = new LorveraVASTUrlBuilder(getActivity());
 *
 * builder.setVideoAdProfile("10")
 *        .setVideoContentDuration(30)
 *        .addCustomParam("CustomKey", "Value")
 *        .addCustomParam("CustomKey2", "Value2")
 *        .build(new LorveraGetVASTUrlCallback() {
 *              @Override
 *              public void done(String vastUrl) {
 *              }
 *        });
 */
public class LorveraVASTUrlBuilder {

   public static String LOGTAG = "LorveraVASTUrlBuilder";

   private int contentDuration;
   private String adProfile;
   private HashMap<String, Object> customParams;

   private Context context;

   public LorveraVASTUrlBuilder(Context context) {
      this.context = context;
      // Empty profile, zero duration and an empty map mean that none of the optional parameters is
      // appended.
      customParams = new HashMap<String, Object>();

      adProfile = "";
      contentDuration = 0;
   }

   /**
    * Set AdProfile with given value
    * @param adProfile the value of "ap" parameter
    * @return an instance of LorveraVASTUrlBuilder
    */
   public LorveraVASTUrlBuilder setVideoAdProfile(String adProfile) {
      this.adProfile = adProfile;

      return this;
   }

   /**
    * Set Video Content Duration with given value
    * @param duration the value of "duration" parameter
    * @return an instance of LorveraVASTUrlBuilder
    */
   public LorveraVASTUrlBuilder setVideoContentDuration(int duration) {
      this.contentDuration = duration;

      return this;
   }

   /**
    * Add a custom parameter.
    *
    * @param key Key to be added
    * @param value Value to be added
    * @return an instance of LorveraVASTUrlBuilder
    */
   public LorveraVASTUrlBuilder addCustomParam(String key, Object value) {
      customParams.put(key, value);

      return this;
   }

   /**
    * Build a valid VAST URL
    * @param callback the result callback
    */
   public void build(@NonNull final LorveraGetVASTUrlCallback callback) {
      LorveraLog.debug("build() with params: \nadProfile: " + this.adProfile + "\nduration: " + this.contentDuration + "\ncustomParams: " + this.customParams, this);
      // The URL is built only after the advertising id arrives, so build() returns before done()
      // runs and the builder's fields are read at that later moment.
      LorveraAdvertisingIdGetter.getInstance(LorveraVASTUrlBuilder.this.context).getAdvertisingId(new LorveraAdvertisingIdGetterCallback() {
         @Override
         public void didAdvertisingIdReceived(LorveraAdvertisingIdGetter getter) {
            LorveraLog.debug("build() didAdvertisingIdReceived", LorveraVASTUrlBuilder.this);
            String vastUrl = LorveraNetworkManager.getInstance(context).getVASTServiceURL(getter.getAdvertisingId(), getter.getAdvertisingIdStatus());
            StringBuilder builder = new StringBuilder(vastUrl);

            if (!adProfile.isEmpty()) {
               builder.append("&ap=");
               // adProfile is appended without URL encoding, so it must already be safe in a query
               // string; passing null to the setter makes build() throw here.
               builder.append(adProfile);
            }

            // Zero or negative durations are left out of the URL; the default is 0.
            if (contentDuration > 0) {
               builder.append("&duration=");
               builder.append(contentDuration);
            }

            if (customParams.size() > 0) {
               // The whole custom map is sent as one JSON object under "kv", e.g.
               // {"CustomKey":"Value"} becomes kv=%7B%22CustomKey%22%3A%22Value%22%7D; adding a
               // key twice keeps only the last value.
               String params = new Gson().toJson(customParams);
               builder.append("&kv=").append(URLEncoder.encode(params));
            }

            callback.done(builder.toString());
         }
      });
   }
}
