/*
 * The host's part of starting the app's process: Robolectric runs every test in one JVM, where the app's
 * singletons would outlive the application of a former test (and keep its preferences). A device starts each
 * process with none, so they are cleared before the manifest's QueueApplication creates them again. The device
 * has no Chrome: binding to a custom-tabs service fails, as it does there. The manifest's okdownload provider gets
 * its context at the process start, as the system's creation of the provider gives it.
 */
package host;

import butterknife.internal.DebouncingOnClickListener;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.QueueApplication;
import com.dravara.hls.wish.daemon.AccountDaemon;
import com.dravara.hls.wish.daemon.GAnalyticsDaemon;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.daemon.PaypalDaemon;
import com.draralia.QueueDataProvider;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorvera.sdk.core.util.advertisingid.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.handler.LorveraHandler;
import com.lorvera.sdk.network.LorveraNetworkManager;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

public class HostApplication extends QueueApplication {
    @Override
    public void onCreate() {
        for (Class<?> c : new Class<?>[]{AjaxApi.class, AccountDaemon.class, GAnalyticsDaemon.class, MovieDaemon.class,
                PaypalDaemon.class, QueueDataProvider.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        for (Class<?> c : new Class<?>[]{LorveraNetworkManager.class, LorveraHandler.class, LorveraAdvertisingIdGetter.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        OkDownloadProvider.context = this;
        // ButterKnife's tap de-bounce, still off if the former process ended before re-enabling it
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Shadows.shadowOf(this).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        super.onCreate();
    }
}
