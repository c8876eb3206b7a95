/*
 * One search suggestion: title, program GUID and detail URL, all text.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SearchSuggestItemEntity implements Serializable {
    private String title;
    private String programGuid;
    private String detailURL;

}
