/*
 * Maps optional showGoogle and showPaypal strings from a dravara root; Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import lombok.Data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "dravara", strict = false)
@Data
public class SubscribableMonthlyPlan {
    @Element(required =false)
    private String showGoogle;
    @Element(required =false)
    private String showPaypal;
}
