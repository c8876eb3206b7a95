/*
 * Maps a purchased-items XML response whose entries are item elements nested in a list child of
 * the root, which is also named list. Each entry holds optional strings for the program, image,
 * detail link and purchase details. getProgramList returns null rather than an empty list when no
 * item is present.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "list", strict = false)
public class PurchasedList {

    /**
     * The inline list reads item elements directly inside the nested list element, with no further
     * wrapper.
     */
    @Path("list")
    @ElementList(inline = true, required = false)
    private List<ProgramList> list;

    public List<ProgramList> getProgramList() {
        return list;
    }
    /**
     * One purchased entry, read from an item element. Every field is an optional string that is
     * null when absent.
     */
    @Root(name="item", strict = false)
    public static class ProgramList {

        @Element(required = false)
        private String programGuid;

        @Element(required = false)
        private String title;

        /**
         * Read from its own programTitle element, independent of title, so the two can differ or
         * either can be null.
         */
        @Element(required = false)
        private String programTitle;


        @Element(required = false)
        private String imageURL;

        @Element(required = false)
        private String detailURL;

        @Element(required = false)
        private String purchasedInfo;

        /**
         * Price and time are kept as the raw text and are not parsed.
         */
        @Element(required = false)
        private String purchasedPrice;

        @Element(required = false)
        private String purchasedTime;


        public String getProgramGuid() {
            return programGuid;
        }

        public String getTitle() {
            return title;
        }


        public String getProgramTitle() {
            return programTitle;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getDetailURL() {
            return detailURL;
        }

        public String getPurchasedInfo() {
            return purchasedInfo;
        }

        public String getPurchasedPrice() {
            return purchasedPrice;
        }

        public String getPurchasedTime() {
            return purchasedTime;
        }
    }
}
