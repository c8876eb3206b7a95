/*
 * Builds a home screen that downloads category tabs from the server and shows them as two
 * horizontal tab strips. It swaps a child fragment into frame_content for each selection. The main
 * flow runs from onCreateView through loadDramaLandingPageCategoryList and showTab to changeTab,
 * which fills the sub-tab strip and shows the tab's content; later taps go through changeTab or
 * changeSubTab. A second flow runs from onResume: showDownloadStatus reads unfinished downloads
 * from the database and posts a DownloadRunnable that polls progress once a second until onPause
 * clears the handler. EventBus registration spans onCreate to onDestroy, so a parental-code change
 * reloads the tabs.
 */
package com.dravara.hls.wish.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MsgEvent;
import com.dravara.hls.wish.MyDownloadsActivity;
import com.dravara.hls.wish.ProgressAppCompatActivity;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.entity.CategoryEntity;
import com.dravara.hls.wish.entity.CategoryItemEntity;
import com.dravara.hls.wish.entity.PersonalCinemaProgramEntity;
import com.dravara.hls.wish.entity.TabItemEntity;
import com.dravara.hls.wish.net.ParamHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.dravara.hls.wish.service.DownloadService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.helper.DBHelper;
import com.helper.DownloadHelper;
import com.helper.WrapContentLinearLayoutManager;
import com.util.UiUtils;
import com.views.CircleProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment {
    /**
     * Log tag for every Log call in this class.
     */
    public static final String TAG = "HOME";

    @BindView(R.id.category_tab)
    LinearLayout categoryTab;
    @BindView(R.id.tv_download_title)
    TextView tvDownloadTitle;
    @BindView(R.id.tv_download_nums)
    TextView tvDownloadNums;
    @BindView(R.id.iv_arrow_download)
    ImageView ivArrowDownload;
    @BindView(R.id.ll_download_right)
    LinearLayout llDownloadRight;
    @BindView(R.id.progress_download)
    CircleProgressView progressDownload;
    @BindView(R.id.rel_download_tips_bottom)
    RelativeLayout relDownloadTipsBottom;

    @BindView(R.id.main_category_tab)
    RecyclerView mainCategoryTab;
    @BindView(R.id.sub_category_tab)
    RecyclerView subCategoryTab;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so the bound
     * view fields are only usable between those two calls.
     */
    Unbinder unbinder;

    /**
     * The DownloadRunnable most recently posted by showDownloadStatus; the handler tracks pending
     * posts itself, so this reference does not decide what runs.
     */
    private DownloadRunnable curDownloadRunnable;
    /**
     * Created in onCreateView on the UI thread, so posted runnables run there and may touch views.
     * It is set to null in onDestroy, which is why every post is guarded by a null check.
     */
    private Handler estHandler;
    /**
     * Unfinished downloads for the logged-in user, read from the database; it is replaced on each
     * resume and whenever a download finishes.
     */
    private List<DownloadItemInfo> downloadingMovieList = new ArrayList<>();

    /**
     * Replaced by the server's list in showTab; the main adapter then receives that same list
     * object through setNewData, so its click handler and the adapter index one list.
     */
    private List<TabItemEntity> listMainTab = new ArrayList<>();
    /**
     * Kept as one instance and refilled in place by changeTab, so the sub-tab adapter and
     * changeSubTab always index the same entries.
     */
    private List<CategoryItemEntity> listSubTab = new ArrayList<>();
    private MainTabAdapter mainMainTabAdapter;
    private SubTabAdapter subTabAdapter;

    /**
     * The main tab currently shown; changeSubTab uses it for position 0 and to build analytics
     * screen names.
     */
    private TabItemEntity curMainTab;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "------->onCreateView");
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A Handler built with no Looper binds to the calling thread, which is the main thread
        // here.
        estHandler = new Handler();

        // Emptied so a recreated view starts with blank strips until the category request below
        // refills them.
        if (listMainTab != null) {
            listMainTab.clear();
        }
        WrapContentLinearLayoutManager mainTabLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mainCategoryTab.setLayoutManager(mainTabLayoutManager);
        // Both strips use the same item layout and differ only in the entity type they bind and in
        // what a tap triggers.
        mainMainTabAdapter = new MainTabAdapter(R.layout.item_landing_tab, listMainTab);
        mainCategoryTab.setAdapter(mainMainTabAdapter);

        if (listSubTab != null) {
            listSubTab.clear();
        }
        WrapContentLinearLayoutManager subTabLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        subCategoryTab.setLayoutManager(subTabLayoutManager);
        subTabAdapter = new SubTabAdapter(R.layout.item_landing_tab, listSubTab);
        subCategoryTab.setAdapter(subTabAdapter);


        // The category request runs every time the view is created, so returning to this fragment
        // rebuilds both strips from the server.
        loadDramaLandingPageCategoryList();

        return view;
    }


    @Override
    public void onResume() {
        Log.e(TAG, "--------->onResume");
        super.onResume();

        // The database is read again on every resume because downloads may have changed while
        // another screen was shown. onPause stops the polling that showDownloadStatus starts here.
        if (downloadingMovieList != null) {
            downloadingMovieList.clear();
        }
        downloadingMovieList = getDownloadingList();
        showDownloadStatus();
    }


    /**
     * 加载Category分类列表
     */
    private void loadDramaLandingPageCategoryList() {
        // The loading indicator is only available when the host is a ProgressAppCompatActivity;
        // both callbacks hide it again.
        if (getActivity() != null && getActivity() instanceof ProgressAppCompatActivity) {
            ((ProgressAppCompatActivity) getActivity()).showLoading();
        }

        Map<String, String> map = new HashMap<>();
        map.put("mobileno", AjaxApi.getInstance().getMobileNo());
        map.put("token", AjaxApi.getInstance().getToken());
        // parentalCode is sent only for logged-in users, as "on" when a parental code is set and
        // "off" otherwise; guests send no such key.
        if (AjaxApi.getInstance().isLogin()) {
            map.put("parentalCode", !AjaxApi.getInstance().isParentalSet() ? "off" : "on");
        }
        map.put("areaCode", AjaxApi.getInstance().getArea());

        Call<CategoryEntity> call = RetrofitHelper.getInstance().getRetrofitServer().getCategoryList(ParamHelper.formatData(map));
        call.enqueue(new RetrofitCallback<CategoryEntity>() {
            @Override
            public void onSuccess(Call<CategoryEntity> call, final Response<CategoryEntity> response) {
                try {
                    if (getActivity() != null) {
                        // UI work is posted to the UI thread, and getActivity is checked again
                        // inside because the fragment can detach before the posted lambda runs.
                        getActivity().runOnUiThread(() -> {
                            if (getActivity() != null && getActivity() instanceof ProgressAppCompatActivity) {
                                ((ProgressAppCompatActivity) getActivity()).hideLoadingImmediately();
                            }
                            // Retrofit gives a null body for a non-2xx response; in that case the
                            // current tabs are left unchanged.
                            CategoryEntity categoryEntity = response.body();
                            if (categoryEntity != null) {
                                showTab(categoryEntity.getTabList());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CategoryEntity> call, Throwable t) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() != null && getActivity() instanceof ProgressAppCompatActivity) {
                            ((ProgressAppCompatActivity) getActivity()).hideLoadingImmediately();
                        }
                    });
                }
            }

            @Override
            public void onAfter() {
            }
        });
    }

    /**
     * A null or empty tab list is ignored, so a failed or empty response keeps the previous tabs.
     * Otherwise the old list is emptied, replaced by the server list, the highlight is reset to
     * index 0, and the first tab is opened through changeTab, just as if it had been tapped.
     */
    private void showTab(List<TabItemEntity> tabList) {
        try {
            if (tabList != null && tabList.size() > 0) {
                if (this.listMainTab != null) {
                    this.listMainTab.clear();
                }
                this.listMainTab = tabList;

                if (mainMainTabAdapter != null) {
                    mainMainTabAdapter.setNewData(this.listMainTab);
                    mainMainTabAdapter.setSelectedPosition(0);
                    mainMainTabAdapter.notifyDataSetChanged();
                }

                if (this.listMainTab != null && this.listMainTab.size() > 0) {
                    TabItemEntity tabItem = this.listMainTab.get(0);
                    if (tabItem != null) {
                        changeTab(tabItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * A tab of type "personal_cinema" hides the sub-tab strip and shows a PersonalCinemaFragment
     * built from the tab's program; with no program, the previous child fragment stays. Any other
     * type shows a CategoryProgramListFragment for the whole tab. If the tab has rolling
     * categories, it also shows a sub-tab strip headed by a synthetic promote entry.
     */
    private void changeTab(TabItemEntity tabItem) {
        try {
            curMainTab = tabItem;
            String tabType = tabItem.getType();

            Log.e(TAG, "------>type = " + tabType);
            if (tabType != null && tabType.equals("personal_cinema")) {
                subCategoryTab.setVisibility(View.GONE);

                GAnalyticsDaemon.getsInstance().track_enterScreen("category/" + tabItem.getTabName());
                GAnalyticsDaemon.getsInstance().resetLoadPageCounter();

                PersonalCinemaProgramEntity personalCinemaProgram = tabItem.getProgram();
                if (personalCinemaProgram != null) {
                    PersonalCinemaFragment personalCinemaFragment = newInstance(personalCinemaProgram);
                    switchFragment(personalCinemaFragment, PersonalCinemaFragment.TAG);
                }

            } else {
                List<CategoryItemEntity> subCategoryList = tabItem.getRollingCategoryList();
                if (subCategoryList != null && !subCategoryList.isEmpty()) {
                    subCategoryTab.setVisibility(View.VISIBLE);

                    // Copied so that inserting the promote entry at index 0 does not modify the
                    // list held by the tab entity.
                    List<CategoryItemEntity> tempSubCategoryList = new ArrayList<>();
                    tempSubCategoryList.addAll(subCategoryList);
                    // The promote entry carries only a title. changeSubTab treats index 0 as "the
                    // whole tab" and never reads it, so server entries start at index 1; for
                    // example, rolling categories [A, B] become [promote, A, B].
                    CategoryItemEntity subCategoryPromote = new CategoryItemEntity();
                    subCategoryPromote.setTitle(getActivity().getString(R.string.landing_sub_category_promote));
                    tempSubCategoryList.add(0, subCategoryPromote);


                    // The screen name joins the main tab and the promote title, for example
                    // "category/Drama-" followed by the promote string, because the whole-tab list
                    // is what is shown first.
                    String firPageName = "category/" + tabItem.getTabName() + "-" + subCategoryPromote.getTitle();
                    GAnalyticsDaemon.getsInstance().track_enterScreen(firPageName);
                    GAnalyticsDaemon.getsInstance().resetLoadPageCounter();


                    if (listSubTab != null) {
                        listSubTab.clear();
                    }
                    // Filled in place rather than reassigned, so the adapter keeps pointing at
                    // listSubTab.
                    listSubTab.addAll(tempSubCategoryList);
                    subTabAdapter.setNewData(listSubTab);
                    subTabAdapter.setSelectedPosition(0);
                    subTabAdapter.notifyDataSetChanged();

                } else {
                    subCategoryTab.setVisibility(View.GONE);
                    GAnalyticsDaemon.getsInstance().track_enterScreen("category/" + tabItem.getTabName());
                    GAnalyticsDaemon.getsInstance().resetLoadPageCounter();
                }

                CategoryProgramListFragment categoryProgramListFragment = newInstance(curMainTab);

                switchFragment(categoryProgramListFragment, "CategoryProgramList");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps its own highlighted index. Every rebind compares it with each row's position, so
     * changing it and calling notifyDataSetChanged moves the highlight.
     */
    private class MainTabAdapter extends BaseQuickAdapter<TabItemEntity, BaseViewHolder> {
        private int selectedPosition = 0;

        public MainTabAdapter(int layoutResId, @Nullable List<TabItemEntity> data) {
            super(layoutResId, data);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, final TabItemEntity item) {
            LinearLayout llItem = helper.getView(R.id.ll_item);
            TextView tabName = helper.getView(R.id.tabName);
            View tabIndicator = helper.getView(R.id.tabIndicator);

            tabName.setText(item.getTabName());
            // Selection is shown only through View.setSelected on the name and the indicator; the
            // layout's drawables decide how that looks.
            tabName.setSelected(selectedPosition == helper.getAdapterPosition());
            tabIndicator.setSelected(selectedPosition == helper.getAdapterPosition());

            llItem.setOnClickListener(v -> {
                try {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after the data changes. A tap on the tab that is already
                    // selected does nothing.
                    if (selectedPosition != helper.getAdapterPosition()) {
                        selectedPosition = helper.getAdapterPosition();
                        notifyDataSetChanged();

                        if (listMainTab != null && listMainTab.size() > 0) {
                            // Guards against a position outside the fragment's list before
                            // indexing it.
                            if (selectedPosition < listMainTab.size()) {
                                TabItemEntity tabItem = listMainTab.get(selectedPosition);
                                if (tabItem != null) {
                                    changeTab(tabItem);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }


    /**
     * newInstance is overloaded by argument type: a TabItemEntity gives the list fragment and a
     * CategoryItemEntity gives the grid fragment, both under "data", while a
     * PersonalCinemaProgramEntity gives the personal cinema fragment under "program".
     * putSerializable requires each entity to be Serializable.
     */
    private CategoryProgramListFragment newInstance(TabItemEntity tabItemEntity) {
        CategoryProgramListFragment fragment = new CategoryProgramListFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", tabItemEntity);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Highlighting works the same way as in MainTabAdapter, but a tap passes only the new index to
     * changeSubTab, which reads the entry from listSubTab.
     */
    private class SubTabAdapter extends BaseQuickAdapter<CategoryItemEntity, BaseViewHolder> {
        private int selectedPosition = 0;

        public SubTabAdapter(int layoutResId, @Nullable List<CategoryItemEntity> data) {
            super(layoutResId, data);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, final CategoryItemEntity item) {
            LinearLayout llItem = helper.getView(R.id.ll_item);
            TextView tabName = helper.getView(R.id.tabName);
            View tabIndicator = helper.getView(R.id.tabIndicator);

            tabName.setText(item.getTitle());
            tabName.setSelected(selectedPosition == helper.getAdapterPosition());
            tabIndicator.setSelected(selectedPosition == helper.getAdapterPosition());

            llItem.setOnClickListener(v -> {
                if (selectedPosition != helper.getAdapterPosition()) {
                    selectedPosition = helper.getAdapterPosition();
                    notifyDataSetChanged();
                    changeSubTab(selectedPosition);
                }
            });
        }
    }

    /**
     * Index 0 is the promote entry and reshows the whole-tab list for curMainTab without an
     * analytics event. Any other index opens a grid for that sub-category and records its screen
     * name.
     */
    private void changeSubTab(int position) {
        try {
            Log.e(TAG, "----> Sub Tab Position = " + position);

            if (position == 0) {
                CategoryProgramListFragment categoryProgramListFragment = newInstance(curMainTab);

                switchFragment(categoryProgramListFragment, "CategoryProgramList");
            } else {
                CategoryItemEntity subCategory = listSubTab.get(position);

                CategoryProgramGridFragment categoryProgramGridFragment = newInstance(subCategory);

                switchFragment(categoryProgramGridFragment, "CategoryProgramGrid");

                String categoryName;

                // Drops everything from the first " (" so the screen name leaves out a bracketed
                // suffix; for example, "Drama (25)" gives "Drama" and the name
                // "category/<tab>-Drama". A title without " (" is used whole.
                if (subCategory.getTitle().contains(" (")) {
                    categoryName = subCategory.getTitle().substring(0, subCategory.getTitle().indexOf(" ("));
                } else {
                    categoryName = subCategory.getTitle();
                }

                String tabName = "category/" + curMainTab.getTabName() + "-" + categoryName;
                GAnalyticsDaemon.getsInstance().track_enterScreen(tabName);
                GAnalyticsDaemon.getsInstance().resetLoadPageCounter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CategoryProgramGridFragment newInstance(CategoryItemEntity subCategoryItemEntity) {

        CategoryProgramGridFragment fragment = new CategoryProgramGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", subCategoryItemEntity);
        fragment.setArguments(args);
        return fragment;
    }

    private PersonalCinemaFragment newInstance(PersonalCinemaProgramEntity pcProgramEntity) {
        PersonalCinemaFragment fragment = new PersonalCinemaFragment();
        Bundle args = new Bundle();
        args.putSerializable("program", pcProgramEntity);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Replaces frame_content through the fragment's own FragmentManager and adds nothing to the
     * back stack, so Back does not step through earlier tabs. commitAllowingStateLoss avoids the
     * IllegalStateException thrown after onSaveInstanceState. When the manager is null, nothing
     * happens.
     */
    private void switchFragment(Fragment fragmentTarget, String tag) {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_content, fragmentTarget, tag)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The banner shows only if the list holds at least one item whose status is "0". The counter
     * always reads "(1/N)", where N is the size of the whole list. Because the loop does not
     * break, the last item with status "0" is chosen; for example, [paused, X downloading, Y
     * downloading] shows "(1/3)" with Y's title.
     */
    private void showDownloadStatus() {
        try {
            int savedNum = downloadingMovieList.size();

            Log.e(TAG, "----->正在下载的影片数 = " + savedNum);
            if (savedNum > 0) {
                relDownloadTipsBottom.setVisibility(View.VISIBLE);

                String str = getString(R.string.downloading_toast) + "...(1/" + savedNum + ")";
                tvDownloadNums.setText(str);

                DownloadItemInfo itemInfo = null;
                for (int i = 0; i < downloadingMovieList.size(); i++) {
                    DownloadItemInfo info = downloadingMovieList.get(i);
                    if (info != null && info.getDownloadStatus().equals("0")) {
                        itemInfo = info;
                    }
                }

                if (itemInfo != null) {
                    // A non-empty drama id means the download belongs to a drama, so the drama
                    // title is used. Otherwise the movie title is used, in English for language
                    // "en" and in the zh_HK text for any other language.
                    if (itemInfo.getDramaId() != null && itemInfo.getDramaId().length() > 0) {
                        if (AjaxApi.getInstance().getLanguage().equals("en")) {
                            tvDownloadTitle.setText(itemInfo.getDramaTitle_en());
                        } else {
                            tvDownloadTitle.setText(itemInfo.getDramaTitle_zh_HK());
                        }
                    } else {
                        if (AjaxApi.getInstance().getLanguage().equals("en")) {
                            tvDownloadTitle.setText(itemInfo.getMovieTitle_en());
                        } else {
                            tvDownloadTitle.setText(itemInfo.getMovieTitle_zh_HK());
                        }
                    }


                    // Restarts the download service with action "continue" for the chosen movie
                    // when it is not running. From Android O, startForegroundService is used
                    // because that release blocks starting a background service from there.
                    if (!DownloadHelper.isServiceRunning(getActivity(), "com.dravara.hls.wish.service.DownloadService")) {
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("action", "continue");
                        intent.putExtra("programId", itemInfo.getMovieId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(intent);
                        } else {
                            getActivity().startService(intent);
                        }
                    }

                    // The first progress check runs one second later on estHandler; the runnable
                    // then keeps itself going.
                    curDownloadRunnable = new DownloadRunnable(itemInfo);
                    if (estHandler != null) {
                        estHandler.postDelayed(curDownloadRunnable, 1000);
                    }
                } else {
                    relDownloadTipsBottom.setVisibility(View.GONE);
                }
            } else {
                relDownloadTipsBottom.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls one download by re-reading its record each time it runs, using the mobile number,
     * movie id and resolution id. Status "0" and "2" repost it after one second. Status "1" moves
     * on to the next download. Status "3", "4", any other value or a missing record end the chain,
     * as does any exception, because nothing reposts after it.
     */
    private class DownloadRunnable implements Runnable {
        private DownloadItemInfo itemInfo;

        private DownloadRunnable(DownloadItemInfo itemInfo) {
            this.itemInfo = itemInfo;
        }

        @Override
        public void run() {
            try {
                DownloadItemInfo info = DownloadHelper.getDownloadInfo(AjaxApi.getInstance().getMobileNo(), itemInfo.getMovieId(), itemInfo.getResolutionId());
                if (info != null) {
                    String status = info.getDownloadStatus();//1:downloaded，0：正在下载，2：暂停
                    String progress = info.getProgress();

                    Log.e(TAG, "------>run() ---> status = " + status + "；progress = " + progress);
                    switch (status) {
                        case "0":
                            // Progress is stored as a string and parsed to an int here; text that
                            // does not parse throws before the repost and so ends polling.
                            progressDownload.setProgress(Integer.parseInt(progress));
                            if (estHandler != null) {
                                estHandler.postDelayed(this, 1000);
                            }
                            break;
                        case "1":
                            // The finished item drops out of a fresh database read. If others
                            // remain, showDownloadStatus picks the next one and posts a new
                            // runnable; otherwise the banner is hidden and a completion toast is
                            // shown.
                            downloadingMovieList = getDownloadingList();
                            if (downloadingMovieList != null && downloadingMovieList.size() > 0) {
                                showDownloadStatus();
                            } else {
                                relDownloadTipsBottom.setVisibility(View.GONE);
                                UiUtils.showDownloadCompleteToast(getActivity(), getString(R.string.download_complete));
                            }
                            break;
                        case "2":
                            // Paused downloads keep being polled so that a later resume is seen
                            // and the progress updates continue.
                            String str1 = getString(R.string.download_paused) + "...(1/" + downloadingMovieList.size() + ")";
                            tvDownloadNums.setText(str1);
                            if (estHandler != null) {
                                estHandler.postDelayed(this, 1000);
                            }
                            break;
                        case "3":
                            if (estHandler != null) {
                                // removeCallbacks also drops any pending copy of this runnable,
                                // not just the one that is running.
                                estHandler.removeCallbacks(this);
                            }
                            break;
                        case "4":
                            if (estHandler != null) {
                                estHandler.removeCallbacks(this);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns an empty list for a guest or when the query throws, so showDownloadStatus then hides
     * the banner.
     */
    private List<DownloadItemInfo> getDownloadingList() {
        List<DownloadItemInfo> downloadListByStatus = new ArrayList<>();
        if (AjaxApi.getInstance().isLogin()) {
            try {
                downloadListByStatus = DBHelper.getInstance().getDownloadListByStatus(AjaxApi.getInstance().getMobileNo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadListByStatus;
    }


    /**
     * Tapping the download banner opens the downloads screen.
     */
    @OnClick(R.id.rel_download_tips_bottom)
    public void onViewClicked() {
        getDownloadPage();
    }


    /**
     * 打开我的下载页面
     */
    private void getDownloadPage() {
        Intent intent = new Intent(getActivity(), MyDownloadsActivity.class);
        startActivity(intent);
        // Custom enter and exit animations replace the default transition for this navigation.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }


    /**
     * Passing null removes every pending post on this handler, which stops download polling while
     * the fragment is not visible; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (estHandler != null) {
            estHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * The view fields are unbound here, and any loading indicator left by an unfinished category
     * request is closed.
     */
    @Override
    public void onDestroyView() {
        Log.e(TAG, "---->onDestroyView");
        super.onDestroyView();
        unbinder.unbind();

        if (getActivity() instanceof ProgressAppCompatActivity) {
            ((ProgressAppCompatActivity) getActivity()).closeLoading();
        }
    }


    /**
     * Matches the register call in onCreate. The fields set to null below include estHandler, so
     * any later post is skipped by its null check.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "---->onDestroy");
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        try {
            if (curDownloadRunnable != null) {
                curDownloadRunnable = null;
            }
            if (estHandler != null) {
                estHandler = null;
            }
            if (downloadingMovieList != null) {
                downloadingMovieList = null;
            }
            if (listMainTab != null) {
                listMainTab = null;
            }
            if (listSubTab != null) {
                listSubTab = null;
            }
            if (mainMainTabAdapter != null) {
                mainMainTabAdapter = null;
            }
            if (subTabAdapter != null) {
                subTabAdapter = null;
            }
            if (curMainTab != null) {
                curMainTab = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * EventBus 通知监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        if (event == null) return;

        switch (event.getMsg()) {
            case "Event_Parental_Code_Change":
                Log.i(TAG, "------>家长管制码状态更新，刷新首页");
                loadDramaLandingPageCategoryList();
                break;
        }
    }
}
