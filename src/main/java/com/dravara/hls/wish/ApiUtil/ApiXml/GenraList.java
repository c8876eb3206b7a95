/*
 * Deserializes a list of genre entries, each with a name and an ID. Both the wrapper and the entry
 * class implement Serializable.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GenraList implements Serializable {

/**
 * Not marked optional, so the list element must be present for parsing to succeed.
 */
@ElementList
private List<genraListItem> genraList;

    /**
     * Counts the parsed entries and relies on deserialization having filled the list.
     */
    public int getCount(){
        return genraList.size();
    }
    public List<genraListItem> getGenraList(){
        return genraList;
    }
    @Root(strict = false)
    public static class genraListItem implements Serializable {
        /**
         * Both entry elements are required, so an entry missing either fails the parse.
         */
        @Element
        private String genraName;
        @Element
        private String genraID;

        public String getGenraName() {
            return genraName;
        }

        public String getGenraID() {
            return genraID;
        }
    }
}
