/*
 * Holds one category of movies, which can be filled in two ways. Simple XML reads a programList
 * response, with values under a nested programList element and each movie as an item element.
 * parseJson builds the same shape from a JSON object, calling Movie.parseJson for each item.
 * getMovieList lazily replaces a null list with an empty one.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "programList", strict = false)
public class MovieWrap {

    @Element(name = "categoryId", required = false)
    @Path("programList")
    private String categoryId;

    @Element(name = "categoryTitle", required = false)
    @Path("programList")
    private String categoryTitle;

    @Element(name = "total", required = false)
    @Path("programList")
    private String total;

    @Path("programList")
    @ElementList(inline = true, required = false)
    private List<Movie> movieList;

    /**
     * Builds an instance from JSON and catches JSONException, returning whatever fields were set
     * before the failure instead of throwing.
     */
    public static MovieWrap parseJson(JSONObject jsonObject) {
        MovieWrap mc = new MovieWrap();
        try {
            // categoryTitle and categoryId default to "" when their key is absent, whereas XML
            // parsing leaves them null.
            mc.categoryTitle = jsonObject.has("categoryTitle") ? jsonObject.getString("categoryTitle") : "";
            mc.categoryId = jsonObject.has("categoryId")? jsonObject.getString("categoryId"):"";
            // total has no default: a missing key throws JSONException, which is caught below and
            // leaves total and movieList null.
            mc.total = jsonObject.getString("total");
            // Items are read only when total is not the string "0". For "0", no items key is
            // needed, and movieList stays null until getMovieList creates an empty list.
            if (!mc.getTotal().equals("0")) {
                // When total is nonzero, items must exist. Otherwise the caught exception leaves
                // categoryTitle, categoryId and total set but movieList null.
                JSONArray items = jsonObject.getJSONArray("items");
                // The list is created only after items was found, so a failed lookup never leaves
                // a half-built list.
                mc.movieList = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    // Each array element is expected to be a JSON object and is parsed on its own,
                    // so one item with missing keys still gets added, with partly filled fields.
                    Movie movie = Movie.parseJson((JSONObject) items.get(j));
                    mc.movieList.add(movie);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mc;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getCategoryId() {
        return categoryId;
    }
    public String getTotal() {
        return total;
    }

    /**
     * Stores a new empty list when none exists, so callers always get a non-null list they can add
     * to.
     */
    public List<Movie> getMovieList() {
        if (movieList == null)
            movieList = new ArrayList<>();
        return movieList;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setMovieList(List<Movie> movieList) {
        this.movieList = movieList;
    }

    /**
     * One movie entry, read from an item element. Every field is optional.
     */
    @Root(name="item", strict = false)
    public static class Movie {

        @Element(required = false)
        private String vodType;

        @Element(required = false)
        private String programGuid;

        @Element(required = false)
        private String imageURL;

        @Element(required = false)
        private String highImageURL;

        @Element(required = false)
        private String title;

        @Element(required = false)
        private String detailURL;

        @Element(required = false)
        private String price;

        /**
         * Mapped from the class element, because class is a reserved word in Java.
         */
        @Element(name = "class", required = false)
        private String className;

        @Element(required = false)
        private String description;

        /**
         * Reads all nine keys with getString, which throws on a missing key. The exception is
         * caught, so fields read before the missing key keep their values and the rest stay null.
         * For example, a missing price leaves price, className and description null.
         */
        static Movie parseJson(JSONObject jsonObject) {
            Movie movie = new Movie();
            try {
                movie.vodType = jsonObject.getString("vodType");
                movie.programGuid = jsonObject.getString("programGuid");
                movie.imageURL = jsonObject.getString("imageURL");
                movie.highImageURL = jsonObject.getString("highImageURL");
                movie.detailURL = jsonObject.getString("detailURL");
                movie.title = jsonObject.getString("title");
                movie.price = jsonObject.getString("price");
                movie.className = jsonObject.getString("class");
                movie.description = jsonObject.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return movie;
        }

        public String getVodType() {
            return vodType;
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

        public String getTitle() {
            return title;
        }

        public String getDetailURL() {
            return detailURL;
        }

        public String getPrice() {
            return price;
        }

        public String getClassName() {
            return className;
        }

        public String getDescription() {
            return description;
        }

        public void setVodType(String vodType) {
            this.vodType = vodType;
        }

        public void setProgramGuid(String programGuid) {
            this.programGuid = programGuid;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        public void setHighImageURL(String highImageURL) {
            this.highImageURL = highImageURL;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDetailURL(String detailURL) {
            this.detailURL = detailURL;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setDescription(String description) {
            this.description = description;
        }


}
}
