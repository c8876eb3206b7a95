/*
 * Serializable Lombok data holder for one program entry listed within a category group.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdultCategoryProgramItemEntity implements Serializable {

    private String vodType;
    private String programGuid;
    private String imageURL;
    private String highImageURL;
    private String detailURL;
    private String title;
    /**
     * Held as text, not as a number.
     */
    private String price;
    private String description;

}
