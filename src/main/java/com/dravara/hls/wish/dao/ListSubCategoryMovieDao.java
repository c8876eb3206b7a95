/*
 * Builds the JSON body for a sub-category movie list request by adding categoryId and sortBy to
 * the object returned by BaseDao.toJsonBody. With org.json, putting a null value removes the key,
 * so a null field is left out of the body.
 */
package com.dravara.hls.wish.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子分类影片列表请求体
 */

public class ListSubCategoryMovieDao extends BaseDao {

    private String categoryId;
    private String sortBy;

    public ListSubCategoryMovieDao(String categoryId, String sortBy) {
        this.categoryId = categoryId;
        this.sortBy = sortBy;
    }

    @Override
    public JSONObject toJsonBody() throws JSONException {
        JSONObject json = super.toJsonBody();
        json.put("categoryId", categoryId);
        json.put("sortBy", sortBy);
        return json;
    }
}
