/*
 * Lists the programs returned by the tvodPurchasedList API for a two-month window ending today.
 * onCreate builds one list request, and the pull-to-refresh handler reuses it. Its success
 * callback appends one map per program to movieList, which backs the adapter. It then fires one
 * detail request per program, and each detail callback adds more keys to the same map. List
 * requests are tagged "Cat" and detail requests "DETAIL", so a refresh can cancel both groups
 * before re-queuing the list.
 */
package com.dravara.hls.wish;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.PurchasedList;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.FilmItem.RecyclerFilmItemAdapter;
import com.helper.WrapContentLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewHistoryActivity extends BaseActivity {

    private Uri apiUri;
    private WrapContentLinearLayoutManager mLayoutManager;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Each map is one row. It holds url, title and detailUrl from the list, then director, actor,
     * duration, year, className, programGuid and vodTypeRes once that program's detail arrives.
     */
    List<Map<String, String>> movieList = new ArrayList<>();
    RecyclerFilmItemAdapter galleryAdapter;
    boolean loading = true;
    SwipeRefreshLayout srl;
    private StringRequest listRequest;

    /**
     * These package-level static readers expose private fields to other classes, which pass in the
     * activity.
     */
    static boolean isLoading(ViewHistoryActivity activity) {
        return activity.loading;
    }

    static WrapContentLinearLayoutManager getLayoutManager(ViewHistoryActivity activity) {
        return activity.mLayoutManager;
    }

    static Uri getApiUri(ViewHistoryActivity activity) {
        return activity.apiUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_film_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.profile_view_record);

        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        srl.setOnRefreshListener(() -> {
            if (listRequest != null) {
                // Clearing the list first keeps the detail callbacks' indexes in step with row
                // positions, because indexes restart at 0 for each list response.
                movieList.clear();
                galleryAdapter.notifyDataSetChanged();
                // Cancelling both tags drops pending list and detail requests, so Volley does not
                // deliver their responses into the cleared list.
                AjaxApi.getInstance().cancel("Cat");
                AjaxApi.getInstance().cancel("DETAIL");
                // The same request object is queued again, so every refresh asks for startIndex 0
                // and the date range fixed in onCreate.
                AjaxApi.getInstance().getQueue().add(listRequest);
            }
        });


        galleryAdapter = new RecyclerFilmItemAdapter(movieList, "viewHistory");
        RecyclerView recList = (RecyclerView) findViewById(R.id.recyclerView);
        recList.setAdapter(galleryAdapter);
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        recList.setLayoutManager(mLayoutManager);
        // Dates are sent as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String endDate = dateFormat.format(new Date());
        cal.setTime(new Date());
        // Calendar.add goes back two calendar months and rolls into the previous year when needed,
        // so a January date gives November. The day is clamped to the target month's length: day
        // 31 becomes 30 when the month two back has 30 days.
        cal.add(Calendar.MONTH, -2);
        String startDate = dateFormat.format(cal.getTime());
        Log.i("Date", "Now -> " + endDate + " 2 Months before -> " + startDate);
        apiUri = AjaxApi.getInstance().getApiUriBuilder("tvodPurchasedList")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("startDate", startDate)
                .appendQueryParameter("endDate", endDate)
                .build();

        // The request is kept in listRequest so the refresh handler can queue it again.
        listRequest = AjaxApi.getInstance().getString(apiUri.buildUpon().appendQueryParameter("startIndex", "0").build(), "Cat", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                Log.i("Result", "Start");
                srl.setRefreshing(true);
            }

            @Override
            public void onResponse(String s) {
                Log.i("Result", "Response -> " + s);
            }

            @Override
            public void onSuccess(Result r, XmlHelper xmlHelper) {
                List<PurchasedList.ProgramList> pl = xmlHelper.getPurchasedList().getProgramList();
                if (pl != null) {
                    for (int i = 0; i < pl.size(); i++) {
                        // The loop index is captured so each detail callback knows which row to
                        // update. It equals the row's position in movieList only because the list
                        // is empty when the response arrives.
                        Integer index = i;
                        PurchasedList.ProgramList item = pl.get(i);
                        Log.i("MovieWrap", "item -> " + item.getTitle());
                        Log.i("MovieWrap", "item -> " + item.getProgramGuid());
                        Map<String, String> m = new HashMap<String, String>();
                        m.put("url", item.getImageURL());
                        m.put("title", item.getTitle());
                        m.put("detailUrl", item.getDetailURL());
                        movieList.add(m);
                        // Detail responses can arrive in any order, but each callback writes only
                        // its own row.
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
                                movieList.get(index).put("director", movieDetail.getDirector());
                                movieList.get(index).put("actor", movieDetail.getActor());
                                movieList.get(index).put("duration", movieDetail.getDuration());
                                movieList.get(index).put("year", movieDetail.getYear());
                                movieList.get(index).put("className", movieDetail.getClassName());
                                movieList.get(index).put("programGuid", movieDetail.getProgramGuid());
                                // The vod type resource is stored as a string because every map
                                // value is a String.
                                movieList.get(index).put("vodTypeRes", XmlHelper.getVodTypeRes(movieDetail.getVodType()).toString());
                                galleryAdapter.notifyDataSetChanged();
                                // This runs once for each successful detail response.
                                track_loadingSpeed();
                            }

                            @Override
                            public void onFailed(String code, String message, XmlHelper xmlHelper) {

                            }

                            @Override
                            public void onError(VolleyError volleyError) {

                            }
                        });
                    }
                    // Rows show their title and image right away, before any detail arrives.
                    galleryAdapter.notifyDataSetChanged();
                    loading = true;
                } else {
                    // A null program list shows the no-history toast. An empty but non-null list
                    // shows no toast and skips the timing call.
                    Toast.makeText(getApplicationContext(), getString(R.string.no_purchase_history), Toast.LENGTH_SHORT).show();
                    track_loadingSpeed();
                }
                // The spinner stays visible for 1.5 seconds after success, even if detail requests
                // are still pending.
                new Handler().postDelayed(() -> srl.setRefreshing(false), 1500);
            }

            @Override
            public void onFailed(String code, String message, XmlHelper xmlHelper) {
                // Only the error code is shown; the message is not used.
                Toast.makeText(getApplicationContext(), code, Toast.LENGTH_SHORT).show();
                srl.setRefreshing(false);

            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.i("Error", volleyError.toString());
                srl.setRefreshing(false);
            }
        });


        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.d("An", String.valueOf(id));

        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    public String getScreenName() {
        return "viewHistory";
    }
}
