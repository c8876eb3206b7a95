/*
 * Maps a customer-details XML response of five optional string values: payerId, totalAmount,
 * payerStatus, ptoken and payment. Each getter returns the raw text, or null when its element is
 * absent; totalAmount is not parsed as a number.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ObtainCustomerDetails {

    @Element(required = false)
    private String payerId;

    @Element(required = false)
    private String totalAmount;

    @Element(required = false)
    private String payerStatus;

    @Element(required = false)
    private String ptoken;


    @Element(required = false)
    private String payment;

    public String getPayerId() {
        return payerId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getPayerStatus() {
        return payerStatus;
    }

    public String getPtoken() {
        return ptoken;
    }

    public String getPayment() {
        return payment;
    }


}
