/*
 * Serializable bean for one adult-program entry, with accessors, equals, hashCode and toString
 * generated by Lombok @Data.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdultProgramItemEntity implements Serializable {
    private String title;
    private int order;
    private String image;
}
