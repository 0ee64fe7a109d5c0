/*
 * Boots the app's launcher activity under Robolectric with native graphics while a StandInServer
 * is running. It follows every activity the app starts during about seven seconds of simulated
 * time, then renders the last screen into a PNG in the temp directory, with any showing dialog
 * drawn centred over it. The finally block always stops the server and Koin, so neither outlives
 * the run, even when a step throws.
 */
package com.jy.cailing.ldx;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, outside the test suite: `mvn -B test -Dtest=StartApp`.
 * The stand-in servers run on this machine's loopback; the launcher activity is resolved from the
 * manifest, the main looper runs through the splash's delay, and the showing screen is written to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry from the merged manifest,
            // so the test needs no hard-coded first screen.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // 70 rounds of 100 ms give 7 s of main-looper time to cover a splash delay. The 20 ms
            // real sleep gives background threads time to post their results before the next
            // round.
            for (int i = 0; i < 70; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // Each newly started activity is built and set up in turn, so activity always
                // points at the latest screen, for example the main screen after the splash
                // redirects. Only one pending start is taken per round.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            System.out.println("Showing: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            // Math.max keeps both sides at least 1 px, because Bitmap.createBitmap rejects a zero
            // width or height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                // The dialog has its own window, so it is drawn separately after a translate that
                // centres it. For example, a 1080-wide screen and an 800-wide dialog shift it
                // (1080 - 800) / 2 = 140 px to the right.
                canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                System.out.println("Dialog showing: " + dialog.getClass().getName());
            }
            File png = new File(System.getProperty("java.io.tmpdir"), "ldx-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
            GlobalContextKt.stopKoin();
        }
    }
}
