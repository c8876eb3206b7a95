package com.lorvera.sdk.core.activity;

import android.app.Activity;

import com.lorvera.sdk.R;

/**
 * Base of the SDK's full-screen activities. Subclasses do their own cleanup in close() and then
 * call super.close(), which finishes the activity with the closing animation. close() can run
 * more than once (the close button finishes, then onPause closes again); only the first finishes.
 */
public abstract class LorveraActivity extends Activity {

    public void close() {
        if (isFinishing()) {
            return;
        }
        finish();
        overridePendingTransition(0, R.anim.lorvera_activity_close);
    }
}
