/*
 * Serializable Lombok holder describing one slide: text, colors, link fields and several image
 * strings.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SlideItemEntity implements Serializable {
    private String title;
    private String content;
    private String textColor;
    private String bgColor;
    private String link;
    /**
     * Lombok derives accessor names from these underscored fields as written, such as
     * getAction_in_app.
     */
    private String action_in_app;
    private String categoryId;
    private String programGuid;
    private String image;
    private String mobile_image;
    private String app_image;
    private String detailURL;
}
