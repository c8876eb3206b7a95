/*
 * Maps a user balance reply with optional tickets, count, currentBalance and expireDate strings;
 * canBuy derives a purchase flag from the balance.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
<userInfo>
    <acceptPublicize>true</acceptPublicize>
    <accumulatedBalance>10.0000</accumulatedBalance>
    <balanceExpireTime>8</balanceExpireTime>
    <currentBalance>24.1200</currentBalance>
    <freeTrial>true</freeTrial>
    <gender>m</gender>
    <planDesc>Monthly</planDesc>
    <pointsMonthly>600.0000</pointsMonthly>
    <pointsRecharge>100.0000</pointsRecharge>
</userInfo>
*/
@Root(strict = false)
public class UserInfo {
    @Element(required = false)
    private String tickets;

    @Element(required = false)
    private String count;

    @Element(required = false)
    private String currentBalance;

    @Element(required = false)
    private String expireDate; //2019-5-5

    public String getCount() {
        return count;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getTickets() {
        return tickets;
    }

    /**
     * Parses currentBalance as a whole number and returns true only above 30, so 31 gives true and
     * 30 gives false. A decimal string such as 24.1200 does not parse as an integer, so, like null
     * or other unparsable text, it counts as 0 and gives false.
     */
    public Boolean canBuy() {
        if (currentBalance != null) {
            Integer currentBalanceInt = 0;
            try {
                currentBalanceInt = Integer.parseInt(currentBalance);
            } catch (NumberFormatException e) {
            }
            if (currentBalanceInt > 30) {
                return true;
            }
        }
        return false;
    }
}
