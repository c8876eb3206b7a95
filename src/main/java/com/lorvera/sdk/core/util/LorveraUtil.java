/*
 * Static helpers for views that show web content: one-shot hand-off maps that pass popup makers
 * and browser callbacks between components by string key, conversions from an Activity's display
 * metrics, HTML builders for banner and popup pages, Base64 bitmap decoding, a location-permission
 * check, navigation bar measurement and random token generation. The two hand-off maps are shared
 * static state, created on first registration. A value is stored under a key and removed the first
 * time it is read. The HTML builders escape caller text before embedding it: escapeHtmlAttribute
 * for attributes and escapeJavaScriptString for script literals.
 */
package com.lorvera.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.lorvera.sdk.core.browser.LorveraBrowserActivityCallback;
import com.lorvera.sdk.popup.util.LorveraPopupWebViewMaker;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class LorveraUtil {

    /**
     * Created lazily by the register method and shared by every caller. An entry stays until it is
     * read once by its key, so a maker that is registered but never fetched remains in the map.
     */
    private static HashMap<String, LorveraPopupWebViewMaker> tempPopupWebViewMakers = null;
    private static HashMap<String, LorveraBrowserActivityCallback> tempBrowserActivityCallbacks = null;

    /**
     * Storing under a key already present replaces the earlier maker. Pair each call with one
     * later getPopupWebViewMakerFromTempStorage call that uses the same key.
     */
    public static void registerTempStorePopupWebViewMaker(LorveraPopupWebViewMaker maker, String key) {
        if (tempPopupWebViewMakers == null) {
            tempPopupWebViewMakers = new HashMap<>();
        }

        tempPopupWebViewMakers.put(key, maker);
    }

    /**
     * Returns and removes in one step, so a second call with the same key returns null. Null is
     * also returned before any registration or for an unknown key.
     */
    public static LorveraPopupWebViewMaker getPopupWebViewMakerFromTempStorage(String key) {
        if (tempPopupWebViewMakers != null) {
            LorveraPopupWebViewMaker maker = tempPopupWebViewMakers.get(key);
            tempPopupWebViewMakers.remove(key);

            return maker;
        }

        return null;
    }

    /**
     * Works the same one-shot way as the popup maker map but is kept separately, so the same key
     * can be used in both maps without collision.
     */
    public static void registerTempStoreBrowserActivityCallbacks(LorveraBrowserActivityCallback callback, String key) {
        if (tempBrowserActivityCallbacks == null) {
            tempBrowserActivityCallbacks = new HashMap<>();
        }

        tempBrowserActivityCallbacks.put(key, callback);
    }

    /**
     * Removes the entry as it reads it. A second lookup, an unknown key or a map that was never
     * created gives null.
     */
    public static LorveraBrowserActivityCallback getBrowserActivityCallbacks(String key) {
        if (tempBrowserActivityCallbacks != null) {
            LorveraBrowserActivityCallback callback = tempBrowserActivityCallbacks.get(key);
            tempBrowserActivityCallbacks.remove(key);

            return callback;
        }

        return null;
    }

    /**
     * Accepts an Activity, a framework Fragment or a support-library Fragment and returns the
     * hosting Activity. Any other object, including null, yields null, and a Fragment not attached
     * to an Activity also yields null from getActivity.
     */
    public static Activity getActivityFromRootElement(java.lang.Object rootElement) {
        if (rootElement instanceof Activity) {
            return (Activity) rootElement;
        }
        else if (rootElement instanceof android.app.Fragment) {
            return ((android.app.Fragment)rootElement).getActivity();
        }
        else if (rootElement instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment)rootElement).getActivity();
        }

        return null;
    }

    /**
     * Hardware acceleration is available from API 11 (Honeycomb) onward.
     */
    public static boolean supportHardwareAccelerated() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Converts p density-independent pixels to physical pixels, rounding to nearest by adding 0.5
     * before truncation. For example, density 1.5 and p 15 give 22.5 + 0.5 = 23. A null activity
     * yields 0.
     */
    public static int getRealPixel(Activity activity, int p) {
        if (activity == null) {
            return 0;
        }

        float scale = activity.getResources().getDisplayMetrics().density;
        return (int)(p * scale + 0.5f);
    }

    /**
     * The three screen getters read the Activity's current display metrics, which follow the
     * current orientation, and return 0 for a null activity.
     */
    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }

        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }

        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDensityDPI(Activity activity) {
        if (activity == null) {
            return 0;
        }

        return activity.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Builds a page whose only content is the image at url, stretched to the full body and wrapped
     * in a link only when link is non-empty. When the image loads, the page script calls
     * getImageSize and pageIsFinishLoading on a host object named interface, so the WebView must
     * expose one under that name. A null url is embedded as the text null, because
     * escapeHtmlAttribute passes it through String.valueOf.
     */
    public static String makeBanner(String url, String link, int width, int height) {
        String s = "";
        String e = "";

        // Both branches emit the same head; only the opening anchor differs, and e holds its
        // closing tag for the later check.
        if (link != null && link.length() > 0) {
            s = "<html>"
                    + "<head>"
                    + "<meta name=\"viewport\" content=\"width=device-width, "
                    + "initial-scale=1.0, minimum-scale=1.0, user-scalable=1\" />"
                    + "<style>body{margin:0;font-size:x-small;}.ads{text-align:right;padding-right:5;color:#000000;font-size:8pt;font-family:Helvetica}.adsHot{color:#E05C12;font-weight:bold;}.adsMob{color:#9DB103;font-weight:bold;}</style>"
                    + "<script type=\"text/javascript\">" + "function getImageWidth() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalWidth;" + "}"
                    + "function getImageHeight() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalHeight;" + "}"
                    + "function setImageSize(width, height) {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "img[0].width = width;" + "img[0].height = height;"
                    + "document.body.offsetLeft = 0;"
                    + "}"
                    + "function imageOnLoad() {"
                    + "interface.getImageSize(getImageWidth(), getImageHeight());"
                    + "interface.pageIsFinishLoading();" + "}" + "</script>"
                    + "</head>" + "<body>"
                    + "<div style=\"text-align:center;\">" +
                    "<a href=\"" + escapeHtmlAttribute(link) + "\">";

            e = "</a>";
        } else {
            s = "<html>"
                    + "<head>"
                    + "<meta name=\"viewport\" content=\"width=device-width, "
                    + "initial-scale=1.0, minimum-scale=1.0, user-scalable=1\" />"
                    + "<style>body{margin:0;font-size:x-small;}.ads{text-align:right;padding-right:5;color:#000000;font-size:8pt;font-family:Helvetica}.adsHot{color:#E05C12;font-weight:bold;}.adsMob{color:#9DB103;font-weight:bold;}</style>"
                    + "<script type=\"text/javascript\">" + "function getImageWidth() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalWidth;" + "}"
                    + "function getImageHeight() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalHeight;" + "}"
                    + "function setImageSize(width, height) {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "img[0].width = width;" + "img[0].height = height;"
                    + "document.body.offsetLeft = 0;"
                    + "}"
                    + "function imageOnLoad() {"
                    + "interface.getImageSize(getImageWidth(), getImageHeight());"
                    + "interface.pageIsFinishLoading();" + "}" + "</script>"
                    + "</head>" + "<body>"
                    + "<div style=\"text-align:center;\">" ;
        }

        String output = s
                + "<img src=\""
                + escapeHtmlAttribute(url)
                + "\" border=\"0\" width=100% height=100% "
                + "onload=\"imageOnLoad()\" />";

        // Uses the same condition as above, so the anchor is closed exactly when it was opened.
        if (link != null && link.length() > 0) {
            output += e;
        }

        output += "</div>" + "</body>" + "</html>";

        return output;
    }

    /**
     * The image is not placed in the markup. On window load the script creates it, appends it to
     * the element with id hotmobimg and scales it to fit the body, then calls
     * interface.pageIsFinishLoading. Any non-null link, even an empty one, produces that anchor.
     */
    public static String makePopup(String url, String link, int width, int height) {
        String s = "";
        String e = "";

        if (link != null) {
            s = "<a id=\"hotmobimg\" name=\"hotmobimg\" href=\"" + escapeHtmlAttribute(link) + "\">";
            e = "</a>";
        }

        // resize first fits the image to the body width and, if the resulting height overflows,
        // fits it to the body height instead. For a 360x640 body and a 720x1600 image, the width
        // rate 0.5 gives 360x800, which exceeds 640, so the rate 0.4 gives 288x640. The url sits
        // inside a JavaScript string literal, so it uses escapeJavaScriptString rather than HTML
        // escaping.
        String odv = "<script language=\"javascript\"> var img; var imageOrgWidth; var imageOrgHeight; function resize() { var innerWidth = document.body.clientWidth; var innerHeight = document.body.clientHeight; var imageWidth = imageOrgWidth; var imageHeight = imageOrgHeight; var guessWidth = 0; var guessHeight = 0; var rate = innerWidth/imageWidth; guessWidth = innerWidth; guessHeight = Math.ceil(imageHeight*rate); if(guessHeight > innerHeight) { var rate2 = innerHeight/imageHeight; guessWidth = Math.ceil(imageWidth*rate2); guessHeight = innerHeight; } document.getElementById(\"img1\").style.width = guessWidth; document.getElementById(\"img1\").style.height = guessHeight; interface.pageIsFinishLoading();} window.onload = function() { img = new Image(); img.src = \"" + escapeJavaScriptString(url) + "\"; img.id = \"img1\"; img.name = \"img1\"; img.onload = function() { imageOrgWidth = img.width; imageOrgHeight = img.height; document.getElementById(\"hotmobimg\").appendChild(img); resize(); } }</script>";

        String output = "<html>";
        output += odv;

        // &#37; is the entity for a percent sign; the full-size table centres the anchor both
        // horizontally and vertically.
        output +=   "<body onresize=\"resize()\" style=\"background-color:#FFFFFF;overflow:hidden;padding:0;margin:0;\" width= \"100&#37;\">" +
                "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100&#37;\" height=\"100&#37;\" align=\"center\" valign=\"center\"><tr><td>" +
                "<center>" +
                s +
                e +
                "</center></td></tr></table></body>" +
                "</html>";

        return output;
    }

    /**
     * String.valueOf turns null into the text null, and TextUtils.htmlEncode then replaces <, >,
     * &, single quote and double quote with entities.
     */
    private static String escapeHtmlAttribute(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String escapeJavaScriptString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the Base64 text to bytes, decodes those as an image and tags the bitmap with
     * screenDensity, which controls how it is scaled when drawn at another density. Invalid Base64
     * makes Base64.decode throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromBase64String(String bitmapString, int screenDensity) {
        byte[] bytes = Base64.decode(bitmapString, Base64.DEFAULT);
        Bitmap bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        bit.setDensity(screenDensity);

        return bit;
    }

    /**
     * 640 equals DisplayMetrics.DENSITY_XXXHIGH, so the image is treated as made for that density.
     */
    public static Bitmap getBitmapFromBase64String(String bitmapString) {
        return getBitmapFromBase64String(bitmapString, 640);
    }

    public static boolean isApplicationSupportLocationService(Context context) {
        return hasLocationPermission(context);
    }

    /**
     * Either coarse or fine location permission is enough for true.
     */
    private static boolean hasLocationPermission(Context myContext) {
        return (ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Compares the area available to the app with the full physical display. Where only the height
     * is shorter, the difference is the bar height: for example, 1920 real minus 1794 usable gives
     * 126. Below API 14, or when reflection fails, the real size stays 0x0, neither comparison
     * holds for a non-empty display, and the result is 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Point displaySize = getDisplaySize(context);
        Point realDisplaySize = getRealDisplaySize(context);

        if (displaySize.x < realDisplaySize.x) {
            // landscape
            return displaySize.y;
        } else if (displaySize.y < realDisplaySize.y) {
            // portrait
            return realDisplaySize.y - displaySize.y;
        }
        else {
            return 0;
        }
    }

    /**
     * Each call builds a fresh generator backed by SecureRandom, giving 32 characters drawn
     * uniformly from 62 letters and digits.
     */
    public static String getUniqueToken() {
        return new RandomStringGenerator(32).generate();
    }

    /**
     * Fills a fixed-length buffer with characters picked at random from a symbol set. The
     * constructors chain down to the three-argument one, with defaults of ALPHANUMERIC, a new
     * SecureRandom and a length of 21.
     */
    private static class RandomStringGenerator {
        public static final String LOWERCASE_LETTERS =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT);

        public static final String ALPHANUMERIC =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                        LOWERCASE_LETTERS +
                        "0123456789";

        private final Random random;
        private final char[] symbols;
        private final char[] buffer;

        /**
         * Requires a length of at least 1 and at least two symbols. A null symbols string fails on
         * length() with NullPointerException before the random check is reached.
         */
        public RandomStringGenerator(final int length, final Random random, final String symbols) {
            if (length < 1) throw new IllegalArgumentException();
            if (symbols.length() < 2) throw new IllegalArgumentException();

            if (random == null) throw new NullPointerException();

            this.random = random;
            this.symbols = symbols.toCharArray();
            this.buffer = new char[length];
        }

        public RandomStringGenerator(final int length, final Random random) {
            this(length, random, ALPHANUMERIC);
        }

        public RandomStringGenerator(final int length) {
            this(length, new SecureRandom());
        }

        public RandomStringGenerator() {
            this(21);
        }

        /**
         * The buffer is reused across calls, but new String copies it, so earlier results are
         * unaffected.
         */
        public String generate() {
            for (int idx = 0; idx < buffer.length; idx++)
                buffer[idx] = symbols[random.nextInt(symbols.length)];

            return new String(buffer);
        }
    }

    /**
     * getSize reports the area available to the app, excluding system decorations such as the
     * navigation bar.
     */
    private static Point getDisplaySize(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display d = windowManager.getDefaultDisplay();

        final Point point = new Point();

        d.getSize(point);

        return point;
    }

    /**
     * API 17 and later use the public getRealSize, while API 14 to 16 call getRawWidth and
     * getRawHeight through reflection. Below API 14, or if reflection throws, the exception is
     * printed and the point stays at 0,0.
     */
    private static Point getRealDisplaySize(final Context context) {
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); final Display d = wm.getDefaultDisplay();

        final Point p = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(p);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                p.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                p.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return p;
    }
}
