/*
 * Maps one season's detail XML into optional strings plus a list of episodes, each parsed into the
 * nested Program class. The getters return the raw values. isR18 and isSVOD derive flags from the
 * class and paid-status fields. getProgramList substitutes an empty list when none was sent, and
 * toMovieDetail copies a subset of the fields into a MovieDetail for code that works with movie
 * details.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import com.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "seasonDetail", strict = false)
public class SeasonDetail {
    @Element(required = false)
    private String dramaId;

    @Element(required = false)
    private String title;

    @Element(required = false)
    private String seasonId;

    @Element(required = false)
    private String programGuid;

    @Element(required = false)
    private String svodPaidStatus;

    @Element(required = false)
    private String svodBuyButtonDescription;

    @Element(required = false)
    private String vodType;

    @Element(required = false)
    private String categoryId;

    @Element(required = false)
    private String director;

    @Element(required = false)
    private String actor;

    @Element(required = false)
    private String locale;

    @Element(required = false)
    private String imageURL;

    @Element(required = false)
    private String highImageURL;

    @Element(required = false)
    private String description;

    @Element(required = false)
    private String endDate;

    @Element(required = false)
    private String year;

    @Element(required = false)
    private String seasonNumber;

    @Element(required = false)
    private String warning;

    /**
     * Bound to the XML element named class, since that word cannot be a Java field name; isR18 and
     * toMovieDetail both read it.
     */
    @Element(name = "class", required = false)
    private String className;


    /**
     * Program entries sit directly inside a programList wrapper element; without that wrapper this
     * stays null until getProgramList replaces it.
     */
    @ElementList(required = false, inline = true)
    @Path("programList")
    private List<Program> programList;

    public String getDramaId() {
        return dramaId;
    }

    public String getTitle() {
        return title;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSvodPaidStatus() {
        return svodPaidStatus;
    }

    public String getSvodBuyButtonDescription() {
        return svodBuyButtonDescription;
    }

    public String getVodType() {
        return vodType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getActor() {
        return actor;
    }

    public String getDirector() {
        return director;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getClassName() {
        return className;
    }

    public String getWarning() {
        return warning;
    }

    public String getYear() {
        return year;
    }

    public String getLocale() {
        return locale;
    }

    public String getProgramGuid() {
        return programGuid;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getHighImageURL() {
        return highImageURL;
    }

    public String getDescription() {
        return description;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    /**
     * Compares the upper-cased class value with III, so iii or Iii also count; a null or empty
     * value gives false without reaching toUpperCase.
     */
    public boolean isR18() {
        if (!CommonUtils.isNullOrEmpty(className)) {
            return className.toUpperCase().equals("III");
        }
        return false;
    }

    /**
     * Only the exact, case-sensitive values PAID and UNPAID mark an SVOD item; paid, FREE or a
     * missing status all give false.
     */
    public boolean isSVOD() {
        if (svodPaidStatus != null) {
            return svodPaidStatus.equals("PAID") || svodPaidStatus.equals("UNPAID");
        }
        return false;
    }

    /**
     * On the first call, if parsing left no list, this stores a new empty one, so callers never
     * get null and later calls return that same instance.
     */
    public List<Program> getProgramList() {
        if (programList == null) {
            programList = new ArrayList<>();
        }
        return programList;
    }

    /**
     * Copies only director, actor, year, class and vodType; the title, images, description and
     * program list are not carried into the MovieDetail.
     */
    public MovieDetail toMovieDetail() {
        MovieDetail movieDetail = new MovieDetail();
        movieDetail.setDirector(this.getDirector());
        movieDetail.setActor(this.getActor());
        movieDetail.setYear(this.getYear());
        movieDetail.setClassName(this.getClassName());
        movieDetail.setVodType(this.getVodType());
        return movieDetail;
    }

    /**
     * One episode entry inside programList; every field is an optional string, so season and
     * episode numbers stay as text and are not parsed.
     */
    @Root(name = "program", strict = false)
    public static class Program {
        @Element(required = false)
        private String programId;
        @Element(required = false)
        private String programGuid;

        @Element(required = false)
        private String season;

        @Element(required = false)
        private String episode;

        @Element(required = false)
        private String title;

        @Element(required = false)
        private String description;

        @Element(required = false)
        private String imageURL;

        @Element(required = false)
        private String vodType;

        @Element(required = false)
        private String displayType;


        public String getProgramId() {
            return programId;
        }

        public String getProgramGuid() {
            return programGuid;
        }

        public String getSeason() {
            return season;
        }

        public String getEpisode() {
            return episode;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getVodType() {
            return vodType;
        }

        public String getDisplayType() {
            return displayType;
        }

    }
}
