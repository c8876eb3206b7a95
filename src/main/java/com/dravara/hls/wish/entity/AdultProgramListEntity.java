/*
 * Pairs a result string with a list of AdultProgramItemEntity entries, with accessors generated by
 * Lombok @Data.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdultProgramListEntity implements Serializable {
    private String result;
    private List<AdultProgramItemEntity> item;
}
