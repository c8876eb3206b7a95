/*
 * Fragment navigation hooks: replace or add a fragment in a container id, or go back.
 */
package com.dravara.hls.wish.fragments;

import android.support.v4.app.Fragment;

public interface OnBaseListener {
    void switchContent(Fragment fragment, int containerId);

    void addContent(Fragment fragment, int containerId);

    void onBack();
}
