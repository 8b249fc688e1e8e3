// The start: runs the stand-in server, points the app's server setting at it, and starts the app
// under Robolectric as Android does (the Application, then the launcher activity). It grants the
// permissions the splash asks for, follows it to the home screen and writes a screenshot of each
// home tab to target/start/. Run with: mvn -q -Pstart test
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nordelor.changreader.ui.activity.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StandInServer;

/**
 * NATIVE graphics mode makes draw render real pixels, and the qualifiers fix a 360 by 640 dp
 * screen at xhdpi, which is 720 by 1280 pixels at twice the baseline density.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        // The property is set before any activity is built, so code that reads it during startup
        // sees the server's address.
        System.setProperty("changreader.server", server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest, so the run follows whatever class it
        // names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The splash must have requested permissions during setup; otherwise
        // getLastRequestedPermission is null and this line throws.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // No dialog ever appears, so granting in the shadow application first makes later
        // permission checks agree with the result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(100, asked, granted);
        Intent home = null;
        // This allows up to 200 rounds, each of about 50 ms of real time and 200 ms of looper
        // time. That gives the splash roughly 10 s and 40 s of each to start the next activity; if
        // home is still null after that, the build below fails.
        for (int i = 0; i < 200 && home == null; i++) {
            settle();
            home = shadowOf(splash).getNextStartedActivity();
        }
        // Robolectric only records the started intent, so the home activity is built from it here.
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        File dir = new File("target/start");
        dir.mkdirs();
        for (int tab = 0; tab < 3; tab++) {
            activity.selectTab(tab);
            for (int i = 0; i < 40; i++) {
                settle();
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The first draw starts Glide's cross-fades from the placeholders; the second shows
            // where they ended.
            root.draw(new Canvas(bitmap));
            for (int i = 0; i < 10; i++) {
                settle();
            }
            root.draw(new Canvas(bitmap));
            File file = new File(dir, "home-tab" + tab + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
        System.out.println("showing: " + activity.getClass().getName());
        for (String line : server.requestLog()) {
            System.out.println("server: " + line);
        }
        server.stop();
    }

    /** Lets background requests finish and runs what they post to the main thread. */
    private static void settle() throws InterruptedException {
        // The sleep gives background threads real time; idleFor then advances the main looper's
        // clock and runs what they posted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }
}
