/*
 * Parses a list of feature titles. Each title element inside a featureTitleList path becomes a
 * FeatureTitle, which holds the text of a required value child element.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * {@code
 * Sample :
 * <list>
 *     <featureTitleList>
 *     <title>Monthly Subscription</tile> //1st
 *     <title>Pay Per View</tile> //2nd
 *     </fetureTitleList>
 * </list>
 * }
 */
@Root(name = "featureTitleList", strict = false)
public class SubscribableMonthlyPlanTitleList {
    @ElementList(required = false, inline = true)
    @Path("featureTitleList")
    private List<FeatureTitle> featureTitleList;

    /**
     * Returns the parsed list as it is, which stays null when no title entries arrive.
     */
    public List<FeatureTitle> getFeatureTitles() {
        return featureTitleList;
    }

    @Root(name = "title", strict = false)
    public static class FeatureTitle {
        @Element
        private String value;

        public String getValue() {
            return value;
        }
    }
}
