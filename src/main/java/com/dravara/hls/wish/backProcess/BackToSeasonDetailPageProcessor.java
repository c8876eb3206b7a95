/*
 * Reopens the season detail screen when a back action runs. It puts the season GUID, the detail
 * URL and the optional title and category into an explicit intent to SeasonDetailActivity.
 */
package com.dravara.hls.wish.backProcess;

import android.content.Context;
import android.content.Intent;

import com.dravara.hls.wish.IBackProcessor;
import com.dravara.hls.wish.SeasonDetailActivity;
import com.util.CommonUtils;

public class BackToSeasonDetailPageProcessor implements IBackProcessor {
    private final String seasonGuid;
    private final String title;
    private final String categoryName;
    private final String detailUrl;

    /**
     * Parameter order is title, detailUrl, seasonGuid, categoryName.
     */
    public BackToSeasonDetailPageProcessor(String title, String detailUrl, String seasonGuid, String categoryName) {
        this.title = title;
        this.seasonGuid = seasonGuid;
        this.detailUrl = detailUrl;
        this.categoryName = categoryName;
    }

    @Override
    public void back(Context context) {
        Intent it = new Intent();

        it.setClass(context, SeasonDetailActivity.class);
        // The season GUID goes under the "programGuid" key. detailUrl is added even when it is
        // null or empty; only title and category are checked.
        it.putExtra("programGuid", seasonGuid);
        it.putExtra("detailUrl", detailUrl);
        if (!CommonUtils.isNullOrEmpty(title)) {
            it.putExtra("title", title);
        }
        if (!CommonUtils.isNullOrEmpty(categoryName)) {
            it.putExtra("categoryName", categoryName);
        }
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(it);
    }
}
