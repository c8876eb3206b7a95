// Stand-in server (stubs/server): the ad SDK's server — ad requests from a small list of ads,
// settings, tracking, click redirects, creatives and a VAST playlist for the player's video ads.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer.Req;
import stubserver.StubServer.Xml;

/**
 * Answers the ad SDK's calls by path alone, never checking the host, and returns false when no
 * path matches. Every ad comes from the catalogue's "ads" array, found by code or cid through
 * ad(). The only writes are "event:cid" strings that the tracking and click paths append to
 * Store.adEvents. Settings, the close config and the VAST timings are fixed values.
 */
final class AdHandler {

    static final String AD = "https://ad.adnetwork.example";
    static final String TRACK = "https://trk.adnetwork.example/api/v1/dc";

    private AdHandler() {
    }

    static boolean handle(Req r, Store s) {
        if (r.path.equals("/hmapi/v2/adx")) {
            JsonObject ad = ad(s, "code", r.p("k", ""));
            JsonObject adv = new JsonObject();
            if (ad == null) {
                adv.addProperty("id", "0");
            } else {
                String cid = Store.s(ad, "cid");
                int type = ad.get("type").getAsInt();
                adv.addProperty("id", Store.s(ad, "id"));
                adv.addProperty("t", Store.random(32));
                adv.addProperty("cid", cid);
                adv.addProperty("type", type);
                adv.addProperty("w", ad.get("w").getAsInt());
                adv.addProperty("h", ad.get("h").getAsInt());
                adv.addProperty("sc", "0");
                adv.addProperty("url", "https://trk.adserver.example/api/v1/rd?c=" + cid + "&k=" + BrowseHandler.enc(Store.s(ad, "code")));
                adv.addProperty("img", AD + "/img/" + cid + ".png");
                if (type != 1) {
                    adv.addProperty("html", AD + "/creative/" + cid + ".html");
                }
                if (type == 3) {
                    adv.addProperty("video", AD + "/media/" + cid + ".mp4");
                    JsonObject option = new JsonObject();
                    option.addProperty("clicktoactiondisplay", 1);
                    option.addProperty("instantplay", 2);
                    option.addProperty("clicktoaction", "More");
                    option.addProperty("mutebuttondisplay", 1);
                    adv.add("option", option);
                }
                JsonObject config = new JsonObject();
                config.addProperty("closetimeout", 3);
                config.addProperty("allowclose", 1);
                adv.add("config", config);
            }
            JsonObject o = new JsonObject();
            o.add("adv", adv);
            r.json(o);
            return true;
        }
        if (r.path.equals("/hmapi/v2/settings")) {
            JsonObject web = new JsonObject();
            web.addProperty("setScalesPageToFit", 1);
            web.addProperty("setAllowsInlineMediaPlayback", 1);
            web.addProperty("setMediaPlayerRequiresUserAction", 0);
            web.addProperty("ClearCache", 0);
            web.addProperty("SetCacheEnable", 1);
            web.addProperty("VerticalScrollBarEnabled", 0);
            web.addProperty("HorizontalScrollBarEnabled", 0);
            web.addProperty("EnableChromeDebug", 0);
            JsonObject set = new JsonObject();
            set.addProperty("DebugMode", 0);
            set.addProperty("LaunchAppPopup", 0);
            set.addProperty("EnableLocation", 0);
            set.addProperty("geoTimeout", 600);
            set.addProperty("isAffiliateHandleRefreshBanner", 0);
            set.add("BannerWebViewSetting", web);
            set.add("InAppBrowserWebViewSetting", web.deepCopy());
            JsonObject o = new JsonObject();
            o.add("setting", set);
            r.json(o);
            return true;
        }
        if (r.path.equals("/api/v1/dc")) {
            // A request with e=play&c=vast_x is recorded as "play:vast_x"; absent parameters leave
            // empty halves, such as ":".
            s.adEvents.add(r.p("e", "") + ":" + r.p("c", ""));
            r.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (r.path.equals("/api/v1/rd") || r.path.startsWith("/hmapi/api/")) {
            JsonObject ad = ad(s, "code", r.p("k", ""));
            if (ad == null) {
                ad = ad(s, "cid", r.p("c", ""));
            }
            s.adEvents.add("click:" + r.p("c", ""));
            // An unmatched click is still logged, and it redirects to the app domain's root.
            r.redirect(ad == null ? "https://" + StubServer.APP_DOMAIN + "/" : Store.s(ad, "click"));
            return true;
        }
        if (r.path.equals("/vast/v1/playlist")) {
            String ap = r.p("ap", "");
            boolean has = false;
            for (JsonElement e : s.cat.getAsJsonArray("vastProfiles")) {
                has |= e.getAsString().equals(ap);
            }
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            if (!has) {
                xml += "<VAST version=\"3.0\"/>\n";
            } else {
                String cid = "vast_" + ap;
                String track = TRACK + "?t=mam-video&amp;c=" + cid + "&amp;e=";
                xml += "<VAST version=\"3.0\"><Ad id=\"" + cid + "\"><InLine><AdSystem>stub</AdSystem><AdTitle>Pre-roll</AdTitle>"
                        + "<Impression><![CDATA[" + TRACK + "?t=mam-video&c=" + cid + "&e=impression]]></Impression>"
                        + "<Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>"
                        + "<Tracking event=\"start\">" + track + "play</Tracking>"
                        + "<Tracking event=\"complete\">" + track + "end</Tracking></TrackingEvents>"
                        + "<VideoClicks><ClickThrough>https://" + StubServer.APP_DOMAIN + "/en/mobile/about-us</ClickThrough></VideoClicks>"
                        + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                        + AD + "/media/" + cid + ".mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>\n";
            }
            r.send(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (r.path.startsWith("/creative/")) {
            String cid = r.path.substring("/creative/".length()).replace(".html", "");
            String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body style=\"margin:0\">"
                    + "<a href=\"https://trk.adserver.example/api/v1/rd?c=" + Xml.esc(cid) + "\"><img src=\"" + AD + "/img/"
                    + Xml.esc(cid) + ".png\" width=\"100%\"></a></body></html>";
            r.send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (r.path.startsWith("/media/")) {
            // An MP4 "ftyp" box: a few bytes standing for the ad's video.
            byte[] mp4 = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
            // Every /media/ name gets these same bytes.
            r.send(200, "video/mp4", mp4);
            return true;
        }
        return false;
    }

    private static JsonObject ad(Store s, String key, String value) {
        for (JsonElement e : s.cat.getAsJsonArray("ads")) {
            if (Store.s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
