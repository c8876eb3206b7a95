/*
 * Maps a reply carrying one optional paymentUrl string, which its getter returns unchanged.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SetupPaymentAuthorization {
    @Element(required = false)
    private String paymentUrl;

    public String getPaymentUrl() {
        return paymentUrl;
    }
}
