/*
 * Shared setup for the Robolectric tests: each test gets the application as Robolectric created it
 * and a freshly started local server. Afterwards, every process-wide singleton is torn down, so
 * the next test starts the app cleanly. waitFor and idle drive the main looper, which Robolectric
 * runs only when told. ringtoneHolds checks that the default ringtone was set from a served file.
 */
package com.jy.cailing.ldx;

import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import download.file.DownloadManager;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the app as the manifest starts it, the stand-in server on loopback,
 * and the process-wide singletons reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StandInServer server;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
    }

    @After
    public void resetProcess() throws Exception {
        // Tests that stop the server themselves set it to null, so it is not stopped twice.
        if (server != null) server.stop();
        // Koin refuses a second start while one is running, so it is stopped before the next
        // test's application starts it.
        GlobalContextKt.stopKoin();
        // Cleared so the next getInstance builds a new manager for the new application.
        DownloadManager.instance = null;
        // EventBus has no public reset, so its default instance is cleared by reflection; this
        // test's subscribers then cannot receive the next test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, letting network and worker threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s, checking after each idle so that callbacks posted to
        // the main thread have run.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** The default ringtone names a media row that holds the bytes served at url; returns it. */
    protected Uri ringtoneHolds(String url) throws IOException {
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream row = app.getContentResolver().openInputStream(ring); InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), row.readAllBytes());
        }
        return ring;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
