/*
 * Opens the movie detail screen for a program when a back action runs. The constructor only stores
 * and logs the three values. back builds an explicit intent to MovieDetailActivity and starts it
 * from the caller's context.
 */
package com.dravara.hls.wish.backProcess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravara.hls.wish.IBackProcessor;
import com.dravara.hls.wish.MovieDetailActivity;
import com.util.CommonUtils;

public class BackToMovieDetailPageProcessor implements IBackProcessor {
    private final String TAG = BackToMovieDetailPageProcessor.class.getCanonicalName();

    private final String programGuid;//必须
    private final String title;
    private final String categoryName;

    public BackToMovieDetailPageProcessor(String title, String programGuid, String categoryName) {
        this.title = title;
        this.programGuid = programGuid;
        this.categoryName = categoryName;
        Log.e(TAG,"------>title ="+title);
        Log.e(TAG,"------>programGuid ="+programGuid);
        Log.e(TAG,"------>categoryName ="+categoryName);
    }

    @Override
    public void back(Context context) {
        Intent it = new Intent();

        it.setClass(context, MovieDetailActivity.class);
        it.putExtra("programGuid", programGuid);
        // Title and category are added only when they are non-null and non-empty, so the detail
        // screen sees them as absent rather than blank. programGuid is always sent, even when it
        // is null.
        if (!CommonUtils.isNullOrEmpty(title)) {
            it.putExtra("title", title);
        }
        if (!CommonUtils.isNullOrEmpty(categoryName)) {
            it.putExtra("categoryName", categoryName);
        }
        // setFlags replaces any earlier flags. CLEAR_TOP finishes the activities above an existing
        // detail screen in the task and brings that screen back.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(it);
    }
}
