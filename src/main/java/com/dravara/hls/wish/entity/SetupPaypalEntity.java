/*
 * Serializable Lombok holder pairing result, message and error code with a payment URL.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SetupPaypalEntity implements Serializable{
    private String result;
    private String message;
    private String errorCode;
    private String paymentUrl;


}
