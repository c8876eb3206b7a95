/*
 * Holds the data of one subscribable monthly plan as string fields, four string lists and two
 * flags, filled one setter at a time. The lists grow through append-only add methods and are
 * handed out as the live internal lists, so callers see and can change the item's own state. Being
 * Serializable with only strings, ArrayLists and booleans as fields, a whole item can be written
 * to a serialized form.
 */
package com.dravara.hls.wish.ItemAdapter.PlanItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscribableMonthlyPlanItem implements Serializable {
    /**
     * The image URL and the two promotion descriptions start out null, unlike the other string
     * fields, so readers must handle null until a setter runs.
     */
    private String imgUrl;
    private String planId = "";
    private String amount = "";
    /**
     * Points and containSvod default to a dash rather than an empty string, so an unset value
     * reads back as "-".
     */
    private String points = "-";
    private String freeTrialMonth = "";
    private String gift = "";
    private String planName = "";
    private String containSvod = "-";
    private String hintDesc = "";
    private String hintDesc2 = "";
    private String scopeDesc = "";
    private String periodValue = "";
    private String periodDesc = "";
    private String trialDesc = "";
    private String pointsAccumulation = "";
    private String promotionDesc1;
    private String promotionDesc2;
    /**
     * Each list starts empty and grows only through its add method; order is insertion order and
     * duplicates are kept.
     */
    private List<String> featureList = new ArrayList<>();
    private List<String> terms2Message = new ArrayList<>();
    private List<String> successMessage = new ArrayList<>();
    private List<String> failMessage = new ArrayList<>();
    /**
     * Both flags start false; nothing in this class changes them except their setters.
     */
    private boolean clickable = false;
    private boolean selected = false;

    /**
     * Amounts are kept as text, so no parsing or validation happens here.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setContainSvod(String containSvod) {
        this.containSvod = containSvod;
    }

    public void setFreeTrialMonth(String freeTrialMonth) {
        this.freeTrialMonth = freeTrialMonth;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setHintDesc(String hintDesc) {
        this.hintDesc = hintDesc;
    }

    public void setHintDesc2(String hintDesc2) {
        this.hintDesc2 = hintDesc2;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public void setPeriodDesc(String periodDesc) {
        this.periodDesc = periodDesc;
    }

    public void setTrialDesc(String trialDesc) {
        this.trialDesc = trialDesc;
    }

    public void setScopeDesc(String scopeDesc) {
        this.scopeDesc = scopeDesc;
    }

    public void setPointsAccumulation(String pointsAccumulation) {
        this.pointsAccumulation = pointsAccumulation;
    }

    /**
     * Appends one entry rather than replacing the list, so calling it twice with the same text
     * stores it twice.
     */
    public void addFeatureList(String feature) {
        this.featureList.add(feature);
    }

    public void addTerms2Message(String terms2Message) {
        this.terms2Message.add(terms2Message);
    }

    public void addSuccessMessage(String successMessage) {
        this.successMessage.add(successMessage);
    }

    public void addFailMessage(String failMessage) {
        this.failMessage.add(failMessage);
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    /**
     * Overwrites the "-" default; passing null stores null.
     */
    public void setPoints(String points) {
        this.points = points;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getAmount() {
        return amount;
    }

    public String getContainSvod() {
        return containSvod;
    }

    public String getFreeTrialMonth() {
        return freeTrialMonth;
    }

    public String getGift() {
        return gift;
    }

    public String getHintDesc() {
        return hintDesc;
    }

    public String getHintDesc2() {
        return hintDesc2;
    }

    public String getPeriodDesc() {
        return periodDesc;
    }

    public String getPeriodValue() {
        return periodValue;
    }

    public String getPointsAccumulation() {
        return pointsAccumulation;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPoints() {
        return points;
    }

    public String getScopeDesc() {
        return scopeDesc;
    }

    public String getTrialDesc() {
        return trialDesc;
    }

    /**
     * Returns the internal list itself, so adding to or clearing the result changes this item.
     */
    public List<String> getFeatureList() {
        return featureList;
    }

    public List<String> getTerms2Message() {
        return terms2Message;
    }

    public List<String> getSuccessMessage() {
        return successMessage;
    }

    public List<String> getFailMessage() {
        return failMessage;
    }

    /**
     * Selection is plain state here; this class does not tie it to clickable.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPromotionDesc1() {
        return promotionDesc1;
    }

    public void setPromotionDesc1(String promotionDesc1) {
        this.promotionDesc1 = promotionDesc1;
    }

    public String getPromotionDesc2() {
        return promotionDesc2;
    }

    public void setPromotionDesc2(String promotionDesc2) {
        this.promotionDesc2 = promotionDesc2;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
