/*
 * A ResponseListener for the purchased-list request that writes into a MyPurchasedListActivity's
 * package-visible fields instead of its own. Each program in the response is appended to the
 * activity's movieDetails as a map. A "DETAIL" request for that program then adds its details to
 * the same map and refreshes the adapter. The refresh spinner is shown on start and hidden 1.5
 * seconds after success, and at once on failure or error.
 */
package com.dravara.hls.wish;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.PurchasedList;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

import java.util.HashMap;
import java.util.Map;

class PurchasedListListener implements AjaxApi.ResponseListener {
  /**
   * Every callback reads or writes this activity's swipeRefreshLayout, movieDetails,
   * galleryAdapter or loading fields.
   */
  final MyPurchasedListActivity activity;

  PurchasedListListener(MyPurchasedListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {
    Log.i("Result", "Start");
    activity.swipeRefreshLayout.setRefreshing(true);
  }

  @Override
  public void onResponse(String response) {
    Log.i("Result", "Response -> " + response);
  }

  @Override
  public void onSuccess(Result result, XmlHelper helper) {
    if (helper.getPurchasedList().getProgramList() != null) {
      for (int i = 0; i < helper.getPurchasedList().getProgramList().size(); i++) {
        // The list size is read before the add, so it is the position the new map takes. With 5
        // rows already present, the first item goes to index 5, which lets responses append to an
        // existing list.
        final Integer index = activity.movieDetails.size();
        PurchasedList.ProgramList item = helper.getPurchasedList().getProgramList().get(i);
        Log.i("MovieWrap", "item -> " + item.getTitle());
        Log.i("MovieWrap", "item -> " + item.getProgramGuid());

        Map<String, String> map = new HashMap<String, String>();
        map.put("url", item.getImageURL());
        // programGuid comes from the list item, so it is present before details arrive; the detail
        // callback does not set it.
        map.put("programGuid", item.getProgramGuid());
        map.put("title", item.getTitle());
        map.put("detailUrl", item.getDetailURL());
        activity.movieDetails.add(map);

        final Uri api = Uri.parse(item.getDetailURL());
        // The "DETAIL" tag matches the one the activity's refresh cancels, so pending detail
        // requests are dropped on refresh.
        AjaxApi.getInstance().getString(api, "DETAIL", new AjaxApi.ResponseListener() {
          @Override
          public void onStart() {

          }

          @Override
          public void onResponse(String response) {

          }

          @Override
          public void onSuccess(Result result, XmlHelper helper) {
            Log.i("Detail", "index -> " + index);

            MovieDetail movieDetail = helper.getMovieDetail();
            if (XmlHelper.isSeasonDetail(api.getPath())) {
              movieDetail = helper.getSeasonDetail().toMovieDetail();
            }

            activity.movieDetails.get(index).put("director", movieDetail.getDirector());
            activity.movieDetails.get(index).put("actor", movieDetail.getActor());
            activity.movieDetails.get(index).put("duration", movieDetail.getDuration());
            activity.movieDetails.get(index).put("year", movieDetail.getYear());
            activity.movieDetails.get(index).put("className", movieDetail.getClassName());
            if (XmlHelper.getVodTypeRes(movieDetail.getVodType()) != null) {
              activity.movieDetails.get(index).put("vodTypeRes", XmlHelper.getVodTypeRes(movieDetail.getVodType()).toString());
            }
            activity.galleryAdapter.notifyDataSetChanged();
          }

          @Override
          public void onFailed(String message, String errorCode, XmlHelper helper) {

          }

          @Override
          public void onError(VolleyError error) {

          }
        });
      }
      activity.galleryAdapter.notifyDataSetChanged();
      activity.loading = true;
    }

    // Runs even when the program list is null, so the spinner also stops when there is nothing to
    // show.
    new Handler().postDelayed(() -> activity.swipeRefreshLayout.setRefreshing(false), 1500);
  }

  @Override
  public void onFailed(String message, String errorCode, XmlHelper helper) {
    activity.swipeRefreshLayout.setRefreshing(false);
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onError(VolleyError error) {
    Log.i("Error", error.toString());
    activity.swipeRefreshLayout.setRefreshing(false);
    Toast.makeText(activity, activity.getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
  }
}
