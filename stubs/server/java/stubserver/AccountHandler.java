// Stand-in server (stubs/server): account calls — login, tokens, registration, passwords, profile,
// genres, parental passcode, promotion codes, messages, favourites list.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Xml;

final class AccountHandler {

    private AccountHandler() {
    }

    /** The caller, or null after answering "please log in" (a guest may not make this call). */
    static Store.User need(Req r, Store s, String root) {
        Store.User u = s.user(r);
        if (u == null) {
            r.xml(Xml.fail(root, "Please log in first.", "WISH-ERR-100").done());
        }
        return u;
    }

    static boolean handle(Req r, Store s) {
        Store.User u;
        switch (r.name) {
            case "login": {
                u = s.find(r.p("areaCode"), r.p("mobileno", ""));
                if (u == null || !u.password.equals(r.p("password"))) {
                    r.xml(Xml.fail("login", "Mobile number or password is incorrect.", "WISH-ERR-101").done());
                    return true;
                }
                u.rememberMe = "true".equals(r.p("rememberme"));
                r.header("Set-Cookie", "JSESSIONID=" + s.newSession(u) + "; Path=/");
                r.xml(Xml.ok("login", "Login successful.").el("token", s.issueToken(u)).el("partner", u.partner).done());
                return true;
            }
            case "logout": {
                s.tokens.remove(r.p("token", ""));
                if (r.session != null) {
                    s.sessions.remove(r.session);
                }
                r.xml(Xml.ok("logout", "Logged out.").done());
                return true;
            }
            case "autoLogin.v2": {
                Store.Token old = s.tokens.get(r.p("token", ""));
                String key = old != null ? old.userKey : r.session == null ? null : s.sessions.get(r.session);
                u = key == null ? null : s.users.get(key);
                if (u == null || !u.mobile.equals(r.p("mobileno")) || !u.rememberMe) {
                    r.json(StubServer.json(false, "Please log in again."));
                    return true;
                }
                s.tokens.remove(r.p("token", ""));
                JsonObject o = StubServer.json(true, "OK");
                o.addProperty("token", s.issueToken(u));
                r.header("Set-Cookie", "JSESSIONID=" + s.newSession(u) + "; Path=/");
                r.json(o);
                return true;
            }
            case "register":
            case "register2": {
                String mobile = r.p("mobileno", "");
                String email = r.p("email", "");
                if (!mobile.matches("\\d{8}")) {
                    r.xml(Xml.fail("register", "Please enter an 8-digit mobile number.", "WISH-ERR-110").done());
                } else if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    r.xml(Xml.fail("register", "Please enter a valid email address.", "WISH-ERR-111").done());
                } else if (s.find(r.p("areaCode"), mobile) != null) {
                    r.xml(Xml.fail("register", "This mobile number is already registered.", "WISH-ERR-112").done());
                } else {
                    u = s.newUser(r.p("areaCode", "852"), mobile, Store.digits(6));
                    u.email = email;
                    u.name = r.p("name", "");
                    u.acceptPublicize = "yes".equals(r.p("acceptPublicize")) ? "yes" : "no";
                    sms(s, u, "Your password is " + u.password);
                    r.header("Set-Cookie", "JSESSIONID=" + s.newSession(u) + "; Path=/");
                    r.xml(Xml.ok("register", "Registration successful. Your password has been sent by SMS.")
                            .el("token", s.issueToken(u)).el("partner", u.partner).done());
                }
                return true;
            }
            case "getResetPasswordCode": {
                u = s.find(r.p("areaCode"), r.p("mobileno", ""));
                if (u == null) {
                    r.xml(Xml.fail("response", "This mobile number is not registered.", "WISH-ERR-120").done());
                    return true;
                }
                u.resetCode = Store.digits(6);
                sms(s, u, "Your verification code is " + u.resetCode);
                r.xml(Xml.ok("response", "A verification code has been sent by SMS.").done());
                return true;
            }
            case "resetPassword": {
                u = s.find(r.p("areaCode"), r.p("mobileno", ""));
                if (u == null || u.resetCode == null || !u.resetCode.equals(r.p("resetCode"))) {
                    r.xml(Xml.fail("response", "The verification code is incorrect.", "WISH-ERR-121").done());
                    return true;
                }
                u.resetCode = null;
                u.password = Store.digits(6);
                sms(s, u, "Your new password is " + u.password);
                r.xml(Xml.ok("response", "A new password has been sent by SMS.").done());
                return true;
            }
            case "changePassword": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                String np = r.p("newPassword", "");
                if (!u.password.equals(r.p("password")) || np.isEmpty() || !np.equals(r.p("confirmPassword"))) {
                    r.xml(Xml.fail("response", "Invalid input.", "WISH-ERR-130").done());
                    return true;
                }
                u.password = np;
                r.xml(Xml.ok("response", "Password changed.").done());
                return true;
            }
            case "userInfo": {
                if ((u = need(r, s, "userInfo")) == null) {
                    return true;
                }
                r.xml(Xml.ok("userInfo", "OK").el("tickets", 0).el("count", 0).el("currentBalance", u.balance())
                        .el("expireDate", expiry()).done());
                return true;
            }
            case "userProfile": {
                if ((u = need(r, s, "userInfo")) == null) {
                    return true;
                }
                JsonObject plan = u.plan;
                Xml x = Xml.ok("userInfo", "OK").open("profile")
                        .el("name", u.name).el("email", u.email).el("gender", u.gender).el("birthday", u.birthday)
                        .el("planName", plan == null ? null : Store.s(plan, "name"))
                        .el("planDesc", plan == null ? null : Store.s(plan, "periodDesc"))
                        .el("contractStatus", plan == null ? "Disabled" : "Enabled")
                        .el("contractStart", u.contractStart)
                        .el("pointsMonthly", u.pointsMonthly)
                        .el("pointsRecharge", u.pointsRecharge)
                        .el("currentBalance", u.balance()).el("accumulatedBalance", u.balance())
                        .el("balanceExpireTime", expiry())
                        .el("acceptPublicize", u.acceptPublicize).el("genraIDs", u.genraIDs)
                        .el("isEverFreeTrial", u.everFreeTrial)
                        .el("isUiShowTerminateMonthlyPlanButton", plan != null)
                        .el("freeTrial", false).el("terminateStatus", "no");
                r.xml(x.close("profile").done());
                return true;
            }
            case "updateUserProfile": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                u.name = r.p("name");
                u.email = r.p("email");
                u.gender = r.p("gender", "unknown");
                u.birthday = r.p("birthday", "");
                u.acceptPublicize = "yes".equals(r.p("acceptPublicize")) ? "yes" : "no";
                r.xml(Xml.ok("response", "Updated successfully.").done());
                return true;
            }
            case "setSelectedGenra": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                String[] ids = r.p("selectedGenraIDs", "").split(",");
                boolean ok = ids.length >= 1 && ids.length <= 3;
                for (String id : ids) {
                    ok &= genre(s, id) != null;
                }
                if (!ok) {
                    r.xml(Xml.fail("response", "Please choose 1 to 3 genres.", "WISH-ERR-141").done());
                    return true;
                }
                u.genraIDs = r.p("selectedGenraIDs");
                r.xml(Xml.ok("response", "Updated successfully.").done());
                return true;
            }
            case "genraList": {
                Xml x = Xml.ok("response", "OK").open("genraList");
                for (JsonElement e : s.cat.getAsJsonArray("genres")) {
                    x.open("item").el("genraID", Store.s(e.getAsJsonObject(), "id"))
                            .el("genraName", Store.s(e.getAsJsonObject(), "name")).close("item");
                }
                r.xml(x.close("genraList").done());
                return true;
            }
            case "checkParentalPasscode": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                if (u.parentalCode.equals(r.p("parentalCode"))) {
                    r.xml(Xml.ok("response", "OK").done());
                } else {
                    r.xml(Xml.fail("response", "The parental passcode is incorrect.", "WISH-ERR-150").done());
                }
                return true;
            }
            case "parentalPassword": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                String np = r.p("newPasscode", "");
                if (!u.parentalCode.equals(r.p("oldPasscode"))) {
                    r.xml(Xml.fail("response", "The old passcode is incorrect.", "WISH-ERR-151").done());
                } else if (!np.matches("\\d{4}") || !np.equals(r.p("confirmPasscode"))) {
                    r.xml(Xml.fail("response", "The new passcode must be 4 digits and match its confirmation.", "WISH-ERR-152").done());
                } else {
                    u.parentalCode = np;
                    r.xml(Xml.ok("response", "Parental passcode changed.").done());
                }
                return true;
            }
            case "redeemPromotionCode": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                String code = r.p("promotionCode", r.p("code", "")).trim().toUpperCase();
                JsonObject promo = null;
                for (JsonElement e : s.cat.getAsJsonArray("promotions")) {
                    if (Store.s(e.getAsJsonObject(), "code").equals(code)) {
                        promo = e.getAsJsonObject();
                    }
                }
                if (promo == null) {
                    r.xml(Xml.fail("response", "This promotion code is not valid.", "WISH-ERR-160")
                            .el("currentBalance", u.balance()).el("balanceExpireTime", expiry()).done());
                } else if (!u.redeemed.add(code)) {
                    r.xml(Xml.fail("response", "This promotion code has already been used.", "WISH-ERR-161")
                            .el("currentBalance", u.balance()).el("balanceExpireTime", expiry()).done());
                } else {
                    u.recharge(promo.get("credits").getAsInt());
                    r.xml(Xml.ok("response", "Code redeemed: " + promo.get("credits").getAsInt() + " credits added.")
                            .el("currentBalance", u.balance()).el("balanceExpireTime", expiry()).done());
                }
                return true;
            }
            case "messageList": {
                if ((u = need(r, s, "messageList")) == null) {
                    return true;
                }
                int unread = 0;
                for (JsonElement e : s.cat.getAsJsonArray("messages")) {
                    unread += u.readMessages.contains(Store.s(e.getAsJsonObject(), "messageID")) ? 0 : 1;
                }
                Xml x = Xml.ok("messageList", "OK").el("msgTotalNo", s.cat.getAsJsonArray("messages").size()).el("unreadMsgNo", unread);
                if (!"true".equals(r.p("numberOnly"))) {
                    x.open("messageList");
                    for (JsonElement e : s.cat.getAsJsonArray("messages")) {
                        JsonObject m = e.getAsJsonObject();
                        x.open("item").el("messageID", Store.s(m, "messageID")).el("title", Store.s(m, "title"))
                                .el("description", Store.s(m, "description")).el("dateTime", Store.s(m, "dateTime"))
                                .el("read", u.readMessages.contains(Store.s(m, "messageID")))
                                .el("imageURL", StubServer.MEDIA + "/img/msg_" + Store.s(m, "messageID") + ".png").close("item");
                    }
                    x.close("messageList");
                }
                r.xml(x.done());
                return true;
            }
            case "readMessages": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                for (String id : r.p("messageIDs", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        u.readMessages.add(id.trim());
                    }
                }
                r.xml(Xml.ok("response", "OK").done());
                return true;
            }
            case "favoriteList": {
                if ((u = need(r, s, "response")) == null) {
                    return true;
                }
                Xml x = Xml.ok("response", "OK").open("favoriteList");
                for (String guid : u.favourites) {
                    JsonObject p = s.program(guid);
                    x.open("item").el("imageURL", BrowseHandler.image(guid)).el("programGuid", guid)
                            .el("title", Store.t(p, "title", r.lang())).el("viewCount", 0)
                            .el("detailURL", BrowseHandler.detailUrl(p)).el("class", Store.s(p, "class")).close("item");
                }
                r.xml(x.close("favoriteList").done());
                return true;
            }
            default:
                return false;
        }
    }

    static JsonObject genre(Store s, String id) {
        for (JsonElement e : s.cat.getAsJsonArray("genres")) {
            if (Store.s(e.getAsJsonObject(), "id").equals(id.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Credits stay valid for a year from today. */
    static String expiry() {
        return Store.day(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
    }

    /**
     * Nothing is sent. The text is only put into s.sms under the user's mobile number and printed
     * to standard output, even though the register and password replies tell the user it went by
     * SMS.
     */
    private static void sms(Store s, Store.User u, String text) {
        s.sms.put(u.mobile, text);
        System.out.println("----->StubServer SMS to " + u.area + " " + u.mobile + ": " + text);
    }
}
