/*
 * Callback types shared by the daemons. OnSuccess and OnFailed carry the parsed Result and
 * XmlHelper of an XML reply. The Json variants carry a JSONObject or just a code and message.
 * OnError carries the Volley error.
 */
package com.dravara.hls.wish.daemon;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

import org.json.JSONObject;

public interface BaseDaemon {
    interface OnStart{
        void onStart();
    }

    interface OnResponse{
        void onResponse(String string);
    }

    interface OnSuccess{
        void run(Result result, XmlHelper xmlHelper);
    }

    interface OnSuccessJson{
        void run(JSONObject object);
    }

    interface OnFailed{
        void run(String code, String message, XmlHelper xmlHelper);
    }

    interface OnFailedJson{
        void run(String code, String message);
    }

    interface OnError{
        void run(VolleyError volleyError);
    }
}
