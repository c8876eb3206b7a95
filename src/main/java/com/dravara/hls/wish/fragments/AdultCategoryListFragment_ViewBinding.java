/*
 * Connects AdultCategoryListFragment's annotated fields and its back-button handler to views from
 * a layout, and undoes all of it in unbind.
 */
package com.dravara.hls.wish.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravara.hls.wish.R;

public class AdultCategoryListFragment_ViewBinding implements Unbinder {
  private AdultCategoryListFragment target;

  private View viewBtnBack;

  @UiThread
  public AdultCategoryListFragment_ViewBinding(final AdultCategoryListFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception when the layout lacks the view or it has the wrong type,
    // naming the field in the message.
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    viewBtnBack = view;
    // A debouncing listener drops clicks that arrive right after another one, so rapid taps call
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.rvAdult = Utils.findRequiredViewAsType(source, R.id.rv_adult, "field 'rvAdult'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdultCategoryListFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.btnBack = null;
    target.rvAdult = null;

    // The listener is removed so the button no longer calls back into the fragment.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
