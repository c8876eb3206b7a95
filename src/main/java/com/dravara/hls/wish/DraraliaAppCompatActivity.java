package com.dravara.hls.wish;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draralia.Draralia;
import com.draralia.MediaData;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

/**
 * Base of the screens that can play on a cast device. It sets the content view from
 * getContentViewResourceId(), gives subclasses the draralia helper for the route button, tells
 * them through onDraraliaConnected() when a device connects, and shows the cast mini controller
 * at the bottom when hasMiniController() says so.
 */
public abstract class DraraliaAppCompatActivity extends ProgressAppCompatActivity {
    private static final String TAG = "DraraliaAppCompatActivity";

    // Fixed, so the restored mini controller finds its container again after recreation; outside
    // the ranges of aapt (0x7f...) and framework (0x01...) ids.
    private static final int MINI_CONTROLLER_CONTAINER_ID = 0x00dca5c0;

    protected Draralia draralia;

    protected abstract int getContentViewResourceId();

    protected boolean hasMiniController() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResourceId());
        draralia = new Draralia(this, this::onDraraliaConnected);

        if (hasMiniController()) {
            FrameLayout container = new FrameLayout(this);
            container.setId(MINI_CONTROLLER_CONTAINER_ID);
            addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(MINI_CONTROLLER_CONTAINER_ID, new MiniControllerFragment())
                        .commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        draralia.onResume();
    }

    @Override
    protected void onPause() {
        draralia.onPause();
        super.onPause();
    }

    /**
     * Called when a cast device connects while this screen is in front.
     */
    protected void onDraraliaConnected() {
        Log.e(TAG, "----->onDraraliaConnected");
    }

    public boolean isAbleToCast() {
        return !FeatureLock.LOCK_GOOGLE_CAST && draralia.isConnected();
    }

    public void castPlay(MediaData media, String programGuid) {
        draralia.load(media, programGuid);
    }

    public static MediaData createMediaData(String title, String subtitle, String url, String imageUrl, long position) {
        return new MediaData(title, subtitle, url, imageUrl, position);
    }
}
