/*
 * Reads a single required isMyFavorite boolean from an XML response; parsing fails if the element
 * is missing.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class IsMyFavorite {

    @Element
    private Boolean isMyFavorite;

    public Boolean isMyFavorite() {
        return isMyFavorite;
    }
}
