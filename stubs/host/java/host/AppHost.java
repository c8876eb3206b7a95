/*
 * The app's host here: Robolectric stands in for the device. AppHost starts the app from its launcher (the
 * manifest's WelcomeActivity), runs the main looper while the app talks to the stand-in server in
 * stubs/server, follows the activities that the app starts, and writes what a screen shows to a PNG file.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static final long WAIT_MS = 30000;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Set<Activity> resumed = new HashSet<>();

    private AppHost() {
    }

    /** Starts the stand-in server in this process, unless the start command runs it as its own process. */
    public static void startServer() throws Exception {
        if (!Boolean.getBoolean("stub.external")) {
            StubServer.start();
        }
    }

    /** Starts the app as the launcher does; what a former start left open is closed first. */
    public static Activity launch() {
        closeAbove(0);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.dravara.hls.wish.WelcomeActivity");
        return start(intent);
    }

    /** Forgets the activities of a former test. */
    public static void reset() {
        stack.clear();
        resumed.clear();
    }

    /**
     * Brings the activity that an intent names to the front, as the system does: the one in front is paused and
     * stopped; a singleTask activity already open gets the intent as a new one, with those above it closed; a
     * new task clears the former one.
     */
    public static Activity start(Intent intent) {
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAbove(0);
        }
        for (int i = stack.size() - 1; i >= 0 && launchMode == ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
            if (stack.get(i).get().getClass() == cls) {
                closeAbove(i + 1);
                ActivityController<? extends Activity> open = stack.get(i);
                if (resumed.remove(open.get())) {
                    open.pause();
                }
                resumed.add(open.get());
                return open.newIntent(intent).resume().get();
            }
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && resumed.remove(top.get())) {
            top.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        resumed.add(controller.get());
        stack.add(controller);
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
        settle();
        return controller.get();
    }

    /** Closes the activities from the given place in the stack up to its top. */
    private static void closeAbove(int size) {
        while (stack.size() > size) {
            close(stack.remove(stack.size() - 1));
        }
    }

    private static void close(ActivityController<? extends Activity> c) {
        if (resumed.remove(c.get())) {
            c.pause();
        }
        if (!c.get().isDestroyed()) {
            c.stop().destroy();
        }
    }

    /** Closes the activities that finished; the one left in front comes back. */
    private static void settle() {
        boolean topClosed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                topClosed |= i == stack.size() - 1;
                stack.remove(i);
                close(c);
            }
        }
        if (topClosed && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            top.restart().resume();
            resumed.add(top.get());
        }
    }

    /** Runs the main looper until the condition holds; false when it still doesn't after the wait. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idleFor(Duration.ofMillis(50));
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the next intent with which the app starts an activity; null when none comes. */
    public static Intent nextStartedIntent() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity that the app starts, and starts it; null when none is started. */
    public static Activity follow() {
        Intent next = nextStartedIntent();
        return next == null ? null : start(next);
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
