/*
 * Maps a user's profile reply, whose values all sit inside a profile child element, into string
 * fields plus two booleans. Some getters return raw values; others normalise them, so email,
 * gender and name come back as empty strings rather than null, and gender gets a capitalised first
 * letter. The remaining methods derive purchase and plan decisions: balance checks from
 * currentBalance, plan state from planName and contractStatus, and termination by comparing
 * contractTerminate with the current time, with isTerminate and needChoosePlan both building on
 * hasPlan.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import com.util.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
<userInfo>
<profile>
<birthday>2018-01-01</birthday>
<gender>MALE</gender>
<email/>
<contractStart>2018-06-12</contractStart>
<contractStatus>Disabled</contractStatus>
<cancelEffectiveDate>2018-06-12</cancelEffectiveDate>
<planName/>
<pointsMonthly/>
<pointsRecharge>0</pointsRecharge>
<currentBalance/>
<acceptPublicize>false</acceptPublicize>
<accumulatedBalance/>
<balanceExpireTime/>
<planDesc/>
<freeTrial>false</freeTrial>
<genraIDs/>
<name>test</name>
<userWalletId>11</userWalletId>
<activeUserId/>
<isEverFreeTrial>true</isEverFreeTrial>
<isUiShowTerminateMonthlyPlanButton>false</isUiShowTerminateMonthlyPlanButton>
</profile>
</userinfo>
 */
@Root(strict = false)
public class UserProfile implements Serializable {
    /**
     * Every mapped field below is read from inside the profile child element, not from the root; a
     * missing element leaves the field at its default.
     */
    @Element(required = false)
    @Path("profile")
    private String name;

    @Element(required = false)
    @Path("profile")
    private String planName;

    @Element(required = false)
    @Path("profile")
    private String planDesc;

    @Element(required = false)
    @Path("profile")
    private String contractTerminate;//合约终止時間

    @Element(required = false)
    @Path("profile")
    private String pointsMonthly;   //月度套餐積分

    @Element(required = false)
    @Path("profile")
    private String pointsRecharge;

    @Element(required = false)
    @Path("profile")
    private String accumulatedBalance;

    @Element(required = false)
    @Path("profile")
    private String balanceExpireTime;

    @Element(required = false)
    @Path("profile")
    private String currentBalance;//microfox wallet points

    @Element(required = false)
    @Path("profile")
    private String acceptPublicize;

    @Element(required = false)
    @Path("profile")
    private String birthday;

    @Element(required = false)
    @Path("profile")
    private String gender;

    @Element(required = false)
    @Path("profile")
    private String email;

    @Element(required = false)
    @Path("profile")
    private String genraIDs;


    /**
     * Primitive booleans stay false when the element is absent, so a missing isEverFreeTrial makes
     * canFreeTrial return true.
     */
    @Element(required = false)
    @Path("profile")
    private boolean isEverFreeTrial;

    @Element(required = false)
    @Path("profile")
    private boolean isUiShowTerminateMonthlyPlanButton;

    @Element(required = false)
    @Path("profile")
    private String freeTrial;

    @Element(required = false)
    @Path("profile")
    private String cancelEffectiveDate;//取消套餐时间

    @Element(required = false)
    @Path("profile")
    private String contractStart; //套餐開始時間

    @Element(required = false)
    @Path("profile")
    private String contractStatus;

    @Element(required = false)
    @Path("profile")
    private String terminateStatus;//合約終止状态 yes

    @Element(required = false)
    @Path("profile")
    private String terminateMessage;//合約終止顯示消息


    private Calendar calendar;
    private SimpleDateFormat formatter;

    public String getContractStatus() {
        return contractStatus;
    }

    public String getAcceptPublicize() {
        return acceptPublicize;
    }

    public String getAccumulatedBalance() {
        return accumulatedBalance;
    }

    public String getBalanceExpireTime() {
        return balanceExpireTime;
    }


    /**
     * Only null becomes an empty string; an empty birthday element is returned as it is.
     */
    public String getBirthday() {
        if (birthday == null) {
            return "";
        } else {
            return birthday;
        }
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getEmail() {
        if (email == null || email.isEmpty()) {
            return "";
        } else {
            return email;
        }
    }

    /**
     * Null, empty and the exact lower-case value unknown all give an empty string. Otherwise only
     * the first character is upper-cased, so m becomes M, female becomes Female and MALE stays
     * MALE.
     */
    public String getGender() {
        if (gender == null || gender.isEmpty()) {
            return "";
        } else if (gender.equals("unknown")) {
            return "";
        } else {
            String first = gender.substring(0,1);
            String after = gender.substring(1);
            String convertToUpper = first.toUpperCase() + after;
            return convertToUpper;
        }
    }

    public String getFreeTrial() {
        return freeTrial;
    }

    /**
     * Follows the getGender rule without capitalising: null, empty or exactly unknown give an
     * empty string, and any other name comes back unchanged.
     */
    public String getUserName() {
        if (name == null || name.isEmpty()) {
            return "";
        } else if(name.equals("unknown")){
            return "";
        } else {
            return name;
        }
    }

    public String getGenraIDs() {
        return genraIDs;
    }

    public void setGenraIDs(String genraIDs) {
        this.genraIDs = genraIDs;
    }

    public String getCancelEffectiveDate() {
        return cancelEffectiveDate;
    }

    public String getContractStart() {
        return contractStart;
    }

    public String getPlanName() {
        return planName;
    }

    public String getContractTerminate() {
        return contractTerminate;
    }

    public String getPointsMonthly() {
        return pointsMonthly;
    }

    public String getPointsRecharge() {
        return pointsRecharge;
    }

    public String getPlanDesc() {
        return planDesc;
    }

    public String getTerminateMessage() {
        return terminateMessage;
    }

    public String getTerminateStatus() {
        return terminateStatus;
    }

    /**
     * Parses the balance as a decimal and returns true only when it is strictly above 30, so
     * 24.1200 gives false and 30.5 gives true. A null or unparsable value stays at 0 and gives
     * false.
     */
    public Boolean canBuy() {
        if (currentBalance != null) {
            Double currentBalanceDouble = 0.00;
            try {
                currentBalanceDouble = Double.parseDouble(currentBalance);
            } catch (NumberFormatException e) {
            }
            if (currentBalanceDouble > 30) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPlan() {
        return !CommonUtils.isNullOrEmpty(planName);
    }

    /**
     * Case-insensitive match against enabled, so Enabled and ENABLED also count. contractStatus
     * must be non-null when this is called, because it is lower-cased without a check.
     */
    public boolean isMonthlyPlan() {
        return contractStatus.toLowerCase().equals("enabled");
    }

    /**
     * True when currentBalance parses to a value above zero, for example 0.01; a null, unparsable
     * or zero balance gives false.
     */
    public boolean isNonMonthlyPlan() {
        Double planDesc = 0.00;
        try {
            if (currentBalance != null) {
                planDesc = Double.parseDouble(currentBalance);
            }
        } catch (NumberFormatException e) {
        }
        return  planDesc > 0.00;
    }
    public boolean canFreeTrial() {
        return !isEverFreeTrial;
    }

    /**
     * The date parses to midnight at the start of that day in the default time zone, so the
     * contract already counts as ended for that whole day. Returns true only when a plan name is
     * also present. A parse failure prints the stack trace and returns false.
     */
    public boolean isTerminate() {
        if (contractTerminate != null && !contractTerminate.isEmpty()) {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dateTerminateTime = formatter.parse(contractTerminate);
                Date dateNow = new Date();
                Boolean isTerminate = dateNow.after(dateTerminateTime);
                if (hasPlan() && isTerminate) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Because isTerminate is false whenever hasPlan is false, this reduces to having no plan name;
     * isTerminate is only evaluated when no plan exists.
     */
    public boolean needChoosePlan() {
        return !hasPlan() && !isTerminate();
    }

    public boolean showChoosePlan(boolean isGoogleReviewing) {
        return !hasPlan() && isGoogleReviewing;
    }

    /**
     * The flag is checked first, so contractStatus is only read when isGoogleReviewing is true.
     */
    public boolean isShowMonthlyPlan(boolean isGoogleReviewing) {
        return isGoogleReviewing && isMonthlyPlan();
    }
}
