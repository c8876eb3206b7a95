/*
 * Shows a category's films as a paged list that the user can switch between a linear and a grid
 * layout. Both adapters read the same movieDetails list, so switching layouts keeps the loaded
 * items. onCreate builds the list URI and a first-page request, and swipe-to-refresh clears the
 * list and queues that request again. Every page response appends one map per movie and then sends
 * a "DETAIL" request for each one, which writes director, actor, duration and year into the map at
 * the position recorded for it. A scroll listener asks for the next page once the last loaded item
 * is on screen, and the isLoading flag keeps only one page load running at a time.
 */
package com.dravara.hls.wish;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieWrap;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.FilmItem.RecyclerFilmItemAdapter;
import com.dravara.hls.wish.ItemAdapter.GridFilmItem.RecyclerFilmItemGridAdapter;
import com.helper.WrapContentGridLayoutManager;
import com.helper.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryMoreFilmListActivity extends BaseActivity {

    /**
     * Backing list shared by both adapters, one map per film. A map's position must match the
     * index captured by its detail callback, so entries are only appended, or cleared all at once
     * on refresh.
     */
    private List<Map<String, String>> movieDetails= new ArrayList<>();
    /**
     * First-page request, kept so the swipe-to-refresh listener can queue it again; it stays null
     * until late in onCreate.
     */
    private StringRequest movieListRequest;
    private String categoryTitle;
    private Menu optionsMenu;
    private RecyclerView recyclerView;
    private RecyclerFilmItemAdapter linearLayoutAdapter;
    private WrapContentLinearLayoutManager linearLayoutManager;
    private RecyclerFilmItemGridAdapter gridLayoutAdapter;
    private WrapContentGridLayoutManager gridLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scroll bookkeeping: on-screen child count, total loaded films and first visible adapter
     * position, compared to decide when to fetch the next page.
     */
    private int visibleItemCount, totalItemCount, upperScrollOutItems;
    /**
     * True means another page may be requested. It becomes false when a page load starts and true
     * again 1.5 s after a successful page, or at once on failure or error.
     */
    private boolean isLoading = true;
    /**
     * Base list URI without the startIndex/endIndex range; each page request copies it and appends
     * its own range.
     */
    private Uri listMovieUri;

    @Override
    public String getScreenName() {
        return "categoryMore";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_film_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //calculate span size in grid
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float desityty = getResources().getDisplayMetrics().density;
        // Screen width in dp divided by 113, floored, gives the grid column count; for example
        // 1080 px at density 3 is 360 dp, and 360/113 = 3.18 gives 3 columns.
        int spanSize = (int) Math.floor(metrics.widthPixels / desityty /113);

        Intent intent = getIntent();

        // Both adapters wrap the same list object, so appending to movieDetails and notifying the
        // attached adapter is enough for either layout.
        linearLayoutAdapter = new RecyclerFilmItemAdapter(movieDetails, "more");
        gridLayoutAdapter = new RecyclerFilmItemGridAdapter(movieDetails, "more");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(linearLayoutAdapter);

        linearLayoutManager = new WrapContentLinearLayoutManager(this);
        gridLayoutManager = new WrapContentGridLayoutManager(this, spanSize);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        // Refresh empties the list and notifies the adapter before queuing again, so the first
        // page's detail callbacks, which use indexes from 0, land on fresh entries.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Ignore a refresh that fires before the first-page request has been built further
            // down.
            if (movieListRequest==null) return;
            recyclerView.removeAllViews();
            movieDetails.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            // Drops pending paging requests (tagged "Cat") and detail requests so late replies do
            // not write into the cleared list.
            AjaxApi.getInstance().cancel("Cat");
            AjaxApi.getInstance().cancel("DETAIL");
            AjaxApi.getInstance().getQueue().add(movieListRequest);
        });

        // With no intent there is no category to load, so the screen closes before any request is
        // built.
        if(intent == null){
            onBackPressed();
            return;
        }

        // The CreateIntent getters return "" when the extras bundle is null, and otherwise the
        // stored value, which may be null.
        categoryTitle = CreateIntent.getTitle(getIntent().getExtras());

        // Default source: the category's film list, newest first, carrying the session's mobile
        // number, token and area code.
        listMovieUri = AjaxApi.getInstance().getApiUriBuilder("movieList")
                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                .appendQueryParameter("categoryId", CreateIntent.getCategoryId(getIntent().getExtras()))
                .appendQueryParameter("sortBy", "latest")
                .build();

        final String detailURL = CreateIntent.getDetailUrl(getIntent().getExtras());

        // A non-empty detail URL passed in the intent replaces the category query completely; its
        // query string is used as given.
        if(detailURL!=null && !detailURL.isEmpty())
            listMovieUri = Uri.parse(detailURL);

        // First page runs from 0 to six grid rows; with 3 columns that is startIndex 0 and
        // endIndex 18.
        final Uri movieUri = listMovieUri.buildUpon()
                .appendQueryParameter("startIndex", "0")
                .appendQueryParameter("endIndex", String.valueOf(spanSize*6))
                .build();

        // All listener callbacks share this anonymous object, so totalCount is counted per
        // instance of this request.
        movieListRequest = AjaxApi.getInstance().getString(movieUri, "CAT", new AjaxApi.ResponseListener() {
            // Number of detail requests still waiting from the latest first-page response. It is
            // used to report loading speed once all of them have succeeded.
            private int totalCount = 0;

            @Override
            public void onStart() {
                Log.i("Result", "Start");
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailed(String RET, String msg, XmlHelper xmlHelper) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String result) {
                Log.i("Result", "Response -> "+result);

            }

            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
                // After 1.5 s the spinner stops, the request queue restarts and paging is allowed
                // again. This runnable is posted even when the page turns out empty.
                Handler handler = new Handler();
                Runnable runnable = () -> {
                    swipeRefreshLayout.setRefreshing(false);
                    AjaxApi.getInstance().getQueue().start();
                    isLoading = true;
                };
                handler.postDelayed(runnable, 1500);

                MovieWrap movieWrap = xmlHelper.getMovieWrap();
                // Season-list paths return a season wrapper, which is converted so the code below
                // handles a single MovieWrap type.
                if(XmlHelper.isSeasonList(movieUri.getPath())) {
                    movieWrap = xmlHelper.getSeasonWrap().toMovieWrap();
                }
                // An empty page adds nothing and sends no detail requests, so loading speed is
                // reported at once.
                if (movieWrap.getMovieList().size() <= 0) {
                    track_loadingSpeed();
                    return;
                }
                // The queue stays stopped while one detail request per film is added, and restarts
                // in the delayed runnable above.
                AjaxApi.getInstance().getQueue().stop();
                this.totalCount = movieWrap.getMovieList().size();
                for (MovieWrap.Movie movie : movieWrap.getMovieList()) {
                    // Position within this page, taken as the index of the map added for this
                    // movie; it matches movieDetails only because the list held nothing before
                    // this first page.
                    final int index = movieWrap.getMovieList().indexOf(movie);
                    final Map<String, String> data = new HashMap<>();
                    data.put("url", movie.getImageURL());
                    data.put("programGuid", movie.getProgramGuid());
                    data.put("title", movie.getTitle());
                    data.put("detailUrl", movie.getDetailURL());
                    data.put("className", movie.getClassName());
                    data.put("categoryName", categoryTitle);
                    // vodTypeRes is stored as a string and only when the VOD type maps to a
                    // non-null resource; otherwise the key is absent.
                    if(XmlHelper.getVodTypeRes(movie.getVodType())!=null)
                        data.put("vodTypeRes", XmlHelper.getVodTypeRes(movie.getVodType()).toString());
                    movieDetails.add(data);
                    final Uri detailUri = Uri.parse(movie.getDetailURL());
                    //get information for movie/season and add into movieDetails
                    AjaxApi.getInstance().getString(detailUri, "DETAIL", new AjaxApi.ResponseListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResponse(String result) {
                        }

                        @Override
                        public void onSuccess(Result result, XmlHelper xmlHelper) {
                            MovieDetail movieDetail = xmlHelper.getMovieDetail();
                            if(XmlHelper.isSeasonDetail(detailUri.getPath())) {
                                movieDetail = xmlHelper.getSeasonDetail().toMovieDetail();
                            }
                            // Detail fields are written into the existing map, so the adapter
                            // shows them on its next bind.
                            movieDetails.get(index).put("director",  movieDetail.getDirector());
                            movieDetails.get(index).put("actor", movieDetail.getActor());
                            movieDetails.get(index).put("duration", movieDetail.getDuration());
                            movieDetails.get(index).put("year", movieDetail.getYear());
                            // The grid adapter is not notified here, so in grid mode the new
                            // detail fields show only when the list is next refreshed or rebound.
                            if (recyclerView.getAdapter() instanceof RecyclerFilmItemAdapter) {
                                linearLayoutAdapter.notifyDataSetChanged();
                            }
                            // Only successful detail replies count down, so loading speed is
                            // reported only when every detail request for the page succeeds.
                            totalCount--;
                            if (totalCount == 0) {
                                track_loadingSpeed();
                            }
                        }

                        @Override
                        public void onFailed(String RET, String msg, XmlHelper xmlHelper) {

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }
                // Notify whichever adapter is attached so the new rows appear before the detail
                // replies come back.
                if (recyclerView.getAdapter() instanceof RecyclerFilmItemAdapter) {
                    linearLayoutAdapter.notifyDataSetChanged();
                } else if(recyclerView.getAdapter() instanceof RecyclerFilmItemGridAdapter) {
                    gridLayoutAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.i("Error", error.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward or horizontal
                // moves are ignored.
                if(dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = movieDetails.size();

                    // For the linear Layout
                    int adjacentItems = 7;
                    if (recyclerView.getAdapter() instanceof RecyclerFilmItemAdapter){
                        upperScrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                    } else if (recyclerView.getAdapter() instanceof RecyclerFilmItemGridAdapter){
                        upperScrollOutItems = gridLayoutManager.findFirstVisibleItemPosition();
                        // The grid asks for 21 more films per page (three times the linear page of
                        // 7), whatever the real column count.
                        adjacentItems = 3*7;
                    }

                    if(isLoading) {
                        // Load when the on-screen items reach the end of the list; for example 6
                        // visible starting at position 12 out of 18 loaded gives 18 >= 18.
                        if( (visibleItemCount + upperScrollOutItems) >= totalItemCount) {
                            isLoading = false;
                            Log.i("RecyclerView", "Last Item");

                            final int finalAdjacentItems = adjacentItems;
                            // The next range starts at the current size; with 18 loaded, linear
                            // asks for 18..25 and grid for 18..39.
                            final Uri movieUri = listMovieUri.buildUpon()
                                    .appendQueryParameter("startIndex", String.valueOf(movieDetails.size()))
                                    .appendQueryParameter("endIndex", String.valueOf(movieDetails.size() + finalAdjacentItems))
                                    .build();
                            // Same flow as the first-page listener, except indexes are offset by
                            // the films already loaded.
                            AjaxApi.getInstance().getString(movieUri, "Cat", new AjaxApi.ResponseListener() {
                                @Override
                                public void onStart() {
                                    Log.i("Result", "Start");
                                    swipeRefreshLayout.setRefreshing(true);
                                }

                                @Override
                                public void onFailed(String RET, String msg, XmlHelper xmlHelper) {
                                    // Clearing the spinner and re-enabling paging lets the next
                                    // scroll retry the same range.
                                    swipeRefreshLayout.setRefreshing(false);
                                    isLoading = true;
                                }

                                @Override
                                public void onResponse(String result) {
                                    Log.i("Result", "Response -> " + result);
                                }

                                @Override
                                public void onSuccess(Result result, XmlHelper xmlHelper) {
                                    // Same delayed restart as the first page: the spinner stops,
                                    // the queue resumes and isLoading becomes true again after 1.5
                                    // s.
                                    Handler handler = new Handler();
                                    Runnable runnable = () -> {
                                        swipeRefreshLayout.setRefreshing(false);
                                        AjaxApi.getInstance().getQueue().start();
                                        isLoading = true;
                                    };
                                    handler.postDelayed(runnable, 1500);
                                    MovieWrap movieWrap = xmlHelper.getMovieWrap();
                                    if(XmlHelper.isSeasonList(movieUri.getPath())) {
                                        movieWrap = xmlHelper.getSeasonWrap().toMovieWrap();
                                    }
                                    if (movieWrap.getMovieList().size() <= 0) return;
                                    AjaxApi.getInstance().getQueue().stop();
                                    // Size before this page's films are appended, used as the
                                    // offset for each detail callback's index.
                                    final int startIndex = movieDetails.size();
                                    for (MovieWrap.Movie movie : movieWrap.getMovieList()) {
                                        // List index of this film's map; for example, with 18
                                        // already loaded the third film of the page maps to 20.
                                        final int index = startIndex + movieWrap.getMovieList().indexOf(movie);
                                        final Map<String, String> data = new HashMap<>();
                                        data.put("url", movie.getImageURL());
                                        data.put("programGuid", movie.getProgramGuid());
                                        data.put("title", movie.getTitle());
                                        data.put("detailUrl", movie.getDetailURL());
                                        data.put("className", movie.getClassName());
                                        data.put("categoryName", categoryTitle);
                                        if(XmlHelper.getVodTypeRes(movie.getVodType())!=null)
                                            data.put("vodTypeRes", XmlHelper.getVodTypeRes(movie.getVodType()).toString());

                                        movieDetails.add(data);

                                        //get information for movie/season and add into movieDetails
                                        final Uri detailUri = Uri.parse(movie.getDetailURL());
                                        AjaxApi.getInstance().getString(detailUri, "DETAIL", new AjaxApi.ResponseListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onFailed(String RET, String msg, XmlHelper xmlHelper) {

                                            }

                                            @Override
                                            public void onResponse(String result) {

                                            }

                                            @Override
                                            public void onSuccess(Result result, XmlHelper xmlHelper) {
                                                MovieDetail movieDetail = xmlHelper.getMovieDetail();
                                                if(XmlHelper.isSeasonDetail(detailUri.getPath())) {
                                                    movieDetail = xmlHelper.getSeasonDetail().toMovieDetail();
                                                }
                                                movieDetails.get(index).put("director",  movieDetail.getDirector());
                                                movieDetails.get(index).put("actor", movieDetail.getActor());
                                                movieDetails.get(index).put("duration", movieDetail.getDuration());
                                                movieDetails.get(index).put("year", movieDetail.getYear());

                                                if(recyclerView.getAdapter() instanceof RecyclerFilmItemAdapter){
                                                    linearLayoutAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onError(VolleyError error) {

                                            }
                                        });
                                    }
                                    if(recyclerView.getAdapter() instanceof RecyclerFilmItemAdapter){
                                        linearLayoutAdapter.notifyDataSetChanged();
                                    } else if(recyclerView.getAdapter() instanceof RecyclerFilmItemGridAdapter) {
                                        gridLayoutAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Log.i("Error", error.toString());
                                    swipeRefreshLayout.setRefreshing(false);
                                    isLoading = true;
                                }
                            });
                        }
                    }
                }
            }
        });
        setTitle(categoryTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home returns true here, while the layout options fall through to the superclass after
        // switching.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.actionbar_linear) {
            // Adapter and layout manager are swapped together so each layout draws with its
            // matching item views; the data list stays the same.
            recyclerView.removeAllViews();
            recyclerView.setAdapter(linearLayoutAdapter);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Only the option for the layout not in use stays visible.
            optionsMenu.findItem(R.id.actionbar_linear).setVisible(false);
            optionsMenu.findItem(R.id.actionbar_grid).setVisible(true);
        }
        else if (id == R.id.actionbar_grid) {
            recyclerView.removeAllViews();
            recyclerView.setAdapter(gridLayoutAdapter);
            recyclerView.setLayoutManager(gridLayoutManager);
            optionsMenu.findItem(R.id.actionbar_linear).setVisible(true);
            optionsMenu.findItem(R.id.actionbar_grid).setVisible(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_linear_grid, menu);
        this.optionsMenu = menu;
        // The screen starts in linear mode, so only the grid option is shown. optionsMenu is set
        // here and used by the layout switch handlers.
        optionsMenu.findItem(R.id.actionbar_linear).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom back/gone transition animation after the activity is closed.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    /**
     * Builds and reads the extras that this activity expects. The same keys are used for writing
     * and reading.
     */
    public static class CreateIntent {

        final static String TITLE_KEY = "title";
        final static String CATEGORY_ID_KEY = "categoryId";
        final static String DETAIL_URL_KEY = "detailUrl";

        /**
         * Packs the title, category id and detail URL as CharSequence extras on an explicit intent
         * for this activity.
         */
        public static Intent of(Context from, @NonNull CharSequence title, @NonNull CharSequence categoryId, @NonNull CharSequence detailURL) {
            Intent intent = new Intent();
            intent.setClass(from, CategoryMoreFilmListActivity.class);
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(CATEGORY_ID_KEY, categoryId);
            intent.putExtra(DETAIL_URL_KEY, detailURL);
            return intent;
        }


        /**
         * These getters read with Bundle.getString and return "" only when the bundle itself is
         * null.
         */
        static private String getTitle(Bundle bundle) {
            if (bundle == null) return "";
            return bundle.getString(TITLE_KEY);
        }

        static private String getCategoryId(Bundle bundle) {
            if (bundle == null) return "";
            return bundle.getString(CATEGORY_ID_KEY);
        }

        static private String getDetailUrl(Bundle bundle) {
            if (bundle == null) return "";
            return bundle.getString(DETAIL_URL_KEY);
        }

    }

}
