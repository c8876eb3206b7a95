/*
 * Base fragment that gives subclasses fragment switching and back navigation on the host activity,
 * plus a counted progress dialog. The dialog is built in onCreate, so the loading methods show
 * nothing before that, and closeLoading discards it for good. showLoading and hideLoading keep a
 * count so that nested loads keep the dialog open until the last one ends.
 */
package com.dravara.hls.wish.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dravara.hls.wish.R;

public class BaseFragment extends Fragment implements OnBaseListener {
    private final String TAG = BaseFragment.class.getCanonicalName();

    /**
     * Set in onAttach only when the context is a FragmentActivity; otherwise the cast fails, the
     * error is printed, and the field stays null.
     */
    protected FragmentActivity mContext;
    /**
     * True only while the dialog is really showing, so repeated showLoading calls do not call show
     * again.
     */
    private boolean isLoading;
    //显示加载页面的加载个数
    private int showLoadingCount;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.app_loading));
        // Indeterminate with a custom spinning drawable and not cancelable, so the user cannot
        // dismiss it with back.
        progressDialog.setIndeterminate(true);
        /** 设置progressDialog的旋转图片 */
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable drawable = getActivity().getDrawable(R.drawable.hmvod_loading);
            progressDialog.setIndeterminateDrawable(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.hmvod_loading);
            progressDialog.setIndeterminateDrawable(drawable);
        }
        progressDialog.setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mContext = (FragmentActivity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换页面
     *
     * @param fragment
     */
    @Override
    public void switchContent(Fragment fragment, int containerId) {
        try {
            Log.i(TAG, "------------->" + "switchContent");
            if (null == fragment) {
                return;
            }
            // A fragment that is already added is only shown again; otherwise it replaces the
            // container's contents without a back-stack entry, and the commit is allowed even
            // after state has been saved.
            if (fragment.isAdded()) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .show(fragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(containerId, fragment)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addContent(Fragment fragment, int containerId) {
        try {
            Log.i(TAG, "------------->" + "addContent");
            if (null == fragment) {
                return;
            }
            // Same as switchContent, except that a new fragment is added on top and recorded on
            // the back stack, so onBack can pop it.
            if (fragment.isAdded()) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .show(fragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(containerId, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack() {
        try {
            Log.i(TAG, "-------->onBack");
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            // Popping happens only when the back stack has entries, so at the root this does
            // nothing.
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                supportFragmentManager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void showLoading() {
        try {
            // The dialog is shown on the first call only, but the count goes up on every call;
            // with no dialog the count still rises while isLoading stays false.
            if (!isLoading) {
                if (null != progressDialog) {
                    progressDialog.show();
                    isLoading = true;
                }
            }
            showLoadingCount += 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideLoading() {
        try {
            // Example: two showLoading calls set the count to 2; the first hide leaves 1 and
            // returns, and the second reaches 0 and dismisses the dialog.
            showLoadingCount--;
            if (showLoadingCount > 0) {
                return;
            }
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            isLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideLoadingImmediately() {
        // The count is forced to 1, so the decrement inside hideLoading brings it to 0 and the dialog
        // is dismissed whatever the count was.
        showLoadingCount = 1;
        hideLoading();
    }

    protected final boolean isLoading() {
        return isLoading;
    }

    /**
     * 立即隐藏并释放加载对话框
     */
    public void closeLoading() {
        // The dialog is dismissed first and then dropped, so later showLoading calls only change
        // the count and show nothing.
        hideLoadingImmediately();
        progressDialog = null;
    }
}
