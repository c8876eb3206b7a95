package com.draralia;

import android.app.Activity;
import android.net.Uri;
import android.view.Menu;

import com.dravara.hls.wish.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

/**
 * Cast helper of one screen: the route button in its menu, whether a cast device is connected,
 * and loading a title on that device. The screen passes on its onResume/onPause so that it hears
 * of a device connecting only while it is in front.
 */
public class Draralia {

    public interface OnConnectedListener {
        void onConnected();
    }

    private final Activity activity;
    private final CastContext castContext;
    private final CastStateListener castStateListener;

    public Draralia(Activity activity, final OnConnectedListener listener) {
        this.activity = activity;
        this.castContext = CastContext.getSharedInstance(activity);
        this.castStateListener = newState -> {
            if (newState == CastState.CONNECTED) {
                listener.onConnected();
            }
        };
    }

    public void addMediaRouteMenuItem(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.draralia_discovery, menu);
        CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), menu, R.id.draralia_media_route_menu_item);
    }

    public void onResume() {
        castContext.addCastStateListener(castStateListener);
    }

    public void onPause() {
        castContext.removeCastStateListener(castStateListener);
    }

    public boolean isConnected() {
        return getRemoteMediaClient() != null;
    }

    /**
     * Loads the title on the connected device from its position and opens the expanded
     * controller, which saves the bookmark of programGuid when it closes.
     */
    public void load(MediaData media, String programGuid) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, media.title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, media.subtitle);
        metadata.addImage(new WebImage(Uri.parse(media.imageUrl)));
        MediaInfo mediaInfo = new MediaInfo.Builder(media.url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(metadata)
                .build();
        remoteMediaClient.load(mediaInfo, true, media.position);

        activity.startActivity(ExpandedControlsActivity.CreateIntent.of(activity, programGuid));
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        return castSession == null ? null : castSession.getRemoteMediaClient();
    }
}
