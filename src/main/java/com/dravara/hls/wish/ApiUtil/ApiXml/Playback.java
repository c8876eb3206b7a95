/*
 * Reads the single required url element of a playback response; parsing fails without it.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Playback {

    @Element
    private String url;

    public String getUrl() {
        return url;
    }
}
