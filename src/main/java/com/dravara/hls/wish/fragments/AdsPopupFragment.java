/*
 * Shows a popup of promotional images fetched from the app's mobile API, paged in a ViewPager that
 * advances on its own. onCreateView requests the ad list. On success each item becomes a
 * NetworkImageView in MyPagerAdapter, and its click handler is chosen from the item's
 * action_in_app, programGuid or link fields. A Timer posts page advances to the UI thread, and
 * touching the pager pauses them for five seconds. The close button records the ads as seen and
 * removes the popup, while onDestroyView stops the timer and the request; the host must implement
 * OnFragmentInteractionListener, which link clicks use to open a URL.
 */
package com.dravara.hls.wish.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.CategoryMoreFilmListActivity;
import com.dravara.hls.wish.IScreen;
import com.dravara.hls.wish.MainActivity;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.SeasonDetailActivity;
import com.dravara.hls.wish.SubscribableMonthlyPlanActivity;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPopupFragment extends Fragment implements IScreen {
    /**
     * Serves both as the log tag and as the user-data key under which the close button stores its
     * seen marker.
     */
    public   static final String TAG = "ADS";
    /**
     * Static, so every instance shares it; onAttach sets it to the host, onDetach clears it, and
     * the link click handlers in MyPagerAdapter call through it.
     */
    protected static OnFragmentInteractionListener mListener;
    private          ViewPager                     viewPager;
    /**
     * Index of the page shown, written both by the swipe listener and by the auto-advance
     * runnable, so the two stay in step.
     */
    private          int                           currentPage;
    /**
     * Created only once ads have loaded, in onSuccess; onDestroyView cancels and clears it.
     */
    private          Timer                         timer;
    /**
     * Held so onError can queue the same request again and onDestroyView can cancel it.
     */
    JsonObjectRequest slide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ads, container, false);
        this.viewPager = v.findViewById(R.id.ads_viewPager);
        FloatingActionButton fabCancel = v.findViewById(R.id.ads_fab_close);
        fabCancel.setOnClickListener(view -> {
            // Writes SEEN under the ADS key before the popup is removed.
            AjaxApi.getInstance().getUserDataEditor().putString(TAG, "SEEN").apply();
            removeAds();
        });


        // The host comes from the app_domain string resource, and the language parameter comes
        // from AjaxApi's current language.
        String url = "https://" + getString(R.string.app_domain) + "/?controller=mobile-api&action=get-popup-ads&language=" + AjaxApi.getInstance().getLanguage();
        slide = AjaxApi.getInstance().getDqJson(Uri.parse(url), "SLIDE", new AjaxApi.JsonResponseListener() {
            // These fields live in the listener object, so the adapter, pause flag and retry count
            // belong to this one request and persist across its retry.
            MyPagerAdapter mPagerAdapter = new MyPagerAdapter();
            // Volatile because the Timer thread reads it while the touch listener and its delayed
            // reset write it from a Handler thread.
            volatile boolean pause = false;
            int retries = 0;

            @Override
            public void onStart() {
                // Installs the still-empty adapter; its count stays 0 until onSuccess adds views
                // and calls notifyDataSetChanged.
                viewPager.setAdapter(mPagerAdapter);
            }

            @Override
            public void onResponse(String response) {
                Log.i("Json", "Response -> " + response);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onSuccess(JSONObject response) {
                // Records the load duration as soon as a JSON response arrives, before its items
                // are examined.
                GAnalyticsDaemon.getsInstance().track_loadPageDuration(getScreenName());
                try {
                    // A missing or non-array item field throws here, which skips the listener and
                    // timer setup; notifyDataSetChanged still runs below.
                    JSONArray jsonArray = response.getJSONArray("item");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getActivity() returns null once the fragment is detached, and
                        // addActionNetworkImage then adds nothing.
                        mPagerAdapter.addActionNetworkImage(getActivity(), jsonArray.getJSONObject(i), jsonArray.getJSONObject(i).getString("title"), AjaxApi.getInstance().getMobileNo(), AjaxApi.getInstance().getToken());
                    }
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPage = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    //Timer
                    final Handler handler = new Handler();
                    // Posted through the handler created in this callback, so setCurrentItem runs
                    // on that handler's thread and not on the Timer's background thread.
                    final Runnable update = () -> {

                        // currentPage is also set by onPageSelected when the user swipes, so the
                        // auto-advance continues from the page the user left. After the last
                        // index it wraps back to page 0.
                        currentPage++;
                        if (currentPage >= jsonArray.length()) {
                            currentPage = 0;
                        }
                        // Advances one page per tick, so with 3 items the pages shown run
                        // 1, 2, 0, 1, ….
                        viewPager.setCurrentItem(currentPage, true);
                    };

                    // The first tick fires 10 seconds after load and then every 5 seconds, so with
                    // no touches the pager moves at 10 s, 15 s, 20 s and so on.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // While paused the tick is dropped, not deferred, so the next advance
                            // waits for a later tick.
                            if (pause) return;
                            handler.post(update);
                        }
                    }, 10000, 5000);

                    // A touch pauses auto-advance for 5 seconds, and a touch during that window
                    // doesn't extend it because a reset is posted only when pause was false:
                    // touches at 0 s and 3 s resume it at 5 s. Returning false leaves the event to
                    // the ViewPager, so swiping still works.
                    viewPager.setOnTouchListener((view, motionEvent) -> {
                        if (!pause) {
                            pause = true;
                            new Handler().postDelayed(() -> pause = false, 5000);
                        }
                        return false;
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so any views added before it still show.
                mPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String res_code, String res_desc) {
            }

            // retries is a field of this listener, so its count carries over to the re-queued
            // request: the first error sees 0 and re-adds, the second sees 1 and stops.
            @Override
            public void onError(VolleyError error) {
                // On a network error the same request is queued again, once.
                if (retries++ < 1) AjaxApi.getInstance().getQueue().add(slide);
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks from posting page changes to a pager whose view is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cancelling keeps a late response from reaching the callbacks, which would touch the
        // destroyed viewPager.
        if (slide != null) {
            slide.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            Log.i(TAG, "context instanceof -> OnFragmentInteraction " + context.toString());
        } else {
            Log.i(TAG, "context not instanceof -> OnFragmentInteraction " + context.toString());
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static reference keeps it from outliving the host activity.
        mListener = null;
    }

    public void removeAds() {
        // commitAllowingStateLoss lets the removal proceed even after the host has saved its
        // state, and the removal is then not part of that saved state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        ((MainActivity) getActivity()).removeAds();
    }

    @Override
    public String getScreenName() {
        return "adsPopup";
    }

    public interface OnFragmentInteractionListener {
        void openTab(String url);
    }

    /**
     * Holds one prebuilt view per ad, in order; each page is that view itself, so position n shows
     * imageList[n].
     */
    static class MyPagerAdapter extends PagerAdapter {
        private List<View> imageList = new ArrayList<>();

        /**
         * Builds one view per ad item and appends it; nothing is added when context is null.
         */
        void addActionNetworkImage(Context context, JSONObject jsonObject, String title, String mobileNo, String uid) {
            if (context != null) {
                NetworkImageView v = new NetworkImageView(context);
                // The preload drawable shows both while the image loads and when the load fails.
                v.setDefaultImageResId(R.drawable.preload_image_land_hmvod);
                v.setErrorImageResId(R.drawable.preload_image_land_hmvod);
                try {
                    Log.i("ActionInApp", title + ", Action In App ->  " + jsonObject.optString("action_in_app") + ", CATEGORY_ID -> " + jsonObject.has("categoryId"));
                    // app_image takes precedence over mobile_image. If neither exists, getString
                    // throws and the catch below skips the click setup, but the view is still
                    // added and shows the preload drawable.
                    if (jsonObject.has("app_image")) {
                        v.setImageUrl(jsonObject.getString("app_image"), AjaxApi.getInstance().getImageLoader());
                        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        v.setImageUrl(jsonObject.getString("mobile_image"), AjaxApi.getInstance().getImageLoader());
                        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // When action_in_app is present its value alone picks the handler; the
                    // programGuid and link branches below apply only when it is absent.
                    if (jsonObject.has("action_in_app")) {
                        // An action whose required field is missing falls through to the next action kind
                        switch (jsonObject.getString("action_in_app")) {
                            // An action_in_app value that matches no case leaves the view without
                            // a click listener.
                            case "CATEGORY_ID":
                                if (jsonObject.has("categoryId")) {
                                    v.setOnClickListener(view -> {
                                        GAnalyticsDaemon.getsInstance().track_event("clickPopupAds/" + title);
                                        String url = null;
                                        try {
                                            // detailURL is optional and is passed as null when
                                            // absent.
                                            if (jsonObject.has("detailURL")) {
                                                url = jsonObject.getString("detailURL");
                                            }
                                            Intent intent = CategoryMoreFilmListActivity.CreateIntent.of(view.getContext(), title, jsonObject.getString("categoryId"), url);
                                            view.getContext().startActivity(intent);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                    break;
                                }
                            case "PROGRAM_GUID":
                                if (jsonObject.has("programGuid")) {
                                    v.setOnClickListener(view -> {
                                        GAnalyticsDaemon.getsInstance().track_event("clickPopupAds/" + title);
                                        try {
                                            Log.i("NetworkImage", "onClice programGuid -> " + jsonObject.getString("programGuid"));
                                            String url = null;
                                            if (jsonObject.has("detailURL")) {
                                                url = jsonObject.getString("detailURL");
                                            }
                                            Intent intent = SeasonDetailActivity.getDetailIntent(view.getContext(), url, "adsPopup");
                                            intent.putExtra("programGuid", jsonObject.getString("programGuid"));
                                            view.getContext().startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                    break;
                                }
                            case "LINK":
                                if (jsonObject.has("link")) {
                                    String link = jsonObject.getString("link");
                                    // Blank links, "#" and the literal text null get no click
                                    // listener, but the break still ends the switch.
                                    if (!link.equals("null") && !link.equals("#") && !link.trim().isEmpty()) {
                                        Log.i("RedirectUrl", "link -> " + link);
                                        v.setOnClickListener(view -> {
                                            GAnalyticsDaemon.getsInstance().track_event("clickPopupAds/" + title);
                                            if (link.startsWith("http")) {
                                                mListener.openTab(link);
                                            }else {
                                                mListener.openTab("https://" + context.getString(R.string.app_domain) + link);
                                            }
                                        });
                                    }
                                    break;
                                }
                            case "REGISTER":
                                v.setOnClickListener(view -> {
                                    GAnalyticsDaemon.getsInstance().track_event("clickPopupAds/" + title);
                                    // The plan screen opens only when the stored mobile number is
                                    // UNKNOWN; otherwise the click is tracked and nothing else
                                    // happens.
                                    if (AjaxApi.getInstance().getMobileNo().equals("UNKNOWN")) {
                                        view.getContext().startActivity(SubscribableMonthlyPlanActivity.CreateIntent.of(context));
                                    }
                                });
                                break;
                        }
                    } else if (jsonObject.has("programGuid")) {
                        // Same handling as the PROGRAM_GUID case, used only when no action_in_app
                        // is given.
                        v.setOnClickListener(view -> {
                            GAnalyticsDaemon.getsInstance().track_event("clickPopupAds/" + title);
                            try {
                                Log.i("NetworkImage", "onClice programGuid -> " + jsonObject.getString("programGuid"));
                                String url = null;
                                if (jsonObject.has("detailURL")) {
                                    url = jsonObject.getString("detailURL");
                                }
                                Intent intent = SeasonDetailActivity.getDetailIntent(view.getContext(), url, "adsPopup");
                                intent.putExtra("programGuid", jsonObject.getString("programGuid"));
                                view.getContext().startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    } else if (jsonObject.has("link")) {
                        // Same filtering and domain prefixing as the LINK case.
                        String link = jsonObject.getString("link");
                        if (!link.equals("null") && !link.equals("#") && !link.trim().isEmpty()) {
                            Log.i("RedirectUrl", "link -> " + link);
                            v.setOnClickListener(view -> {
                                GAnalyticsDaemon.getsInstance().track_event("clickPopupAds/" + title);
                                if (link.startsWith("http")) {
                                    mListener.openTab(link);
                                }else {
                                    mListener.openTab("https://" + context.getString(R.string.app_domain) + link);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even after a JSON error, so every item that gets past the null check
                // becomes a page.
                imageList.add(v);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the prebuilt view at index 0 of the container and returns the view itself as
            // the page key, which the identity check in isViewFromObject relies on.
            container.addView(imageList.get(position), 0);
            return imageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in imageList so instantiateItem can add it again
            // later.
            container.removeView(imageList.get(position));
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
