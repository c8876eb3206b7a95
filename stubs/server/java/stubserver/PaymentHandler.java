// Stand-in server (stubs/server): plans and payments — the plan list, PayPal's approval pages and
// NVP-style calls, Play billing records. Payment services answer unpaid (no payment completes)
// unless test code sets StubServer.paymentsPaid = true.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Xml;

final class PaymentHandler {

    static final String PAYPAL = "https://www.paypal.example/checkout";

    private PaymentHandler() {
    }

    static boolean handle(Req r, Store s) {
        Store.User u;
        switch (r.name) {
            case "getSubscribableMonthlyPlan": {
                Xml x = Xml.ok("dravara", "OK").el("showGoogle", 1).el("showPaypal", 1).open("featureTitleList");
                for (JsonElement t : s.cat.getAsJsonArray("featureTitles")) {
                    x.open("title").el("value", t.getAsString()).close("title");
                }
                x.close("featureTitleList").open("planList");
                for (JsonElement e : s.cat.getAsJsonArray("plans")) {
                    JsonObject p = e.getAsJsonObject();
                    x.open("plan").el("id", Store.s(p, "id")).el("name", Store.s(p, "name")).el("gift", Store.s(p, "gift"))
                            .el("periodDesc", Store.s(p, "periodDesc")).el("periodValue", Store.s(p, "periodValue"))
                            .el("points", p.get("points").getAsInt()).el("amoumt", p.get("amount").getAsInt())
                            .el("pointsAccumulation", "Y").el("scopeDesc", "Up to 5 devices.")
                            .el("promotionDesc1", p.get("points").getAsInt() + " credits every month")
                            .el("promotionDesc2", "Cancel any time").el("imgUrl", BrowseHandler.image("plan_" + Store.s(p, "id")))
                            .open("featureList");
                    for (String f : Store.list(p, "features")) {
                        x.open("feature").el("value", f).close("feature");
                    }
                    x.close("featureList")
                            .open("terms2Message").open("message").el("value", "HK$" + p.get("amount").getAsInt() / 100
                                    + " per month, renewed automatically until cancelled.").close("message").close("terms2Message")
                            .open("successMessage").open("message").el("value", "Welcome to the " + Store.s(p, "name") + " plan.")
                            .close("message").close("successMessage")
                            .open("failMessage").open("message").el("value", "The payment was not completed.").close("message").close("failMessage")
                            .el("trialDesc", Store.s(p, "trialDesc")).el("freeTrialMonth", Store.s(p, "freeTrialMonth"))
                            .el("containSvod", "Y").el("hintDesc", "Credits can be used for rentals.").el("hintDesc2", "Plan starts today.")
                            .close("plan");
                }
                r.xml(x.close("planList").done());
                return true;
            }
            case "getProductByPayMethod": {
                JsonObject plan = s.plan(r.p("planId"));
                String type = r.p("payType", "");
                boolean ok = plan != null && (type.equals("google_monthly_plan") || type.equals("paypal_monthly_plan"));
                JsonObject o = StubServer.json(ok, ok ? "OK" : "No such plan or pay method.");
                if (ok) {
                    o.addProperty("productId", Store.s(plan, "id") + (type.startsWith("google") ? "_gp" : "_pp"));
                }
                r.json(o);
                return true;
            }
            case "googlePayAction": {
                u = s.userOrGuest(r);
                JsonObject plan = s.plan(r.p("productId", r.p("purchaseId")));
                boolean ok = u != null && plan != null && StubServer.paymentsPaid && !r.p("purchaseToken", "").isEmpty();
                if (ok) {
                    s.activatePlan(u, plan);
                }
                JsonObject o = StubServer.json(ok, ok ? "Subscription activated." : "The purchase could not be verified.");
                o.addProperty("areaCode", r.p("areaCode", ""));
                o.addProperty("mobileno", r.p("mobileno", ""));
                o.addProperty("packageName", r.p("packageName", ""));
                r.json(o);
                return true;
            }
            case "saveGooglePaymentRecord": {
                u = s.userOrGuest(r);
                JsonObject p = s.program(r.p("programGuid"));
                boolean ok = u != null && p != null && StubServer.paymentsPaid && !r.p("purchaseToken", "").isEmpty();
                if (ok) {
                    s.rent(u, p);
                }
                r.json(StubServer.json(ok, ok ? "Payment recorded." : "The purchase could not be verified."));
                return true;
            }
            case "SetupPaymentAuthorization":
            case "SetExpressCheckout": {
                if ((u = AccountHandler.need(r, s, "response")) == null) {
                    return true;
                }
                boolean plan = r.name.equals("SetupPaymentAuthorization");
                int amount = BrowseHandler.parse(r.p("amount"), 0);
                if (plan ? s.plan(r.p("planId")) == null : amount <= 0) {
                    r.xml(Xml.fail("response", plan ? "No such plan." : "Invalid amount.", "WISH-ERR-400").done());
                    return true;
                }
                Store.Tx tx = s.newTx(plan ? "plan" : "topup", u, r.p("continueURL"), r.p("cancelURL"));
                tx.planId = r.p("planId");
                tx.amount = plan ? s.plan(tx.planId).get("amount").getAsInt() : amount;
                r.xml(Xml.ok("response", "OK").el("paymentUrl", PAYPAL + "?ptoken=" + tx.id).done());
                return true;
            }
            case "setupPaypal": {
                u = s.userOrGuest(r);
                JsonObject p = s.program(r.p("programGuid"));
                if (u == null || p == null) {
                    r.json(StubServer.json(false, u == null ? "Please log in first." : "This title is not available."));
                    return true;
                }
                Store.Tx tx = s.newTx("cinema", u, r.p("continueURL"), r.p("cancelURL"));
                tx.programGuid = Store.s(p, "guid");
                tx.amount = BrowseHandler.parse(r.p("payment"), Store.price(p)) * 100;
                JsonObject o = StubServer.json(true, "OK");
                o.addProperty("paymentUrl", PAYPAL + "?ptoken=" + tx.id);
                r.json(o);
                return true;
            }
            case "ObtainCustomerDetails":
            case "GetExpressCheckoutDetails":
            case "ObtainPersonalCinema": {
                Store.Tx tx = s.payments.get(r.p("ptoken", ""));
                if (tx == null || !tx.approved || !StubServer.paymentsPaid) {
                    r.xml(Xml.fail("response", "The payment was not completed.", "WISH-ERR-410").done());
                    return true;
                }
                r.xml(Xml.ok("response", "OK").el("payerId", tx.payerId).el("totalAmount", tx.amount).el("payerStatus", "verified")
                        .el("ptoken", tx.id).el("payment", tx.amount / 100).done());
                return true;
            }
            case "CreateRecurringPaymentsProfile":
            case "DoExpressCheckoutPayment": {
                if ((u = AccountHandler.need(r, s, "response")) == null) {
                    return true;
                }
                boolean plan = r.name.equals("CreateRecurringPaymentsProfile");
                Store.Tx tx = s.approvedTx(u, plan ? "plan" : "topup", r.p("payerId"));
                if (tx == null || !StubServer.paymentsPaid) {
                    r.xml(Xml.fail("response", "The payment was not completed.", "WISH-ERR-410").done());
                    return true;
                }
                s.payments.remove(tx.id);
                if (plan) {
                    s.activatePlan(u, s.plan(tx.planId));
                    r.xml(Xml.ok("response", "Subscription activated.").el("contractNo", "C-" + tx.id.substring(3))
                            .el("profileStatus", "ActiveProfile").done());
                } else {
                    u.recharge(tx.amount / 100);
                    r.xml(Xml.ok("response", (tx.amount / 100) + " credits added.").done());
                }
                return true;
            }
            case "savePaymentRecord": {
                u = s.userOrGuest(r);
                Store.Tx tx = s.payments.get(r.p("ptoken", ""));
                boolean ok = u != null && tx != null && tx.approved && StubServer.paymentsPaid && "cinema".equals(tx.kind)
                        && tx.userKey.equals(u.key()) && tx.payerId.equals(r.p("payerId"));
                if (ok) {
                    s.payments.remove(tx.id);
                    s.rent(u, s.program(tx.programGuid));
                }
                r.json(StubServer.json(ok, ok ? "Payment recorded." : "The payment was not completed."));
                return true;
            }
            default:
                return false;
        }
    }

    /** PayPal's approval pages: the checkout page, approve (redirects to the app's continue URL) and cancel. */
    static void page(Req r, Store s) {
        Store.Tx tx = s.payments.get(r.p("ptoken", ""));
        if (tx == null) {
            r.html("PayPal", "<p>This payment has expired.</p>");
        } else if (r.path.equals("/checkout/approve")) {
            if (!StubServer.paymentsPaid) {
                r.html("PayPal", "<p>The payment was declined.</p><a id=\"cancel\" href=\"" + Xml.esc(tx.cancelURL) + "\">Back</a>");
                return;
            }
            tx.approved = true;
            // The payer id is built from the user's mobile number here. Real PayPal issues its own
            // opaque PayerID, which has no link to the buyer's phone.
            tx.payerId = "PAYER-" + s.users.get(tx.userKey).mobile;
            // On approval, real Express Checkout returns to the return URL with the checkout token
            // in a parameter named token, plus PayerID. This stub sends the transaction id as
            // ptoken instead, and always joins it with "?".
            r.redirect(tx.continueURL + "?ptoken=" + tx.id + "&PayerID=" + tx.payerId);
        } else if (r.path.equals("/checkout/cancel")) {
            s.payments.remove(tx.id);
            r.redirect(tx.cancelURL);
        } else {
            r.html("PayPal", "<p>Pay HK$" + tx.amount / 100 + "</p>"
                    + "<a id=\"approve\" href=\"" + PAYPAL + "/approve?ptoken=" + tx.id + "\">Agree and pay</a> "
                    + "<a id=\"cancel\" href=\"" + PAYPAL + "/cancel?ptoken=" + tx.id + "\">Cancel</a>");
        }
    }
}
