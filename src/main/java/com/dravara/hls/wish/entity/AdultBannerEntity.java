package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdultBannerEntity implements Serializable {

    /**
     * msg : string
     * banners : [{"out_id":"string","name":"string","image":"string","position":"string","obj_type":"string","link":"string","target_out_id":"string","android_app_link":"string","ios_app_link":"string","fallback_link":"string"}]
     */

    private String msg;
    /**
     * Each element must stay Serializable for the whole entity to serialize.
     */
    private List<BannerItem> banners;

    @Data
    public static class BannerItem implements Serializable {
        /**
         * out_id : string
         * name : string
         * image : string
         * position : string
         * obj_type : string
         * link : string
         * target_out_id : string
         * android_app_link : string
         * ios_app_link : string
         * fallback_link : string
         */

        private String out_id;
        private String name;
        private String image;
        private String position;
        private String obj_type;
        private String link;
        private String target_out_id;
        private String android_app_link;
        private String ios_app_link;
        private String fallback_link;

    }
}
