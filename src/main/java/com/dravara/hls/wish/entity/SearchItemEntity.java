/*
 * One row of a searchMovieList reply, held in SearchResultListEntity.programList; every field is
 * text, duration and year included.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SearchItemEntity implements Serializable {
    private String programId;
    private String programGuid;
    private String title;
    private String detailURL;
    private String imageURL;
    private String actor;
    private String director;
    private String duration;
    private String year;
    private String vodType;
    private String className;

}
