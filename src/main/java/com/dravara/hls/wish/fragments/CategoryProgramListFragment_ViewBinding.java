/*
 * Binds the list fragment's llContent LinearLayout and bannerHome ConvenientBanner fields to the
 * views with matching ids in the inflated layout, and unbind sets both fields back to null. A
 * missing view or one of the wrong type makes the lookup throw, and because unbind clears the
 * target, calling it a second time throws IllegalStateException.
 */
package com.dravara.hls.wish.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravara.hls.wish.R;
import com.bigkoo.convenientbanner.ConvenientBanner;

public class CategoryProgramListFragment_ViewBinding implements Unbinder {
  private CategoryProgramListFragment target;

  @UiThread
  public CategoryProgramListFragment_ViewBinding(CategoryProgramListFragment target, View source) {
    this.target = target;

    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.bannerHome = Utils.findRequiredViewAsType(source, R.id.banner_home, "field 'bannerHome'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryProgramListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.bannerHome = null;
  }
}
