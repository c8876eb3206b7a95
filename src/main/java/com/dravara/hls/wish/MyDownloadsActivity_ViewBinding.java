/*
 * Looks up four views of MyDownloadsActivity in a root view and stores them in the activity's
 * fields. Each lookup must find a view of the stated type or ButterKnife fails. unbind sets the
 * fields back to null.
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

public class MyDownloadsActivity_ViewBinding implements Unbinder {
    private MyDownloadsActivity target;

    @UiThread
    public MyDownloadsActivity_ViewBinding(MyDownloadsActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyDownloadsActivity_ViewBinding(MyDownloadsActivity target, View source) {
        this.target = target;

        target.resultDialogContainerForPayment = Utils.findRequiredViewAsType(source, R.id.result_dialog_container_for_payment, "field 'resultDialogContainerForPayment'", FrameLayout.class);
        target.noRecord = Utils.findRequiredViewAsType(source, R.id.no_record, "field 'noRecord'", TextView.class);
        target.memoryUsageNotice = Utils.findRequiredViewAsType(source, R.id.memory_usage_notice, "field 'memoryUsageNotice'", TextView.class);
        target.rvDownload = Utils.findRequiredViewAsType(source, R.id.rv_download, "field 'rvDownload'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyDownloadsActivity target = this.target;
        // Guards against a double unbind, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.resultDialogContainerForPayment = null;
        target.noRecord = null;
        target.memoryUsageNotice = null;
        target.rvDownload = null;
    }
}
