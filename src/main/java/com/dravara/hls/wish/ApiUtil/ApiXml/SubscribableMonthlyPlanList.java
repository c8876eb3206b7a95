package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * {@code
 * Sample :
 * <dravara>
 * 	<planList>
 * 		<plan>
 * 			<name>Mobimobi</name>
 * 			<gift>Free<gift>
 * 			<periodDesc>Monthly</periodDesc>
 * 			<points>80<points>
 * 			<amount>$30.00<amount>
 * 			<pointsAccumulation>Y<pointsAccumulation>
 * 			<scopeDesc>Up to 5 devices.<scopeDesc>
 * 			<promotionDesc1>Enjoy total freedom of our rich movies and exciting TV Series on any device - 24/7.<promotionDesc1>
 * 			<promotionDesc2>1 TV Series or 1 Movie is equivalent to 1 Ticket.<promotionDesc2>
 * 			<featureList><feature>Watch FREE on mobile APP<feature><featureList>
 * 			<featureList><feature>80 Free Tickets// 10 for TV Series episode, 20 for Movies, 50 for HD Movies<feature><featureList>
 * 			...
 * 			<featureList><feature>Enjoy anytime, anywhere on your TV<feature><featureList>
 * 			<itunes>Y<itunes>
 * 			<terms2Message1>...<terms2Message1> //1st paragraph
 * 			<terms2Message2>...<terms2Message1> //2nd paragraph
 * 			<terms2Message3>...<terms2Message1> //3rd paragraph
 *          <containSvod>Y<containSvod>
 *          <hintDesc>If selected, All SVOD must be purchased using dravaRa Ticket<hintDesc>
 * 		</plan>
 * 		<plan>
 * 			...
 * 		</plan>
 * 	</planList>
 * </dravara>
 * }
 */
@Root(name = "planList", strict = false)
public class SubscribableMonthlyPlanList {
    /**
     * Plans sit inline under a planList wrapper; if it is absent, getPlans returns null rather
     * than an empty list.
     */
    @ElementList(required = false, inline = true)
    @Path("planList")
    private List<PlanLists> planList;

    public List<PlanLists> getPlans() {
        return planList;
    }

    @Root(name = "plan", strict = false)
    public static class PlanLists {
        @Element(required = false)
        private String id;  //monthly_tvb 0001

        @Element(required = false)
        private String name; //Mobimobi

        @Element(required = false)
        private String gift; //Sub Offer - Get 10 Tickets (worth $90)

        @Element(required = false)
        private String periodDesc; //Monthly

        @Element(required = false)
        private String periodValue;

        @Element(required = false)
        private String points; //80

        /**
         * The element name is spelled "amoumt", so the XML must use that spelling for this value
         * to bind.
         */
        @Element(required = false)
        private String amoumt; //3000

        @Element(required = false)
        private String pointsAccumulation; //Y

        @Element(required = false)
        private String scopeDesc; //Up to 5 devices.

        @Element(required = false)
        private String promotionDesc1; //Enjoy total freedom of our rich movies and exciting TV Series on any device - 24/7.

        @Element(required = false)
        private String promotionDesc2; //Enjoy total freedom of our rich movies and exciting TV Series on any device - 24/7.

        /**
         * Each plan can repeat feature entries under featureList; this list is null when none are
         * present.
         */
        @ElementList(required = false, inline = true)
        @Path("featureList")
        private List<FeatureList> featureList;

        @Element(required = false)
        private String imgUrl;

        /**
         * The successMessage, failMessage and terms2Message lists are read from wrapper elements
         * of those names, separate from the numbered single-string fields below.
         */
        @ElementList(required = false, inline = true)
        @Path("successMessage")
        private List<Message> successMessage;

        @ElementList(required = false, inline = true)
        @Path("failMessage")
        private List<Message> failMessage;

        @ElementList(required = false, inline = true)
        @Path("terms2Message")
        private List<Message> terms2Message;

        @Element(required = false)
        private String successMessage1; //Payment is verifying..., Successfully pay. Please go to Google Play and Payment > Billing History to check result.

        @Element(required = false)
        private String successMessage2; //Successfully pay. Please go to Google Play and Payment > Billing History to check result.

        @Element(required = false)
        private String failMessage1; //Information is Missing

        @Element(required = false)
        private String failMessage2; //No Google Payment Success Message

        @Element(required = false)
        private String terms2Message1; //Payment is handled by Google as soon as payment is successful, you will be charged and enjoy freedom to watch all*.

        @Element(required = false)
        private String terms2Message2; //Package will be activated as soon as payment is successful. Points are added immediately as free gifts.

        @Element(required = false)
        private String terms2Message3; //Payment is handled by Google as soon as payment is successful, you will be charged and enjoy freedom to watch all*.

        @Element(required = false)
        private String terms2Message4; //Payment is handled by Google as soon as payment is successful, you will be charged and enjoy freedom to watch all*.

        @Element(required = false)
        private String trialDesc; //3 Months Free Trial*

        @Element(required = false)
        private String freeTrialMonth; //3

        @Element(required = false)
        private String containSvod; //Y

        @Element(required = false)
        private String hintDesc; //If selected, All SVOD must be purchased using dravaRa Ticket

        @Element(required = false)
        private String hintDesc2; //If selected, All SVOD must be purchased using dravaRa Ticket

        /**
         * Each message needs a value child or parsing of the whole response fails.
         */
        @Root(name = "message", strict = false)
        public static class Message {
            @Element
            private String value;

            public String getValue() {
                return value;
            }
        }

        /**
         * Each feature needs a value child, just like Message.
         */
        @Root(name = "feature", strict = false)
        public static class FeatureList {
            @Element
            private String value;

            public String getValue() {
                return value;
            }
        }

        public String getId() {
            return id;
        }

        /**
         * Reads amoumt as whole cents and returns whole units with integer division, e.g. "3000"
         * becomes "30" and "2999" becomes "29". A value that does not parse as an integer, such as
         * "$30.00", is returned unchanged, and null stays null.
         */
        public String getAmoumt() {
            if (amoumt != null) {
                Integer priceInt = 0;
                try {
                    priceInt = Integer.parseInt(amoumt);
                    return String.valueOf((priceInt/100));
                } catch (NumberFormatException e) {
                }
            }
            return amoumt;
        }

        public String getPoints() {
            return points;
        }

        public String getFreeTrialMonth() {
            return freeTrialMonth;
        }

        public String getName() {
            return name;
        }

        public String getContainSvod() {
            return containSvod;
        }

        public String getHintDesc() {
            return hintDesc;
        }

        public String getHintDesc2() {
            return hintDesc2;
        }

        public String getScopeDesc() {
            return scopeDesc;
        }

        public String getPeriodValue() {
            return periodValue;
        }

        public String getPeriodDesc() {
            return periodDesc;
        }

        public String getTrialDesc() {
            return trialDesc;
        }

        public String getPointsAccumulation() {
            return pointsAccumulation;
        }

        public String getGift() {
            return gift;
        }

        public String getTerms2Message1() {
            return terms2Message1;
        }

        public String getTerms2Message2() {
            return terms2Message2;
        }

        public String getTerms2Message3() {
            return terms2Message3;
        }

        public String getTerms2Message4() {
            return terms2Message4;
        }

        public String getSuccessMessage1() {
            return successMessage1;
        }

        public String getSuccessMessage2() {
            return successMessage2;
        }

        public String getFailMessage1() {
            return failMessage1;
        }

        public String getFailMessage2() {
            return failMessage2;
        }

        /**
         * The list getters on this class return null when their elements are absent, so callers
         * must check for null.
         */
        public List<FeatureList> getFeatureList() {
            return featureList;
        }

        public List<Message> getTerms2Message() {
            return terms2Message;
        }

        public List<Message> getSuccessMessage() {
            return successMessage;
        }

        public List<Message> getFailMessage() {
            return failMessage;
        }

        public String getPromotionDesc1() {
            return promotionDesc1;
        }

        public String getPromotionDesc2() {
            return promotionDesc2;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
