/*
 * Serializable Lombok holder for one tab: identifiers, three category lists and one program
 * entity.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TabItemEntity implements Serializable {
        private String tabId;
        private String tabName;
        private String type;
        /**
         * Lombok setters store these lists as passed, without copying or null checks.
         */
        private List<CategoryItemEntity> mainCategoryList;
        private List<CategoryItemEntity> promoteCategoryList;
        private List<CategoryItemEntity> rollingCategoryList;
        private PersonalCinemaProgramEntity program;
}
