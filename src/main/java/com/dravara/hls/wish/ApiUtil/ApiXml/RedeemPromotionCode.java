/*
 * Reads a promotion-code redemption response with two required strings, currentBalance and
 * balanceExpireTime; a missing element fails the parse.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RedeemPromotionCode {

    @Element
    private String currentBalance;

    @Element
    private String balanceExpireTime;

    public String getBalanceExpireTime() {
        return balanceExpireTime;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

}
