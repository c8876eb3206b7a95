/*
 * Serializable bean of text-only order fields for one program, including price; Lombok @Data
 * generates getters, setters, equals, hashCode and toString.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProgramOrderItemEntity implements Serializable {

    /**
     * "true" or "false" as text.
     */
    private String isPaid;
    private String orderURL;
    private String displayType;
    private String isXSpatial;
    private String programGuid;
    private String programId;
    private String price;

}
