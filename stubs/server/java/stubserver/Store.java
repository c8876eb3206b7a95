// Stand-in server (stubs/server): its state — the catalogue file, registered users, tokens,
// sessions, purchases and pending payments. Kept in memory; a restart starts from catalogue.json again.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** Thrown when a call carries a token that is unknown or past its time: answered with errorCode 0x800A1000. */
    static final class Expired extends RuntimeException {
    }

    public static final class User {
        public String area, mobile, password, name, email, gender, birthday, acceptPublicize, genraIDs, parentalCode;
        public String partner = "dravara";
        /** The user's credit is in two parts: the month's plan credits and the credits recharged (seeded, redeemed, topped up). */
        public int pointsMonthly;
        public int pointsRecharge;
        public boolean everFreeTrial;
        public boolean rememberMe;
        public JsonObject plan;
        public String contractStart;
        public String resetCode;
        public final Set<String> favourites = new LinkedHashSet<>();
        public final Map<String, Long> bookmarks = new HashMap<>();
        public final List<Rental> rentals = new ArrayList<>();
        public final Set<String> readMessages = new LinkedHashSet<>();
        public final Set<String> redeemed = new LinkedHashSet<>();
        /** Display type last asked for by checkPlay, per program: where payPlay's playback URL points. */
        public final Map<String, String> lastDisplayType = new HashMap<>();

        String key() {
            return area + ":" + mobile;
        }

        public int balance() {
            return pointsMonthly + pointsRecharge;
        }

        void recharge(int credits) {
            pointsRecharge += credits;
        }

        /** Pays with credit, the month's plan credits first. */
        void spend(int credits) {
            int monthly = Math.min(pointsMonthly, credits);
            pointsMonthly -= monthly;
            pointsRecharge -= credits - monthly;
        }
    }

    public static final class Rental {
        public String guid;
        public int price;
        public long time;
        public long expires;
    }

    public static final class Token {
        String userKey;
        long expires;
    }

    /** A pending PayPal payment: a plan agreement, a credit top-up or a personal-cinema title. */
    public static final class Tx {
        String id, kind, userKey, planId, programGuid, continueURL, cancelURL, payerId;
        int amount;
        boolean approved;
    }

    static final long RENTAL_MILLIS = 48L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject cat;
    final Map<String, JsonObject> programs = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Tx> payments = new HashMap<>();
    /** Ratings per program: user key → score. */
    final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    /** Texts the server would send by SMS, last per mobile number (tests read passwords and codes here). */
    public final Map<String, String> sms = new HashMap<>();
    /** Ad-tracking events received, "event:creative". */
    public final List<String> adEvents = new ArrayList<>();

    Store(File catalogue) throws IOException {
        cat = new JsonParser().parse(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : cat.getAsJsonArray("programs")) {
            programs.put(s(e.getAsJsonObject(), "guid"), e.getAsJsonObject());
        }
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            categories.put(s(e.getAsJsonObject(), "categoryId"), e.getAsJsonObject());
        }
        for (JsonElement e : cat.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(s(o, "areaCode"), s(o, "mobileno"), s(o, "password"));
            u.name = s(o, "name");
            u.email = s(o, "email");
            u.gender = s(o, "gender");
            u.birthday = s(o, "birthday");
            u.acceptPublicize = s(o, "acceptPublicize");
            u.genraIDs = s(o, "genraIDs");
            u.parentalCode = s(o, "parentalCode");
            u.recharge(o.get("balance").getAsInt());
            u.everFreeTrial = o.get("everFreeTrial").getAsBoolean();
        }
    }

    User newUser(String area, String mobile, String password) {
        User u = new User();
        u.area = area;
        u.mobile = mobile;
        u.password = password;
        u.name = "";
        u.email = "";
        u.gender = "unknown";
        u.birthday = "";
        u.acceptPublicize = "no";
        u.genraIDs = "";
        u.parentalCode = "0000";
        users.put(u.key(), u);
        return u;
    }

    User find(String area, String mobile) {
        return users.get((area == null || area.isEmpty() ? "852" : area) + ":" + mobile);
    }

    String issueToken(User u) {
        Token t = new Token();
        t.userKey = u.key();
        t.expires = System.currentTimeMillis() + StubServer.tokenTtlMillis;
        String id = "T" + random(16);
        tokens.put(id, t);
        return id;
    }

    String newSession(User u) {
        String sid = random(24);
        sessions.put(sid, u.key());
        return sid;
    }

    /**
     * The caller: by mobileno + token when the call carries them, else by the session cookie.
     * Null for a guest (mobileno or token "UNKNOWN", or neither nor a session). A token that is
     * unknown or past its time throws {@link Expired}.
     */
    User user(StubServer.Req r) {
        String mobile = r.p("mobileno");
        String token = r.p("token");
        if (mobile == null && token == null) {
            String key = r.session == null ? null : sessions.get(r.session);
            return key == null ? null : users.get(key);
        }
        if (mobile == null || token == null || mobile.isEmpty() || token.isEmpty()
                || "UNKNOWN".equals(mobile) || "UNKNOWN".equals(token)) {
            return null;
        }
        Token t = tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new Expired();
        }
        User u = users.get(t.userKey);
        if (u == null || !u.mobile.equals(mobile)) {
            throw new Expired();
        }
        return u;
    }

    /** As {@link #user} but an ended token counts as a guest (calls the app cannot renew). */
    User userOrGuest(StubServer.Req r) {
        try {
            return user(r);
        } catch (Expired e) {
            return null;
        }
    }

    JsonObject program(String guid) {
        return guid == null ? null : programs.get(guid);
    }

    /** Whether the user may watch the program now: free titles for any user, else a valid rental or (VIP titles) an active plan. */
    boolean entitled(User u, JsonObject p) {
        if (u == null || p == null) {
            return false;
        }
        if (isFree(p)) {
            return true;
        }
        if (isVip(p)) {
            return u.plan != null;
        }
        return rental(u, s(p, "guid")) != null;
    }

    Rental rental(User u, String guid) {
        long now = System.currentTimeMillis();
        for (Rental r : u.rentals) {
            if (r.guid.equals(guid) && r.expires > now) {
                return r;
            }
        }
        return null;
    }

    Rental rent(User u, JsonObject p) {
        Rental r = new Rental();
        r.guid = s(p, "guid");
        r.price = price(p);
        r.time = System.currentTimeMillis();
        r.expires = r.time + RENTAL_MILLIS;
        u.rentals.add(r);
        return r;
    }

    static boolean isFree(JsonObject p) {
        return "free to watch".equals(s(p, "vodType"));
    }

    static boolean isVip(JsonObject p) {
        String v = s(p, "vodType");
        return "vip".equals(v) || "vip unlimited watch".equals(v) || "hmv fun".equals(v);
    }

    static int price(JsonObject p) {
        return p.has("price") ? p.get("price").getAsInt() : 0;
    }

    JsonObject plan(String id) {
        for (JsonElement e : cat.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (s(plan, "id").equals(id) || id != null && id.startsWith(s(plan, "id") + "_")) {
                return plan;
            }
        }
        return null;
    }

    void activatePlan(User u, JsonObject plan) {
        u.plan = plan;
        u.contractStart = day(System.currentTimeMillis());
        u.everFreeTrial = true;
        u.pointsMonthly += plan.get("points").getAsInt();
    }

    Tx newTx(String kind, User u, String continueURL, String cancelURL) {
        Tx tx = new Tx();
        tx.id = "EC-" + random(10).toUpperCase();
        tx.kind = kind;
        tx.userKey = u.key();
        tx.continueURL = continueURL;
        tx.cancelURL = cancelURL;
        payments.put(tx.id, tx);
        return tx;
    }

    /** The caller's latest approved transaction of that kind (the app sends only its payerId back). */
    Tx approvedTx(User u, String kind, String payerId) {
        Tx found = null;
        for (Tx tx : payments.values()) {
            if (tx.approved && tx.kind.equals(kind) && tx.userKey.equals(u.key())
                    && (payerId == null || payerId.equals(tx.payerId))) {
                found = tx;
            }
        }
        return found;
    }

    /** String member, or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Text in the caller's language from a {"en":…, "zh_HK":…} member (or a plain string). */
    static String t(JsonObject o, String key, String lang) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonElement v = e.getAsJsonObject().get(lang);
            return (v == null ? e.getAsJsonObject().get("en") : v).getAsString();
        }
        return e.getAsString();
    }

    static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonArray a = o.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static String random(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
