/*
 * Attaches PersonalCinemaFragment's view fields to views found by id in the inflated layout; a
 * missing required id makes ButterKnife throw during construction. Both clickable views send their
 * taps to the one onViewClicked(View), which gets the tapped view and so must branch on it to tell
 * buy from trailer. Each of those views is also stored here, so that unbind can detach its
 * listener once the fragment's fields are null. unbind may run only once; a second call throws.
 */
package com.dravara.hls.wish.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dravara.hls.wish.R;

/**
 * Binds PersonalCinemaFragment's banner and title details, and routes taps on the buy button and
 * the trailer row to onViewClicked; unbind clears the fields and both listeners.
 */
public class PersonalCinemaFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; null means the bindings are already cleared.
     */
    private PersonalCinemaFragment target;

    /**
     * Private copies of the buy button and trailer row, read by unbind after target.btnBuy and
     * target.llTrailer are set to null.
     */
    private View viewBtnBuy;
    private View viewLlTrailer;

    @UiThread
    public PersonalCinemaFragment_ViewBinding(final PersonalCinemaFragment target, View source) {
        this.target = target;

        View view;
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ConvenientBanner.class);
        target.ivPoster = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'ivPoster'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
        target.tvRating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tvRating'", TextView.class);
        target.tvClass = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tvClass'", TextView.class);
        target.tvDirector = Utils.findRequiredViewAsType(source, R.id.tv_director, "field 'tvDirector'", TextView.class);
        target.tvActor = Utils.findRequiredViewAsType(source, R.id.tv_actor, "field 'tvActor'", TextView.class);
        target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tvRegion'", TextView.class);
        target.tvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'tvYear'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        // Fetched untyped so the same View serves the cast field and the click listener.
        view = Utils.findRequiredView(source, R.id.ll_trailer, "field 'llTrailer' and method 'onViewClicked'");
        target.llTrailer = Utils.castView(view, R.id.ll_trailer, "field 'llTrailer'", LinearLayout.class);
        viewLlTrailer = view;
        // Debounced: taps arriving before the main thread has handled the previous one are
        // ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the tapped view, here the trailer row; onViewClicked picks its action by
                // this view.
                target.onViewClicked(p0);
            }
        });
        target.ivTrailer = Utils.findRequiredViewAsType(source, R.id.iv_trailer, "field 'ivTrailer'", ImageView.class);
        target.tvTrailer = Utils.findRequiredViewAsType(source, R.id.tv_trailer, "field 'tvTrailer'", TextView.class);
        // Same pattern as the trailer row: one lookup feeds the typed field, the stored copy and
        // the listener.
        view = Utils.findRequiredView(source, R.id.btnBuy, "field 'btnBuy' and method 'onViewClicked'");
        target.btnBuy = Utils.castView(view, R.id.btnBuy, "field 'btnBuy'", Button.class);
        viewBtnBuy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Receives the buy button as p0, so it shares onViewClicked with the trailer row.
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalCinemaFragment target = this.target;
        // Guards against a double unbind, which would otherwise hit viewLlTrailer after it was
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.banner = null;
        target.ivPoster = null;
        target.tvTitle = null;
        target.ratingBar = null;
        target.tvRating = null;
        target.tvClass = null;
        target.tvDirector = null;
        target.tvActor = null;
        target.tvRegion = null;
        target.tvYear = null;
        target.tvDesc = null;
        target.llTrailer = null;
        target.ivTrailer = null;
        target.tvTrailer = null;
        target.btnBuy = null;

        // Listeners are detached because each captured target; left in place, the views would keep
        // the fragment reachable.
        viewLlTrailer.setOnClickListener(null);
        viewLlTrailer = null;
        viewBtnBuy.setOnClickListener(null);
        viewBtnBuy = null;
    }
}
