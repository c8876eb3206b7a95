/*
 * Handles the purchased-list reply for ViewHistoryActivity and drives the activity's
 * pull-to-refresh spinner around it. For each purchased program it appends a map to movieList and
 * fires a separate detail request. When a detail reply arrives, it adds director, actor, duration,
 * year, class and type resource to that same map. The adapter is notified once after the appends
 * and again after each detail reply. The activity's loading flag is set true only when a program
 * list was present.
 */
package com.dravara.hls.wish;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.PurchasedList;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ViewHistoryListener implements AjaxApi.ResponseListener {
    final ViewHistoryActivity activity;

    ViewHistoryListener(ViewHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        Log.i("Result", "Start");
        activity.srl.setRefreshing(true);
    }

    @Override
    public void onResponse(String s) {
        Log.i("Result", "Response -> " + s);
    }

    @Override
    public void onSuccess(Result r, XmlHelper xmlHelper) {
        // A null program list skips the loop and leaves loading unchanged, but the spinner still
        // stops after the delay.
        List<PurchasedList.ProgramList> pl = xmlHelper.getPurchasedList().getProgramList();
        if (pl != null) {
            for (int i = 0; i < pl.size(); i++) {
                // Items are appended, so the detail result goes to the current end of the list
                Integer index = activity.movieList.size();
                PurchasedList.ProgramList item = pl.get(i);
                Log.i("MovieWrap", "item -> " + item.getTitle());
                Log.i("MovieWrap", "item -> " + item.getProgramGuid());
                Map<String, String> m = new HashMap<>();
                m.put("url", item.getImageURL());
                m.put("programGuid", item.getProgramGuid());
                m.put("title", item.getTitle());
                m.put("detailUrl", item.getDetailURL());
                activity.movieList.add(m);
                // The detail callbacks other than onSuccess do nothing. A failed detail request
                // leaves its map with only url, programGuid, title and detailUrl.
                AjaxApi.getInstance().getString(Uri.parse(item.getDetailURL()), "DETAIL", new AjaxApi.ResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(String s) {

                    }

                    @Override
                    public void onSuccess(Result r, XmlHelper xmlHelper) {
                        Log.i("Detail", "index -> " + String.valueOf(index));
                        MovieDetail movieDetail = xmlHelper.getMovieDetail();
                        // Maps are addressed by position. This relies on movieList still holding
                        // the entry at index when the reply arrives.
                        activity.movieList.get(index).put("director", movieDetail.getDirector());
                        activity.movieList.get(index).put("actor", movieDetail.getActor());
                        activity.movieList.get(index).put("duration", movieDetail.getDuration());
                        activity.movieList.get(index).put("year", movieDetail.getYear());
                        activity.movieList.get(index).put("className", movieDetail.getClassName());
                        // The type resource is stored as the string form of whatever getVodTypeRes
                        // returns.
                        activity.movieList.get(index).put("vodTypeRes", XmlHelper.getVodTypeRes(movieDetail.getVodType()).toString());
                        activity.galleryAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String code, String message, XmlHelper xmlHelper) {

                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                });
            }
            activity.galleryAdapter.notifyDataSetChanged();
            activity.loading = true;
        }
        // The spinner stays visible for 1.5 seconds after a successful reply, even when nothing
        // was added. The Handler posts to the looper of the thread running onSuccess.
        new Handler().postDelayed(() -> activity.srl.setRefreshing(false), 1500);
    }

    @Override
    public void onFailed(String code, String message, XmlHelper xmlHelper) {
        // Failure and network error stop the spinner at once and leave movieList untouched.
        activity.srl.setRefreshing(false);
    }

    @Override
    public void onError(VolleyError volleyError) {
        Log.i("Error", volleyError.toString());
        activity.srl.setRefreshing(false);
    }
}
