/*
 * Maps a bookmark reply whose required position element is returned as a raw string.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoBookmark {
    @Element
    private String position;

    public String getPosition() {
        return position;
    }

}
