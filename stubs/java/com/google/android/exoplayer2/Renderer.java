// Stand-in for ExoPlayer 2.x Renderer: this stand-in renders nothing, so it has no members.
package com.google.android.exoplayer2;

public interface Renderer {
}
