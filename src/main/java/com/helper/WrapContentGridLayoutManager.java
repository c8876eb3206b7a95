/*
 * Thin GridLayoutManager subclass that takes a context and span count and adds no behaviour of its
 * own.
 */
package com.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The GridLayoutManager the app's grids use.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
