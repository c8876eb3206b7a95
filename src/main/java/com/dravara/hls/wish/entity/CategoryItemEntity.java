/*
 * Describes one category using only String fields: its id, sort key, classification, detail URL,
 * title, class name and warning text.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class CategoryItemEntity implements Serializable {
    private String categoryId; // id
    private String sortBy;
    private String programClassify; // 分类
    private String detailURL; // 详情信息URL
    private String title; // 栏目名称
    private String className; // 分类名称
    private String warning; // 提示
}
