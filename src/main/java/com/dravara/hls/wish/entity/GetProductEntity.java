/*
 * Holds a reply with result, message, errorCode and productId, where every field, including the
 * error code, is a String.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetProductEntity implements Serializable {
    private String errorCode;
    private String message;
    private String productId;
    private String result;
}
