// Stand-in for ExoPlayer 2.x DefaultRenderersFactory: builds no renderers (the stand-in player plays nothing).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
