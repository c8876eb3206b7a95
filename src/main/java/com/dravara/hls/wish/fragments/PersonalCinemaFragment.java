/*
 * Shows one paid cinema program: a rotating slideshow banner from the cinema slideshow endpoint,
 * the program detail fetched from its detail URL, a trailer row and a buy/play button. The detail
 * response fills movieDetail, orderData and orderTrailer, which the buy and trailer clicks read
 * later, so those clicks do nothing useful until getProgram has answered. Buying branches on the
 * chosen order's isPaid flag. Paid orders pass an optional parental passcode check, then
 * checkPlayCinema, playBack and play. Unpaid orders go to selectPayMethod, whose Google Play or
 * PayPal choice ends in a server payment record, a success dialog, a fresh detail fetch and a
 * second clickBuy.
 */
package com.dravara.hls.wish.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.DraraliaAppCompatActivity;
import com.dravara.hls.wish.CategoryMoreFilmListActivity;
import com.dravara.hls.wish.LoginActivity;
import com.dravara.hls.wish.PaypalWebActivity;
import com.dravara.hls.wish.PlayMovieActivity;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.RegisterActivity;
import com.dravara.hls.wish.SeasonDetailActivity;
import com.dravara.hls.wish.SubscribableMonthlyPlanActivity;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.entity.CheckPlayCinemaEntity;
import com.dravara.hls.wish.entity.LorveraEntity;
import com.dravara.hls.wish.entity.PersonalCinemaProgramEntity;
import com.dravara.hls.wish.entity.ProgramDetailEntity;
import com.dravara.hls.wish.entity.ProgramOrderItemEntity;
import com.dravara.hls.wish.entity.SavePaymentRecordEntity;
import com.dravara.hls.wish.entity.SetupPaypalEntity;
import com.dravara.hls.wish.entity.SlideEntity;
import com.dravara.hls.wish.entity.SlideItemEntity;
import com.dravara.hls.wish.lorvera.AdTag;
import com.dravara.hls.wish.lorvera.LorveRaHelper;
import com.dravara.hls.wish.net.ParamHelper;
import com.dravara.hls.wish.net.RetrofitCallback;
import com.dravara.hls.wish.net.RetrofitHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.helper.BillingManager;
import com.helper.ImageHelper;
import com.util.DeviceUtils;
import com.views.SelectPayMethodDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalCinemaFragment extends BaseFragment {
	
	/**
	 * Log tag passed to every Log.e call in this fragment.
	 */
	public static String TAG = "PersonalCinemaFragment";
	
	/**
	 * Views bound by ButterKnife in onCreateView; they are usable only between bind there and
	 * unbind in onDestroyView, after which ButterKnife sets them back to null.
	 */
	@BindView(R.id.banner)ConvenientBanner banner;
	@BindView(R.id.iv_poster)ImageView ivPoster;
	@BindView(R.id.tv_title)TextView tvTitle;
	@BindView(R.id.rating_bar)RatingBar ratingBar;
	@BindView(R.id.tv_rating)TextView tvRating;
	@BindView(R.id.tv_class)TextView tvClass;
	@BindView(R.id.tv_director)TextView tvDirector;
	@BindView(R.id.tv_actor)TextView tvActor;
	@BindView(R.id.tv_region)TextView tvRegion;
	@BindView(R.id.tv_year)TextView tvYear;
	@BindView(R.id.tv_desc)TextView tvDesc;
	@BindView(R.id.ll_trailer)LinearLayout llTrailer;
	@BindView(R.id.iv_trailer)ImageView ivTrailer;
	@BindView(R.id.tv_trailer)TextView tvTrailer;
	@BindView(R.id.btnBuy)Button btnBuy;
	/**
	 * Binding handle from ButterKnife.bind; onDestroyView calls unbind on it.
	 */
	Unbinder unbinder;

	/**
	 * Inflater kept from onCreateView so the passcode dialogs in clickBuy and playTrailer can
	 * inflate their input layout later.
	 */
	private LayoutInflater mInflater;
	/**
	 * Builder of the most recently created dialog; every dialog path overwrites it and
	 * onDestroyView drops it.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Program detail from the detail endpoint; null until getProgram succeeds, and replaced again
	 * by getProgramAndPlayMovie after a payment.
	 */
	private ProgramDetailEntity.ProgramEntity movieDetail;
	/**
	 * Program summary passed in the "program" argument; it supplies the detail URL, the Google
	 * product id, the PayPal JSON data and the program GUID used by the payment calls.
	 */
	private PersonalCinemaProgramEntity program;
	/**
	 * True when AjaxApi reports a parental passcode is set; R18 content asks for the passcode only
	 * while this is true.
	 */
	private boolean parentCodePass = true;
	/**
	 * Becomes true once the server accepts a parental passcode. After that, R18 buy and trailer
	 * clicks skip the prompt for the rest of this fragment instance.
	 */
	private boolean passed = false;
	/**
	 * Order entry the buy button acts on, chosen by showData from the order list.
	 */
	private ProgramOrderItemEntity orderData;
	/**
	 * Order entry whose display type is "trailer"; while it is null the trailer row is greyed out
	 * and disabled.
	 */
	private ProgramOrderItemEntity orderTrailer;
	private SelectPayMethodDialog payMethodDialog;
	/**
	 * Set when play starts; onStop sends the "viewDetailNoPlayMovie" event only while this is
	 * still false.
	 */
	private boolean hasPlayedMovie = false;
	/**
	 * Slides shown in the banner; onBannerClick looks up the tapped slide in this list by
	 * position.
	 */
	private List<SlideItemEntity> bannerList = new ArrayList<>();
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_personal_cinema, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Whoever creates this fragment must store the program summary under the "program"
		// argument key.
		program = (PersonalCinemaProgramEntity) getArguments().getSerializable("program");
		parentCodePass = AjaxApi.getInstance().isParentalSet();
		bannerList = new ArrayList<SlideItemEntity>();
		// Both requests are asynchronous and independent. Their responses can arrive in either
		// order, and each one fills only its own part of the screen.
		getBanner();
		getProgram();
		// Purchase results come back through billingUpdatesListener. onDestroy releases this
		// manager.
		mBillingManager = new BillingManager(getActivity(), billingUpdatesListener);
		return view;
	}

	@Override
	public void onResume() {
		Log.e(TAG, "--------->onResume");
		super.onResume();
		// Turning restarts on every resume and is stopped in onPause, so the banner rotates every
		// 5000 ms only while the fragment is in the foreground.
		banner.startTurning(5000);
	}
	
	/**
	 * 获取Banner
	 */
	private void getBanner(){
		// Session values from AjaxApi (language, version name, mobile number, area code) go into
		// the slideshow request as query parameters, with platform fixed to android.
		final String language = AjaxApi.getInstance().getLanguage();
		final String appVersion = AjaxApi.getInstance().getVersionName();
		final String mobileno = AjaxApi.getInstance().getMobileNo();
		final String areaCode = AjaxApi.getInstance().getArea();
		final String	url = "http://" + getString(R.string.app_domain) + "/?controller=mobile-api&action=get-cinema-slideshow-list&" +
				"language=" + language + "&platform=android&appVersion=" + appVersion + "&mobileno=" + mobileno + "&areaCode=" + areaCode;
		RetrofitHelper.getInstance().getRetrofitServer().getSlideList(url).enqueue(new RetrofitCallback<SlideEntity>() {
			@Override
			public void onSuccess(Call<SlideEntity> call, Response<SlideEntity> response) {
				try {
					if (getActivity() != null) {
						// UI work is posted to the activity's UI thread. The banner null check
						// returns early when the view has already been unbound by onDestroyView.
						getActivity().runOnUiThread(() -> {
                            if (banner == null) {
                                return;
                            }
                            SlideEntity slide = response.body();
                            if (slide != null) {
                                // A null body hides the banner here; showBanner hides it when the
                                // item list is null or empty.
                                showBanner(slide.getItem());
                            }else{
                                banner.setVisibility(View.GONE);
                            }
                        });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Call<SlideEntity> call, Throwable t) {
				if(getActivity() != null) {
					getActivity().runOnUiThread(() -> {
						// Any request failure just hides the banner area, with no retry.
						if (banner != null) banner.setVisibility(View.GONE);
					});
				}
			}
			
			@Override
			public void onAfter() {
			}
		});
	}
	
	/**
	 * 显示Banner
	 * */
	private void showBanner(List<SlideItemEntity> mList){
		try {
			// The field is replaced so that onBannerClick indexes the same list the banner pages
			// were built from.
			bannerList = mList;
			if(bannerList != null && bannerList.size() > 0){
				banner.setVisibility(View.VISIBLE);
				banner.setPages(() -> new BannerViewHolder(),
                        bannerList);
				// With exactly one slide, turning and looping are switched off so the single page
				// stays put. Two or more slides keep looping.
				if(bannerList.size() == 1) {
					banner.stopTurning();
					banner.setCanLoop(false);
				}
				banner.setOnItemClickListener(onBannerClick);
			}else{
				banner.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Page holder for ConvenientBanner. createView inflates one item layout per holder, and
	 * UpdateUI loads the slide image into that same layout.
	 */
	private class BannerViewHolder implements Holder<SlideItemEntity>{
		private View itemView;
		@Override
		public View createView(Context context) {
			// The inflated view is kept because UpdateUI receives no view parameter and must look
			// up its ImageView in this one.
			itemView = getLayoutInflater().inflate(R.layout.item_banner_home, null);
			return itemView;
		}
		
		@Override
		public void UpdateUI(Context context, int position, SlideItemEntity item) {
      try {
        String itemImageURL = item.getImage();
        ImageView img = (ImageView) itemView.findViewById(R.id.img);
        // Loads the network image with a landscape placeholder, then stretches it with FIT_XY to
        // fill the page whatever its aspect ratio.
        ImageHelper.displayImageNet(getActivity(), itemImageURL, img, R.drawable.preload_image_land_hmvod);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
      } catch (Exception e) {
        e.printStackTrace();
      }
		}
	}
	
	/**
	 * Routes a banner tap by the slide's action_in_app value. Before navigating, each handled
	 * branch logs "clickBanner/N" with a 1-based position, so a tap on the third slide (position
	 * 2) logs "clickBanner/3".
	 */
	private OnItemClickListener onBannerClick = position -> {
	  try {
		  if(bannerList == null || bannerList.isEmpty()) {
			  return;
		  }
		  
		  SlideItemEntity item = bannerList.get(position);
		  if (item != null) {
				String title = item.getTitle();
				String action_in_app = item.getAction_in_app();
				String link = item.getLink();
				String categoryId = item.getCategoryId();
				String programGuid = item.getProgramGuid();
				String detailURL = item.getDetailURL();
				// A null or empty action falls to the else branch below, which decides by which
				// fields are filled. An action value that none of the branches names does nothing.
				if(action_in_app != null && action_in_app.length() > 0) {
					// CATEGORY_ID needs a non-empty category id; the title and the detail URL are
					// passed on to the category film list screen.
					if (action_in_app.equals("CATEGORY_ID")) {
						if (categoryId != null && categoryId.length() > 0) {
							GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
							Intent intent = CategoryMoreFilmListActivity.CreateIntent.of(getContext(), title, categoryId, detailURL);
							getActivity().startActivity(intent);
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
					} else if(action_in_app.equals("REGISTER")) {
						GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
						// The subscription plan screen opens only when the stored mobile number
						// equals "UNKNOWN". Otherwise the tap is logged but nothing opens.
						if("UNKNOWN".equals(AjaxApi.getInstance().getMobileNo())) {
							Intent intent = SubscribableMonthlyPlanActivity.CreateIntent.of(getActivity());
							getActivity().startActivity(intent);
						}
					} else if(action_in_app.equals("DRAMA_ID")) {
						if (programGuid != null && programGuid.length() > 0) {
							GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
							// For DRAMA_ID without a detail URL, one is built from the
							// "seasonDetail" API URI and the GUID. Session parameters are appended
							// only if that query does not already contain "mobileno".
							if(detailURL == null || detailURL.length() == 0) {
								Uri uri = AjaxApi.getInstance().getApiUriBuilder("seasonDetail")
										.appendQueryParameter("programGuid", programGuid)
										.build();
								
								// getQuery is non-null here because programGuid was just appended
								// to the URI.
								if(!uri.getQuery().contains("mobileno")) {
									uri = uri.buildUpon()
											.appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
											.appendQueryParameter("token", AjaxApi.getInstance().getToken())
											.appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
											.build();
								}
								
								detailURL = uri.toString();
							}
							Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), detailURL, "banner");
							intent.putExtra("programGuid", programGuid);
							getActivity().startActivity(intent);
						}
					}
				}else{
					// Without an action, a program GUID takes priority over a link. This fallback
					// also rejects the literal text "null" as a link, which the LINK branch does
					// not check.
					if (programGuid != null && programGuid.length() > 0) {
						GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
						Intent intent = SeasonDetailActivity.getDetailIntent(getActivity(), detailURL, "banner");
						intent.putExtra("programGuid", programGuid);
						getActivity().startActivity(intent);
					}else if (link != null && link.length() > 0 && !link.equals("null") && !link.equals("#")) {
						GAnalyticsDaemon.getsInstance().track_event("clickBanner/" + (position + 1));
						if(link.startsWith("http")) {
							openTab(Uri.parse(link));
						}else{
							openTab(Uri.parse("http://" + getActivity().getString(R.string.app_domain) + link));
						}
					}
				}
			}
		}catch (Exception e){
			// Any exception in routing, such as a position outside bannerList, is printed and the
			// tap is ignored.
			e.printStackTrace();
		}
	};

	/**
	 * 获取节目详情
	 * */
	private void getProgram(){
		// Without a program or a detail URL nothing is fetched, so movieDetail stays null and the
		// detail views and buttons keep their layout state.
		if (program == null) {
			return;
		}
		String detailURL = program.getDetailURL();
		if(detailURL == null || detailURL.length() == 0) {
			return;
		}
		RetrofitHelper.getInstance().getRetrofitServer().getProgramDetail(detailURL).enqueue(new RetrofitCallback<ProgramDetailEntity>() {
			@Override
			public void onSuccess(Call<ProgramDetailEntity> call, Response<ProgramDetailEntity> response) {
				try {
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> {
                            ProgramDetailEntity programDetailEntity = response.body();
                            if(programDetailEntity != null){
                                // movieDetail is written on the UI thread; clickBuy, playTrailer
                                // and play read it later.
                                movieDetail = programDetailEntity.getProgram();
                                showData();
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
			
			// Failure is silent; the screen keeps its placeholders.
			@Override
			public void onFailure(Call<ProgramDetailEntity> call, Throwable t) {
			
			}
		});
	}

	/**
	 * Fills the detail views from movieDetail, picks orderTrailer and orderData from the order
	 * list, and sets up the trailer row and buy button. It runs after each detail fetch, both from
	 * getProgram and from getProgramAndPlayMovie.
	 */
	private void showData() {
		try {
			if(movieDetail == null) {
				return;
			}
			
			movieDetail.getProgramId();
			movieDetail.getProgramGuid();
			String programTitle = movieDetail.getTitle();
			String actor = movieDetail.getActor();
			String director = movieDetail.getDirector();
			String className = movieDetail.getClassName();
			String year = movieDetail.getYear();
			String locale = movieDetail.getLocale();
			String imageURL = movieDetail.getImageURL();
			movieDetail.getHighImageURL();
			String description = movieDetail.getDescription();
			String movieScore = movieDetail.getMovieScore();
			List<ProgramOrderItemEntity> orderList = movieDetail.getOrderList();
			
			ImageHelper.displayImageNet(getActivity(), imageURL, ivPoster, R.drawable.preload_image_hmvod);
			
			tvTitle.setText(programTitle);
			tvClass.setText(className);
			tvDirector.setText(director);
			tvActor.setText(actor);
			tvRegion.setText(locale);
			tvYear.setText(year);
			tvDesc.setText(description);
			tvRating.setText(movieScore);
			if(movieScore != null && !movieScore.isEmpty()) {
				// The score text is parsed as a float for the stars. A non-numeric score throws,
				// and the catch at the end of this method then skips the trailer and buy-button
				// setup that follows.
				ratingBar.setRating(Float.parseFloat(movieScore));
			}
			
			// If several entries are trailers, the last one in the list is kept.
			for(ProgramOrderItemEntity itemEntity : orderList){
				boolean isTrailer = isTrailer(itemEntity);
				if(isTrailer) {
					orderTrailer = itemEntity;
				}
			}
			
			if(orderTrailer != null) {
				ivTrailer.setImageResource(R.drawable.icon_preview_white);
				llTrailer.setEnabled(true);
				tvTrailer.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			}else{
				ivTrailer.setImageResource(R.drawable.icon_preview_grey);
				llTrailer.setEnabled(false);
				tvTrailer.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_grey));
			}
			
			// orderData starts as the first entry, and each later entry whose type
			// (case-insensitive) is sd, hd, 720, 1080 or 4k replaces it. The last such entry wins,
			// whatever its quality. For example, types [trailer, hd, sd] give sd, while [trailer]
			// keeps the trailer, which hides the buy button below.
			if(orderList != null && orderList.size() > 0) {
				orderData = orderList.get(0);
				for(ProgramOrderItemEntity item : orderList){
					String displayType = item.getDisplayType().toLowerCase();
					if(displayType.equals("sd")){
						orderData = item;
					}
					if(displayType.equals("hd")){
						orderData = item;
					}
					if(displayType.equals("720")){
						orderData = item;
					}
					if(displayType.equals("1080")){
						orderData = item;
					}
					if(displayType.equals("4k")){
						orderData = item;
					}
				}
				
				if(isTrailer(orderData)) {
					btnBuy.setVisibility(View.GONE);
				}else{
					btnBuy.setVisibility(View.VISIBLE);
					// isPaid is compared with the string "true". A paid order shows only the
					// price; an unpaid one appends the buy-now label, e.g. the price followed by a
					// space and the label.
					if(orderData.getIsPaid().equals("true")) {
						btnBuy.setText(orderData.getPrice());
					}else{
						btnBuy.setText(orderData.getPrice() + " " + getString(R.string.buy_now));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Case-insensitive check for the display type "trailer"; a null display type throws
	 * NullPointerException.
	 */
	private boolean isTrailer(ProgramOrderItemEntity orderItem) {
		String displayType = orderItem.getDisplayType().toLowerCase();
		if(displayType.equals("trailer")){
			return true;
		}
		return false;
	}
	
	/**
	 * Every dialog built here uses the Material light alert theme by wrapping the activity in a
	 * ContextThemeWrapper.
	 */
	private AlertDialog.Builder createAlertDialogBuilder(boolean cancelable) {
		Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(cancelable);
		return dialogBuilder;
	}
	
	/**
	 * Buying needs a login, and a logged-out user gets the register/sign-in dialog instead. The
	 * trailer row needs no login.
	 */
	@OnClick({R.id.btnBuy, R.id.ll_trailer})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btnBuy:
				if(AjaxApi.getInstance().isLogin()) {
					clickBuy();
				}else {
					showLoginDialog();
				}
				break;
			case R.id.ll_trailer:
				playTrailer();
				break;
		}
	}
	
	/**
	 * The positive button starts registration and the negative button starts sign-in; tapping
	 * outside cancels the dialog because it is built cancelable.
	 */
	private void showLoginDialog() {
		alertDialogBuilder = createAlertDialogBuilder(true);
		alertDialogBuilder.setMessage(getString(R.string.tips_login_register));
		alertDialogBuilder.setPositiveButton(getString(R.string.register_new_account_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						registerAction();
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.sign_in),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						loginAction();
					}
				});
		alertDialogBuilder.show();
	}
	
	private void registerAction(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), RegisterActivity.class);
		// Request code 1 comes back in onActivityResult, which only logs a successful
		// registration.
		startActivityForResult(intent, 1);
	}
	
	private void loginAction(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		// Sign-in is started without a result, so nothing here reacts when it finishes.
		startActivity(intent);
	}
	
	/**
	 * Central buy/play decision. An unpaid order goes to selectPayMethod, and a paid non-R18 order
	 * goes to checkPlayCinema. A paid R18 order with a passcode set and not yet accepted shows the
	 * passcode dialog. Server acceptance of that passcode sets passed and calls clickBuy again,
	 * which then reaches checkPlayCinema.
	 */
	private void clickBuy() {
	  try {
	    // orderData stays null until showData has found at least one order entry.
	    if(orderData == null) {
	      return;
      }
		
      Log.e(TAG, "------>已登入状态进行播放----------------");
      Log.e(TAG, "------>三级片 " + movieDetail.isR18());
      Log.e(TAG, "------>家长码 " + parentCodePass);
      Log.e(TAG, "------>passed " + passed);
      if(orderData.getIsPaid().equals("true")) {
        if(movieDetail.isR18()) {
          if(parentCodePass && !passed) {
            View promptView = mInflater.inflate(R.layout.parental_passcode_input_dialog, null);
            alertDialogBuilder = createAlertDialogBuilder(true);
            alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
            alertDialogBuilder.setView(promptView);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
              EditText edtPasscode = (EditText) promptView.findViewById(R.id.passcode);
              String passcode = edtPasscode.getText().toString().trim();
              // An empty passcode shows a toast and sends no request; the standard positive button
              // has already closed the dialog.
              if(passcode.isEmpty()){
                Toast.makeText(getActivity(), getString(R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
                return;
              }
              
              // The passcode, mobile number, token and area code go as query parameters to the
              // checkParentalPasscode API.
              AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
                  .appendQueryParameter("parentalCode", passcode)
                  .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                  .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                  .appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                  .build(), "REPORT", new AjaxApi.ResponseListener(){

                @Override
                public void onSuccess(Result result, XmlHelper xmlHelper) {
                  // passed is set before calling clickBuy again, so the second pass skips the
                  // prompt instead of showing it again.
                  passed = true;
                  clickBuy();
                }

                @Override
                public void onStart() {
                  // The loading indicator is shown when the request starts and hidden on a
                  // response, or hidden immediately on a failure or network error.
                  showLoading();
                }

                @Override
                public void onResponse(String jsonResponse) {
                  hideLoading();
                }

                @Override
                public void onFailed(String errorMessage, String returnCode, XmlHelper xmlHelper) {
                  hideLoadingImmediately();
                  Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(VolleyError error) {
                  hideLoadingImmediately();
                  Toast.makeText(getActivity(), getString(R.string.app_network_fail), Toast.LENGTH_LONG).show();
                }
              });
              
            });
            alertDialogBuilder.show();
          }else {
            checkPlayCinema();
          }
        }else{
          checkPlayCinema();
        }
      }else{
        selectPayMethod();
      }
    }catch (Exception e){
	    e.printStackTrace();
    }
	}

	/**
	 * Asks the order URL whether playback is allowed. Loading is shown first and hidden in each
	 * Retrofit callback that still has an activity. Playback goes ahead when the response says
	 * playable is "true" or its redirect URL contains "playback"; otherwise the server message is
	 * shown in an OK dialog.
	 */
	private void checkPlayCinema() {
		showLoading();
		RetrofitHelper.getInstance().getRetrofitServer().checkPlayCinema(orderData.getOrderURL()).enqueue(new RetrofitCallback<CheckPlayCinemaEntity>() {
			@Override
			public void onSuccess(Call<CheckPlayCinemaEntity> call, Response<CheckPlayCinemaEntity> response) {
        try {
          if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
              hideLoadingImmediately();
              CheckPlayCinemaEntity checkPlayCinemaEntity = response.body();
              if (checkPlayCinemaEntity != null) {
                String redirectURL = checkPlayCinemaEntity.getRedirectURL();
                // For example, playable "false" with a redirect URL containing "/playback" still
                // goes to playBack.
                if (checkPlayCinemaEntity.getPlayable().equals("true") ||
                    (redirectURL != null && !redirectURL.isEmpty() && redirectURL.contains("playback"))) {
                  playBack(checkPlayCinemaEntity);
                } else {
                  alertDialogBuilder = createAlertDialogBuilder(true);
                  alertDialogBuilder.setMessage(checkPlayCinemaEntity.getMessage());
                  alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                  alertDialogBuilder.show();
                }
              }
            });
          }
        }catch(Exception e){
          e.printStackTrace();
        }
			}
			
			@Override
			public void onFailure(Call<CheckPlayCinemaEntity> call, Throwable t) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(() -> {
                        hideLoadingImmediately();
                        alertDialogBuilder = createAlertDialogBuilder(true);
                        // On failure the throwable's own message text is shown as the dialog body.
                        alertDialogBuilder.setMessage(t.getMessage());
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.show();
                    });
				}
			}
			
			@Override
			public void onAfter() {
			
			}
		});
	}

	/**
	 * Requests the redirect URL as a "DETAIL" call and passes the parsed playback URL to play. The
	 * ad tag comes from the same checkPlayCinema response.
	 */
	private void playBack(CheckPlayCinemaEntity playCinemaEntity) {
		AdTag adTag = getAdTag(playCinemaEntity);
		String redirectURL = playCinemaEntity.getRedirectURL();
		AjaxApi.getInstance().getString(Uri.parse(redirectURL), "DETAIL", new AjaxApi.ResponseListener(){
			@Override
			public void onSuccess(Result result, XmlHelper xmlHelper) {
				// The trailer flag is recomputed from orderData, so an order of display type
				// "trailer" is played as a trailer.
				play(xmlHelper.getPlayback().getUrl(), movieDetail, orderData.getProgramGuid(), isTrailer(orderData), adTag);
			}

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onResponse(String jsonResponse) {
				hideLoading();
			}

			// Failures only hide the loading indicator and show no message.
			@Override
			public void onFailed(String errorMessage, String returnCode, XmlHelper xmlHelper) {
				hideLoadingImmediately();
			}

			@Override
			public void onError(VolleyError error) {
				hideLoadingImmediately();
			}
		});
	}

	/**
	 * Returns the ad tag from the response's Lorvera entity, or null when the response carries
	 * none; play passes either to LorveRaHelper.getVastUrl.
	 */
	@Nullable
	private AdTag getAdTag(CheckPlayCinemaEntity playCinemaEntity) {
		LorveraEntity lorveRa = playCinemaEntity.getLorvera();
		if (lorveRa != null) {
			return lorveRa.toAdTag();
		}
		return null;
	}

	/**
	 * Builds the pay method dialog and routes its buttons: the Google button goes to payByGoogle
	 * and the PayPal button to payByPaypal.
	 */
	private void selectPayMethod(){
		payMethodDialog = new SelectPayMethodDialog(getActivity());
		payMethodDialog.setCanceledOnTouchOutside(true);
		payMethodDialog.setCancelable(true);
		payMethodDialog.setOnBtnClick(viewId -> {
			switch (viewId){
				case R.id.iv_google_pay: // Google payment
					payByGoogle();
					break;
				case R.id.iv_paypal_pay: // Paypal payment
					payByPaypal();
					break;
			}
		});
	}
	
	/**
	 * Starts a Google Play in-app purchase for the program's product id. The result arrives later
	 * in billingUpdatesListener.onPurchasesUpdated, not here. The flow starts only when the
	 * billing manager exists and reports a response code above -1.
	 */
	private void payByGoogle(){
		Log.e(TAG, "payByGoogle====>program " + program);
		if(program == null) {
			return;
		}
		String skuId = program.getGoogle_product_id();
		if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {
				mBillingManager.initiatePurchaseFlow(skuId, BillingClient.SkuType.INAPP);
		}
	}

	/**
	 * PayPal flow: read currency and payment from the program's JSON paypal_data, post them with
	 * the order GUID and session values to setupPaypal, then open the returned payment URL in
	 * PaypalWebActivity.
	 */
	private void payByPaypal(){
		Log.e(TAG, "payByPaypal====>program " + program);
		Log.e(TAG, "payByPaypal====>orderData " + orderData);
		if(program == null) {
			return;
		}else if(orderData == null) {
			return;
		}
		try {
			String paypalData = program.getPaypal_data();
			if(paypalData != null && paypalData.length() > 0){
				// paypal_data must be a JSON object whose "currency" and "payment" values are
				// strings. A missing key or non-JSON text throws, the catch below prints it, and
				// no request is sent.
				JSONObject jsonObject = new JSONObject(paypalData);
				if(jsonObject != null){
					String currency  = (String) jsonObject.get("currency");
					String payment = (String) jsonObject.get("payment");
					
					String programGuid = orderData.getProgramGuid();
					String token = AjaxApi.getInstance().getToken();
					String mobileno = AjaxApi.getInstance().getMobileNo();
					String areaCode = AjaxApi.getInstance().getArea();
					
					//Prepare params.
					HashMap<String, String> paramsMap = new HashMap<>();
					paramsMap.put("currency", currency);
					paramsMap.put("payment", payment);
					paramsMap.put("programGuid", programGuid);
					paramsMap.put("token", token);
					paramsMap.put("mobileno", mobileno);
					paramsMap.put("areaCode", areaCode);
					// The cancel and continue return URLs both sit under the app domain and are
					// sent with the setup request.
					paramsMap.put("cancelURL", "http://" + getString(R.string.app_domain) + "/anyplexandroid/paypal/cancel");
					paramsMap.put("continueURL", "http://" + getString(R.string.app_domain) + "/anyplexandroid/paypal/continue");
					
					showLoading();
					
					RetrofitHelper.getInstance().getRetrofitServer().setupPaypal(ParamHelper.formatData(paramsMap)).enqueue(new RetrofitCallback<SetupPaypalEntity>() {
						@Override
						public void onSuccess(Call<SetupPaypalEntity> call, Response<SetupPaypalEntity> response) {
							try {
								if (getActivity() != null) {
									getActivity().runOnUiThread(() -> {
                                        hideLoadingImmediately();
                                        SetupPaypalEntity setupPaypalEntity = response.body();
                                        if (setupPaypalEntity != null) {
                                            String paymentUrl = setupPaypalEntity.getPaymentUrl();
                                            // A null body only hides loading and leaves the user
                                            // on this screen without a message.
                                            goPaypalBrowser(paymentUrl);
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
						
						@Override
						public void onFailure(Call<SetupPaypalEntity> call, Throwable t) {
							if (getActivity() != null) {
								getActivity().runOnUiThread(() -> hideLoadingImmediately());
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void goPaypalBrowser(String mUrl){
		Intent intent = new Intent();
		intent.setClass(getActivity(), PaypalWebActivity.class);
		intent.putExtra("paymentUrl", mUrl);
		// Request code 0 marks the PayPal result in onActivityResult.
		startActivityForResult(intent, 0);	
	}

	/**
	 * Plays the trailer order directly through play, without the checkPlayCinema step and with no
	 * ad tag. R18 programs ask for the passcode first unless none is set or it was already
	 * accepted.
	 */
	private void playTrailer() {
    try{
      if(orderTrailer == null){
        return;
      }
      // Wrapping playback in a Runnable lets the passcode check run the same call after the server
      // accepts the code.
      Runnable playTrailer = () -> play(orderTrailer.getOrderURL(), movieDetail, orderTrailer.getProgramGuid(), isTrailer(orderTrailer), null);
      if(movieDetail.isR18()) {
        if(parentCodePass && !passed) {
          View promptView = mInflater.inflate(R.layout.parental_passcode_input_dialog, null);
          alertDialogBuilder = createAlertDialogBuilder(true);
          alertDialogBuilder.setTitle(getString(R.string.enter_parental_passcode));
          alertDialogBuilder.setView(promptView);
          alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            EditText edtPasscode = (EditText) promptView.findViewById(R.id.passcode);
            String passcode = edtPasscode.getText().toString().trim();
            if(passcode.isEmpty()){
              Toast.makeText(getActivity(), getString(R.string.enter_parental_passcode), Toast.LENGTH_SHORT).show();
              return;
            }
  
            // checkParentCode sets passed and runs the Runnable only on server success; a wrong
            // code shows the server's message and plays nothing.
            checkParentCode(passcode, playTrailer);
          });
          alertDialogBuilder.show();
        }else {
          playTrailer.run();
        }
      }else{
        playTrailer.run();
      }
    }catch (Exception e){
    	e.printStackTrace();
    }
	}

	/**
	 * Sends the same checkParentalPasscode request as clickBuy but shows no loading indicator.
	 * Failures toast the server message, or the network-failure text on a transport error.
	 */
	private void checkParentCode(String passcode, Runnable playTrailer) {
		AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder("checkParentalPasscode")
				.appendQueryParameter("parentalCode", passcode)
				.appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
				.appendQueryParameter("token", AjaxApi.getInstance().getToken())
				.appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
				.build(), "REPORT", new AjaxApi.ResponseListener(){

			@Override
			public void onSuccess(Result result, XmlHelper xmlHelper) {
				passed = true;
				playTrailer.run();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String jsonResponse) {

			}

			@Override
			public void onFailed(String errorMessage, String returnCode, XmlHelper xmlHelper) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(VolleyError error) {
				Toast.makeText(getActivity(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Marks the screen as played, then either starts PlayMovieActivity on the device or casts
	 * through the host activity, depending on isAbleToCast. The host activity must be a
	 * DraraliaAppCompatActivity, or the cast throws ClassCastException.
	 */
	private void play(String url, ProgramDetailEntity.ProgramEntity movieDetail, final String programGuid, boolean isTrailer, AdTag adTag){
    Log.e(TAG,"------>播放在线视频");
    hasPlayedMovie = true;
    boolean isCasting = ((DraraliaAppCompatActivity) getActivity()).isAbleToCast();
    if (!isCasting) {
      Log.e(TAG,"------>videoUrl = " + url);
      // getVastUrl turns the ad tag, which may be null, into a VAST URL asynchronously. The player
      // starts inside its callback with the title, director, cast image, trailer flag and the
      // start and end positions.
      LorveRaHelper.getVastUrl(getActivity(), adTag, vastUrl -> {
        startActivity(PlayMovieActivity.CreateIntent.of(getActivity(), url, programGuid, movieDetail.getTitle(), movieDetail.getDirector(), movieDetail.getGCastImageURL(), isTrailer, vastUrl, movieDetail.getStartPosition(), movieDetail.getEndPosition()));
      });
    } else {
      // When casting, the saved bookmark is read first so the cast session starts where the user
      // stopped.
      MovieDaemon.getsInstance().getBookmark(getActivity(), programGuid, (result, xmlHelper1) -> {
          long startPosition = 0;
          if(xmlHelper1.getVideoBookmark().getPosition() != null) {
              // The bookmark position is treated as seconds and multiplied by 1000 for the cast
              // media data, so "90" becomes 90000; a missing position starts at 0.
              startPosition = Long.parseLong(xmlHelper1.getVideoBookmark().getPosition()) * 1000;
          }
        
        ((DraraliaAppCompatActivity) getActivity()).castPlay(DraraliaAppCompatActivity.createMediaData(movieDetail.getTitle(), movieDetail.getDirector(), url,
                movieDetail.getHighImageURL(), startPosition), programGuid);
      }, (errorCode, errorMessage, xmlHelper1) -> ((DraraliaAppCompatActivity) getActivity()).hideLoadingImmediately(), volleyError -> ((DraraliaAppCompatActivity) getActivity()).hideLoadingImmediately());
    }
  }
	
	/**
	 * Opens a URL in a Custom Tab when the package set on the query intent resolves to any
	 * activity; otherwise it falls back to a plain ACTION_VIEW intent. The tab shows the title,
	 * hides the URL bar on scroll, and uses the back icon, custom animations and the main toolbar
	 * color.
	 */
	private void openTab(final Uri uri) {
		Intent i = new Intent();
		i.setPackage("com.android.chrome");
		// The query intent carries only a package name, so a non-empty result is taken to mean
		// that browser package is installed.
		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(i, -1);
		if(list.size() > 0) {
			// 设置关闭按钮图标
			Bitmap closeButtonIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_back_white);
			// 创建自定义tab对象
			CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
					// 显示title
					.setShowTitle(true)
					// url收缩功能
					.enableUrlBarHiding()
					// 关闭按钮icon
					.setCloseButtonIcon(closeButtonIcon)
					//动画效果
					.setStartAnimations(getActivity(), R.anim.enter, R.anim.exit)
					.setExitAnimations(getActivity(), R.anim.back, R.anim.gone)
					// 工具栏颜色
					.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorMain))
					.build();
			
			customTabsIntent.launchUrl(getActivity(), uri);
		}else {
			// If no app handles ACTION_VIEW, startActivity throws; onBannerClick, the only caller,
			// catches it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult -> " + requestCode + ", resultCode -> " + resultCode);

		switch (requestCode) {
			case 0:
				//Paypal
				if (resultCode == Activity.RESULT_OK) {
					// A RESULT_OK from the PayPal screen carries payerId, ptoken and payment
					// extras for savePurchaseByPaypal, and RESULT_CANCELED shows the failure
					// dialog. Any other result code is ignored.
					String payerId = data.getStringExtra("payerId");
					String ptoken = data.getStringExtra("ptoken");
					String payment = data.getStringExtra("payment");
					savePurchaseByPaypal(payerId, ptoken, payment);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					payFail();
				}
				break;
			case 1:
				if(resultCode == Activity.RESULT_OK) {
					Log.e(TAG, "------->注册流程成功走完!");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Records a Google Play purchase with the server. The payment value comes from paypal_data,
	 * the purchase token and SKU from the purchase, and payMethod is "Google". Only a "SUCCESS"
	 * result (case-insensitive) leads to paySuccess; any other result or failure just hides
	 * loading.
	 */
	private void savePurchaseByGoogle(Purchase purchase){
		if(program == null) {
			return;
		}
		
		try {
			String paypalData = program.getPaypal_data();
			if(paypalData != null && paypalData.length() > 0){
				JSONObject jsonObject = new JSONObject(paypalData);
				if(jsonObject != null){
					String currency  = (String) jsonObject.get("currency");
					String payment = (String) jsonObject.get("payment");
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mobileno", AjaxApi.getInstance().getMobileNo());
					params.put("token", AjaxApi.getInstance().getToken());
					params.put("purchaseToken", purchase.getPurchaseToken());
					params.put("purchaseType", "product");
					params.put("purchaseId", purchase.getSku());
					params.put("packageName", DeviceUtils.getAppPackageName(getActivity()));
					params.put("areaCode", AjaxApi.getInstance().getArea());
					params.put("payMethod", "Google");
					params.put("payment", payment);
					params.put("programGuid", program.getProgramGuid());
					
					showLoading();
					RetrofitHelper.getInstance().getRetrofitServer().saveGooglePaymentRecord(ParamHelper.formatData(params))
							.enqueue(new RetrofitCallback<SavePaymentRecordEntity>() {
								@Override
								public void onSuccess(Call<SavePaymentRecordEntity> call, Response<SavePaymentRecordEntity> response) {
									try {
										if (getActivity() != null) {
											getActivity().runOnUiThread(() -> {
                                                hideLoadingImmediately();
                                                SavePaymentRecordEntity savePaymentRecordEntity = response.body();
                                                if (savePaymentRecordEntity != null &&
                                                        savePaymentRecordEntity.getResult().equalsIgnoreCase("SUCCESS")) {
                                                    paySuccess();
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
		
								@Override
								public void onFailure(Call<SavePaymentRecordEntity> call, Throwable t) {
									if (getActivity() != null) {
										getActivity().runOnUiThread(() -> hideLoadingImmediately());
									}
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * PayPal counterpart of savePurchaseByGoogle. paymentReceipt is sent empty, and the payer id,
	 * ptoken and payment from the PayPal screen identify the transaction. Success leads to
	 * paySuccess, and a non-success result toasts the server message.
	 */
	private void savePurchaseByPaypal(final String payerId, final String ptoken, final String payment){
		if(program == null) {
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payMethod", "Paypal");
		params.put("paymentReceipt", "");
		params.put("payerId", payerId);
		params.put("ptoken", ptoken);
		params.put("payment", payment);
		params.put("programGuid", program.getProgramGuid());
		params.put("mobileno", AjaxApi.getInstance().getMobileNo());
		params.put("token", AjaxApi.getInstance().getToken());
		params.put("areaCode", AjaxApi.getInstance().getArea());
		
		showLoading();
		RetrofitHelper.getInstance().getRetrofitServer().savePaymentRecord(ParamHelper.formatData(params))
				.enqueue(new RetrofitCallback<SavePaymentRecordEntity>() {
					@Override
					public void onSuccess(Call<SavePaymentRecordEntity> call, Response<SavePaymentRecordEntity> response) {
						try {
							if (getActivity() != null) {
								getActivity().runOnUiThread(() -> {
                                    hideLoadingImmediately();
                                    SavePaymentRecordEntity savePaymentRecordEntity = response.body();
                                    if (savePaymentRecordEntity != null) {
                                        if (savePaymentRecordEntity.getResult().equalsIgnoreCase("SUCCESS")) {
                                            paySuccess();
                                        } else {
                                            Toast.makeText(getActivity(), savePaymentRecordEntity.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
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

					@Override
					public void onFailure(Call<SavePaymentRecordEntity> call, Throwable t) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> {
                                hideLoadingImmediately();
                                Toast.makeText(getActivity(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                            });
						}
					}
				});
	}

	/**
	 * Non-cancelable success dialog. Its OK button reloads the detail and goes straight on to
	 * playback through getProgramAndPlayMovie.
	 */
	private void paySuccess() {
		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert));
		alertDialogBuilder.setMessage(getString(R.string.pay_cinema_success));
		alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> getProgramAndPlayMovie());
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}
	
	/**
	 * 获取节目详情
	 * */
	private void getProgramAndPlayMovie(){
		// Same fetch as getProgram, but after refreshing the views it calls clickBuy. If the
		// refreshed order reports isPaid "true", clickBuy continues to the passcode check or
		// checkPlayCinema; otherwise it opens the pay method step again.
		if (program == null) {
			return;
		}
		String detailURL = program.getDetailURL();
		if(detailURL == null || detailURL.length() == 0) {
			return;
		}
		RetrofitHelper.getInstance().getRetrofitServer().getProgramDetail(detailURL).enqueue(new RetrofitCallback<ProgramDetailEntity>() {
			@Override
			public void onSuccess(Call<ProgramDetailEntity> call, Response<ProgramDetailEntity> response) {
				try {
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> {
                            ProgramDetailEntity programDetailEntity = response.body();
                            if(programDetailEntity != null){
                                movieDetail = programDetailEntity.getProgram();
                                showData();
                                clickBuy();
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
			
			@Override
			public void onFailure(Call<ProgramDetailEntity> call, Throwable t) {
			
			}
		});
	}
	
	
	/**
	 * Non-cancelable failure dialog whose single OK button only closes it.
	 */
	private void payFail(){
		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert));
		alertDialogBuilder.setMessage(getString(R.string.pay_cinema_failed));
		alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the rotation started in onResume.
		banner.stopTurning();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Tracks leaving the detail screen without starting playback. hasPlayedMovie is never
		// reset here, so once play has started no later stop sends the event.
		if(!hasPlayedMovie){
			GAnalyticsDaemon.getsInstance().track_event("viewDetailNoPlayMovie");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After unbind the bound view fields are null, which is why the banner callbacks check
		// banner before using it.
		unbinder.unbind();
		if(alertDialogBuilder != null){
			alertDialogBuilder = null;
		}
		if(payMethodDialog != null){
			payMethodDialog = null;
		}
		if(bannerList != null){
			bannerList = null;
		}
	}

	//*********************************支付****************************************
	private BillingManager mBillingManager;
	
	/**
	 * Receives billing events from BillingManager. Only onPurchasesUpdated drives the payment
	 * flow; the setup and consume callbacks only log.
	 */
	private BillingManager.BillingUpdatesListener billingUpdatesListener =
			new BillingManager.BillingUpdatesListener() {
		@Override
		public void onBillingClientSetupFinished() {
			Log.e(TAG,"------->onBillingClientSetupFinished");
		}
		
		@Override
		public void onConsumeFinished(String token, int result) {
			Log.e(TAG,"------->onConsumeFinished");
			// The consume result is only logged. The server record is made from
			// onPurchasesUpdated, whatever the consume outcome.
			if(result == BillingClient.BillingResponse.OK){
				Log.e(TAG,"------->Consumption successful. Provisioning.");
			} else {
			  Log.e(TAG,"------->Consumption fail.");
			}
		}
		
		@Override
		public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
			Log.e(TAG,"------->onPurchasesUpdated");
			Log.e(TAG, "--->onPurchasesUpdated() got unknown resultCode: " + responseCode);
			
			// A null purchase list is ignored. A non-null list without the program's SKU shows the
			// failure dialog. Each purchase matching the SKU is consumed so the product can be
			// bought again, and the last match is reported to the server.
			if(purchases != null){
				Log.e(TAG,"------->purchases size = " + purchases.size());
				
				if(program == null) {
					return;
				}
				
				String skuId = program.getGoogle_product_id();
				Log.e(TAG,"------->skuId = " + skuId);
				Purchase curPurchase = null;
				for(Purchase p:purchases){
					Log.e(TAG,"------->purchases sku = " + p.getSku());
					if(p.getSku().equals(skuId)) {
						curPurchase = p;
						Log.e(TAG,"------->已购买");
						mBillingManager.consumeAsync(curPurchase.getPurchaseToken());
						Log.e(TAG,"------->已消费");
					}
				}

				Log.e(TAG,"------->curPurchase found = " + (curPurchase != null));
				if(curPurchase != null) {
					savePurchaseByGoogle(curPurchase);
				}else{
					payFail();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mBillingManager != null){
			// Releases the billing connection when the fragment itself is destroyed, which comes
			// after onDestroyView.
			mBillingManager.destroy();
		}
	}
	
	
}
