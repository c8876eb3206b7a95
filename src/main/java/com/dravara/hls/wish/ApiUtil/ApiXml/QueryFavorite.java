/*
 * Maps a favorites XML response: item elements nested under a favoriteList child of the root. Each
 * holds an image URL, GUID, title, view count, detail link and a value taken from the class
 * element. getFavoriteList returns null when no item is present.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "favoriteList", strict = false)
public class QueryFavorite {

    @Path("favoriteList")
    @ElementList(inline = true, required = false)
    private List<FavoriteList> favoriteList;

    public List<FavoriteList> getFavoriteList() {
        return favoriteList;
    }

    @Root(name = "item", strict = false)
    public static class FavoriteList {

        @Element(required = false)
        private String imageURL;

        @Element(required = false)
        private String programGuid;

        @Element(required = false)
        private String title;

        /**
         * Kept as text; the view count is not parsed as a number.
         */
        @Element(required = false)
        private String viewCount;

        @Element(required = false)
        private String detailURL;

        /**
         * Read from the class element but exposed as programStatus, since class cannot be a Java
         * field name.
         */
        @Element(name = "class", required = false)
        private String programStatus;


        public String getProgramGuid() {
            return programGuid;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getTitle() {
            return title;
        }

        public String getDetailURL() {
            return detailURL;
        }

        public String getProgramStatus() {
            return programStatus;
        }

        public String getViewCount() {
            return viewCount;
        }
    }
}
