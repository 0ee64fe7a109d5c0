/*
 * Each call starts its own thread to check the file and posts the answer through a main-looper
 * Handler. The path is plain text dir + fileName, so dir must end with a separator, as
 * getSaveDirPath's result does.
 */
package vendor.media.core.kit.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Checks off the main thread that a downloaded video is there to be used.
 */
public final class VideoProcessor {

    public interface Callback {
        void onResult(Boolean ok);
    }

    private VideoProcessor() {
    }

    /**
     * Reports on the main thread whether dir + fileName is a non-empty file.
     */
    public static void process(String fileName, String dir, Callback cb) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(dir + fileName);
            // A directory or an empty file counts as not ok.
            boolean ok = file.isFile() && file.length() > 0;
            main.post(() -> cb.onResult(ok));
        }, "VideoProcessor").start();
    }
}
