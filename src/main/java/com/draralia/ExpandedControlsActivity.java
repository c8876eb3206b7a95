/*
 * Shows the Cast expanded media controller with a route button in its menu, and samples the seek
 * bar position every 1.5 seconds through a handler loop started in onCreate. On destroy it stops
 * the loop. If a positive position was captured and the launching intent carries a program GUID
 * (as set by CreateIntent.of), it stores that position in seconds as the program's bookmark
 * through MovieDaemon.
 */
package com.draralia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.dravara.hls.wish.R;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.util.CommonUtils;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    private static final long DELAY_TO_CHECK = 1500L;

    private final Handler checkHandler = new Handler();

    // Periodically samples the seek bar position so it can be saved as a bookmark on exit.
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checker();
            // Reposting itself keeps sampling going until onDestroy removes this callback.
            checkHandler.postDelayed(checkRunnable, DELAY_TO_CHECK);
        }
    };

    /**
     * Last sampled seek bar progress in milliseconds; zero means nothing is saved.
     */
    private int currentBookmark = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        currentBookmark = 0;
        checkHandler.postDelayed(checkRunnable, DELAY_TO_CHECK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.draralia_discovery, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.draralia_media_route_menu_item);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removed first so no pending run samples again while the activity is being torn down.
        checkHandler.removeCallbacks(checkRunnable);
        // A progress of 999 ms passes this check but stores a bookmark of 0 seconds after integer
        // division.
        if (currentBookmark > 0) {
            String guid = CreateIntent.getProgramGuid(getIntent().getExtras());
            if (!CommonUtils.isNullOrEmpty(guid)) {
                // Seek bar progress is in milliseconds; the bookmark is stored in seconds.
                MovieDaemon.getsInstance().setBookmark(guid, currentBookmark / 1000);
            }
        }
        super.onDestroy();
    }

    private void checker() {
        currentBookmark = getSeekBar().getProgress();
    }

    static class CreateIntent {

        static final String PLAY_MOVIE_PROGRAM_GUID_KEY = "PLAY_MOVIE_PROGRAM_GUID_KEY";

        public static Intent of(final Context context, final String programGuid) {
            final Intent intent = new Intent();
            intent.setClass(context, ExpandedControlsActivity.class);
            intent.putExtra(PLAY_MOVIE_PROGRAM_GUID_KEY, programGuid);
            return intent;
        }

        private static String getProgramGuid(final Bundle bundle) {
            // Missing extras yield an empty string, which onDestroy treats like a missing GUID and
            // skips saving.
            return (bundle == null) ? "" : bundle.getString(PLAY_MOVIE_PROGRAM_GUID_KEY);
        }
    }
}
