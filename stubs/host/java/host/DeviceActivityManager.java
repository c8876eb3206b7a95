/*
 * The host's ActivityManager: Robolectric's keeps its running services in a CopyOnWriteArrayList; a device hands
 * them back as an ArrayList, which the app casts them to (DownloadHelper.isServiceRunning). Set for every test in
 * src/test/resources/robolectric.properties.
 */
package host;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        return new ArrayList<>(super.getRunningServices(maxNum));
    }
}
