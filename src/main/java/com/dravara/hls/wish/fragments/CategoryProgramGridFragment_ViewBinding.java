/*
 * Binds the grid fragment's RecyclerView and FrameLayout fields to the views with matching ids in
 * the inflated layout, and unbind sets those fields back to null. The lookup throws if a view is
 * missing or has another type. unbind may run only once per binding, because it clears the target
 * and a second call throws IllegalStateException.
 */
package com.dravara.hls.wish.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravara.hls.wish.R;

public class CategoryProgramGridFragment_ViewBinding implements Unbinder {
  private CategoryProgramGridFragment target;

  @UiThread
  public CategoryProgramGridFragment_ViewBinding(CategoryProgramGridFragment target, View source) {
    this.target = target;

    target.rvHomeGrid = Utils.findRequiredViewAsType(source, R.id.rv_home_grid, "field 'rvHomeGrid'", RecyclerView.class);
    target.activityCategoryFilmList = Utils.findRequiredViewAsType(source, R.id.activity_category_film_list, "field 'activityCategoryFilmList'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryProgramGridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvHomeGrid = null;
    target.activityCategoryFilmList = null;
  }
}
