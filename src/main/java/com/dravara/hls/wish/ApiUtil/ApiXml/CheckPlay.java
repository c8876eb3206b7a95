/*
 * Maps a play-permission XML response with Simple XML. The root is non-strict, so unknown elements
 * are skipped, and playable is the only element that must be present for parsing to succeed. Most
 * getters return the raw strings, while getUserCount and isTooManyUsers derive values from
 * userCount and canPlay.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CheckPlay {

    private static final int MAX_USER_COUNT = 2;

    @Element(required = false)
    private String button;

    @Element(required = false)
    private String payment;

    @Element(required = false)
    private Boolean canPlay;

    /**
     * Required element: a response without playable fails to deserialize.
     */
    @Element
    private Boolean playable;

    @Element(required = false)
    private String redirectURL;

    @Element(required = false)
    private String rechargePayment;

    @Element(required = false)
    private String shouldPromptForPreview;

    @Element(required = false)
    private String type;

    @Element(required = false)
    private String suggestedAction;

    @Element(required = false)
    private String suggestedDesc;

    @Element(required = false)
    private Lorvera lorvera;

    @Element(required = false)
    private String userCount;

    public String getButton() {
        return button;

    }

    public String getPayment() {
        return payment;
    }

    public Boolean getPlayable() {
        return playable;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public String getRechargePayment() {
        return rechargePayment;
    }

    public String getShouldPromptForPreview() {
        return shouldPromptForPreview;
    }

    public String getType() {
        return type;
    }

    public String getSuggestedAction() {
        return suggestedAction;
    }

    public String getSuggestedDesc() {
        return suggestedDesc;
    }
    public int getUserCount() {
        // Missing or empty text yields 0. Otherwise the text is parsed as a decimal int, so "3"
        // gives 3 and a non-numeric value throws NumberFormatException.
        return (userCount == null || userCount.isEmpty()) ? 0 : Integer.parseInt(userCount);
    }

    /**
     * Decided by canPlay, not by userCount: true exactly when the response's canPlay is false.
     * This is the only place canPlay is read.
     */
    public boolean isTooManyUsers() {
        return !canPlay;
    }
    public Lorvera getLorvera() {
        return lorvera;
    }
}
