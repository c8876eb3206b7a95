/*
 * Declares one method returning a name string for a screen.
 */
package com.dravara.hls.wish;

public interface IScreen {
    String getScreenName();
}
