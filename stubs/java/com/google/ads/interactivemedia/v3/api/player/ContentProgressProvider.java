// Stand-in for the Google IMA SDK ContentProgressProvider: the app's content position source.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
