/*
 * Binds four views of MyDownloadDramasActivity from a root view into its fields. ButterKnife's
 * findRequiredViewAsType fails if any view is missing or has the wrong type. unbind clears the
 * fields again.
 */
package com.dravara.hls.wish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyDownloadDramasActivity_ViewBinding implements Unbinder {
    private MyDownloadDramasActivity target;

    @UiThread
    public MyDownloadDramasActivity_ViewBinding(MyDownloadDramasActivity target) {
        // With no root view given, views are looked up in the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyDownloadDramasActivity_ViewBinding(MyDownloadDramasActivity target, View source) {
        this.target = target;

        target.resultDialogContainerForPayment = Utils.findRequiredViewAsType(source, R.id.result_dialog_container_for_payment, "field 'resultDialogContainerForPayment'", FrameLayout.class);
        target.noRecord = Utils.findRequiredViewAsType(source, R.id.no_record, "field 'noRecord'", TextView.class);
        target.memoryUsageNotice = Utils.findRequiredViewAsType(source, R.id.memory_usage_notice, "field 'memoryUsageNotice'", TextView.class);
        target.rvDownload = Utils.findRequiredViewAsType(source, R.id.rv_download, "field 'rvDownload'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyDownloadDramasActivity target = this.target;
        // A second unbind is an error: target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.resultDialogContainerForPayment = null;
        target.noRecord = null;
        target.memoryUsageNotice = null;
        target.rvDownload = null;
    }
}
