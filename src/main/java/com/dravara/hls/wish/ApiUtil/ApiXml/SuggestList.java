/*
 * Parses search suggestions into a list of strings, one per title entry; the list element itself
 * is required.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// for searching recommendation
@Root(strict = false)
public class SuggestList {

    @ElementList(entry = "title")
    private List<String> suggestList;

    public List<String> getTitles() {
        return suggestList;
    }
}
