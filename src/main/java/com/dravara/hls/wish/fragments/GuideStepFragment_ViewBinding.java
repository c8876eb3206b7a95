/*
 * Binds the guide fragment's ivBody ImageView and btnGo Button fields to the views with matching
 * ids in the inflated layout, and unbind sets both back to null. A missing or wrongly typed view
 * makes the lookup throw, and a second unbind throws IllegalStateException because the target is
 * already cleared.
 */
package com.dravara.hls.wish.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravara.hls.wish.R;

public class GuideStepFragment_ViewBinding implements Unbinder {
  private GuideStepFragment target;

  @UiThread
  public GuideStepFragment_ViewBinding(GuideStepFragment target, View source) {
    this.target = target;

    target.ivBody = Utils.findRequiredViewAsType(source, R.id.iv_body, "field 'ivBody'", ImageView.class);
    target.btnGo = Utils.findRequiredViewAsType(source, R.id.btn_go, "field 'btnGo'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideStepFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBody = null;
    target.btnGo = null;
  }
}
