/*
 * Maps a register XML reply onto two optional strings, token and partner, which the getters return
 * unchanged. With strict = false, the parser skips any other elements it finds.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * <?xml version="1.0" encoding="UTF-8"?>
 * <register>
 *    <token>TOKEN_PLACEHOLDER</token>
 *    <partner>dravara</partner>
 * </register>
 */
@Root(strict = false)
public class Register2 {
    @Element(required = false)
    private String token;

    @Element(required = false)
    private String partner;

    public String getToken() {
        return token;
    }

    public String getPartner() {
        return partner;
    }
}
