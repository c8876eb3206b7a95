/*
 * Holds one program-detail response: result, message and errorCode, one program with its order
 * list, and a list of category items. Lombok's @Data generates getters, setters, equals, hashCode
 * and toString for the outer class and both nested classes. The nested classes are not static, so
 * each of their instances belongs to an enclosing ProgramDetailEntity.
 */
package com.dravara.hls.wish.entity;

import com.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ProgramDetailEntity implements Serializable {
    private String result;
    private String message;
    private String errorCode;
    private ProgramEntity program;
    private List<CategoryItemEntity> categoryList;

    @Data
    public class ProgramEntity implements Serializable {
        private String svodPaidStatus;
        private String vodType;
        private String programId;
        private String programGuid;
        private String title;
        private String categoryId;
        private String actor;
        private String director;
        private String duration;
        private String endDate;
        private String startPosition;
        private String endPosition;
        private String className;
        private String warning;
        private String year;
        private String locale;//语音语言
        private String imageURL;
        private String highImageURL;
        private String keyartImageURL;//电影海报
        private String gCastImageURL;
        private String gCastHighImageURL;
        private String description;
        private String movieScore;
        private String userScore;//用户评分
        private String userCount;//用户评分总人数
        private List<ProgramOrderItemEntity> orderList;

        /**
         * The null-or-empty check runs first so that toUpperCase is never called on a null
         * className. The match ignores case: "iii" or "III" gives true, while null, "" or "IIB"
         * give false.
         */
        public boolean isR18() {
            return !CommonUtils.isNullOrEmpty(className) && className.toUpperCase().equals("III");
        }
    }

    /**
     * Separate from ProgramEntity, so its categoryId, title and className are not shared with the
     * program's fields.
     */
    @Data
    public class CategoryItemEntity implements Serializable {
        private String categoryId;
        private String sortBy;
        private String nodeType;
        private String imageURL;
        private String detailURL;
        private String className;
        private String title;
        private String warning;
    }
}
