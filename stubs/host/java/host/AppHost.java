/*
 * The app's host here: Robolectric stands in for the device. AppHost starts the app from its launcher (the
 * manifest's WelcomeActivity), runs the main looper while the app talks to the stand-in server in
 * stubs/server, follows the activities that the app starts, and writes what a screen shows to a PNG file.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravara.hls.wish.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static final long WAIT_MS = 15000;

    private AppHost() {
    }

    /** Starts the stand-in server in this process, unless the start command runs it as its own process. */
    public static void startServer() throws Exception {
        if (!Boolean.getBoolean("stub.external")) {
            StubServer.start();
        }
    }

    /** Starts the app as the launcher does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.dravara.hls.wish.WelcomeActivity");
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names, as the system does. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; false when it still doesn't after the wait. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the next activity that the app starts, and starts it; null when none is started. */
    public static Activity follow() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0] == null ? null : start(next[0]);
    }

    /** Follows the started activities until one of the given class is reached; null when the chain stops. */
    public static <T extends Activity> T followTo(Class<T> target) {
        for (Activity a = follow(); a != null; a = follow()) {
            if (target.isInstance(a)) {
                return target.cast(a);
            }
        }
        return null;
    }

    /** Writes what the activity's window shows to a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Turns the guide to its last page and taps its picture, as a user does. */
    public static void passGuide(FragmentActivity guide) {
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        runUntil(() -> true);
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        last.getView().findViewById(R.id.iv_body).performClick();
    }
}
