package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of the "version" call: the latest published version, whether updating is mandatory
 * ("1") and the notice shown in the update dialog.
 */
@Root(strict = false)
public class CheckVersion {

    @Element(required = false)
    private String isForce;

    @Element(required = false)
    private String version;

    @Element(required = false)
    private String notice;

    public String getIsForce() {
        return isForce;
    }

    public String getVersion() {
        return version;
    }

    public String getNotice() {
        return notice;
    }
}
