/*
 * Serializable Lombok bean for a personal cinema program: VOD type, GUID, detail URL, Google and
 * Apple product IDs, registration URL, PayPal data and mini-site.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class PersonalCinemaProgramEntity implements Serializable {
    private String vodType;
    private String programGuid;
    private String detailURL;
    private String google_product_id;
    private String apple_product_id;
    private String register_url;
    private String paypal_data;
    private String cinema_mini_site;
}
