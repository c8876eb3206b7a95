/*
 * Carries a result, a message, an error code held as an int rather than a String, and the list of
 * tabs.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CategoryEntity implements Serializable {
    private String result;
    private String message;
    private int errorCode; // 错误码
    private List<TabItemEntity> tabList; //栏目信息

}
