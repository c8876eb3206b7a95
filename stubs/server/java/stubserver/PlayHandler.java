// Stand-in server (stubs/server): playing — entitlement checks, paying with credit, playback URLs,
// HLS playlists, AES keys and segments, bookmarks, purchased and viewing-history lists.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Xml;

final class PlayHandler {

    static final int SEGMENTS = 3;

    private PlayHandler() {
    }

    static boolean handle(Req r, Store s) throws Exception {
        Store.User u;
        JsonObject p;
        switch (r.name) {
            case "checkPlay": {
                p = s.program(r.p("programGuid"));
                u = s.user(r);
                String res = r.p("displayType", "sd");
                if (p == null || !Store.list(p, "resolutions").contains(res)) {
                    r.xml(Xml.fail("checkPlay", "This title is not available.", "WISH-ERR-300").el("playable", false).done());
                } else if (u == null) {
                    Xml x = Xml.fail("checkPlay", "Please log in to watch.", "WISH-ERR-301").el("playable", false);
                    r.xml((Store.isFree(p) ? x.el("redirectURL", media(p, res)) : x).done());
                } else if (s.entitled(u, p)) {
                    u.lastDisplayType.put(Store.s(p, "guid"), res);
                    r.xml(lorvera(Xml.ok("checkPlay", "OK").el("playable", true).el("canPlay", true)
                            .el("redirectURL", playbackUrl(r, p, res)), s, p).done());
                } else if (Store.isVip(p)) {
                    r.xml(Xml.fail("checkPlay", "This title is for monthly plan members.", "WISH-ERR-302").el("playable", false)
                            .el("suggestedAction", "SUBSCRIBE").el("suggestedDesc", "Subscribe to a monthly plan to watch VIP titles.")
                            .el("redirectURL", playbackUrl(r, p, res)).done());
                } else if (u.balance() < Store.price(p)) {
                    r.xml(Xml.fail("checkPlay", "Not enough credits.", "WISH-ERR-303").el("playable", false)
                            .el("suggestedAction", "SUBSCRIBE")
                            .el("suggestedDesc", "You have " + u.balance() + " credits; this title needs " + Store.price(p)
                                    + ". Subscribe to a monthly plan to get credits.").el("redirectURL", playbackUrl(r, p, res)).done());
                } else {
                    u.lastDisplayType.put(Store.s(p, "guid"), res);
                    r.xml(lorvera(Xml.ok("checkPlay", "Watch \"" + Store.t(p, "title", r.lang()) + "\" (" + res.toUpperCase()
                            + ") for " + Store.price(p) + " credits? Valid for 48 hours. Your balance: " + u.balance() + " credits.")
                            .el("playable", true).el("canPlay", true).el("payment", Store.price(p) * 100).el("rechargePayment", 0)
                            .el("type", Store.s(p, "vodType")).el("button", "Buy").el("shouldPromptForPreview", false)
                            .el("redirectURL", playbackUrl(r, p, res)), s, p).done());
                }
                return true;
            }
            case "payPlay": {
                if ((u = AccountHandler.need(r, s, "checkPlay")) == null) {
                    return true;
                }
                p = s.program(r.p("programGuid"));
                if (p == null || "season".equals(Store.s(p, "kind"))) {
                    r.xml(Xml.fail("checkPlay", "This title is not available.", "WISH-ERR-300").el("playable", false).done());
                    return true;
                }
                String res = u.lastDisplayType.containsKey(Store.s(p, "guid")) ? u.lastDisplayType.get(Store.s(p, "guid"))
                        : Store.list(p, "resolutions").get(0);
                if (s.entitled(u, p)) {
                    r.xml(Xml.ok("checkPlay", "You can already watch this title.").el("playable", true).el("canPlay", true)
                            .el("redirectURL", playbackUrl(r, p, res)).done());
                } else if (Store.isVip(p)) {
                    r.xml(Xml.fail("checkPlay", "This title is for monthly plan members.", "WISH-ERR-302").el("playable", false).done());
                } else if (BrowseHandler.parse(r.p("payment"), -1) != Store.price(p) * 100) {
                    r.xml(Xml.fail("checkPlay", "The payment does not match the price.", "WISH-ERR-304").el("playable", false).done());
                } else if (u.balance() < Store.price(p)) {
                    r.xml(Xml.fail("checkPlay", "Not enough credits.", "WISH-ERR-303").el("playable", false).done());
                } else {
                    u.spend(Store.price(p));
                    s.rent(u, p);
                    r.xml(Xml.ok("checkPlay", "Payment successful. " + Store.price(p) + " credits deducted; balance "
                            + u.balance() + " credits.").el("playable", true).el("canPlay", true)
                            .el("redirectURL", playbackUrl(r, p, res)).done());
                }
                return true;
            }
            case "playback": {
                p = s.program(r.p("programGuid"));
                u = s.user(r);
                String res = r.p("displayType", "sd");
                if (p == null || !Store.list(p, "resolutions").contains(res)) {
                    r.xml(Xml.fail("playback", "This title is not available.", "WISH-ERR-300").done());
                } else if (!s.entitled(u, p)) {
                    r.xml(Xml.fail("playback", "Please buy this title first.", "WISH-ERR-305").done());
                } else {
                    r.xml(Xml.ok("playback", "OK").el("url", media(p, res)).done());
                }
                return true;
            }
            case "getm3u8": {
                p = s.program(r.p("programGuid"));
                String res = r.p("displayType", "trailer");
                if (p == null || !res.equals("trailer") && !(Store.isFree(p) && Store.list(p, "resolutions").contains(res))) {
                    r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    r.send(200, "application/vnd.apple.mpegurl", mediaPlaylist(p, res).getBytes(StandardCharsets.UTF_8));
                }
                return true;
            }
            case "getkey": {
                r.send(200, "application/octet-stream", Media.key(r.p("programGuid", "")));
                return true;
            }
            case "getBookmark": {
                if ((u = AccountHandler.need(r, s, "videoBookmark")) == null) {
                    return true;
                }
                Long pos = u.bookmarks.get(r.p("programGuid", ""));
                r.xml(Xml.ok("videoBookmark", "OK").el("position", pos == null ? 0 : pos).done());
                return true;
            }
            case "setBookmark": {
                u = s.userOrGuest(r);
                long pos = BrowseHandler.parse(r.p("position"), -1);
                if (u != null && pos > 0 && s.program(r.p("programGuid")) != null) {
                    // 1 means "watched to the end": start from the beginning next time.
                    u.bookmarks.put(r.p("programGuid"), pos == 1 ? 0L : pos);
                }
                r.xml(Xml.ok("response", "OK").done());
                return true;
            }
            case "purchasedList":
            case "tvodPurchasedList": {
                if ((u = AccountHandler.need(r, s, "response")) == null) {
                    return true;
                }
                long from = date(r.p("startDate"), 0);
                long to = date(r.p("endDate"), Long.MAX_VALUE / 2) + 24L * 3600 * 1000;
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<Store.Rental> rows = new ArrayList<>();
                for (Store.Rental rent : u.rentals) {
                    JsonObject rp = s.program(rent.guid);
                    if (rent.time >= from && rent.time < to && (r.name.equals("purchasedList") || !Store.isFree(rp))) {
                        rows.add(0, rent);
                    }
                }
                Xml x = Xml.ok("response", "OK");
                boolean any = false;
                for (Store.Rental rent : rows.subList(Math.min(rows.size(), BrowseHandler.parse(r.p("startIndex"), 0)), rows.size())) {
                    JsonObject rp = s.program(rent.guid);
                    JsonObject season = s.program(Store.s(rp, "season"));
                    String title = Store.t(rp, "title", r.lang());
                    String full = season == null ? title : Store.t(season, "title", r.lang()) + " " + title;
                    if (!any) {
                        x.open("list");
                        any = true;
                    }
                    x.open("item").el("programGuid", rent.guid).el("title", full).el("programTitle", full)
                            .el("imageURL", BrowseHandler.image(rent.guid)).el("detailURL", BrowseHandler.detailUrl(rp))
                            .el("purchasedInfo", Store.s(rp, "vodType")).el("purchasedPrice", rent.price)
                            .el("purchasedTime", fmt.format(new Date(rent.time))).close("item");
                }
                r.xml((any ? x.close("list") : x).done());
                return true;
            }
            case "checkPlayCinema": {
                p = s.program(r.p("programGuid"));
                u = s.userOrGuest(r);
                String res = r.p("displayType", "hd");
                boolean ok = p != null && s.entitled(u, p);
                JsonObject o = StubServer.json(ok, ok ? "OK" : u == null ? "Please log in first." : "Please buy this title first.");
                o.addProperty("type", p == null ? "" : Store.s(p, "vodType"));
                o.addProperty("playable", String.valueOf(ok));
                o.addProperty("freePlayable", "false");
                o.addProperty("shouldPromptForPreview", "false");
                o.addProperty("payment", p == null ? "0" : String.valueOf(Store.price(p) * 100));
                o.addProperty("rechargePayment", "0");
                o.addProperty("button", ok ? "Play" : "Buy");
                if (ok) {
                    o.addProperty("redirectURL", playbackUrl(r, p, res));
                    JsonObject ad = new JsonObject();
                    ad.addProperty("ap", Store.s(p, "ap"));
                    ad.addProperty("duration", String.valueOf(BrowseHandler.parse(Store.s(p, "duration"), 0) * 60));
                    ad.addProperty("category", p.get("adCategory").toString());
                    ad.addProperty("rating", "\"" + Store.s(p, "class") + "\"");
                    o.add("lorvera", ad);
                }
                r.json(o);
                return true;
            }
            default:
                return false;
        }
    }

    /** /hls/&lt;guid&gt;/master.m3u8, /hls/&lt;guid&gt;/&lt;displayType&gt;/index.m3u8 and .../seg&lt;n&gt;.ts. */
    static void hls(Req r, Store s) throws Exception {
        String[] parts = r.path.split("/");
        JsonObject p = parts.length > 2 ? s.program(parts[2]) : null;
        if (p != null && parts.length == 4 && parts[3].equals("master.m3u8")) {
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
            int bw = 800000;
            for (String res : Store.list(p, "resolutions")) {
                sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(bw).append(",RESOLUTION=").append(res.equals("sd") ? "640x360" : "1280x720")
                        .append('\n').append(StubServer.MEDIA).append("/hls/").append(parts[2]).append('/').append(res).append("/index.m3u8\n");
                bw *= 2;
            }
            r.send(200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean known = p != null && parts.length == 5 && (parts[3].equals("trailer") || Store.list(p, "resolutions").contains(parts[3]));
        if (known && parts[4].equals("index.m3u8")) {
            r.send(200, "application/vnd.apple.mpegurl", mediaPlaylist(p, parts[3]).getBytes(StandardCharsets.UTF_8));
        } else if (known && parts[4].matches("seg\\d+\\.ts") && BrowseHandler.parse(parts[4].substring(3, parts[4].length() - 3), SEGMENTS) < SEGMENTS) {
            r.send(200, "video/mp2t", Media.segment(parts[2], BrowseHandler.parse(parts[4].substring(3, parts[4].length() - 3), 0)));
        } else {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A VOD media playlist: AES-128 key (URI containing "getkey"), segments ending in ".ts". A trailer
     * lasts 12 s; a title's segments add up to its duration (minutes), so intro and credits times fall inside it.
     */
    static String mediaPlaylist(JsonObject p, String res) {
        String guid = Store.s(p, "guid");
        int seconds = res.equals("trailer") ? 4 : BrowseHandler.parse(Store.s(p, "duration"), 1) * 60 / SEGMENTS;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                .append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(StubServer.API).append("getkey.action?programGuid=").append(guid).append("\"\n");
        for (int i = 0; i < SEGMENTS; i++) {
            sb.append("#EXTINF:").append(seconds).append(".0,\n").append(StubServer.MEDIA).append("/hls/").append(guid).append('/').append(res).append("/seg").append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    static String media(JsonObject p, String res) {
        return StubServer.MEDIA + "/hls/" + Store.s(p, "guid") + "/" + res + "/index.m3u8";
    }

    private static String playbackUrl(Req r, JsonObject p, String res) {
        return StubServer.API + "playback.action?programGuid=" + Store.s(p, "guid") + "&displayType=" + res + BrowseHandler.userParams(r);
    }

    /** The ad tag of the title (ad profile, categories, rating, duration in seconds). */
    private static Xml lorvera(Xml x, Store s, JsonObject p) {
        JsonObject ad = s.program(Store.s(p, "season")) != null ? s.program(Store.s(p, "season")) : p;
        List<String> cats = Store.list(ad, "adCategory");
        StringBuilder sb = new StringBuilder("[");
        for (String c : cats) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(c).append('"');
        }
        return x.open("lorvera").el("ap", Store.s(ad, "ap")).el("category", sb.append(']').toString())
                .el("rating", "\"" + Store.s(p, "class") + "\"")
                .el("duration", BrowseHandler.parse(Store.s(p, "duration"), 0) * 60).close("lorvera");
    }

    private static long date(String v, long def) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime();
        } catch (ParseException | NullPointerException e) {
            return def;
        }
    }
}
