/*
 * Serializable Lombok bean holding a Google Pay action's result, error code and message, plus
 * mobile number, area code and package name.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class GooglePayActionEntity implements Serializable {
    private String areaCode;
    private String errorCode;
    private String message;
    private String mobileno;
    private String packageName;
    private String result;
}
