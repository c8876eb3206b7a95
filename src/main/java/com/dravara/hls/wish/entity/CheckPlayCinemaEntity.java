package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * Flags such as playable and freePlayable are Strings, not booleans; serializing this also
 * requires LorveraEntity to be Serializable.
 */
@Data
public class CheckPlayCinemaEntity implements Serializable {
    private String result;
    private String message;
    private String errorCode;
    private String type;
    private LorveraEntity lorvera;
    private String freePlayable;
    private String suggestedAction;
    private String suggestedDesc;
    private String redirectURL;
    private String shouldPromptForPreview;
    private String playable;
    private String payment;
    private String rechargePayment;
    private String button;
}
