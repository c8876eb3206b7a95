/*
 * The start command's program (build/start.sh): starts the app from its launcher under Robolectric against the
 * stand-in server, goes on as the app does (a first start passes the guide as a user would, by its last page's
 * picture) to the main screen, and writes a screenshot of the screen reached.
 */
package host;

import android.app.Activity;

import com.dravara.hls.wish.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity screen = AppHost.launch();
        for (Activity next = AppHost.follow(); next != null; next = AppHost.follow()) {
            screen = next;
            if (screen instanceof GuideActivity) {
                AppHost.passGuide((GuideActivity) screen);
            }
        }
        File png = new File(System.getProperty("start.screenshot", "target/start.png"));
        AppHost.screenshot(screen, png);
        System.out.println("Reached " + screen.getClass().getName() + "; screenshot: " + png.getAbsolutePath());
    }
}
