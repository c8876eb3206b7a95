/*
 * Lombok-generated data holder for a category response, carrying status strings and a list of
 * program groups.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdultCategoryListEntity implements Serializable {

    private String result;
    private String message;
    private String errorCode;
    private List<AdultCategoryProgramListEntity> programList;

}
