/*
 * Shows one category page as a banner header above a vertical list of program rows, where each row
 * holds its own horizontal list of program cards. onCreateView reads the category from the
 * arguments, installs the banner as the list adapter's header, and then starts two independent
 * requests: one for banner items and one for the category's program rows. Banner clicks open
 * either a web link or another app, a row's "see all" opens a full list for that row's category,
 * and a card opens a program detail screen. Banner turning starts in onResume and stops in
 * onPause, and the program request is cancelled by its tag in onDestroy.
 */
package com.dravara.hls.wish.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.CategoryMoreFilmListActivity;
import com.dravara.hls.wish.IScreen;
import com.dravara.hls.wish.MainActivity;
import com.dravara.hls.wish.ProgressAppCompatActivity;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.SeasonDetailActivity;
import com.dravara.hls.wish.dao.ListSubCategoryMovieDao;
import com.dravara.hls.wish.entity.AdultBannerEntity;
import com.dravara.hls.wish.entity.AdultCategoryListEntity;
import com.dravara.hls.wish.entity.AdultCategoryProgramItemEntity;
import com.dravara.hls.wish.entity.AdultCategoryProgramListEntity;
import com.dravara.hls.wish.entity.CategoryItemEntity;
import com.dravara.hls.wish.net.Retrofit18LiveHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.helper.ImageHelper;
import com.helper.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AdultCategoryListFragment extends BaseFragment implements IScreen {
    public static final String TAG = "AdultCategoryList";

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.rv_adult)
    RecyclerView rvAdult;

    /**
     * Not bound with the annotated fields because it lives in the separately inflated header view,
     * so onCreateView looks it up by hand.
     */
    private ConvenientBanner bannerHome;
    Unbinder unbinder;

    /**
     * Replaced by the response list in showBanner; banner click positions index into it, so it
     * must stay the same list that was handed to the banner pages.
     */
    private List<AdultBannerEntity.BannerItem> bannerList = new ArrayList<>();
    /**
     * Read from the "data" argument; while it is null no program request is sent, and it also
     * supplies the page title.
     */
    private CategoryItemEntity categoryData;
    private AdultCategoryProgramAdapter categoryProgramAdapter;
    /**
     * The same list object the row adapter holds, so appending to it and notifying the adapter is
     * enough to show new rows.
     */
    private List<AdultCategoryProgramListEntity> listData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.e(TAG, "------->onCreateView");

        View view = inflater.inflate(R.layout.fragment_adult_category_list, container, false);
        unbinder = ButterKnife.bind(this,view);

        Bundle bundle = getArguments();
        if(bundle!=null){
            // The "data" argument must be a CategoryItemEntity; without any arguments categoryData
            // stays null and the title is left unset.
            categoryData = (CategoryItemEntity) bundle.getSerializable("data");
            tvBarTitle.setText(categoryData.getTitle());
        }

        // Both lists are recreated before the adapter is built, so the adapter and showAdultList
        // share this fresh listData.
        bannerList = new ArrayList<>();
        listData = new ArrayList<>();

        float density = getResources().getDisplayMetrics().density;
        // Any value times zero is zero, so both paddings are 0 and only the 5 density-pixel margin
        // on each side affects the width below.
        int paddingTop = (int)(0 * density);
        int paddingBottom = paddingTop;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Worked example: 1080 pixels wide at density 3 gives 1080 - 0 - 15 * 2 = 1050, and the
        // next line gives floor(1050 * 0.38235294) = 401 pixels of height.
        int width = dm.widthPixels - (paddingTop+paddingBottom)/2-(int)(5.0F * density) * 2;
        int height = (int) Math.floor( width * 0.38235294);
        View hView = getLayoutInflater().inflate(R.layout.layout_banner, null);
        bannerHome = (ConvenientBanner) hView.findViewById(R.id.banner_home);
        // Only the height comes from the reduced width; the banner itself is given the full screen
        // width.
        bannerHome.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, height));

        WrapContentLinearLayoutManager wcLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvAdult.setLayoutManager(wcLayoutManager);
        categoryProgramAdapter = new AdultCategoryProgramAdapter(R.layout.item_adult_category_program_list,listData);
        // Added as the adapter's header, so the banner scrolls away with the rows instead of
        // staying fixed.
        categoryProgramAdapter.addHeaderView(hView);
        rvAdult.setAdapter(categoryProgramAdapter);

        // Both loads start only after the adapter is attached, so a fast response already has an
        // adapter to notify.
        loadBanner();
        loadAdultCategoryList();

        return view;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "--------->onResume");
        super.onResume();
        // Pages auto-advance every 5000 milliseconds while the fragment is resumed; onPause stops
        // it again.
        bannerHome.startTurning(5000);
    }

    private void loadBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("channel", "android");
        HashMap<String, String> hashMap = new HashMap<>();
        // The first map carries the channel value and the second is sent empty.
        Call<AdultBannerEntity> adultBanner = Retrofit18LiveHelper.getInstance().getRetrofitServer().getAdultBanner(map, hashMap);
        adultBanner.enqueue(new RetrofitCallback<AdultBannerEntity>() {
            @Override
            public void onSuccess(Call<AdultBannerEntity> call, Response<AdultBannerEntity> response) {
                try {
                    if(getActivity()!=null){
                        // The UI work is posted to the activity's main thread, and it is skipped
                        // entirely once the fragment has no activity.
                        getActivity().runOnUiThread(() -> {
                            AdultBannerEntity body = response.body();
                            // A response without a body hides the banner, just as a failed request
                            // does in onFailure.
                            if(body!=null){
                                showBanner(body.getBanners());
                            }else{
                                bannerHome.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AdultBannerEntity> call, Throwable t) {
                if(getActivity()!=null){
                    getActivity().runOnUiThread(() -> bannerHome.setVisibility(View.GONE));
                }
            }

            @Override
            public void onAfter() {

            }
        });
    }

    private void showBanner(List<AdultBannerEntity.BannerItem> banners) {
        try {
            this.bannerList=banners;
            Log.e(TAG, "----->banner list size = " + (bannerList == null ? 0 : bannerList.size()));
            // A null or empty list hides the banner, leaving only the program rows visible.
            if (bannerList != null && bannerList.size() > 0) {
                bannerHome.setVisibility(View.VISIBLE);
                bannerHome.setPages(BannerViewHolder::new, bannerList);
                // With one page the banner neither turns nor loops, so the single page stays put.
                if (bannerList.size() == 1) {
                    bannerHome.stopTurning();
                    bannerHome.setCanLoop(false);
                }
                bannerHome.setOnItemClickListener(onBannerClick);
            } else {
                bannerHome.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadAdultCategoryList() {
        try {

            // Without a category there is nothing to ask for, so no request and no loading
            // indicator are started.
            if(categoryData==null){
                return;
            }

            ListSubCategoryMovieDao listSubCategoryMovieDao = new ListSubCategoryMovieDao(categoryData.getCategoryId(), "latest");
            // The "movieListByCategoryV2" tag is what onDestroy cancels; the "latest" value is
            // passed to the DAO with the category id.
            AjaxApi.getInstance().getJsonObj("movieListByCategory.v2", listSubCategoryMovieDao.toJsonBody(), "movieListByCategoryV2", new AjaxApi.JsonResponseListener() {
                @Override
                public void onStart() {
                    // Loading is shown on the host activity only when it is a
                    // ProgressAppCompatActivity, and each of the other callbacks hides it on that
                    // same activity.
                    if (getActivity() instanceof ProgressAppCompatActivity) {
                        ((ProgressAppCompatActivity) getActivity()).showLoading();
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() instanceof ProgressAppCompatActivity) {
                        ((ProgressAppCompatActivity) getActivity()).hideLoading();
                    }
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    if (jsonObj != null) {
                        try {
                            Log.e(TAG, "----->json = " + jsonObj.toString());
                            Gson gson = new Gson();
                            // The JSON is turned back into a string so Gson can map it onto
                            // AdultCategoryListEntity; a parse error is caught below and leaves
                            // the list unchanged.
                            AdultCategoryListEntity adultCategoryListEntity = gson.fromJson(jsonObj.toString(), AdultCategoryListEntity.class);
                            if (adultCategoryListEntity != null) {
                                List<AdultCategoryProgramListEntity> listEntities = adultCategoryListEntity.getProgramList();
                                showAdultList(listEntities);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    // Failures use hideLoadingImmediately, so the indicator closes whatever count
                    // of loads is still open.
                    if (getActivity() instanceof ProgressAppCompatActivity) {
                        ((ProgressAppCompatActivity) getActivity()).hideLoadingImmediately();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (getActivity() instanceof ProgressAppCompatActivity) {
                        ((ProgressAppCompatActivity) getActivity()).hideLoadingImmediately();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAdultList(List<AdultCategoryProgramListEntity> buyAllPrograms) {
        try {
            // Rows are appended, never replacing earlier rows; a null or empty result leaves the
            // list and adapter untouched.
            if(buyAllPrograms!=null&&buyAllPrograms.size()>0){
                listData.addAll(buyAllPrograms);
                categoryProgramAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        try {
            // Back is only handled when the host is MainActivity; with any other host the button
            // does nothing.
            if(getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).onBack();
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The clicked position indexes bannerList, so this relies on the list given to setPages still
     * being the field's current value.
     */
    private OnItemClickListener onBannerClick = (position) -> {
        try {
            if (null == bannerList || bannerList.isEmpty()) {
                return;
            }
            AdultBannerEntity.BannerItem adultBannerEntity = bannerList.get(position);
            if (null == adultBannerEntity) {
                return;
            }
            final String link = adultBannerEntity.getLink();
            final String type = adultBannerEntity.getObj_type();
            final String android_app_link = adultBannerEntity.getAndroid_app_link();
            // Only "link" and "user" items react: "link" opens the link as a URI, "user" needs a
            // non-empty app link, and any other type or a null type is ignored.
            if (null != type) {
                if (type.equals("link")) {
                    if (null != link && 0 != link.length()) {
                        Uri uri = Uri.parse(link);
                        openTab(uri);
                    }
                } else if (type.equals("user")) {
                    if (null != android_app_link && 0 != android_app_link.length()) {
                        launchApp(adultBannerEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * 加载推广的应用
     **/
    private void launchApp(AdultBannerEntity.BannerItem adultBannerEntity) {
        try {
            // The app link becomes the intent's data with no action set, so whatever activity
            // resolves that URI is started in a new task.
            final String target = adultBannerEntity.getAndroid_app_link();
            adultBannerEntity.getTarget_out_id();
            Uri uri = Uri.parse(target);

            Intent intent = new Intent();
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            // When no activity can handle the app link, the item's fallback link is opened in a
            // viewer instead.
            Uri uri = Uri.parse(adultBannerEntity.getFallback_link());
            openTab(uri);
        }
    }

    private void openTab(Uri uri) {
        // ACTION_VIEW lets the system choose a handler for the URI; if none exists the exception
        // reaches the caller's catch block.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Supplies each banner page view; createView stores the inflated view and UpdateUI fills it,
     * so UpdateUI must run after createView on the same holder.
     */
    private class BannerViewHolder implements Holder<AdultBannerEntity.BannerItem> {

        private View itemView;

        @Override
        public View createView(Context context) {
            itemView = getLayoutInflater().inflate(R.layout.item_banner_home,null);
            return itemView;
        }

        @Override
        public void UpdateUI(Context context, int position, AdultBannerEntity.BannerItem data) {
            try {
                String imagePath = data.getImage();
                // The image view is looked up inside the view kept by createView, not in the
                // fragment's layout.
                ImageView iv = itemView.findViewById(R.id.img);
                ImageHelper.displayImageNet(
                        getActivity(),
                        imagePath,
                        iv,
                        R.drawable.preload_image_land_hmvod);

                // FIT_XY stretches the image to fill the banner exactly, without keeping its
                // aspect ratio.
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startTurning in onResume so pages do not advance while the fragment is not
        // visible.
        bannerHome.stopTurning();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and the back button's listener; touching those fields after this
        // point finds them null.
        unbinder.unbind();

        // Closes the host activity's loading indicator so it does not stay on screen after this
        // view is gone.
        if(getActivity() instanceof ProgressAppCompatActivity){
            ((ProgressAppCompatActivity)getActivity()).closeLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending program request by its tag so its callbacks do not arrive after the
        // fields below are cleared.
        AjaxApi.getInstance().cancel("movieListByCategoryV2");
        if(null!=categoryData){
            categoryData =null;
        }
        if(null!=categoryProgramAdapter){
            categoryProgramAdapter =null;
        }
        if(null!=listData){
            listData =null;
        }
        if(null!= bannerList){
            bannerList =null;
        }
    }

    @Override
    public String getScreenName() {
        // The name this page reports through IScreen.
        return "adultPage";
    }


    /**
     * Binds one program row: the category title, a horizontal list of that category's items, and a
     * "see all" control.
     */
    private class AdultCategoryProgramAdapter extends BaseQuickAdapter<AdultCategoryProgramListEntity, BaseViewHolder> {

        public AdultCategoryProgramAdapter(int layoutResId, @Nullable List<AdultCategoryProgramListEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, AdultCategoryProgramListEntity item) {
            TextView tvCategoryTitle = viewHolder.getView(R.id.tvCategoryTitle);
            LinearLayout seeAllLL = viewHolder.getView(R.id.seeAll);
            RecyclerView rvProgram = viewHolder.getView(R.id.rvProgram);


            String categoryTitle = item.getCategoryTitle();
            String categoryId = item.getCategoryId();
            List<AdultCategoryProgramItemEntity> items = item.getItems();


            tvCategoryTitle.setText(categoryTitle);
            WrapContentLinearLayoutManager wcLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvProgram.setLayoutManager(wcLayoutManager);
            // Each bind creates a new horizontal layout manager and adapter, so a recycled row
            // never shows a previous category's items.
            ProgramListAdapter programListAdapter = new ProgramListAdapter(R.layout.item_home_program_list, items);
            rvProgram.setAdapter(programListAdapter);

            seeAllLL.setOnClickListener(v -> {
                // Opens the full list for this row's category, passing its title, its id and an
                // empty string, then plays the enter and exit animations.
                startActivity(CategoryMoreFilmListActivity.CreateIntent.of(getContext(),categoryTitle,categoryId,""));
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            });
        }
    }

    private class ProgramListAdapter extends BaseQuickAdapter<AdultCategoryProgramItemEntity, BaseViewHolder> {

        public ProgramListAdapter(int layoutResId, @Nullable List<AdultCategoryProgramItemEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, AdultCategoryProgramItemEntity item) {
            LinearLayout llItem = viewHolder.getView(R.id.ll_item);
            ImageView ivCover = viewHolder.getView(R.id.iv_cover);
            ImageView ivVodType = viewHolder.getView(R.id.vodTypeImage);
            TextView tvTitle = viewHolder.getView(R.id.tv_title);


            String programGuid = item.getProgramGuid();
            String vodType = item.getVodType();
            String imageURL = item.getImageURL();
            String detailURL = item.getDetailURL();
            final String mainTitle = item.getTitle();

            tvTitle.setText(mainTitle);

            ImageHelper.displayImageNet(
                    getActivity(),
                    imageURL,
                    ivCover,
                    R.drawable.preload_image_hmvod);
            // A null type clears the icon so a recycled card does not keep the previous item's
            // icon.
            if(null!=vodType){
                ivVodType.setImageResource(XmlHelper.getVodTypeRes(vodType));
            }else{
                ivVodType.setImageDrawable(null);
            }


            llItem.setOnClickListener(v -> {
                // Cards without a program GUID are not clickable; the others open the detail
                // screen with the detail URL, the "adultSubCategory" source, the title and the
                // GUID.
                if (null != programGuid) {
                    Intent intent = SeasonDetailActivity.getDetailIntent(
                            getActivity(),
                            detailURL,
                            "adultSubCategory");
                    intent.putExtra("title", mainTitle);
                    intent.putExtra("programGuid", programGuid);

                    getActivity().startActivity(intent);
                }
            });

        }
    }
}
