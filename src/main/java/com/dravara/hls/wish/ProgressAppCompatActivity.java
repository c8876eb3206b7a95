package com.dravara.hls.wish;

import android.app.ProgressDialog;
import android.util.Log;

/**
 * Screen with a shared, non-cancelable loading dialog. showLoading and hideLoading are counted,
 * so nested requests keep the dialog up until the last one finishes.
 */
public abstract class ProgressAppCompatActivity extends BaseActivity {
    private static final String TAG = "ProgressAppCompatActivity";

    private ProgressDialog progressDialog;
    private boolean isLoading;
    private int showLoadingCount;

    public void showLoading() {
        try {
            if (!isLoading && !isFinishing()) {
                // Built on first use, so the dialog can come back after closeLoading.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.app_loading));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.hmvod_loading));
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
                isLoading = true;
            }
            showLoadingCount += 1;
        } catch (Exception e) {
            Log.e(TAG, "----->showLoading " + e);
        }
    }

    public void hideLoading() {
        try {
            // As in BaseFragment, extra hides push the count below zero and still dismiss.
            showLoadingCount--;
            if (showLoadingCount > 0) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isLoading = false;
        } catch (Exception e) {
            Log.e(TAG, "----->hideLoading " + e);
        }
    }

    public void hideLoadingImmediately() {
        showLoadingCount = 1;
        hideLoading();
    }

    /**
     * Hides the dialog at once and drops it; a later showLoading builds a new one.
     */
    public void closeLoading() {
        hideLoadingImmediately();
        progressDialog = null;
    }
}
