/*
 * Maps a status reply whose result, message and errorCode elements are all required, so a reply
 * missing any of them fails to parse.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Result {
    @Element
    private String result; //Y

    @Element
    private String message; //API validation failed

    @Element
    private String errorCode; //WISH-ERR-108

    public String getSuccess() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
