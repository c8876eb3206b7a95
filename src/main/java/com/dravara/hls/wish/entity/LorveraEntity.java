/*
 * Holds ad metadata as raw strings and turns it into an AdTag. Hand-written getters replace
 * Lombok's for duration and rating: duration is parsed to an int and rating has its quotes
 * stripped. toAdTag builds the tag from these cleaned values.
 */
package com.dravara.hls.wish.entity;

import com.dravara.hls.wish.lorvera.AdTag;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;

@Data
public class LorveraEntity implements Serializable {

    private String ap;
    private String duration;
    private String category;
    private String rating;

    /**
     * A null, empty or non-numeric duration gives 0. For example, "30" gives 30, while "3.5"
     * prints a stack trace and gives 0.
     */
    public int getDuration() {
        int dura = 0;
        if (duration != null && duration.length() > 0) {
            try {
                dura = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return dura;
    }

    /**
     * A null or empty rating becomes an empty string, so toAdTag never passes null here. Any
     * double quotes around a value such as PG are removed.
     */
    public String getRating() {
        String ra = "";
        if (rating != null && rating.length() > 0) {
            ra = rating.replace("\"", "");
        }
        return ra;
    }

    /**
     * ap fills both of the first two AdTag arguments, and an empty category gives null. A category
     * of ["a", "b"] splits into "a" and " b", because trim runs only on the whole string, so the
     * space after each comma stays.
     */
    public AdTag toAdTag() {
        // category arrives as a JSON-like list string; strip quotes and brackets before splitting
        AdTag ret = new AdTag(getAp(), getAp(), getDuration(),
                (getCategory() == null || getCategory().length() == 0) ? null
                        : Arrays.asList(
                        getCategory().replace("\"", "").replace("[", "").replace("]", "").trim()
                                .split(",")), getRating());

        return ret;
    }
}
