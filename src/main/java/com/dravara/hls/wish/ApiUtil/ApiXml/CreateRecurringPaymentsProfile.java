/*
 * Holds two optional values read from a recurring-payment profile XML response, contractNo and
 * profileStatus; each stays null when its element is absent.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CreateRecurringPaymentsProfile {

    @Element(required = false)
    private String contractNo;

    @Element(required = false)
    private String profileStatus;

    public String getContractNo() {
        return contractNo;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

}
