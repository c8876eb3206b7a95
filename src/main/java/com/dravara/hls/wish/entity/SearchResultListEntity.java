/*
 * Reply of searchMovieList: result, message and error code, plus the SearchItemEntity rows.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SearchResultListEntity implements Serializable {
    private String result;
    private String message;
    private String errorCode;
    private List<SearchItemEntity> programList;

}
