package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * Same response shape as the banner entity, but with a single poster object instead of a list.
 */
@Data
public class AdultPosterEntity implements Serializable {

    /**
     * msg : string
     * poster : {"name":"string","image":"string","obj_type":"string","link":"string","target_out_id":"string","android_app_link":"string","ios_app_link":"string","fallback_link":"string"}
     */

    private String msg;
    /**
     * The nested type is Serializable so this field does not block serializing the entity.
     */
    private PosterData poster;

    @Data
    public static class PosterData implements Serializable {
        /**
         * name : string
         * image : string
         * obj_type : string
         * link : string
         * target_out_id : string
         * android_app_link : string
         * ios_app_link : string
         * fallback_link : string
         */

        private String name;
        private String image;
        private String obj_type;
        private String link;
        private String target_out_id;
        private String android_app_link;
        private String ios_app_link;
        private String fallback_link;
    }
}
