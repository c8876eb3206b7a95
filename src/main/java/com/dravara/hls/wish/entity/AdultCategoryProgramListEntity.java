/*
 * Serializable Lombok data holder for one category group and the program items it contains.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdultCategoryProgramListEntity implements Serializable {

    private String categoryTitle;
    private String categoryId;
    /**
     * Primitive int, so it is 0 when never set.
     */
    private int total;
    private List<AdultCategoryProgramItemEntity> items;

}
