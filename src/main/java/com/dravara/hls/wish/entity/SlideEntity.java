/*
 * Serializable Lombok holder grouping slide items with a result and date-range strings.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SlideEntity implements Serializable {
    private String result;
    private String startDate;
    private String endDate;
    private List<SlideItemEntity> item;

}
