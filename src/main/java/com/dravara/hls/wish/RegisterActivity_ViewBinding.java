/*
 * Connects RegisterActivity's annotated fields to the views of a layout and routes clicks on the
 * area row and the submit button to onViewClicked; unbind undoes all of this. The constructor
 * fills every field and throws if a required id is missing or has the wrong type. It keeps the two
 * clickable views so their listeners can be removed later. unbind can run only once, because it
 * nulls target and throws on a second call.
 */
package com.dravara.hls.wish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    /**
     * These hold the area row and the submit button so unbind can remove their click listeners
     * after the target's fields have been nulled.
     */
    private View viewRelArea;
    private View viewBtnSubmitBtn;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // With no explicit source, views are looked up from the activity window's decor view, so
        // setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        View view;
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
        target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
        target.ivArrowArea = Utils.findRequiredViewAsType(source, R.id.iv_arrow_area, "field 'ivArrowArea'", ImageView.class);
        // The description names both the field and the method and is used in the exception if the
        // id is absent; castView then checks the view's type separately.
        view = Utils.findRequiredView(source, R.id.rel_area, "field 'relArea' and method 'onViewClicked'");
        target.relArea = Utils.castView(view, R.id.rel_area, "field 'relArea'", RelativeLayout.class);
        viewRelArea = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
        target.cbAgreeTncPs = Utils.findRequiredViewAsType(source, R.id.cb_agree_tnc_ps, "field 'cbAgreeTncPs'", CheckBox.class);
        target.tv_tnc = Utils.findRequiredViewAsType(source, R.id.signup_agree_tnc_ps_desc, "field 'tv_tnc'", TextView.class);
        target.cbAgreeMarketing = Utils.findRequiredViewAsType(source, R.id.cb_agree_marketing, "field 'cbAgreeMarketing'", CheckBox.class);
        target.tv_agree = Utils.findRequiredViewAsType(source, R.id.signup_agree_marketing_desc, "field 'tv_agree'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_submit_btn, "field 'btnSubmitBtn' and method 'onViewClicked'");
        target.btnSubmitBtn = Utils.castView(view, R.id.btn_submit_btn, "field 'btnSubmitBtn'", Button.class);
        viewBtnSubmitBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // Guards against a second unbind; target is nulled right after, so any later call lands
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtPhone = null;
        target.tvArea = null;
        target.ivArrowArea = null;
        target.relArea = null;
        target.edtEmail = null;
        target.cbAgreeTncPs = null;
        target.tv_tnc = null;
        target.cbAgreeMarketing = null;
        target.tv_agree = null;
        target.btnSubmitBtn = null;
        target.llContent = null;

        // Removing the listeners means these views no longer hold a reference to the binding and,
        // through it, to the activity.
        viewRelArea.setOnClickListener(null);
        viewRelArea = null;
        viewBtnSubmitBtn.setOnClickListener(null);
        viewBtnSubmitBtn = null;


    }

}
