/*
 * Lists the programs purchased in the last two days, and fills in each row's details with a
 * separate request. onCreate builds one purchasedList request, keeps it in listRequest and sends it once.
 * Pull-to-refresh clears the shared movieDetails list and sends that same request again. Each item
 * in the response becomes a map in movieDetails, the list the adapter draws. Each item also starts
 * a "DETAIL" request that adds director, actor and the other fields to its own map, then redraws
 * the list.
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

public class MyPurchasedListActivity extends BaseActivity {
    /**
     * Built on movieDetails itself, so changes to the list appear after a notifyDataSetChanged
     * call.
     */
    RecyclerFilmItemAdapter galleryAdapter;
    /**
     * One map per row, with keys such as "url", "title" and "detailUrl". The fields from
     * "director" onward are added later by the detail callbacks.
     */
    List<Map<String, String>> movieDetails = new ArrayList<Map<String, String>>();
    /**
     * Package-visible, like the other fields without modifiers, so PurchasedListListener can reach
     * it.
     */
    boolean loading = true;
    int pastVisibleItems, visibleItemCount, totalItemCount;
    SwipeRefreshLayout swipeRefreshLayout;
    private WrapContentLinearLayoutManager layoutManager;
    private Uri apiUri;
    /**
     * The purchasedList request for startIndex 0. It is kept so that a refresh can put the same
     * request object back on the queue.
     */
    private StringRequest listRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_film_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_continue_to_watch);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Nothing happens if the request was never built. Otherwise the list is cleared first,
            // so the new response's item i lands at position i. Requests still in flight under
            // both tags are cancelled, so old detail responses cannot write into the new rows.
            if (listRequest != null) {
                movieDetails.clear();
                galleryAdapter.notifyDataSetChanged();
                AjaxApi.getInstance().cancel("Cat");
                AjaxApi.getInstance().cancel("DETAIL");
                AjaxApi.getInstance().getQueue().add(listRequest);
            }
        });

        galleryAdapter = new RecyclerFilmItemAdapter(movieDetails, getScreenName());
        final RecyclerView gallery = (RecyclerView) findViewById(R.id.recyclerView);
        gallery.setAdapter(galleryAdapter);

        layoutManager = new WrapContentLinearLayoutManager(this);
        gallery.setLayoutManager(layoutManager);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String now = simpleDateFormat.format(new Date());
        cal.setTime(new Date());
        // Calendar.add carries across month ends. On the 1st of a month, for example, startDate
        // falls on the second-to-last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -2);
        String twoDaysBefore = simpleDateFormat.format(cal.getTime());
        Log.i("Date", "Now -> " + now + " 2 Days before -> " + twoDaysBefore);

        apiUri = AjaxApi.getInstance().getApiUriBuilder("purchasedList")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("startDate", twoDaysBefore)
                .appendQueryParameter("endDate", now)
                .build();

        // Always asks for the first page. The range runs from two days ago through today, both
        // formatted yyyy-MM-dd.
        listRequest = AjaxApi.getInstance().getString(apiUri.buildUpon().appendQueryParameter("startIndex", "0").build(), "Cat", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                Log.i("Result", "Start");
                // Shows the refresh spinner while the list loads, including the first load started
                // from onCreate.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onResponse(String response) {
                Log.i("Result", "Response -> " + response);
            }

            @Override
            public void onSuccess(Result result, XmlHelper helper) {
                List<PurchasedList.ProgramList> list = helper.getPurchasedList().getProgramList();
                // A null program list means nothing was purchased in the range. This shows a toast
                // instead of rows.
                if (list != null) {
                    for (int i = 0; i < helper.getPurchasedList().getProgramList().size(); i++) {
                        // The index is captured for the detail callback. Because the list is
                        // cleared before each refresh, i equals this map's position in
                        // movieDetails.
                        final Integer index = i;
                        PurchasedList.ProgramList item = helper.getPurchasedList().getProgramList().get(i);
                        Log.i("MovieWrap", "item -> " + item.getProgramTitle());
                        Log.i("MovieWrap", "item -> " + item.getProgramGuid());

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("url", item.getImageURL());
                        map.put("title", item.getProgramTitle());
                        map.put("detailUrl", item.getDetailURL());
                        // The row appears right away with image and title, before its detail
                        // response arrives.
                        movieDetails.add(map);

                        final Uri api = Uri.parse(item.getDetailURL());
                        // One asynchronous request per item. Responses can arrive in any order, so
                        // each one writes only to its own index.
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
                                // Season detail URLs return a different XML shape, which is
                                // converted so the code below can read it the same way.
                                if (XmlHelper.isSeasonDetail(api.getPath())) {
                                    movieDetail = helper.getSeasonDetail().toMovieDetail();
                                }

                                movieDetails.get(index).put("director", movieDetail.getDirector());
                                movieDetails.get(index).put("actor", movieDetail.getActor());
                                movieDetails.get(index).put("duration", movieDetail.getDuration());
                                movieDetails.get(index).put("year", movieDetail.getYear());
                                movieDetails.get(index).put("className", movieDetail.getClassName());
                                movieDetails.get(index).put("programGuid", movieDetail.getProgramGuid());
                                // vodTypeRes is stored only when the lookup returns a resource;
                                // otherwise the key is left absent.
                                if (XmlHelper.getVodTypeRes(movieDetail.getVodType()) != null) {
                                    movieDetails.get(index).put("vodTypeRes", XmlHelper.getVodTypeRes(movieDetail.getVodType()).toString());
                                }
                                galleryAdapter.notifyDataSetChanged();
                                // Called after every detail response that succeeds, and once when
                                // the list is empty.
                                track_loadingSpeed();
                            }

                            @Override
                            public void onFailed(String message, String errorCode, XmlHelper helper) {

                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
                    }
                    // Redraws once after all basic rows are added, before any detail responses
                    // arrive.
                    galleryAdapter.notifyDataSetChanged();
                    loading = true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_purchase_history), Toast.LENGTH_SHORT).show();
                    track_loadingSpeed();
                }

                // The spinner is hidden 1.5 seconds after a successful response, whether the list
                // was empty or not.
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1500);
            }

            @Override
            public void onFailed(String message, String errorCode, XmlHelper helper) {
                // Shows the server's message. The rows already in the list stay as they are.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are logged and shown to the user.
                Log.i("Error", error.toString());
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The listener's body is empty, so scrolling never loads more pages.
        gallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
            // Goes through the overridden onBackPressed so the closing animation plays.
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back,R.anim.gone);
    }

    @Override
    public String getScreenName() {
        return "myPurchasedList";
    }
}
