// Stand-in server (stubs/server): catalogue and browsing calls — version, tabs and categories,
// slideshows, lists, movie and season details, ratings, favourites, search, adult rows, popup ads,
// and the small web pages (help, terms, privacy, about, contact, comments, carrier sign-up).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Xml;

/**
 * Serves catalogue calls. handle answers the partner hosts whatever the path, then dispatches on
 * r.name and returns false for names it does not know. Programs, categories, ratings and
 * favourites live in the shared Store. Version, detail, season, rating, favourite, movieList and
 * seasonList answer XML through the chained Xml builder, and the rest answer JSON. mobileApi and
 * page are separate entry points for app_domain's mobile-api actions and its web pages. Catalogue
 * failures are answered as fail documents or as success=false objects.
 */
final class BrowseHandler {

    private static final Map<String, List<String>> COMMENTS = new java.util.HashMap<>();

    private BrowseHandler() {
    }

    static boolean handle(Req r, Store s) {
        Store.User u;
        JsonObject p;
        if (r.host.equals("p.stream-partner.example") || r.host.equals("p.streamhub.example")) {
            adultPartner(r);
            return true;
        }
        switch (r.name) {
            case "version": {
                // Up to date (the version the app reports) unless a test or stub.latestVersion names a newer one.
                String version = StubServer.latestVersion != null ? StubServer.latestVersion : r.p("appVersion", "");
                // isForce is "1" only while StubServer.forceUpdate is set, and any language other
                // than exactly "en" gets the Chinese notice.
                r.xml(Xml.ok("version", "OK").el("version", version).el("isForce", StubServer.forceUpdate ? "1" : "0")
                        .el("notice", "en".equals(r.p("language")) ? "A new version is available. Please update."
                                : "有新版本可供下載，請更新。").done());
                return true;
            }
            case "detail": {
                p = s.program(r.p("programGuid"));
                u = s.user(r);
                if (p == null || "season".equals(Store.s(p, "kind"))) {
                    r.xml(Xml.fail("detail", "This title is not available.", "WISH-ERR-200").done());
                    return true;
                }
                JsonObject season = s.program(Store.s(p, "season"));
                JsonObject meta = season != null ? season : p;
                String lang = r.lang();
                // endDate is fixed for every title. An absent startPosition becomes "UNKNOWN", and
                // an absent endPosition becomes "0".
                Xml x = Xml.ok("detail", "OK").open("program")
                        .el("programId", Store.s(p, "id")).el("programGuid", Store.s(p, "guid"))
                        .el("title", Store.t(p, "title", lang)).el("categoryId", Store.s(meta, "categoryId"))
                        .el("actor", Store.s(meta, "actor")).el("director", Store.s(meta, "director"))
                        .el("duration", Store.s(p, "duration")).el("class", Store.s(p, "class"))
                        .el("year", Store.s(meta, "year")).el("locale", Store.s(meta, "locale"))
                        .el("imageURL", image(Store.s(p, "guid"))).el("highImageURL", image(Store.s(p, "guid") + "_h"))
                        .el("gCastImageURL", image(Store.s(p, "guid") + "_c")).el("gCastHighImageURL", image(Store.s(p, "guid") + "_ch"))
                        .el("isPaid", s.entitled(u, p)).el("description", Store.s(p, "description"))
                        .el("startPosition", Store.s(p, "startPosition") == null ? "UNKNOWN" : Store.s(p, "startPosition"))
                        .el("endPosition", Store.s(p, "endPosition") == null ? "0" : Store.s(p, "endPosition"))
                        .el("endDate", "2030-12-31").el("vodType", Store.s(p, "vodType"))
                        .el("svodPaidStatus", Store.isVip(p) ? (s.entitled(u, p) ? "PAID" : "UNPAID") : null)
                        .el("svodBuyButtonDescription", Store.isVip(p) ? "Subscribe" : null)
                        .el("warning", Store.s(p, "warning"))
                        .open("orderList");
                // A trailer order is always marked paid and is labelled play rather than priced.
                if (Boolean.TRUE.equals(p.has("trailer") && p.get("trailer").getAsBoolean())) {
                    order(x, p, "trailer", true, StubServer.API + "getm3u8.action?programGuid=" + Store.s(p, "guid") + "&displayType=trailer", playLabel(lang));
                }
                for (String res : Store.list(p, "resolutions")) {
                    order(x, p, res, s.entitled(u, p), StubServer.API + "checkPlay.action?programGuid=" + Store.s(p, "guid")
                            + "&displayType=" + res + userParams(r), priceLabel(p, lang));
                }
                r.xml(x.close("orderList").close("program").done());
                return true;
            }
            case "seasonDetail": {
                p = s.program(r.p("programGuid"));
                if (p == null || !"season".equals(Store.s(p, "kind"))) {
                    r.xml(Xml.fail("seasonDetail", "This drama is not available.", "WISH-ERR-201").done());
                    return true;
                }
                String lang = r.lang();
                Xml x = Xml.ok("seasonDetail", "OK").el("dramaId", Store.s(p, "dramaId")).el("seasonId", Store.s(p, "seasonId"))
                        .el("programGuid", Store.s(p, "guid")).el("title", Store.t(p, "title", lang))
                        .el("seasonNumber", Store.s(p, "seasonNumber")).el("vodType", Store.s(p, "vodType"))
                        .el("categoryId", Store.s(p, "categoryId")).el("director", Store.s(p, "director"))
                        .el("actor", Store.s(p, "actor")).el("locale", Store.s(p, "locale")).el("year", Store.s(p, "year"))
                        .el("class", Store.s(p, "class")).el("imageURL", image(Store.s(p, "guid")))
                        .el("highImageURL", image(Store.s(p, "guid") + "_h")).el("description", Store.s(p, "description"))
                        .el("endDate", "2030-12-31").el("warning", Store.s(p, "warning")).open("programList");
                for (String guid : Store.list(p, "episodes")) {
                    JsonObject e = s.program(guid);
                    x.open("program").el("programId", Store.s(e, "id")).el("programGuid", guid)
                            .el("season", Store.s(p, "seasonNumber")).el("episode", Store.s(e, "episode"))
                            .el("title", Store.t(e, "title", lang)).el("description", Store.s(e, "description"))
                            .el("imageURL", image(guid)).el("vodType", Store.s(e, "vodType"))
                            .el("displayType", Store.list(e, "resolutions").get(0)).close("program");
                }
                r.xml(x.close("programList").done());
                return true;
            }
            case "getMovieRating":
            case "ratingMovie": {
                String guid = r.p("programGuid", "");
                // Scores are kept per guid by user key, so rating again replaces the user's
                // earlier score. The map is created even for an unknown guid.
                Map<String, Integer> scores = s.ratings.computeIfAbsent(guid, k -> new java.util.LinkedHashMap<>());
                if (r.name.equals("ratingMovie")) {
                    if ((u = AccountHandler.need(r, s, "movieRating")) == null) {
                        return true;
                    }
                    int score = parse(r.p("score"), 0);
                    if (score < 1 || score > 5 || s.program(guid) == null) {
                        r.xml(Xml.fail("movieRating", "Please choose 1 to 5 stars.", "WISH-ERR-210").done());
                        return true;
                    }
                    scores.put(u.key(), score);
                } else {
                    u = s.userOrGuest(r);
                }
                // Averages every stored score to one decimal in Locale.US: scores 4 and 5 give
                // "4.5", and no scores give "0.0".
                float sum = 0;
                for (int v : scores.values()) {
                    sum += v;
                }
                Integer mine = u == null ? null : scores.get(u.key());
                r.xml(Xml.ok("movieRating", "OK").el("userScore", mine == null ? 0 : mine)
                        .el("movieScore", String.format(java.util.Locale.US, "%.1f", scores.isEmpty() ? 0f : sum / scores.size()))
                        .el("userCount", scores.size()).done());
                return true;
            }
            case "isMyFavorite":
            case "addFavorite":
            case "removeFavorite": {
                if ((u = AccountHandler.need(r, s, "response")) == null) {
                    return true;
                }
                String guid = r.p("programGuid", "");
                if (s.program(guid) == null) {
                    r.xml(Xml.fail("response", "This title is not available.", "WISH-ERR-200").done());
                } else if (r.name.equals("isMyFavorite")) {
                    r.xml(Xml.ok("response", "OK").el("isMyFavorite", u.favourites.contains(guid)).done());
                } else {
                    if (r.name.equals("addFavorite")) {
                        u.favourites.add(guid);
                    } else {
                        u.favourites.remove(guid);
                    }
                    r.xml(Xml.ok("response", r.name.equals("addFavorite") ? "Added to favourites." : "Removed from favourites.").done());
                }
                return true;
            }
            case "movieList": {
                JsonObject c = s.categories.get(r.p("categoryId", ""));
                if (c == null) {
                    r.xml(Xml.fail("movieList", "This category is not available.", "WISH-ERR-220").done());
                    return true;
                }
                List<JsonObject> items = window(r, items(s, c));
                // total counts the whole category while only the requested window is listed: 30
                // items with startIndex=0&endIndex=10 give total 30 and 10 items.
                Xml x = Xml.ok("movieList", "OK").open("programList").el("categoryId", Store.s(c, "categoryId"))
                        .el("categoryTitle", Store.t(c, "title", r.lang())).el("total", Store.list(c, "items").size());
                for (JsonObject i : items) {
                    x.open("item").el("vodType", Store.s(i, "vodType")).el("programGuid", Store.s(i, "guid"))
                            .el("imageURL", image(Store.s(i, "guid"))).el("highImageURL", image(Store.s(i, "guid") + "_h"))
                            .el("title", Store.t(i, "title", r.lang())).el("detailURL", detailUrl(i))
                            .el("price", priceLabel(i, r.lang())).el("class", Store.s(i, "class"))
                            .el("description", Store.s(i, "description")).close("item");
                }
                r.xml(x.close("programList").done());
                return true;
            }
            case "seasonList": {
                JsonObject c = s.categories.get(r.p("categoryId", ""));
                List<JsonObject> seasons = new ArrayList<>();
                for (JsonObject i : c == null ? new ArrayList<JsonObject>() : items(s, c)) {
                    if ("season".equals(Store.s(i, "kind"))) {
                        seasons.add(i);
                    }
                }
                Xml x = Xml.ok("response", "OK").open("seasonList").el("total", seasons.size());
                for (JsonObject i : window(r, seasons)) {
                    int n = Store.list(i, "episodes").size();
                    x.open("item").el("dramaId", Store.s(i, "dramaId")).el("seasonId", Store.s(i, "seasonId"))
                            .el("programGuid", Store.s(i, "guid")).el("totalEpisode", n).el("totalProgram", n)
                            .el("price", priceLabel(i, r.lang())).el("class", Store.s(i, "class")).el("vodType", Store.s(i, "vodType"))
                            .el("imageURL", image(Store.s(i, "guid"))).el("highImageURL", image(Store.s(i, "guid") + "_h"))
                            .el("detailURL", detailUrl(i)).el("title", Store.t(i, "title", r.lang()))
                            .el("description", Store.s(i, "description")).close("item");
                }
                r.xml(x.close("seasonList").done());
                return true;
            }
            case "movieListByCategory.v2": {
                JsonObject c = s.categories.get(r.p("categoryId", ""));
                if (c == null) {
                    r.json(StubServer.json(false, "This category is not available."));
                    return true;
                }
                JsonArray rows = new JsonArray();
                List<String> subs = Store.list(c, "sub");
                // A category without sub entries becomes its own only row, and rows are never
                // windowed.
                if (subs.isEmpty()) {
                    subs.add(Store.s(c, "categoryId"));
                }
                for (String id : subs) {
                    JsonObject sub = s.categories.get(id);
                    JsonObject row = new JsonObject();
                    row.addProperty("categoryTitle", Store.t(sub, "title", r.lang()));
                    row.addProperty("categoryId", id);
                    row.addProperty("total", Store.list(sub, "items").size());
                    JsonArray list = new JsonArray();
                    for (JsonObject i : items(s, sub)) {
                        list.add(item(i, r.lang()));
                    }
                    row.add("items", list);
                    rows.add(row);
                }
                JsonObject o = StubServer.json(true, "OK");
                o.add("programList", rows);
                r.json(o);
                return true;
            }
            case "getCategoryList": {
                u = s.userOrGuest(r);
                JsonObject o = StubServer.json(true, "OK");
                o.addProperty("errorCode", 0);
                JsonArray tabs = new JsonArray();
                for (JsonElement e : s.cat.getAsJsonArray("tabs")) {
                    JsonObject t = e.getAsJsonObject();
                    JsonObject tab = new JsonObject();
                    tab.addProperty("tabId", Store.s(t, "tabId"));
                    tab.addProperty("tabName", Store.t(t, "tabName", r.lang()));
                    tab.addProperty("type", Store.s(t, "type"));
                    tab.add("mainCategoryList", categoryItems(s, t, "main", r.lang()));
                    tab.add("promoteCategoryList", categoryItems(s, t, "promote", r.lang()));
                    tab.add("rollingCategoryList", categoryItems(s, t, "rolling", r.lang()));
                    JsonObject cp = s.program(Store.s(t, "program"));
                    if (cp != null) {
                        JsonObject prog = new JsonObject();
                        prog.addProperty("vodType", Store.s(cp, "vodType"));
                        prog.addProperty("programGuid", Store.s(cp, "guid"));
                        prog.addProperty("detailURL", StubServer.PORTAL + "programDetail?programGuid=" + Store.s(cp, "guid")
                                + (u == null ? "" : userParams(r)));
                        prog.addProperty("google_product_id", Store.s(cp, "googleProductId"));
                        prog.addProperty("apple_product_id", Store.s(cp, "googleProductId") + "_ios");
                        prog.addProperty("register_url", "");
                        prog.addProperty("paypal_data", t.get("paypalData").toString());
                        prog.addProperty("cinema_mini_site", "");
                        tab.add("program", prog);
                    }
                    tabs.add(tab);
                }
                o.add("tabList", tabs);
                r.json(o);
                return true;
            }
            case "programList": {
                JsonObject c = s.categories.get(r.p("categoryId", ""));
                JsonArray list = new JsonArray();
                if (c != null) {
                    for (JsonObject i : window(r, items(s, c))) {
                        list.add(item(i, r.lang()));
                    }
                }
                JsonObject o = StubServer.json(c != null, c != null ? "OK" : "This category is not available.");
                o.add("programList", list);
                r.json(o);
                return true;
            }
            case "programDetail": {
                p = s.program(r.p("programGuid"));
                u = s.userOrGuest(r);
                if (p == null) {
                    r.json(StubServer.json(false, "This title is not available."));
                    return true;
                }
                String g = Store.s(p, "guid");
                JsonObject prog = new JsonObject();
                for (String k : new String[]{"vodType", "duration", "year", "locale", "actor", "director", "categoryId", "description"}) {
                    prog.addProperty(k, Store.s(p, k));
                }
                // svodPaidStatus, startPosition, endPosition and userScore are fixed here for
                // every title and user. Season entries are accepted, unlike detail.
                prog.addProperty("svodPaidStatus", "");
                prog.addProperty("programId", Store.s(p, "id"));
                prog.addProperty("programGuid", g);
                prog.addProperty("title", Store.t(p, "title", r.lang()));
                prog.addProperty("className", Store.s(p, "class"));
                prog.addProperty("warning", Store.s(p, "warning") == null ? "" : Store.s(p, "warning"));
                prog.addProperty("endDate", "2030-12-31");
                prog.addProperty("startPosition", "0");
                prog.addProperty("endPosition", "0");
                prog.addProperty("imageURL", image(g));
                prog.addProperty("highImageURL", image(g + "_h"));
                prog.addProperty("keyartImageURL", image(g + "_k"));
                prog.addProperty("gCastImageURL", image(g + "_c"));
                prog.addProperty("gCastHighImageURL", image(g + "_ch"));
                Map<String, Integer> scores = s.ratings.get(g);
                float sum = 0;
                for (int v : scores == null ? new ArrayList<Integer>() : scores.values()) {
                    sum += v;
                }
                prog.addProperty("movieScore", String.format(java.util.Locale.US, "%.1f", scores == null || scores.isEmpty() ? 0f : sum / scores.size()));
                prog.addProperty("userScore", "0");
                prog.addProperty("userCount", String.valueOf(scores == null ? 0 : scores.size()));
                JsonArray orders = new JsonArray();
                if (p.has("trailer") && p.get("trailer").getAsBoolean()) {
                    orders.add(jsonOrder(p, "trailer", true, StubServer.MEDIA + "/hls/" + g + "/trailer/index.m3u8", playLabel(r.lang())));
                }
                // Every resolution is priced "HK$" plus Store.price, whatever the title's free or
                // VIP status.
                for (String res : Store.list(p, "resolutions")) {
                    orders.add(jsonOrder(p, res, s.entitled(u, p), StubServer.PORTAL + "checkPlayCinema?programGuid=" + g
                            + "&displayType=" + res + userParams(r), "HK$" + Store.price(p)));
                }
                prog.add("orderList", orders);
                JsonObject o = StubServer.json(true, "OK");
                o.add("program", prog);
                o.add("categoryList", new JsonArray());
                r.json(o);
                return true;
            }
            case "searchSuggestList":
            case "searchMovieList": {
                // The query is trimmed and lower-cased, and an empty query matches nothing.
                // English titles match case-insensitively, while zh_HK titles are searched for the
                // lower-cased query as is. Episode and cinema entries are skipped.
                String q = r.p("title", "").trim().toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject i : s.programs.values()) {
                    String kind = Store.s(i, "kind");
                    if (!q.isEmpty() && !"episode".equals(kind) && !"cinema".equals(kind)
                            && (Store.t(i, "title", "en").toLowerCase().contains(q) || Store.t(i, "title", "zh_HK").contains(q))) {
                        found.add(i);
                    }
                }
                JsonArray list = new JsonArray();
                boolean suggest = r.name.equals("searchSuggestList");
                for (JsonObject i : suggest ? found : window(r, found)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", Store.t(i, "title", r.lang()));
                    o.addProperty("programGuid", Store.s(i, "guid"));
                    o.addProperty("detailURL", detailUrl(i));
                    if (!suggest) {
                        o.addProperty("programId", Store.s(i, "id"));
                        o.addProperty("imageURL", image(Store.s(i, "guid")));
                        for (String k : new String[]{"actor", "director", "duration", "year", "vodType"}) {
                            o.addProperty(k, Store.s(i, k));
                        }
                        o.addProperty("className", Store.s(i, "class"));
                    }
                    list.add(o);
                }
                JsonObject o = StubServer.json(true, "OK");
                o.add(suggest ? "suggestList" : "programList", list);
                r.json(o);
                return true;
            }
            default:
                return false;
        }
    }

    /** The calls of app_domain's "?controller=mobile-api&action=…": slideshows, adult thumbnails, popup ads. */
    static void mobileApi(Req r, Store s) {
        String action = r.p("action", "");
        JsonObject o = new JsonObject();
        o.addProperty("result", "SUCCESS");
        JsonArray items = new JsonArray();
        if (action.equals("get-home-slideshow-list") || action.equals("get-cinema-slideshow-list")) {
            o.addProperty("startDate", "2024-01-01");
            o.addProperty("endDate", "2030-12-31");
            // n numbers the slides from 1 for their image names, so home and cinema slide 1 both
            // use slide1, slide1_c and slide1_m.
            int n = 0;
            for (JsonElement e : s.cat.getAsJsonObject("slides").getAsJsonArray(action.contains("home") ? "home" : "cinema")) {
                JsonObject i = banner(s, e.getAsJsonObject(), "slide" + (++n));
                i.addProperty("content", "");
                i.addProperty("image", image("slide" + n + "_c"));
                i.addProperty("mobile_image", image("slide" + n + "_m"));
                items.add(i);
            }
        } else if (action.equals("get-adult-thumbs")) {
            for (JsonElement e : s.cat.getAsJsonArray("adultThumbs")) {
                JsonObject i = e.getAsJsonObject().deepCopy();
                i.addProperty("image", image("adult_thumb" + i.get("order").getAsInt()));
                items.add(i);
            }
        } else if (action.equals("get-popup-ads")) {
            int n = 0;
            for (JsonElement e : s.cat.getAsJsonArray("popupAds")) {
                JsonObject i = banner(s, e.getAsJsonObject(), "popup" + (++n));
                i.addProperty("mobile_image", image("popup" + n + "_m"));
                items.add(i);
            }
        } else {
            o.addProperty("result", "FAILED");
        }
        o.add("item", items);
        r.json(o);
    }

    /** A slide or popup: its catalogue fields plus images and the detail/list URL its action opens. */
    private static JsonObject banner(Store s, JsonObject src, String imageName) {
        JsonObject i = src.deepCopy();
        i.addProperty("app_image", image(imageName));
        for (String k : new String[]{"link", "categoryId", "programGuid", "action_in_app"}) {
            if (!i.has(k)) {
                i.addProperty(k, "");
            }
        }
        JsonObject p = s.program(Store.s(src, "programGuid"));
        JsonObject c = s.categories.get(Store.s(i, "categoryId"));
        i.addProperty("detailURL", p != null ? detailUrl(p) : c != null ? listUrl(c) : "");
        return i;
    }

    /** The adult partner's banner and poster calls (any path naming "poster" gets the poster). */
    private static void adultPartner(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "ok");
        JsonObject b = new JsonObject();
        b.addProperty("out_id", "b1");
        b.addProperty("name", "Live Stage");
        b.addProperty("image", image("live1"));
        b.addProperty("position", "1");
        b.addProperty("obj_type", "link");
        b.addProperty("link", "https://" + StubServer.APP_DOMAIN + "/en/mobile/about-us");
        b.addProperty("target_out_id", "u1");
        b.addProperty("android_app_link", "");
        b.addProperty("ios_app_link", "");
        b.addProperty("fallback_link", "https://" + StubServer.APP_DOMAIN + "/en/mobile/about-us");
        // The partner answer is one fixed banner. For poster paths, out_id and position are
        // dropped and the banner sits under poster rather than in a banners array.
        if (r.path.toLowerCase().contains("poster")) {
            b.remove("out_id");
            b.remove("position");
            o.add("poster", b);
        } else {
            JsonArray list = new JsonArray();
            list.add(b);
            o.add("banners", list);
        }
        r.json(o);
    }

    /** Web pages of app_domain and the carrier sign-up pages; false when the path is none of them. */
    static boolean page(Req r, Store s) {
        // "/en/mobile/help-center" splits into "", "en", "mobile" and "help-center". split drops a
        // trailing empty part, so a trailing slash still gives four parts.
        String[] parts = r.path.split("/");
        if (parts.length == 4 && parts[2].equals("mobile") && (parts[1].equals("en") || parts[1].equals("zh_hk"))) {
            boolean en = parts[1].equals("en");
            switch (parts[3]) {
                case "help-center":
                    r.html(en ? "Help Centre" : "幫助中心", en ? "<p>Sign in with your mobile number. Titles marked free play without credits.</p>"
                            : "<p>請以手機號碼登入。標示免費的節目無需點數。</p>");
                    return true;
                case "terms-of-use":
                    r.html(en ? "Terms of Use" : "使用條款", "<p>" + (en ? "Rentals are valid for 48 hours from payment." : "租借於付款後48小時內有效。") + "</p>");
                    return true;
                case "privacy-policy":
                    r.html(en ? "Privacy Policy" : "私隱政策", "<p>" + (en ? "We keep your mobile number, email and viewing history." : "我們會保存閣下的手機號碼、電郵及觀看紀錄。") + "</p>");
                    return true;
                case "about-us":
                    r.html(en ? "About Us" : "關於我們", "<p>" + (en ? "Movies and dramas on your phone." : "手機上的電影與劇集。") + "</p>");
                    return true;
                case "contact-us":
                    r.html(en ? "Contact Us" : "聯絡我們", "<p>support@example.com</p>");
                    return true;
                default:
                    return false;
            }
        }
        if (r.path.startsWith("/movie-comments/")) {
            String guid = r.path.substring("/movie-comments/".length());
            JsonObject p = s.program(guid);
            if (p == null) {
                return false;
            }
            List<String> list = COMMENTS.computeIfAbsent(guid, k -> new ArrayList<>());
            String who = cookie(r, "username", cookie(r, "mobileno", "guest"));
            if (r.p("comment") != null && !r.p("comment").trim().isEmpty()) {
                list.add(who + ": " + r.p("comment").trim());
            }
            StringBuilder sb = new StringBuilder("<ul>");
            for (String c : list) {
                sb.append("<li>").append(Xml.esc(c)).append("</li>");
            }
            sb.append("</ul><form method=\"post\"><input name=\"comment\"><button type=\"submit\">Post</button></form>");
            r.html(Store.t(p, "title", "en"), sb.toString());
            return true;
        }
        if (r.path.endsWith("/paypal/continue") || r.path.endsWith("/paypal/cancel")) {
            r.html("PayPal", "<p>" + (r.path.endsWith("continue") ? "Returning to the app…" : "Payment cancelled.") + "</p>");
            return true;
        }
        if (r.host.equals("carrier-portal.example")) {
            String back = r.p("returnURL", "http://register.example/cslRegister");
            r.html("Carrier sign-up", "<p>Sign up with your carrier account.</p><a href=\"" + Xml.esc(back) + "\">Continue</a>");
            return true;
        }
        if (r.host.equals("register.example")) {
            r.html("Carrier sign-up", "<p>Your carrier account is linked. Please sign in with your mobile number.</p>");
            return true;
        }
        if (r.host.equals(StubServer.APP_DOMAIN) && r.path.matches("/?")) {
            r.html("Home", "<p>Movies and dramas.</p>");
            return true;
        }
        return false;
    }

    private static String cookie(Req r, String name, String def) {
        String header = r.ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";")) {
                // Splitting on the first "=" keeps any "=" inside the value, and an empty value
                // counts as absent: "a=1; username=bo" gives "bo" for username.
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) {
                    return kv[1];
                }
            }
        }
        return def;
    }

    private static void order(Xml x, JsonObject p, String type, boolean paid, String url, String price) {
        x.open("item").el("isPaid", paid).el("orderURL", url).el("displayType", type).el("isXSpatial", false)
                .el("programGuid", Store.s(p, "guid")).el("programId", Store.s(p, "id")).el("price", price).close("item");
    }

    private static JsonObject jsonOrder(JsonObject p, String type, boolean paid, String url, String price) {
        JsonObject o = new JsonObject();
        o.addProperty("isPaid", String.valueOf(paid));
        o.addProperty("orderURL", url);
        o.addProperty("displayType", type);
        o.addProperty("isXSpatial", "false");
        o.addProperty("programGuid", Store.s(p, "guid"));
        o.addProperty("programId", Store.s(p, "id"));
        o.addProperty("price", price);
        return o;
    }

    private static JsonArray categoryItems(Store s, JsonObject tab, String key, String lang) {
        JsonArray out = new JsonArray();
        for (String id : Store.list(tab, key)) {
            JsonObject c = s.categories.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", id);
            o.addProperty("sortBy", "latest");
            o.addProperty("programClassify", Store.s(c, "programClassify"));
            o.addProperty("detailURL", StubServer.PORTAL + "programList?categoryId=" + id);
            o.addProperty("title", Store.t(c, "title", lang));
            o.addProperty("className", Store.s(c, "className"));
            o.addProperty("warning", Store.s(c, "warning"));
            out.add(o);
        }
        return out;
    }

    private static JsonObject item(JsonObject i, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("vodType", Store.s(i, "vodType"));
        o.addProperty("programGuid", Store.s(i, "guid"));
        o.addProperty("imageURL", image(Store.s(i, "guid")));
        o.addProperty("highImageURL", image(Store.s(i, "guid") + "_h"));
        o.addProperty("detailURL", detailUrl(i));
        o.addProperty("title", Store.t(i, "title", lang));
        o.addProperty("price", priceLabel(i, lang));
        o.addProperty("description", Store.s(i, "description"));
        return o;
    }

    /** The category's titles, latest year first. */
    private static List<JsonObject> items(Store s, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (String guid : Store.list(c, "items")) {
            out.add(s.program(guid));
        }
        // Years compare as strings, newest first. List.sort is stable, so equal years keep
        // catalogue order. A missing year becomes "null", which sorts ahead of digits.
        out.sort((a, b) -> String.valueOf(Store.s(b, "year")).compareTo(String.valueOf(Store.s(a, "year"))));
        return out;
    }

    /** The window [startIndex, endIndex) the call asks for (all when it asks for none). */
    private static <T> List<T> window(Req r, List<T> all) {
        // With 10 items, startIndex=8&endIndex=20 gives items 8 and 9, startIndex=12 gives none,
        // and an endIndex below startIndex gives none. The copy detaches the result from the
        // source list.
        int from = Math.max(0, Math.min(all.size(), parse(r.p("startIndex"), 0)));
        int to = Math.max(from, Math.min(all.size(), parse(r.p("endIndex"), all.size())));
        return new ArrayList<>(all.subList(from, to));
    }

    static int parse(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String image(String name) {
        return StubServer.MEDIA + "/img/" + name + ".png";
    }

    static String detailUrl(JsonObject p) {
        return StubServer.API + ("season".equals(Store.s(p, "kind")) ? "seasonDetail" : "detail") + ".action?programGuid=" + Store.s(p, "guid");
    }

    static String listUrl(JsonObject c) {
        return StubServer.API + (c.has("seasonList") ? "seasonList" : "movieList") + ".action?categoryId=" + Store.s(c, "categoryId") + "&sortBy=latest";
    }

    static String playLabel(String lang) {
        return "en".equals(lang) ? "play" : "播放";
    }

    static String priceLabel(JsonObject p, String lang) {
        if (Store.isFree(p)) {
            return playLabel(lang);
        }
        if (Store.isVip(p)) {
            return "VIP";
        }
        // Free is checked first, so a free VIP title shows the play label. A price of 30 in
        // English reads "30 credits".
        return Store.price(p) + ("en".equals(lang) ? " credits" : " 點");
    }

    /** The caller's own session parameters, to be carried by server-given URLs. */
    static String userParams(Req r) {
        // Each present parameter is appended as &key=encoded value, so "mobileno=123&language=en"
        // gives "&mobileno=123&language=en". The leading & means the result must follow an
        // existing query.
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"mobileno", "token", "areaCode", "language"}) {
            if (r.p(k) != null) {
                sb.append('&').append(k).append('=').append(enc(r.p(k)));
            }
        }
        return sb.toString();
    }

    static String enc(String v) {
        try {
            return java.net.URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
