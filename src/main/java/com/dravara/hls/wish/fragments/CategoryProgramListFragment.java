/*
 * Builds one tab's screen: an optional banner slideshow above a vertical stack of category rows,
 * each row a horizontal list of programs. The tab's TabItemEntity comes from the fragment
 * arguments. onCreateView inflates a row for each category that has a detail URL, then fills each
 * row from its own asynchronous request. Categories whose class name marks them as adult take a
 * two-request path: thumbnails first, then a poster that may be inserted into the row. Clicks on
 * rows and banner pages open detail screens, web pages, another app, or a warning and passcode
 * dialog before an adult category opens. The banner click handler reads bannerList, which
 * showBanner sets from the slide response.
 */
package com.dravara.hls.wish.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.CategoryMoreFilmListActivity;
import com.dravara.hls.wish.IScreen;
import com.dravara.hls.wish.MainActivity;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.SeasonDetailActivity;
import com.dravara.hls.wish.SubscribableMonthlyPlanActivity;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.entity.AdultPosterEntity;
import com.dravara.hls.wish.entity.AdultProgramItemEntity;
import com.dravara.hls.wish.entity.AdultProgramListEntity;
import com.dravara.hls.wish.entity.CategoryItemEntity;
import com.dravara.hls.wish.entity.ProgramItemEntity;
import com.dravara.hls.wish.entity.ProgramListEntity;
import com.dravara.hls.wish.entity.SlideEntity;
import com.dravara.hls.wish.entity.SlideItemEntity;
import com.dravara.hls.wish.entity.TabItemEntity;
import com.dravara.hls.wish.net.Retrofit18LiveHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.helper.ImageHelper;
import com.helper.WrapContentLinearLayoutManager;
import com.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

/**
 * Supplies the screen name "category" through IScreen; view references are bound with ButterKnife
 * in onCreateView and released in onDestroyView.
 */
public class CategoryProgramListFragment extends BaseFragment implements IScreen {

  public static final String TAG = "CategoryProgramList";

  /**
   * Slideshow shown only for tab id "1"; it is resized in onCreateView and its auto-turning is
   * started and stopped in onResume and onPause.
   */
  @BindView(R.id.bannerHome)
  ConvenientBanner bannerHome;
  /**
   * Container that receives one inflated row for each category with a usable detail URL.
   */
  @BindView(R.id.llContent)
  LinearLayout llContent;

  /**
   * Same list that the banner pages were built from, so a clicked position indexes the right
   * slide.
   */
  private List<SlideItemEntity> bannerList = new ArrayList<>();
  /**
   * Categories for this tab, taken from the main list or, when that is empty, the promoted list.
   */
  private List<CategoryItemEntity> listCategory = new ArrayList<>();
  private String tabId;
  private LayoutInflater mInflater;
  private TabItemEntity tabItemEntity;
  /**
   * Kept as a field so the OK handler can replace it with the passcode dialog builder.
   */
  private AlertDialog.Builder alertDialogBuilder;
  /**
   * Inflated rows in category order; loadProgramList's second pass picks rows from here by a
   * running index.
   */
  private List<View> listViews = new ArrayList<>();

  Unbinder unbinder;

  /**
   * Reads the tab from the arguments, sizes and shows or hides the banner, then starts the slide
   * and program requests; all of them complete asynchronously.
   */
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Log.e(TAG, "------->onCreateView");
    mInflater = inflater;
    View view = inflater.inflate(R.layout.fragment_category_program_list, container, false);
    unbinder = ButterKnife.bind(this, view);
    // Reset on every view creation so a recreated view does not reuse lists from the previous one.
    bannerList = new ArrayList<>();
    listCategory = new ArrayList<>();

    Bundle bundle = getArguments();
    if (bundle != null) {
      tabItemEntity = (TabItemEntity) bundle.getSerializable("data");
      if (tabItemEntity != null) {
        tabId = tabItemEntity.getTabId();
        List<CategoryItemEntity> mainList = tabItemEntity.getMainCategoryList();
        List<CategoryItemEntity> listPromote = tabItemEntity.getPromoteCategoryList();
        // A null or empty main list falls back to the promoted list; if that is also null, the
        // size log on the next line throws.
        listCategory = mainList != null && !mainList.isEmpty() ? mainList : listPromote;
        Log.e(TAG, "------>listCategory size = " + listCategory.size());
      }
    }

    // Clears rows left over in the container before new ones are added.
    if (llContent != null) {
      llContent.removeAllViews();
    }

    // Banner height follows a fixed aspect ratio of the usable screen width
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Example: widthPixels 1080 and density 3 give margin term 0 and padding (int)(5*3)*2 = 30, so
    // width 1050. Height is floor(1050*0.38235294) = floor(401.47) = 401. The banner itself still
    // spans the full widthPixels.
    float density = dm.density;
    int margin = 0;
    int width = dm.widthPixels - (margin + margin) / 2 - (int) (5.0F * density) * 2;
    int height = (int) Math.floor(width * 0.38235294);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, height);
    bannerHome.setLayoutParams(params);
    // Only tab id "1" requests slides; other tabs hide the banner and make no slide request.
    if (tabId != null && tabId.equals("1")) {
      bannerHome.setVisibility(View.VISIBLE);
      loadSlide();
    } else {
      bannerHome.setVisibility(View.GONE);
    }

    // Rows are built even when there are no slides, because the banner and the rows do not depend
    // on each other.
    loadProgramList();
    return view;
  }

  /**
   * Restarts page turning every 5000 ms; onPause stops it.
   */
  @Override
  public void onResume() {
    Log.e(TAG, "--------->onResume");
    super.onResume();
    bannerHome.startTurning(5000);
  }

  /**
   * Works in two passes over listCategory with the same filter. The first pass inflates and adds
   * every row synchronously, so rows appear in category order whatever order the responses arrive
   * in. The second pass starts the requests, pairing each category with its row through viewIndex.
   * The index passed on is the raw position in listCategory, skipped entries included. Example:
   * [A, B without URL, C] gives two rows; A gets index 0 and C gets index 2, so both get a black
   * background.
   */
  private void loadProgramList() {
    listViews.clear();
    if (listCategory == null) return;
    for (int i = 0; i < listCategory.size(); i++) {
      CategoryItemEntity itemEntity = listCategory.get(i);
      if (itemEntity != null) {
        String detailURL = itemEntity.getDetailURL();
        if (detailURL == null || detailURL.isEmpty()) continue;
        // Inflated without a parent; addView on the next line gives it the container's default
        // layout parameters.
        View view = mInflater.inflate(R.layout.item_home_category, null);
        llContent.addView(view);
        listViews.add(view);
      }
    }
    int viewIndex = 0;
    for (int i = 0; i < listCategory.size(); i++) {
      CategoryItemEntity itemEntity = listCategory.get(i);
      if (itemEntity != null) {
        String detailURL = itemEntity.getDetailURL();
        if (detailURL == null || detailURL.isEmpty()) continue;
        View itemView = listViews.get(viewIndex++);
        // Adult categories ignore their detail URL and load from the adult thumbnail request
        // instead.
        if (isR18(itemEntity.getClassName())) {
          loadAdultPrograms(i, itemView, itemEntity);
        } else {
          loadPrograms(i, itemView, detailURL, itemEntity);
        }
      }
    }
  }

  /**
   * Requests the program list at the category's detail URL and fills the given row when the
   * response arrives.
   */
  private void loadPrograms(int index, View itemView, String detailURL, CategoryItemEntity itemEntity) {
    retrofit2.Call<ProgramListEntity> call = RetrofitHelper.getInstance()
        .getRetrofitServer().getProgramList(detailURL);
    call.enqueue(new RetrofitCallback<ProgramListEntity>() {
      @Override
      public void onSuccess(retrofit2.Call<ProgramListEntity> call,
          Response<ProgramListEntity> response) {
        try {
          // Views are touched only on the UI thread; a response that arrives after the fragment
          // has lost its activity is dropped.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ProgramListEntity bean = response.body();
                if (bean != null) {
                  List<ProgramItemEntity> list = bean.getProgramList();
                  if (list != null) {
                    LinearLayout llItem = itemView.findViewById(R.id.llItem);
                    TextView tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle);
                    RecyclerView rvCategory = itemView.findViewById(R.id.rvCategory);
                    rvCategory.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    // Even raw category indexes get black and odd ones dark gray, so neighbouring
                    // rows alternate unless a skipped category sits between them.
                    llItem.setBackgroundColor(index % 2 == 0 ? Color.BLACK : Color.DKGRAY);
                    tvCategoryTitle.setText(itemEntity.getTitle());
                    // An empty list still sets the title but attaches no adapter, so the row shows
                    // a heading with nothing under it.
                    if (list != null && list.size() > 0) {
                      ProgramListAdapter adapter = new ProgramListAdapter(R.layout.item_home_program_list, list);
                      adapter.setCategoryData(itemEntity);
                      rvCategory.setAdapter(adapter);
                    }
                  }
                }
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // On failure the row stays as inflated, with no title and no adapter.
      @Override
      public void onFailure(retrofit2.Call<ProgramListEntity> call, Throwable t) {
      }

      @Override
      public void onAfter() {
      }
    });
  }

  /**
   * Builds the request URL from the app domain string and the current language, not from the
   * category, so every adult category gets the same thumbnails.
   */
  private void loadAdultPrograms(int index, View itemView, CategoryItemEntity itemEntity) {
    String drama_url = "http://" + getString(R.string.app_domain) + "/?controller=mobile-api&action=get-adult-thumbs"
        + "&language=" + AjaxApi.getInstance().getLanguage();
    retrofit2.Call<AdultProgramListEntity> call = RetrofitHelper.getInstance()
        .getRetrofitServer().getAdultProgramList(drama_url);
    call.enqueue(new RetrofitCallback<AdultProgramListEntity>() {
      @Override
      public void onSuccess(retrofit2.Call<AdultProgramListEntity> call,
          Response<AdultProgramListEntity> response) {
        try {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                AdultProgramListEntity bean = response.body();
                if (bean != null) {
                  List<AdultProgramItemEntity> list = bean.getItem();
                  if (list != null) {

                    // The thumbnail list is held until the poster request finishes, so the row is
                    // filled only once, in loadPoster.
                    loadPoster(index, itemView, itemEntity, list);

                  }
                }
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(retrofit2.Call<AdultProgramListEntity> call, Throwable t) {
      }

      @Override
      public void onAfter() {
      }
    });

  }

  /**
   * Requests a poster from the second server, sending only channel=android and empty options.
   * Success and failure both convert the adult thumbnails into ProgramItemEntity rows; only
   * success can add the poster.
   */
  private void loadPoster(int index, View itemView, CategoryItemEntity itemEntity,
      List<AdultProgramItemEntity> list) {
    final Map<String, String> params = new HashMap<>();
    params.put("channel", "android");
    final HashMap<String, String> options = new HashMap<>();
    Retrofit18LiveHelper.getInstance().getRetrofitServer().getAdultPoster(params, options).enqueue(new RetrofitCallback<AdultPosterEntity>() {
      @Override
      public void onSuccess(retrofit2.Call<AdultPosterEntity> call, Response<AdultPosterEntity> response) {
        try {
          Log.e(TAG, "------->onSuccess");
          if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
              AdultPosterEntity posterEntity = response.body();
              if (posterEntity != null) {
                List<ProgramItemEntity> list1 = new ArrayList<>();
                // Null entries are skipped; each kept item is marked adult so a click opens the
                // warning dialog, not a detail page.
                for (int i = 0; i < list.size(); i++) {
                  AdultProgramItemEntity e = list.get(i);
                  if (e != null) {
                    ProgramItemEntity programItemEntity = new ProgramItemEntity();
                    programItemEntity.setImageURL(e.getImage());
                    programItemEntity.setTitle(e.getTitle());
                    programItemEntity.setAdult(true);
                    list1.add(programItemEntity);
                  }
                }

                // The poster goes into the second slot, so at least one thumbnail must exist
                // first. Example: thumbnails [a, b, c] become [a, poster, b, c]. With no
                // thumbnails or no poster data, nothing is inserted.
                if (list1.size() > 0 && posterEntity.getPoster() != null) {
                  ProgramItemEntity pe = new ProgramItemEntity();
                  AdultPosterEntity.PosterData posterData = posterEntity.getPoster();
                  pe.setImageURL(posterData.getImage());
                  pe.setTitle(posterData.getName());
                  pe.setAdult(true);
                  // The 18Live flag together with the stored entity makes a click go to go18Live
                  // and not to the category dialog.
                  pe.set18Live(true);
                  pe.setPosterEntity(posterEntity);
                  list1.add(1, pe);
                }
                Log.e(TAG, "------->programList size = " + list1);
                LinearLayout llItem = itemView.findViewById(R.id.llItem);
                TextView tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle);
                RecyclerView rvCategory = itemView.findViewById(R.id.rvCategory);
                rvCategory.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                llItem.setBackgroundColor(index % 2 == 0 ? Color.BLACK : Color.DKGRAY);
                tvCategoryTitle.setText(itemEntity.getTitle());
                // list1 can still be empty when every entry was null; the row then keeps only its
                // title.
                if (list1 != null && list1.size() > 0) {
                  ProgramListAdapter adapter = new ProgramListAdapter(R.layout.item_home_program_list, list1);
                  adapter.setCategoryData(itemEntity);
                  rvCategory.setAdapter(adapter);
                }
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Fallback when the poster request fails: the same row is built from the thumbnails alone,
      // with no poster entry.
      @Override
      public void onFailure(retrofit2.Call<AdultPosterEntity> call, Throwable t) {
        Log.e(TAG, "------->onFailure");
        try {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                List<ProgramItemEntity> list1 = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                  AdultProgramItemEntity e = list.get(i);
                  if (e != null) {
                    ProgramItemEntity programItemEntity = new ProgramItemEntity();
                    programItemEntity.setImageURL(e.getImage());
                    programItemEntity.setTitle(e.getTitle());
                    programItemEntity.setAdult(true);
                    list1.add(programItemEntity);
                  }
                }
                LinearLayout llItem = itemView.findViewById(R.id.llItem);
                TextView tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle);
                RecyclerView rvCategory = itemView.findViewById(R.id.rvCategory);
                rvCategory.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                llItem.setBackgroundColor(index % 2 == 0 ? Color.BLACK : Color.DKGRAY);
                tvCategoryTitle.setText(itemEntity.getTitle());
                if (list1 != null && list1.size() > 0) {
                  ProgramListAdapter adapter = new ProgramListAdapter(R.layout.item_home_program_list, list1);
                  adapter.setCategoryData(itemEntity);
                  rvCategory.setAdapter(adapter);
                }
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onAfter() {

      }
    });
  }

  /**
   * Null or empty names are not adult; otherwise the name is lower-cased with the root locale and
   * compared exactly with the literal, so any casing matches.
   */
  private boolean isR18(String className) {
    return !CommonUtils.isNullOrEmpty(className) && className.toLowerCase(Locale.ROOT).equals("iii");
  }

  /**
   * Binds ProgramItemEntity items to the row's horizontal list; all items in one adapter share the
   * category set through setCategoryData.
   */
  private class ProgramListAdapter extends BaseQuickAdapter<ProgramItemEntity, BaseViewHolder> {

    /**
     * Needed only for the adult, non-18Live click, which opens this category's warning dialog.
     */
    private CategoryItemEntity categoryItemEntity;

    public void setCategoryData(CategoryItemEntity itemEntity) {
      this.categoryItemEntity = itemEntity;
    }

    public ProgramListAdapter(int layoutResId, @Nullable List<ProgramItemEntity> data) {
      super(layoutResId, data);
    }

    /**
     * Sets the title, cover image and type icon, and gives the item a click handler chosen by its
     * adult and 18Live flags.
     */
    @Override
    protected void convert(BaseViewHolder helper, ProgramItemEntity item) {
      LinearLayout llItem = helper.getView(R.id.ll_item);
      ImageView imv_cover = helper.getView(R.id.iv_cover);
      ImageView imv_vodType = helper.getView(R.id.vodTypeImage);
      TextView tv_title = helper.getView(R.id.tv_title);

      String programGuid = item.getProgramGuid();
      String vodtype = item.getVodType();
      String image_url = item.getImageURL();
      String detailURL = item.getDetailURL();
      String text_title = item.getTitle();

      boolean isR18 = item.isAdult();
      boolean is18Live = item.is18Live();
      tv_title.setText(text_title);
      ImageHelper.displayImageNet(getActivity(), image_url, imv_cover, R.drawable.preload_image_hmvod);
      // Clearing the icon when there is no vod type keeps a reused view from showing the previous
      // item's icon.
      if (vodtype != null) {
        imv_vodType.setImageResource(XmlHelper.getVodTypeRes(vodtype));
      } else {
        imv_vodType.setImageDrawable(null);
      }

      // Adult items with the 18Live flag go to the poster's target; other adult items go to the
      // category warning. Non-adult items open the detail screen only when they have a program
      // GUID and do nothing otherwise.
      llItem.setOnClickListener(v -> {
        if (isR18) {
          if (is18Live) {
            go18Live(item);
          } else {
            goAdultCategory(categoryItemEntity);
          }
        } else {
          if (programGuid != null) {
            Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), detailURL, "home");
            intent.putExtra("title", text_title);
            intent.putExtra("programGuid", programGuid);
            getActivity().startActivity(intent);
          }
        }
      });
    }
  }

  /**
   * Builds the slideshow URL from the domain string and the user's language, app version, mobile
   * number and area, then shows or hides the banner from the response.
   */
  private void loadSlide() {
    final String language = AjaxApi.getInstance().getLanguage();
    final String version = AjaxApi.getInstance().getVersionName();
    final String mobileno = AjaxApi.getInstance().getMobileNo();
    final String areaCode = AjaxApi.getInstance().getArea();
    String slide_url = "http://" + getString(R.string.app_domain) + "/?controller=mobile-api&action=get-home-slideshow-list"
        + "&language=" + language
        + "&platform=android"
        + "&appVersion=" + version
        + "&mobileno=" + mobileno
        + "&areaCode=" + areaCode;
    retrofit2.Call<SlideEntity> call = RetrofitHelper.getInstance()
        .getRetrofitServer().getSlideList(slide_url);
    call.enqueue(new RetrofitCallback<SlideEntity>() {
      @Override
      public void onSuccess(retrofit2.Call<SlideEntity> call, Response<SlideEntity> response) {
        try {
          if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
              // Skips the update when the view has been unbound before the response arrives.
              if (bannerHome == null) return;
              SlideEntity bean = response.body();
              if (bean != null) {
                List<SlideItemEntity> list = bean.getItem();
                showBanner(list);
              } else {
                bannerHome.setVisibility(View.GONE);
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(retrofit2.Call<SlideEntity> call, Throwable t) {
        // Failure hides the banner, guarded against an unbound view.
        if (getActivity() != null) {
          getActivity().runOnUiThread(() -> {
            if (bannerHome != null) bannerHome.setVisibility(View.GONE);
          });
        }
      }

      @Override
      public void onAfter() {

      }
    });
  }

  /**
   * Stores the slides for the click handler and builds one page for each slide. With exactly one
   * slide, turning stops and looping is turned off, so the single page stays still. Null or empty
   * lists hide the banner. Exceptions are caught so a bad slide list cannot crash the screen.
   */
  private void showBanner(List<SlideItemEntity> list) {
    try {
      bannerList = list;
      Log.e(TAG, "----->banner list size = " + (bannerList == null ? 0 : bannerList.size()));
      if (bannerList != null && bannerList.size() > 0) {
        bannerHome.setVisibility(View.VISIBLE);
        bannerHome.setPages(() -> new BannerViewHolder(), bannerList);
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

  /**
   * Each holder keeps the view it created in createView, and UpdateUI fills that same view.
   */
  private class BannerViewHolder implements Holder<SlideItemEntity> {

    private View itemView;

    @Override
    public View createView(Context ctx) {
      itemView = getLayoutInflater().inflate(R.layout.item_banner_home, null);
      return itemView;
    }

    @Override
    public void UpdateUI(Context ctx, int position, SlideItemEntity data) {
      try {
        String imageApp = data.getApp_image();
        String image = data.getMobile_image();
        ImageView imv = itemView.findViewById(R.id.img);
        // Uses the app image when it is non-empty, otherwise the mobile image; both use the same
        // landscape placeholder.
        if (imageApp != null && !imageApp.isEmpty()) {
          ImageHelper.displayImageNet(getActivity(), imageApp, imv, R.drawable.preload_image_land_hmvod);
        } else {
          ImageHelper.displayImageNet(getActivity(), image, imv, R.drawable.preload_image_land_hmvod);
        }
        // FIT_XY stretches the image to the banner's fixed ratio and does not crop it.
        imv.setScaleType(ImageView.ScaleType.FIT_XY);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Dispatches a banner click by the slide's action_in_app value; each branch checks its own
   * required field before doing anything. Each branch that acts logs an analytics event with a
   * 1-based position, so position 0 logs "clickBanner/1".
   */
  private com.bigkoo.convenientbanner.listener.OnItemClickListener onBannerClick = position -> {
    try {
      if (bannerList == null || bannerList.isEmpty()) return;
      SlideItemEntity itemEntity = bannerList.get(position);
      if (itemEntity == null) return;
      String title = itemEntity.getTitle();
      String action_in_app = itemEntity.getAction_in_app();
      String link = itemEntity.getLink();
      String categoryId = itemEntity.getCategoryId();
      String programGuid = itemEntity.getProgramGuid();
      String detailURL = itemEntity.getDetailURL();

      if (action_in_app != null && action_in_app.length() > 0) {
        if (action_in_app.equals("CATEGORY_ID")) {
          if (categoryId != null && categoryId.length() > 0) {
            GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
            // Opens the category listing with the slide's title, category id and detail URL.
            getActivity().startActivity(CategoryMoreFilmListActivity.CreateIntent.of(getContext(), title, categoryId, detailURL));
          }
        } else if (action_in_app.equals("PROGRAM_GUID")) {
          if (programGuid != null && programGuid.length() > 0) {
            GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
            Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), detailURL, "banner");
            intent.putExtra("programGuid", programGuid);
            getActivity().startActivity(intent);
          }
        } else if (action_in_app.equals("LINK")) {
          if (link != null && link.length() > 0 && !link.equals("#")) {
            GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
            if (link.startsWith("http")) {
              openTab(Uri.parse(link));
            } else {
              openTab(Uri.parse("http://" + getActivity().getString(R.string.app_domain) + link));
            }
          }
        } else if (action_in_app.equals("REGISTER")) {
          GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
          // The event is always tracked, but the plan screen opens only when the stored mobile
          // number is the string "UNKNOWN".
          if("UNKNOWN".equals(AjaxApi.getInstance().getMobileNo())){
            getActivity().startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(getActivity()));
          }
        } else if (action_in_app.equals("DRAMA_ID")) {
          if (programGuid != null && programGuid.length() > 0) {
            GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
            // Without a detail URL, builds one from the seasonDetail API URI and the GUID. Mobile
            // number, token and area are appended only if the builder's query does not already
            // contain "mobileno", so they are not added twice.
            if (detailURL == null || detailURL.length() == 0) {
              Uri uri = AjaxApi.getInstance().getApiUriBuilder("seasonDetail")
                  .appendQueryParameter("programGuid", programGuid).build();
              if (!uri.getQuery().contains("mobileno")) {
                detailURL = uri.buildUpon()
                    .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                    .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                    .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                    .build().toString();
              }else{
                detailURL = uri.toString();
              }
            }
            Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), detailURL, "banner");
            intent.putExtra("programGuid", programGuid);
            getActivity().startActivity(intent);
          }
        }
      } else {
        // With no action, a program GUID wins over a link; a link must also not be the text "null"
        // or "#".
        if (programGuid != null && programGuid.length() > 0) {
          GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
          Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), detailURL, "banner");
          intent.putExtra("programGuid", programGuid);
          getActivity().startActivity(intent);
        } else {
          if (link != null && link.length() > 0 && !link.equals("null") && !link.equals("#")) {
            GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
            if (link.startsWith("http")) {
              openTab(Uri.parse(link));
            } else {
              openTab(Uri.parse("http://" + getActivity().getString(R.string.app_domain) + link));
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  };

  /**
   * Handles the inserted poster item: obj_type "link" opens the poster link in a viewer, and
   * obj_type "user" hands off to launchApp when an app link is present. Other types, and missing
   * data, do nothing.
   */
  private void go18Live(ProgramItemEntity itemEntity) {
    try {
      AdultPosterEntity posterEntity = itemEntity.getPosterEntity();
      if (posterEntity != null) {
        AdultPosterEntity.PosterData posterData = posterEntity.getPoster();
        if (posterData != null) {
          String link = posterData.getLink();
          String obj_type = posterData.getObj_type();
          String android_app_link = posterData.getAndroid_app_link();
          if (obj_type != null) {
            if (obj_type.equals("link")) {
              if (link != null && link.length() != 0) {
                openWeb(Uri.parse(link));
              }
            } else if (obj_type.equals("user")) {
              if (android_app_link != null && android_app_link.length() != 0) {
                launchApp(posterData);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts whatever activity handles the app link URI in a new task. If no activity can handle it,
   * opens the poster's fallback link in a viewer instead.
   */
  private void launchApp(AdultPosterEntity.PosterData posterData) {
    try {
      String android_app_link = posterData.getAndroid_app_link();
      String referrer = posterData.getTarget_out_id();
      Uri uri = Uri.parse(android_app_link);
      Intent intent = new Intent();
      intent.setData(uri);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      openWeb(Uri.parse(posterData.getFallback_link()));
    }
  }

  /**
   * Opens the URI with ACTION_VIEW in a new task, so the link is handled by whatever app the
   * system picks.
   */
  private void openWeb(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Shows the category's warning in a dialog that cannot be cancelled. OK asks for the parental
   * passcode when one is set and the user is logged in; otherwise it opens the category straight
   * away. Exit only closes the dialog.
   */
  private void goAdultCategory(CategoryItemEntity itemEntity) {
    if (itemEntity == null) return;
    alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert));
    alertDialogBuilder.setMessage(itemEntity.getWarning());
    alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
      if (AjaxApi.getInstance().isParentalSet() && AjaxApi.getInstance().isLogin()) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.parental_passcode_input_dialog, null);
        // The field is replaced with the passcode dialog builder while the warning dialog's
        // builder is still in use.
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setTitle(getActivity().getString(R.string.enter_parental_passcode));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.ok), (dialog1, which1) -> {
          EditText usrInput = promptsView.findViewById(R.id.passcode);
          // The typed passcode is sent together with the mobile number, token and area to the
          // checkParentalPasscode API.
          Uri uri = AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
              .appendQueryParameter("parentalCode", usrInput.getText().toString())
              .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
              .appendQueryParameter("token", AjaxApi.getInstance().getToken())
              .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
              .build();
          AjaxApi.getInstance().getString(uri, "REPORT", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {

            }

            // Only a successful check opens the category; failure and error callbacks do nothing,
            // so a wrong passcode leaves the user on this screen.
            @Override
            public void onSuccess(Result result, XmlHelper xmlHelper) {
              try {
                // Opening the category is delegated to MainActivity; hosted in any other activity,
                // the click has no effect.
                if (getActivity() instanceof MainActivity) {
                  ((MainActivity) getActivity()).onAdultClicked(itemEntity);
                }
              } catch (ClassCastException e) {
                e.printStackTrace();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onFailed(String code, String message, XmlHelper xml) {

            }

            @Override
            public void onError(VolleyError error) {

            }
          });
        });
        // Unlike the warning, the passcode prompt can be dismissed with back or an outside tap.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
      } else {
        try {
          if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onAdultClicked(itemEntity);
          }
        } catch (ClassCastException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // A null listener means Exit just dismisses the dialog.
    alertDialogBuilder.setNeutralButton(getString(R.string.exit), null);
    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.show();
  }

  /**
   * Pairs with onResume so the banner does not turn while the fragment is not in front.
   */
  @Override
  public void onPause() {
    super.onPause();
    bannerHome.stopTurning();
  }

  /**
   * Unbinds the ButterKnife views and drops the row container and dialog builder. Asynchronous
   * callbacks that arrive later still check getActivity, and the slide callbacks also check
   * bannerHome for null.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.e(TAG, "----->onDestroyView");
    unbinder.unbind();
    if (alertDialogBuilder != null) {
      alertDialogBuilder = null;
    }
    if (llContent != null) {
      llContent.removeAllViews();
      llContent = null;
    }
  }

  /**
   * The category and banner lists are dropped here; onCreateView creates new ones if the view is
   * built again.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e(TAG, "----->onDestroy");
    if (bannerList != null) {
      bannerList = null;
    }
    if (listCategory != null) {
      listCategory = null;
    }
  }

  /**
   * Used by IScreen to name this screen.
   */
  @Override
  public String getScreenName() {
    return "category";
  }

  /**
   * Checks whether any activity in the package com.android.chrome can be resolved. If one can, the
   * URI opens in a custom tab with a title, a hideable URL bar, a back icon, app animations and
   * the main colour. Otherwise it opens with a plain ACTION_VIEW intent.
   */
  private void openTab(Uri uri) {
    Intent sendIntent = new Intent();
    sendIntent.setPackage("com.android.chrome");
    boolean flag = (getActivity().getPackageManager().queryIntentActivities(sendIntent, -1)).size() > 0;
    if (flag == true) {
      Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back_white);
      CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
          .setShowTitle(true)
          .enableUrlBarHiding()
          .setCloseButtonIcon(backButton)
          .setStartAnimations(getActivity(), R.anim.enter, R.anim.exit)
          .setExitAnimations(getActivity(), R.anim.back, R.anim.gone)
          .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorMain))
          .build();
      customTabsIntent.launchUrl(getActivity(), uri);
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      startActivity(intent);
    }
  }
}
