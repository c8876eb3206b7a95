/*
 * Parses an XML element and converts it into an AdTag via toAdTag, normalizing the raw strings on
 * the way. Duration becomes an int, rating loses its double quotes, and category turns from a
 * bracketed, quoted list into a List of strings.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import com.dravara.hls.wish.lorvera.AdTag;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Lorvera {

    /**
     * Required; parsing fails without ap.
     */
    @Element
    private String ap;

    @Element(required = false)
    private String category;

    @Element(required = false)
    private String rating;

    @Element(required = false)
    private String duration;

    public String getAp() {
        return ap;
    }

    /**
     * Missing, empty or non-numeric duration all give 0; a bad value only prints the stack trace.
     * For example, "30" gives 30 and "abc" gives 0.
     */
    public int getDuration() {
        int durationInt = 0;
        if (duration != null && duration.length() > 0) {
            try {
                durationInt = Integer.parseInt(duration);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
        return durationInt;
    }

    public String getCategory() {
        return category;
    }

    public String getRating() {
        // An absent or empty rating yields "" rather than null, and a quoted value such as "PG" in
        // quotes comes back as PG.
        String ratingStr = "";
        if (rating != null && rating.length() > 0) {
            ratingStr = rating.replace("\"", "");
        }
        return ratingStr;
    }

    public AdTag toAdTag() {
        // The ap value fills both of the first two AdTag arguments. Category text such as
        // ["a","b"] has its quotes and brackets stripped, giving a,b, and is then split on commas
        // into [a, b]. trim applies only to the whole string, so with ["a", "b"] the second
        // element keeps its leading space. An absent or empty category passes null.
        return new AdTag(getAp(), getAp(), getDuration(),(getCategory() == null || getCategory().length() == 0) ? null : Arrays.asList((getCategory().replace("\"","").replace("[","").replace("]","").trim().split(","))), getRating());
    }
}
