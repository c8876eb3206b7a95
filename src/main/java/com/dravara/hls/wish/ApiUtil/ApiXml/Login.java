/*
 * Maps a login XML response that has a required token, an optional partner and an optional nested
 * plan element. The getPlan* and getDisplayPrice accessors forward to the nested Plan, so they
 * need the plan element to have been present. getPlan returns the Plan itself, which lets callers
 * check it for null first.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Login {

    @Element(required = false)
    private String partner;
    /**
     * Required: a login response without a token element fails to parse.
     */
    @Element
    private String token;

    @Element(required = false)
    private Plan plan;

    public String getPartner() {
        return partner;
    }

    public String getToken() {
        return token;
    }

    /**
     * Precondition for this and the other plan accessors below: the response contained a plan
     * element, since plan is dereferenced without a check.
     */
    public String getPlanAmount() {
        return plan.getAmount();
    }

    public String getPlanName() {
        return plan.getName();
    }

    public String getDisplayPrice() {
        return plan.getDisplayPrice();
    }

    public String getPlanActionButton() {
        return plan.getActionButton();
    }

    public String getPlanDetail() {
        return plan.getDetail();
    }

    public String getPlanTerms() {
        return plan.getTerms();
    }

    public Plan getPlan() {
        return plan;
    }

    /**
     * Nested plan details. Every field is optional and is null when its element is absent.
     */
    @Root(strict = false)
    public static class Plan {
        @Element(required = false)
        private String amount;

        @Element(required = false)
        private String name;

        @Element(required = false)
        private String displayPrice;

        @Element(required = false)
        private String detail;

        @Element(required = false)
        private String actionButton;

        @Element(required = false)
        private String terms;

        public String getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }

        public String getDisplayPrice() {
            return displayPrice;
        }

        public String getDetail() {
            return detail;
        }

        public String getActionButton() {
            return actionButton;
        }

        public String getTerms() {
            return terms;
        }

    }
}
