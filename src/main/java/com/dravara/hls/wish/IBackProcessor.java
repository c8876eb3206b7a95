/*
 * Declares a serializable callback that performs a back action given a Context.
 */
package com.dravara.hls.wish;

import android.content.Context;

import java.io.Serializable;

public interface IBackProcessor extends Serializable {
    void back(Context context);
}
