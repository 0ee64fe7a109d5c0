/*
 * Tests the download pipeline end to end against the local server on port 18080 and, in one test,
 * a plain HttpServer on 18081. DownloadUtils or DownloadManager starts a task, and a Rec listener
 * collects its callbacks from the worker thread. waitFor then polls until a final event, and the
 * saved file, its .temp partial and the stored row are checked. Clearing DownloadManager.instance
 * between steps makes the next download use a new manager, so only the stored row and the partial
 * file carry progress over.
 */
package com.jy.cailing.ldx;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.file.DownloadInfoDao;
import download.file.DownloadListener;
import download.file.DownloadManager;
import download.file.DownloadTask;
import vendor.media.core.kit.download.DownloadUtils;
import vendor.media.core.kit.util.VideoProcessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DownloadTest extends AppTest {
    private static final String MEDIA = "http://127.0.0.1:18080/content/media/";
    /**
     * A full run reports progress twice and a resumed run once; both start with prepare and end
     * with completed.
     */
    private static final List<String> FULL = List.of("prepare", "start", "downloading", "downloading", "completed");
    private static final List<String> RUN = List.of("prepare", "start", "downloading", "completed");

    /** Records the callbacks; with pause set, pauses the task (status 6) at its first progress report. */
    static class Rec implements DownloadListener {
        /**
         * Written on the download thread and read by the test thread, hence the concurrent list
         * and the volatile task.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile DownloadTask task;
        boolean pause;

        void add(DownloadTask t, String e) {
            task = t;
            events.add(e);
        }

        public void onPrepare(DownloadTask t) { add(t, "prepare"); }
        public void onStart(DownloadTask t) { add(t, "start"); }
        public void onError(DownloadTask t, int code) { add(t, "error " + code); }
        public void onPause(DownloadTask t) { add(t, "pause"); }
        public void onCancel(DownloadTask t) { add(t, "cancel"); }
        public void onCompleted(DownloadTask t) { add(t, "completed"); }
        public void onAlreadyDownload() { events.add("already"); }

        public void onDownloading(DownloadTask t) {
            if (pause) {
                pause = false;
                // The test then expects a pause event and a stored status of 6.
                t.setDownloadStatus(6);
            }
            add(t, "downloading");
        }

        /**
         * A run is final when its last event is completed, pause or an error; already never passes
         * through the worker.
         */
        boolean done() {
            String last = events.isEmpty() ? "" : events.get(events.size() - 1);
            return last.equals("completed") || last.equals("pause") || last.startsWith("error");
        }
    }

    private static Rec download(String url, boolean pause) {
        Rec rec = new Rec();
        rec.pause = pause;
        DownloadUtils.download(url, rec);
        waitFor(rec::done);
        return rec;
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static File file(String url) {
        // Built from DownloadUtils' own helpers, so it names exactly the file a download writes.
        return new File(DownloadUtils.getSaveDirPath(url) + DownloadUtils.getFileName(url));
    }

    /** A task for url as DownloadUtils makes one, but with no row stored for it yet. */
    private static DownloadTask task(String url) {
        DownloadTask task = new DownloadTask();
        // The raw URL as id differs from the MD5 id that DownloadUtils uses, so no stored row
        // matches it.
        task.setDownloadId(url);
        task.setUrl(url);
        task.setSaveDirPath(DownloadUtils.getSaveDirPath(url));
        task.setFileName(DownloadUtils.getFileName(url));
        return task;
    }

    private int row(DownloadTask task) {
        // query returns null when there is no row, so this throws if the task never stored one.
        return new DownloadInfoDao(app).query(task.getDownloadId()).getDownloadStatus();
    }

    private static void assertSaved(String url, byte[] bytes) throws Exception {
        assertArrayEquals(bytes, Files.readAllBytes(file(url).toPath()));
        // A finished download leaves no .temp file beside the saved one.
        assertFalse(new File(file(url) + ".temp").exists());
    }

    @Test
    public void downloadSavesTheFileOnceAndThenReportsItAlreadyThere() throws Exception {
        String url = MEDIA + "video01.mp4";
        Rec rec = download(url, false);
        assertEquals(FULL, rec.events);
        assertSaved(url, served(url));
        // Status 5 is what a completed download stores.
        assertEquals(5, row(rec.task));
        String url2 = MEDIA + "video11.mp4";
        DownloadTask fast = task(url2);
        // With notifyStep set to 1, the download must still complete and save identical bytes.
        fast.notifyStep = 1;
        Rec each = new Rec();
        DownloadManager.getInstance(app).submit(fast, each);
        waitFor(each::done);
        assertSaved(url2, served(url2));
        server.stop();
        server = null;
        Rec again = new Rec();
        DownloadUtils.download(url, again);
        // No wait is needed because onAlreadyDownload is called synchronously; with the server
        // stopped, any request would have ended in an error instead.
        assertEquals(List.of("already"), again.events);
    }

    @Test
    public void aDownloadStoppedPartWayResumesFromItsStoredProgress() throws Exception {
        String url = MEDIA + "video02.mp4";
        DownloadTask task = download(url, true).task;
        assertEquals(6, row(task));
        // The partial file holds exactly the bytes the task counted before it paused.
        assertEquals(task.getCompletedSize(), new File(file(url) + ".temp").length());
        DownloadManager.instance = null;
        // A new manager resumes from the stored row and the partial file, so only one progress
        // report remains.
        assertEquals(RUN, download(url, false).events);
        assertSaved(url, served(url));

        String url2 = MEDIA + "video10.mp4";
        download(url2, true);
        byte[] bytes = served(url2);
        // A partial file that already holds every byte finishes with prepare and completed alone,
        // without start.
        Files.write(new File(file(url2) + ".temp").toPath(), bytes);
        DownloadManager.instance = null;
        assertEquals(List.of("prepare", "completed"), download(url2, false).events);
        assertSaved(url2, bytes);
    }

    @Test
    public void failuresReportTheirCodeAndStoreStateFour() throws Exception {
        Rec missing = download(MEDIA + "missing.mp4", false);
        // A file missing on the server fails after start with -2 and stores status 4.
        assertEquals(List.of("prepare", "start", "error -2"), missing.events);
        assertEquals(4, row(missing.task));
        String url = MEDIA + "video03.mp4";
        // A directory where the .temp file belongs blocks writing, so error -1 comes before start.
        new File(file(url) + ".temp").mkdirs();
        Rec unwritable = download(url, false);
        assertEquals(List.of("prepare", "error -1"), unwritable.events);
        assertEquals(4, row(unwritable.task));
        DownloadTask bare = task(MEDIA + "video12.mp4");
        new File(file(bare.getUrl()) + ".temp").mkdirs();
        bare.setInfoDao(new DownloadInfoDao(app));
        Rec norow = new Rec();
        bare.addListener(norow);
        // Run directly on the test thread, with no stored row and the same blocked .temp path, the
        // task fails the same way and still stores status 4.
        bare.run();
        assertEquals(List.of("prepare", "error -1"), norow.events);
        assertEquals(4, row(bare));
        server.stop();
        server = null;
        // A refused connection reports -2, like a missing file.
        Rec refused = download(MEDIA + "video04.mp4", false);
        assertEquals(List.of("prepare", "start", "error -2"), refused.events);
        assertEquals(4, row(refused.task));
    }

    @Test
    public void resumeRestartsAPausedTaskFromItsStoredRow() throws Exception {
        String url = MEDIA + "video05.mp4";
        Rec rec = download(url, true);
        DownloadManager.getInstance(app).resume(rec.task.getDownloadId());
        // Four events came before the pause; waiting for more than five plus a final event gets
        // past the pause to the end of the resumed run.
        waitFor(() -> rec.events.size() > 5 && rec.done());
        assertEquals(RUN, rec.events.subList(rec.events.size() - 4, rec.events.size()));
        assertSaved(url, served(url));

        String url2 = MEDIA + "video06.mp4";
        DownloadTask paused = download(url2, true).task;
        DownloadManager.instance = null;
        // resume also works for an id the new manager never ran, by reading its stored row.
        DownloadManager.getInstance(app).resume(paused.getDownloadId());
        // The test waits on the saved file rather than on callbacks, since this resume has no
        // listener.
        waitFor(() -> file(url2).exists());
        assertSaved(url2, served(url2));
        assertEquals(5, row(paused));
    }

    @Test
    public void resumeCapsStoredProgressAndRestartsWithoutContentRange() throws Exception {
        String url = MEDIA + "video07.mp4";
        download(url, true);
        try (RandomAccessFile temp = new RandomAccessFile(file(url) + ".temp", "rw")) {
            // The partial file no longer matches the stored progress, yet the resumed download
            // must still produce the served bytes.
            temp.setLength(16384);
        }
        DownloadManager.instance = null;
        download(url, false);
        assertSaved(url, served(url));

        byte[] bytes = served(MEDIA + "video08.mp4");
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        // This handler ignores Range, always answers 200 with the whole body, and records each
        // Range header.
        plain.createContext("/", ex -> {
            ranges.add(ex.getRequestHeaders().getFirst("Range"));
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            } catch (Exception ignored) {
                // the paused download closed the connection
            }
        });
        plain.createContext("/chunked.mp4", ex -> {
            // A length of 0 makes the JDK server send a chunked body with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        plain.start();
        try {
            String url2 = "http://127.0.0.1:18081/plain.mp4";
            DownloadTask paused = download(url2, true).task;
            DownloadManager.instance = null;
            assertEquals(FULL, download(url2, false).events);
            // The resume did ask for the stored offset, but the 200 reply made the task start over
            // and report the full event list.
            assertEquals(List.of("bytes=0-", "bytes=" + paused.getCompletedSize() + "-"), ranges);
            assertSaved(url2, bytes);
            String url3 = "http://127.0.0.1:18081/chunked.mp4";
            assertEquals(FULL, download(url3, false).events);
            assertSaved(url3, bytes);
        } finally {
            plain.stop(0);
        }

        DownloadTask task = new DownloadTask();
        // Progress is 0 with no total size, and 512 of 2048 gives 25.
        assertEquals(0, task.getProgress(), 0);
        task.setTotalSize(2048);
        task.setCompletedSize(512);
        assertEquals(25, task.getProgress(), 0);
    }

    @Test
    public void videoProcessorReportsWhetherTheDownloadedVideoIsThere() throws Exception {
        String url = MEDIA + "video09.mp4";
        download(url, false);
        Boolean[] ok = new Boolean[2];
        VideoProcessor.process(DownloadUtils.getFileName(url), DownloadUtils.getSaveDirPath(url), r -> ok[0] = r);
        VideoProcessor.process("missing.mp4", DownloadUtils.getSaveDirPath(url), r -> ok[1] = r);
        // Results are posted to the main looper, which waitFor runs, so both slots are filled on
        // this thread.
        waitFor(() -> ok[0] != null && ok[1] != null);
        assertArrayEquals(new Boolean[]{true, false}, ok);
    }
}
