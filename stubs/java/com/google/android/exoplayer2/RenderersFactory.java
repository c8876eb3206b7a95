// Stand-in for ExoPlayer 2.x RenderersFactory: type only.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
