/*
 * Shows a category's programs as a three-column grid that fills page by page from the network and
 * opens a detail screen when a cell is tapped. onCreateView reads the category from the arguments,
 * builds the adapter on listProgram and requests the first page. The load-more listener requests
 * each later page. loadProgramList appends the page bounds to the category URL, and its callbacks
 * move to the UI thread, where showProgramList appends results to the same list the adapter
 * displays and updates canLoadMore. A response is dropped when listProgram no longer refers to the
 * list that was current when the request was made.
 */
package com.dravara.hls.wish.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.IScreen;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.SeasonDetailActivity;
import com.dravara.hls.wish.entity.CategoryItemEntity;
import com.dravara.hls.wish.entity.ProgramItemEntity;
import com.dravara.hls.wish.entity.ProgramListEntity;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.helper.ImageHelper;
import com.helper.WrapContentGridLayoutManager;
import com.util.SizeUtils;
import com.views.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads a grid on Pages.
 */
public class CategoryProgramGridFragment extends BaseFragment implements IScreen {

	public static final String TAG = "CategoryProgramGrid";
	private CategoryItemEntity categoryItemEntity;

	private WrapContentGridLayoutManager layoutManager;
	private List<ProgramItemEntity> listProgram = new ArrayList<>();

	@BindView(R.id.rv_home_grid) RecyclerView rvHomeGrid;
	@BindView(R.id.activity_category_film_list) FrameLayout activityCategoryFilmList;

	private ProgramGridAdapter gridAdapter;
	/**
	 * Cleared when a page comes back shorter than loadPerPage or empty; while it is false,
	 * load-more requests only end the footer and send nothing.
	 */
	private boolean canLoadMore = true;
	/**
	 * Page size, and also the threshold that tells a full page from the last one.
	 */
	private final int loadPerPage = 18;
	/**
	 * Bounds of the next request, set before each loadProgramList call: the first page asks for 0
	 * to 18, and once 18 items are shown the next asks for 18 to 36.
	 */
	private int startIndex = 0;
	private int endIndex = 0;

	Unbinder unbinder;

	//点击网格走这里
	private BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, position) -> {
		// Position indexes listProgram directly because the adapter displays that same list
		// instance; positions outside it are skipped, and any failure while building or starting
		// the detail screen is only logged.
		try {
			if (listProgram != null && position < listProgram.size()) {
				ProgramItemEntity programItemEntity = listProgram.get(position);
				Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), programItemEntity.getDetailURL(), "home");
				intent.putExtra("title", programItemEntity.getTitle());
				intent.putExtra("programGuid", programItemEntity.getProgramGuid());
				getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	//上拉加载
	private BaseQuickAdapter.RequestLoadMoreListener onLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			Log.e(TAG, "----->onLoadMoreRequested = " + canLoadMore);
			// After the last page the footer is ended instead of sending another request.
			if (canLoadMore) {
				if (listProgram != null) {
					// The next page starts at the current item count, so consecutive pages neither
					// overlap nor leave gaps.
					startIndex = listProgram.size();
					endIndex = listProgram.size() + loadPerPage;
					loadProgramList();
				}
			} else {
				if (gridAdapter != null) {
					gridAdapter.loadMoreEnd();
				}
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e(TAG, "------->onCreateView");
		View view = inflater.inflate(R.layout.fragment_category_program_grid, container, false);
		unbinder = ButterKnife.bind(this, view);

		// The category arrives as a Serializable under "data"; without it categoryItemEntity stays
		// null and loadProgramList returns without requesting anything.
		Bundle dataBundle = getArguments();
		if (dataBundle != null) {
			categoryItemEntity = (CategoryItemEntity) dataBundle.getSerializable("data");
		}

		// A fresh list is created for each view and the adapter below is built on this same
		// instance; loadProgramList later compares against this reference to recognise stale
		// responses.
		listProgram = new ArrayList<>();
		layoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
		rvHomeGrid.setLayoutManager(layoutManager);

		gridAdapter = new ProgramGridAdapter(R.layout.item_home_program_grid, listProgram);
		gridAdapter.setOnItemClickListener(onItemClickListener);
		gridAdapter.setLoadMoreView(new CustomLoadMoreView());
		gridAdapter.setEnableLoadMore(true);
		gridAdapter.setOnLoadMoreListener(onLoadMoreListener, rvHomeGrid);
		rvHomeGrid.setAdapter(gridAdapter);

		// The first page always covers 0 to 18.
		startIndex = 0;
		endIndex = startIndex + loadPerPage;
		loadProgramList();
		return view;
	}

	//加载宫格信息
	private void loadProgramList() {
		if (categoryItemEntity == null) {
			return;
		}

		String reqUrl = categoryItemEntity.getDetailURL();
		if (reqUrl == null || reqUrl.isEmpty()) {
			return;
		}

		// The bounds are appended with a leading ampersand, so the category URL must already carry
		// a query string.
		reqUrl += "&startIndex=" + String.valueOf(startIndex) + "&endIndex=" + String.valueOf(endIndex);
		// Captures the current list so the callbacks can tell whether the view was rebuilt or the
		// fragment destroyed meanwhile; after onDestroy listProgram is null, the comparison fails
		// and the late response is ignored.
		final List<ProgramItemEntity> requestList = listProgram;

		RetrofitHelper.getInstance().getRetrofitServer().getProgramList(reqUrl).enqueue(new RetrofitCallback<ProgramListEntity>() {
			@Override
			public void onSuccess(Call<ProgramListEntity> call, Response<ProgramListEntity> response) {
				try {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgramListEntity programListEntity = response.body();
								// This check runs before gridAdapter is touched, which keeps a
								// response arriving after onDestroy from reaching the nulled
								// adapter.
								if (requestList != CategoryProgramGridFragment.this.listProgram) {
									return;
								}
								if (programListEntity != null) {
									List<ProgramItemEntity> listProgram = programListEntity.getProgramList();
									showProgramList(listProgram);
								} else {
									gridAdapter.loadMoreFail();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ProgramListEntity> call, Throwable t) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Same staleness check as in onSuccess; here listProgram is the
							// fragment's field.
							if (requestList == listProgram) {
								gridAdapter.loadMoreFail();
							}
						}
					});
				}
			}

			@Override
			public void onAfter() {

			}
		});
	}

	//刷新宫格信息，并显示
	private void showProgramList(List<ProgramItemEntity> listProgram) {
		try {
			// A full page of 18 keeps loading enabled; a page of, say, 7 items is taken as the
			// last one and ends loading, and an empty or null page ends it too.
			if (listProgram != null && listProgram.size() > 0) {
				if (listProgram.size() < loadPerPage) {
					//加载完毕
					canLoadMore = false;
					gridAdapter.loadMoreEnd();
				} else {
					//加载完毕
					canLoadMore = true;
					gridAdapter.loadMoreComplete();
				}

				if (this.listProgram == null) {
					this.listProgram = new ArrayList<>();
				}

				// Appending to the adapter's own list and then refreshing is what makes the new
				// cells appear.
				this.listProgram.addAll(listProgram);
				gridAdapter.notifyDataSetChanged();
			} else {
				canLoadMore = false;
				gridAdapter.loadMoreEnd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ProgramGridAdapter extends BaseQuickAdapter<ProgramItemEntity, BaseViewHolder> {

		private DisplayMetrics outMetrics = getResources().getDisplayMetrics();

		public ProgramGridAdapter(int layoutResId, @Nullable List<ProgramItemEntity> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, ProgramItemEntity item) {
			RelativeLayout relImg = helper.getView(R.id.rel_img);
			ImageView cover_iv = helper.getView(R.id.iv_cover);
			ImageView vodTypeImage = helper.getView(R.id.vodTypeImage);
			TextView tvTitle = helper.getView(R.id.tv_title);

			String coverUrl = item.getImageURL();
			String mTitle = item.getTitle();
			String vodType = item.getVodType();

			// Cell width is the screen width minus 30 dp of spacing, split three ways, and the
			// height is 1.4 times the width; if the dp conversion gives 90 px on a 1080 px screen,
			// each cover is 330 by 462 px.
			int itemWidth = (outMetrics.widthPixels - SizeUtils.dp2px(getActivity(), 30.0f)) / 3;
			relImg.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.4f)));
			tvTitle.setText(mTitle);
			ImageHelper.displayImageNet(getActivity(), coverUrl, cover_iv, R.drawable.preload_image_hmvod);
			cover_iv.setScaleType(ImageView.ScaleType.FIT_XY);

			// Without a VOD type the badge image is cleared.
			if (vodType != null) {
				vodTypeImage.setImageResource(XmlHelper.getVodTypeRes(vodType));
			} else {
				vodTypeImage.setImageDrawable(null);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the views bound in onCreateView; calling unbind twice on the same binder
		// throws.
		unbinder.unbind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops the held references after destruction; pending network callbacks then fail their
		// list comparison and do nothing.
		if (layoutManager != null) {
			layoutManager = null;
		}

		if (categoryItemEntity != null) {
			categoryItemEntity = null;
		}

		if (gridAdapter != null) {
			gridAdapter = null;
		}

		if (listProgram != null) {
			listProgram = null;
		}
	}

	@Override
	public String getScreenName() {
		return "category";
	}
}
