/*
 * Maps a season list reply: an optional total count and a list of Season items, both read from a
 * seasonList element below the root. Each Season holds optional strings describing one item.
 * toMovieWrap converts the whole reply into a MovieWrap, copying nine fields of each season into a
 * MovieWrap.Movie, so code that takes movie lists can also show seasons.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import com.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "seasonList", strict = false)
public class SeasonWrap {
    /**
     * Read as text from the total element inside seasonList, and passed to MovieWrap unchanged by
     * toMovieWrap.
     */
    @Element(required = false)
    @Path("seasonList")
    private String total;

    public String getTotal() {
        return total;
    }

    /**
     * Each item element sits directly inside seasonList; the field stays null when none arrive,
     * until getSeasonList replaces it.
     */
    @ElementList(required = false, inline = true)
    @Path("seasonList")
    private List<Season> seasonList;

    /**
     * On the first call, if parsing left no list, this creates and keeps an empty one, so callers
     * can iterate without a null check.
     */
    public List<Season> getSeasonList() {
        if (seasonList == null) {
            this.seasonList = new ArrayList<>();
        }
        return seasonList;
    }

    /**
     * Reads the field directly rather than through getSeasonList, so calling this does not create
     * the list. When the list is null or empty, setMovieList is skipped and the MovieWrap keeps
     * whatever list it started with. Season ids, drama ids and episode counts are not copied. For
     * two seasons, the result holds two movies in the same order.
     */
    public MovieWrap toMovieWrap() {
        MovieWrap movieWrap = new MovieWrap();
        movieWrap.setTotal(this.getTotal());
        List<MovieWrap.Movie> movieList = new ArrayList<>();
        if (seasonList != null && !seasonList.isEmpty()) {
            for (Season season : seasonList) {
                MovieWrap.Movie movie = new MovieWrap.Movie();
                movie.setClassName(season.getClassName());
                movie.setDescription(season.getDescription());
                movie.setDetailURL(season.getDetailURL());
                movie.setHighImageURL(season.getHighImageURL());
                movie.setImageURL(season.getImageURL());
                movie.setPrice(season.getPrice());
                movie.setTitle(season.getTitle());
                movie.setVodType(season.getVodType());
                movie.setProgramGuid(season.getProgramGuid());
                movieList.add(movie);
            }
            movieWrap.setMovieList(movieList);
        }
        return movieWrap;
    }

    @Root(name = "item", strict = false)
    public static class Season {
        @Element(required = false)
        private String dramaId;

        @Element(required = false)
        private String seasonId;

        @Element(required = false)
        private String programGuid;

        @Element(required = false)
        private String totalEpisode;

        @Element(required = false)
        private String totalProgram;

        @Element(required = false)
        private String price;

        @Element(name = "class", required = false)
        private String className;

        @Element(required = false)
        private String vodType;

        @Element(required = false)
        private String imageURL;

        @Element(required = false)
        private String highImageURL;

        @Element(required = false)
        private String detailURL;

        @Element(required = false)
        private String title;

        @Element(required = false)
        private String description;

        public String getDramaId() {
            return dramaId;
        }

        public String getSeasonId() {
            return seasonId;
        }

        public String getProgramGuid() {
            return programGuid;
        }

        public String getTotalEpisode() {
            return totalEpisode;
        }

        public String getTotalProgram() {
            return totalProgram;
        }

        public String getPrice() {
            return price;
        }

        public String getClassName() {
            return className;
        }

        /**
         * Lower-cases the class value with the root locale before matching iii, so III and Iii
         * also qualify; null or empty gives false.
         */
        public boolean isR18() {
            if (!CommonUtils.isNullOrEmpty(className)) {
                return className.toLowerCase(Locale.ROOT).equals("iii");
            }
            return false;
        }

        public String getVodType() {
            return vodType;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getHighImageURL() {
            return highImageURL;
        }

        public String getDetailURL() {
            return detailURL;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
