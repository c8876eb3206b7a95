/*
 * Reads a rating XML response whose userScore, movieScore and userCount are all required strings;
 * parsing fails if any of them is missing.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MovieRating {

    @Element
    private String userScore;

    @Element
    private String movieScore;

    @Element
    private String userCount;

    public String getMovieScore() {
        return movieScore;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getUserScore() {
        return userScore;
    }
}
