/*
 * Helpers for an MRAID ad view: they parse command URLs into a command name plus parameters,
 * launch a calendar insert from event JSON, decode Base64 images, scale ad sizes by screen density
 * and name view visibility values. parseCommandUrl works in three steps: it splits off the query,
 * checks the command against a fixed list, then checks that command's required keys, returning
 * null if either check fails. The size helpers read the campaign type from the modal as a 1-based
 * index into the campaign type enum.
 */
package com.lorvera.sdk.core.util.mraid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.util.LorveraConstant;
import com.lorvera.sdk.core.util.LorveraLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Utility class for MRAID.
 */
public class LorveraMRAIDHelper {
    /**
     * Parses an MRAID-style command URL into its component command and
     * parameters. If the URL is not valid for MRAID (known command, and
     * required parameters exist if needed), then returns null.
     */
    public Map<String, String> parseCommandUrl(String urlString) {
        LorveraLog.debug("[LorveraMRAIDHelper] parseCommandUrl url :" + urlString);

        // Skip the 8-character scheme prefix
        String commandString = urlString.substring(8);
        Map<String, String> commandMap = new HashMap<String, String>();

        int qmIndex = commandString.indexOf('?');
        if (qmIndex != -1) {
            String paramString = commandString.substring(qmIndex + 1);
            commandString = commandString.substring(0, qmIndex);

            String[] keyValuePairs = paramString.split("&");
            for (String keyValuePair : keyValuePairs) {
                // A pair without '=' is skipped. Values are not URL-decoded, and a repeated key
                // keeps its last value.
                int eqIndex = keyValuePair.indexOf('=');
                if (eqIndex == -1) {
                    continue;
                }
                String key = keyValuePair.substring(0, eqIndex);
                String value = keyValuePair.substring(eqIndex + 1);
                commandMap.put(key, value);
            }
        }

        // Unknown commands are rejected before the parameter check, so hasRequiredParameters only
        // sees listed commands.
        if (!isKnownCommand(commandString)) {
            LorveraLog.debug("[LorveraMRAIDHelper] parseCommandUrl "
                    + urlString + " command " + commandString + " is unknown");

            return null;
        }

        if (!hasRequiredParameters(commandString, commandMap)) {
            LorveraLog.debug("[LorveraMRAIDHelper] parseCommandUrl "
                    + urlString + " command  URL" + urlString + " is missing parameters");

            return null;
        }

        Map<String, String> cmdMap = new HashMap<String, String>();
        cmdMap.put("command", commandString);
        // Parameters are copied after the command entry, so a query key named command replaces the
        // command name in the result.
        cmdMap.putAll(commandMap);

        return cmdMap;
    }

    /**
     * Matching is exact and case-sensitive, so "Close" counts as unknown.
     */
    private boolean isKnownCommand(String commandString) {
        List<String> knownCommands = Arrays.asList("close", "createCalendarEvent",
                "expand", "open", "playVideo", "resize", "setOrientationProperties",
                "setResizeProperties" ,"setExpandAnimationProperties", "storePicture",
                "useCustomClose");

        return knownCommands.contains(commandString);
    }

    /**
     * Only checks that keys are present, not their values. Listed commands without a branch here,
     * such as close, expand and resize, need no parameters and pass.
     */
    private boolean hasRequiredParameters(String commandString,
                                          Map<String, String> commandMap) {
        if (commandString.equals("createCalendarEvent")) {
            return commandMap.containsKey("eventJSON");
        } else if (commandString.equals("open") || commandString.equals("playVideo") ||
                commandString.equals("storePicture")) {
            return commandMap.containsKey("url");
        } else if (commandString.equals("setOrientationProperties")) {
            return  (commandMap.containsKey("allowOrientationChange") &&
                    commandMap.containsKey("forceOrientation"));
        } else if (commandString.equals("setResizeProperties")) {
            return  (commandMap.containsKey("width") &&
                    commandMap.containsKey("height") &&
                    commandMap.containsKey("offsetX") &&
                    commandMap.containsKey("offsetY") &&
                    commandMap.containsKey("customClosePosition") &&
                    commandMap.containsKey("allowOffscreen"));
        } else if (commandString.equals("setExpandAnimationProperties")) {
            return  (commandMap.containsKey("fadeInDirection") &&
                    commandMap.containsKey("isNeedToHideStatusBar"));
        } else if (commandString.equals("useCustomClose")) {
            return commandMap.containsKey("useCustomClose");
        }

        return true;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. Bytes that are not an
     * image make BitmapFactory return null, which gives a drawable with no bitmap.
     */
    public static Drawable getDrawableFromBase64(Resources res, String base64String) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        Drawable d = new BitmapDrawable(res, bitmap);
        return d;
    }

    @SuppressLint("SimpleDateFormat")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void createCalendarEvent(Context context, String mEvent) {
        // Create a calendar event from the parameters passed in.

        try {
            // Backslashes are stripped and quoted nested objects are unquoted, so an event passed
            // as escaped JSON text parses as a plain object.
            mEvent = mEvent.replace("\\", "");
            mEvent = mEvent.replace("\"{", "{");
            mEvent = mEvent.replace("}\"", "}");

            JSONObject event = new JSONObject(mEvent);

            // The calendar title comes from the "description" key and the calendar description
            // from "summary".
            final String title = event.optString("description", "Untitled");
            final String location = event.optString("location", "unknown");
            final String desc = event.optString("summary");

            long start = 0, end = 0;

            String[] df = {
                    "yyyy-MM-dd'T'HH:mmZ",
                    "yyyy-MM-dd'T'HH:mm:ssZ",

            };
            // start is required: getString throws if it is missing, the catch below logs, and no
            // activity is started. end is optional and yields an empty string when absent, which
            // the loop skips.
            String[] dfStr = {
                    event.getString("start"),
                    event.optString("end"),
            };

            for(int index = 0; index < dfStr.length; index++){
                String dateString = dfStr[index];
                if(!TextUtils.isEmpty(dateString)){
                    // Turns an offset like "+05:30" into "+0530", the form the Z pattern parses.
                    dateString = dateString.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
                    // The minutes-only pattern is tried first; a string with seconds fails it at
                    // the seconds and falls through to the second pattern. If neither parses, the
                    // time stays 0.
                    for(int i = 0; i < df.length; i++){
                        String format = df[i];
                        try {
                            SimpleDateFormat date = new SimpleDateFormat(format);

                            if(index == 0){
                                start = date.parse(dateString).getTime();
                            }else{
                                end = date.parse(dateString).getTime();
                            }

                            break;
                        } catch (ParseException pe) {
                        }
                    }
                }
            }

            Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            intent.putExtra("title", title);
            intent.putExtra("description", desc);
            intent.putExtra("eventLocation", location);
            // A time of 0, from a missing or unparseable value, is left out of the intent.
            if(start > 0){
                intent.putExtra("beginTime", start);
            }

            if(end > 0){
                intent.putExtra("endTime", end);
            }
            // Any failure, including no activity to handle the insert, is caught and only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            LorveraLog.error("[LorveraMRAIDHelper] createCalendarEvent() Exception event String : " + mEvent);
        }

    }

    /**
     * scale is in pixels: the ratio (scale / density) / width. Example: scale 1080, density
     * 3, width 320 gives 1.125. Requires a "width" param that is an integer and non-zero,
     * otherwise the parse throws or the result becomes infinite. The result is truncated toward
     * zero.
     */
    public static Integer getResizedValue(Integer rawValue, Map<String, String> params, DisplayMetrics metrics, double scale) {
        float scaleFactor = (float) scale / metrics.density;
        float scaleIndex = scaleFactor / Integer.parseInt(params.get("width"));
        LorveraLog.debug("[LorveraMRAIDHelper] " + metrics.widthPixels + " " + metrics.density + " " + params.get("width"));
        LorveraLog.debug("[LorveraMRAIDHelper] scaleIndex: " + scaleIndex);
        float f = rawValue * scaleIndex;
        int i = (int) f;
        return i;
    }

    /**
     * Same as the overload above, with the screen width in pixels as scale. Example: widthPixels
     * 1080, density 3, width param 320 and rawValue 50 give 360 / 320 = 1.125, then 56.25,
     * truncated to 56.
     */
    public static Integer getResizedValue(Integer rawValue, Map<String, String> params, DisplayMetrics metrics) {
        float scaleFactor = (float) metrics.widthPixels / metrics.density;
        float scaleIndex = scaleFactor / Integer.parseInt(params.get("width"));
        LorveraLog.debug("[LorveraMRAIDHelper] " + metrics.widthPixels + " " + metrics.density + " " + params.get("width"));
        LorveraLog.debug("[LorveraMRAIDHelper] scaleIndex: " + scaleIndex);
        float f = rawValue * scaleIndex;
        int i = (int) f;
        return i;
    }

    public static Integer getCalculatedHeight(LorveraModal modal, DisplayMetrics metrics){
        // getType() is 1-based; a value of 0 or one above the enum size throws
        // ArrayIndexOutOfBoundsException.
        LorveraConstant.LorveraBannerCampaignType type = LorveraConstant.LorveraBannerCampaignType.values()[modal.getType() - 1];

        Integer height = modal.getHeight();
        // && binds tighter than ||, so a smart creative of 3 scales the height whatever the width
        // or type. Example: height 50 at density 2.75 gives 137.5, truncated to 137.
        if(modal.getWidth() <= 320 && type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID || modal.getSmartCreative() == 3){
            height = (int) (metrics.density * modal.getHeight());
        }
        return height;
    }

    public static Integer getCalculatedWidth(LorveraModal modal, DisplayMetrics metrics){
        LorveraConstant.LorveraBannerCampaignType type = LorveraConstant.LorveraBannerCampaignType.values()[modal.getType() - 1];

        Integer width = modal.getWidth();
        // Unlike the height, only an MRAID campaign of width 320 or less is scaled, e.g. 320 at
        // density 3 gives 960; other widths are returned as given.
        if(modal.getWidth() <= 320 && type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID){
            width = (int) (metrics.density * modal.getWidth());
        }
        return width;
    }

    /**
     * Any value other than the three View constants maps to "UNKNOWN".
     */
    public static String getVisibilityString(int visibility) {
        switch (visibility) {
            case View.GONE:
                return "GONE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.VISIBLE:
                return "VISIBLE";
            default:
                return "UNKNOWN";
        }
    }
}
