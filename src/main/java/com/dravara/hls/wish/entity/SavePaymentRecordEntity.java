/*
 * Reply of savePaymentRecord and saveGooglePaymentRecord: only result, message and error code.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SavePaymentRecordEntity implements Serializable {
    private String result;
    private String message;
    private String errorCode;

}
