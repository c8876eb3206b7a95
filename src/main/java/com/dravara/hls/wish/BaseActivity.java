package com.dravara.hls.wish;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.util.LocalManageUtil;

/**
 * Root of the app's screens. Resources follow the language chosen in My Account, entering a screen
 * is reported to analytics with its getScreenName(), and track_loadingSpeed reports how long the
 * screen took from onCreate until its content was ready.
 */
public abstract class BaseActivity extends AppCompatActivity implements IScreen {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAnalyticsDaemon.getsInstance().track_enterScreen(getScreenName());
        GAnalyticsDaemon.getsInstance().resetLoadPageCounter();
    }

    public void track_loadingSpeed() {
        GAnalyticsDaemon.getsInstance().track_loadPageDuration(getScreenName());
    }

    /**
     * Hides the soft keyboard; does nothing when no view has the focus.
     */
    public void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
