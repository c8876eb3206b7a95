/*
 * Reply of getProgramList: result, message and error code, plus the ProgramItemEntity rows; Lombok
 * @Data adds accessors.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ProgramListEntity implements Serializable {
    private String result;
    private String message;
    private String errorCode;
    private List<ProgramItemEntity> programList;

}
