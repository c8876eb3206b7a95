/*
 * Connects HomeFragment's view fields to views looked up by id in the inflated source view; a
 * required id that is missing makes ButterKnife throw at once. The constructor must run after the
 * layout exists, and unbind must run exactly once before the views are dropped, because a second
 * call throws. The banner view is kept in a field of its own so that unbind can still remove its
 * click listener after it has cleared the fragment's fields.
 */
package com.dravara.hls.wish.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravara.hls.wish.R;
import com.views.CircleProgressView;

/**
 * Binds HomeFragment's tabs and download banner. A tap on the banner goes to onViewClicked, which
 * opens My Downloads; unbind clears the fields and that listener.
 */
public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as cleared.
     */
    private HomeFragment target;

    /**
     * Kept apart from target.relDownloadTipsBottom because unbind nulls the fragment's fields
     * before it removes this view's listener.
     */
    private View viewRelDownloadTipsBottom;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        View view;
        target.categoryTab = Utils.findRequiredViewAsType(source, R.id.category_tab, "field 'categoryTab'", LinearLayout.class);
        target.tvDownloadTitle = Utils.findRequiredViewAsType(source, R.id.tv_download_title, "field 'tvDownloadTitle'", TextView.class);
        target.tvDownloadNums = Utils.findRequiredViewAsType(source, R.id.tv_download_nums, "field 'tvDownloadNums'", TextView.class);
        target.ivArrowDownload = Utils.findRequiredViewAsType(source, R.id.iv_arrow_download, "field 'ivArrowDownload'", ImageView.class);
        target.llDownloadRight = Utils.findRequiredViewAsType(source, R.id.ll_download_right, "field 'llDownloadRight'", LinearLayout.class);
        target.progressDownload = Utils.findRequiredViewAsType(source, R.id.progress_download, "field 'progressDownload'", CircleProgressView.class);
        // Looked up as a plain View first, so the same object can be cast into the field and also
        // given the click listener.
        view = Utils.findRequiredView(source, R.id.rel_download_tips_bottom, "field 'relDownloadTipsBottom' and method 'onViewClicked'");
        target.relDownloadTipsBottom = Utils.castView(view, R.id.rel_download_tips_bottom, "field 'relDownloadTipsBottom'", RelativeLayout.class);
        viewRelDownloadTipsBottom = view;
        // DebouncingOnClickListener ignores further taps until the main thread has handled the
        // first, so a quick double tap opens My Downloads once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.mainCategoryTab = Utils.findRequiredViewAsType(source, R.id.main_category_tab, "field 'mainCategoryTab'", RecyclerView.class);
        target.subCategoryTab = Utils.findRequiredViewAsType(source, R.id.sub_category_tab, "field 'subCategoryTab'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind finds target null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoryTab = null;
        target.tvDownloadTitle = null;
        target.tvDownloadNums = null;
        target.ivArrowDownload = null;
        target.llDownloadRight = null;
        target.progressDownload = null;
        target.relDownloadTipsBottom = null;
        target.mainCategoryTab = null;
        target.subCategoryTab = null;

        // The anonymous listener captured target, so removing it stops the view from keeping the
        // fragment reachable.
        viewRelDownloadTipsBottom.setOnClickListener(null);
        viewRelDownloadTipsBottom = null;
    }
}
