/*
 * Runs a keyword search screen. Each text change in the action-bar AutoCompleteTextView sends a
 * suggestion request, and the returned titles fill the dropdown. An IME action or the search menu
 * item resets paging and calls onSearch for the first page. Each page is appended to listResult,
 * which SearchResultAdapter displays, and the adapter's load-more callback requests the next
 * loadPerPage items starting at the current list size. The startIndex, endIndex and canLoadMore
 * fields link these paths: a new search must reset them before onSearch, and showResultData
 * decides from each page's size whether more pages exist. Tapping a result or a suggestion opens
 * the detail screen through goDetail.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.entity.SearchItemEntity;
import com.dravara.hls.wish.entity.SearchResultListEntity;
import com.dravara.hls.wish.entity.SearchSuggestItemEntity;
import com.dravara.hls.wish.entity.SearchSuggestListEntity;
import com.dravara.hls.wish.net.ParamHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.helper.ImageHelper;
import com.helper.WrapContentLinearLayoutManager;
import com.views.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {
    private static final String TAG = SearchActivity.class.getCanonicalName();

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.activity_search)
    FrameLayout activitySearch;

    private WrapContentLinearLayoutManager linearLayoutManager;

    /**
     * The list instance the adapter shows. It is cleared on each new search and grown by each
     * page, so its size is the offset for the next page request.
     */
    private List<SearchItemEntity> listResult = new ArrayList<>();
    /**
     * Latest suggestion entities, replaced whole by showSuggestion. onSuggestionItemClick indexes
     * it by dropdown position.
     */
    private List<SearchSuggestItemEntity> suggestList = new ArrayList<>();

    private SearchResultAdapter searchResultAdapter;

    /**
     * Suggestion titles parallel to suggestList. It starts empty, so the dropdown has nothing
     * until a reply arrives.
     */
    private String[] titles;

    private ArrayAdapter suggestionAdapter;

    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Overwritten from the search field by both searchSuggestion and onSearch just before they
     * build a request.
     */
    private String keyWord = "";

    /**
     * Set false once a page comes back shorter than loadPerPage or empty; after that the load-more
     * listener ends paging instead of requesting.
     */
    private boolean canLoadMore = true;
    /**
     * Page size. For example, the first request asks for 0..18, and once 18 items are shown the
     * next asks for 18..36.
     */
    private final int loadPerPage = 18;
    /**
     * Window sent to the server as startIndex and endIndex; the callers of onSearch set both
     * fields before it runs.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Raised whenever a request starts from index 0; replies of an older search are dropped.
     */
    private int searchGeneration = 0;

    @Override
    public String getScreenName() {
        return "search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ButterKnife.bind(this);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back_white);
        actionbar.setDisplayShowHomeEnabled(false);

        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_actionbar_search, null));

        // The same instance is passed to the adapter just below, so later clear and addAll calls
        // on listResult change what the adapter displays.
        listResult = new ArrayList();
        linearLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        searchResultAdapter = new SearchResultAdapter(R.layout.item_search_result, listResult);
        searchResultAdapter.setOnItemClickListener(onResultItemClick);

        recyclerView.setAdapter(searchResultAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        // The footer view, the enable flag and the listener bound to recyclerView make scrolling
        // to the end call onLoadMoreRequested.
        searchResultAdapter.setLoadMoreView(new CustomLoadMoreView());
        searchResultAdapter.setEnableLoadMore(true);
        searchResultAdapter.setOnLoadMoreListener(onLoadMoreListener, recyclerView);

        titles = new String[0];
        // Find the reference of the TextView
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.searchbar_keyword);
        // Gives the search field focus as soon as the screen opens.
        autoCompleteTextView.requestFocus();

        // Set the number of characters the user must type before the drop
        // down list is shown
        autoCompleteTextView.setThreshold(1);

        // Set the adapter
        suggestionAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, titles);
        autoCompleteTextView.setAdapter(suggestionAdapter);
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so each keystroke sends its own request, and each reply
                // replaces the dropdown when it arrives.
                searchSuggestion();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // These four IME actions count as submit. Returning true consumes the action; any other
        // action id returns false and keeps default handling.
        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_SEND:

                    // Restarts paging at 0..loadPerPage and empties the shown list, so the new
                    // keyword's results do not append to the previous search.
                    startIndex = 0;
                    endIndex = loadPerPage;

                    if (listResult != null) {
                        listResult.clear();
                    }

                    searchResultAdapter.setNewData(listResult);
                    searchResultAdapter.notifyDataSetChanged();

                    onSearch();

                    return true;
                default:
                    return false;
            }
        });
        autoCompleteTextView.setOnItemClickListener(onSuggestionItemClick);
    }


    /**
     * Sends nothing for empty text, which leaves the current dropdown as it is. Otherwise it posts
     * mobileno, token and areaCode from AjaxApi plus the typed title, formatted by ParamHelper. A
     * null body or a null list is ignored, and failures are silent.
     */
    private void searchSuggestion() {
        keyWord = autoCompleteTextView.getText().toString();
        if (keyWord.isEmpty()) {
            return;
        }
        if (titles != null) {
            titles = new String[0];
        }
        suggestionAdapter.notifyDataSetChanged();

        Map<String, String> paramsData = new HashMap<>();
        paramsData.put("mobileno", AjaxApi.getInstance().getMobileNo());
        paramsData.put("token", AjaxApi.getInstance().getToken());
        paramsData.put("areaCode", AjaxApi.getInstance().getArea());
        paramsData.put("title", keyWord);

        RetrofitHelper.getInstance().getRetrofitServer().searchSuggestList(ParamHelper.formatData(paramsData))
                .enqueue(new RetrofitCallback<SearchSuggestListEntity>() {

                    @Override
                    public void onSuccess(Call<SearchSuggestListEntity> call, Response<SearchSuggestListEntity> response) {
                        try {
                            // Adapter and view changes are posted to the UI thread, whatever
                            // thread delivers the callback.
                            runOnUiThread(() -> {
                                SearchSuggestListEntity result = response.body();
                                if (result != null) {
                                    List<SearchSuggestItemEntity> list = result.getSuggestList();
                                    if (list != null) {
                                        showSuggestion(list);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<SearchSuggestListEntity> call, Throwable t) {

                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    /**
     * Titles are copied into a fresh array, and null items or titles leave empty entries at their positions.
     * A new ArrayAdapter is then attached, because the old one stays bound to the previous array.
     */
    private void showSuggestion(List<SearchSuggestItemEntity> list) {
        try {
            suggestList = list;
            titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                SearchSuggestItemEntity item = list.get(i);
                titles[i] = item != null && item.getTitle() != null ? item.getTitle() : "";
            }

            suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);

            autoCompleteTextView.setOnItemClickListener(onSuggestionItemClick);

            autoCompleteTextView.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then sends the current startIndex/endIndex window with the field's text
     * and the AjaxApi credentials. Empty text is still sent. On success the page goes to
     * showResultData; a null body or a failure calls loadMoreFail, and replies of an older search
     * are dropped.
     */
    private void onSearch() {

        autoCompleteTextView.clearFocus();
        closeKeyboard();
        keyWord = autoCompleteTextView.getText().toString();
        Map<String, String> paramsData = new HashMap<>();
        paramsData.put("mobileno", AjaxApi.getInstance().getMobileNo());
        paramsData.put("token", AjaxApi.getInstance().getToken());
        paramsData.put("areaCode", AjaxApi.getInstance().getArea());
        paramsData.put("title", keyWord);
        paramsData.put("startIndex", String.valueOf(startIndex));
        paramsData.put("endIndex", String.valueOf(endIndex));
        if (startIndex == 0) {
            searchGeneration++;
        }
        final int generation = searchGeneration;

        RetrofitHelper.getInstance().getRetrofitServer().searchMovieList(ParamHelper.formatData(paramsData))
                .enqueue(new RetrofitCallback<SearchResultListEntity>() {
                    @Override
                    public void onSuccess(Call<SearchResultListEntity> call, Response<SearchResultListEntity> response) {
                        try {
                            runOnUiThread(() -> {
                                if (generation != searchGeneration) {
                                    return;
                                }
                                SearchResultListEntity result = response.body();
                                List<SearchItemEntity> list = result != null ? result.getProgramList() : null;
                                if (list != null) {
                                    showResultData(list);
                                } else {
                                    searchResultAdapter.loadMoreFail();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<SearchResultListEntity> call, Throwable t) {
                        runOnUiThread(() -> {
                            if (generation == searchGeneration) {
                                searchResultAdapter.loadMoreFail();
                            }
                        });
                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    /**
     * The page size decides paging. With loadPerPage 18, a page of 18 calls loadMoreComplete and
     * keeps canLoadMore true. A page of 7 calls loadMoreEnd and stops further requests. An empty
     * or null page ends paging as well.
     */
    private void showResultData(List<SearchItemEntity> list) {
        try {
            if (list != null && list.size() > 0) {
                if (list.size() < loadPerPage) {
                    canLoadMore = false;
                    searchResultAdapter.loadMoreEnd();
                } else {
                    canLoadMore = true;
                    searchResultAdapter.loadMoreComplete();
                }
                if (listResult == null) {
                    listResult = new ArrayList<>();
                }
                // Appends rather than replaces; a new search must clear listResult first.
                listResult.addAll(list);

                searchResultAdapter.notifyDataSetChanged();
            } else {
                canLoadMore = false;
                searchResultAdapter.loadMoreEnd();
            }

            // Checks the whole list rather than the last page, so the toast shows only when
            // nothing at all matched, not when a later page is empty.
            if (listResult == null || listResult.size() == 0) {
                Toast.makeText(SearchActivity.this, getString(R.string.no_matching_result), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the detail intent from SeasonDetailActivity with this screen's name, and adds title
     * and programGuid as extras.
     */
    private void goDetail(String title, String programGuid, String detailURL) {
        Intent intent = SeasonDetailActivity.getDetailIntent(SearchActivity.this, detailURL, getScreenName());
        intent.putExtra("title", title);
        intent.putExtra("programGuid", programGuid);
        startActivity(intent);

    }


    /**
     * Ignores out-of-range positions and null items instead of opening a detail screen.
     */
    private BaseQuickAdapter.OnItemClickListener onResultItemClick = (adapter, view, position) -> {
        try {
            if (listResult != null && listResult.size() > 0 && position < listResult.size()) {
                SearchItemEntity item = listResult.get(position);
                if (item != null) {
                    goDetail(item.getTitle(), item.getProgramGuid(), item.getDetailURL());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * The clicked dropdown title is matched by reference against the titles in suggestList.
     */
    private AdapterView.OnItemClickListener onSuggestionItemClick = (parent, view, position, id) -> {
        try {
            Object selected = suggestionAdapter.getItem(position);
            if (suggestList != null && selected != null) {
                for (SearchSuggestItemEntity item : suggestList) {
                    if (item != null && item.getTitle() == selected) {
                        goDetail(item.getTitle(), item.getProgramGuid(), item.getDetailURL());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.searchbar_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Home goes back with the custom transition. The search item repeats the IME submit steps:
     * reset the window, clear the list, refresh, then call onSearch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));

        if (id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        if (id == R.id.actionbar_search) {
            startIndex = 0;
            endIndex = loadPerPage;
            if (listResult != null) {
                listResult.clear();
            }
            searchResultAdapter.setNewData(listResult);
            searchResultAdapter.notifyDataSetChanged();
            onSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed so the finishing activity uses these enter and exit
        // animations.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    /**
     * Binds each SearchItemEntity into an item_search_result row. An exception while filling a row
     * is caught and printed, so one bad item leaves the other rows unaffected.
     */
    private class SearchResultAdapter extends BaseQuickAdapter<SearchItemEntity, BaseViewHolder> {
        public SearchResultAdapter(int layoutResId, @Nullable List<SearchItemEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SearchItemEntity item) {
            ImageView imageView = (ImageView) baseViewHolder.getView(R.id.film_cover);
            ImageView imageViewVodType = (ImageView) baseViewHolder.getView(R.id.vodTypeImage);
            TextView tvTitle = (TextView) baseViewHolder.getView(R.id.filmlist_item_title);
            TextView tvDirector = (TextView) baseViewHolder.getView(R.id.filmlist_item_director);
            TextView tvActor = (TextView) baseViewHolder.getView(R.id.filmlist_item_actor);
            TextView tvClass = (TextView) baseViewHolder.getView(R.id.filmlist_item_class);
            TextView tvDuration = (TextView) baseViewHolder.getView(R.id.filmlist_item_duration);
            TextView tvYear = (TextView) baseViewHolder.getView(R.id.filmlist_item_year);
            try {
                String title = item.getTitle();
                String detailUrl = item.getDetailURL();
                String imageUrl = item.getImageURL();
                String programId = item.getProgramId();
                String programGuid = item.getProgramGuid();
                String actor = item.getActor();
                String director = item.getDirector();
                String duration = item.getDuration();
                String year = item.getYear();
                String vodType = item.getVodType();
                String className = item.getClassName();


                // Loads the cover from imageUrl and shows preload_image_hmvod as a placeholder.
                ImageHelper.displayImageNet(SearchActivity.this, imageUrl, imageView, R.drawable.preload_image_hmvod);

                if (vodType != null) {
                    // The type icon is set from XmlHelper's mapping from type to drawable, and
                    // cleared when vodType is null.
                    imageViewVodType.setImageResource(XmlHelper.getVodTypeRes(vodType));
                } else {
                    imageViewVodType.setImageDrawable(null);
                }
                tvTitle.setText(title);
                tvDirector.setText(director);
                tvActor.setText(actor);

                tvClass.setText(className);
                tvDuration.setText(duration);
                tvYear.setText(year);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the list enabled only while its first item is visible.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
            // findFirstVisibleItemPosition returns 0 only when the top row is on screen, so the
            // view is disabled whenever the list is scrolled away from its start.
            scrolledView.setEnabled(linearLayoutManager.findFirstVisibleItemPosition() == 0);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private BaseQuickAdapter.RequestLoadMoreListener onLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            Log.e(TAG, "----->onLoadMoreRequested = " + canLoadMore);
            if (canLoadMore) {
                if (listResult != null) {
                    startIndex = listResult.size();
                    endIndex = listResult.size() + loadPerPage;

                    onSearch();
                }
            } else {
                if (searchResultAdapter != null) {
                    searchResultAdapter.loadMoreEnd();
                }
            }
        }
    };

}
