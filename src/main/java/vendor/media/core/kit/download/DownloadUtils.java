/*
 * Turns a media URL into a download. getFileName strips the query and fragment to get the last
 * path segment. getSaveDirPath picks a video or audio folder from that name's extension. download
 * joins the two to skip files already on disk, then hands the shared DownloadManager a
 * DownloadTask keyed by the URL's MD5 hex digest. Both path helpers read the application context
 * from MyDyApplication.
 */
package vendor.media.core.kit.download;

import android.content.Context;

import com.jy.cailing.ldx.appdy.MyDyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import download.file.DownloadListener;
import download.file.DownloadManager;
import download.file.DownloadTask;

/**
 * Downloads a URL into the app's download folder: videos under download/video/, everything else
 * under download/audio/, named after the URL's last path segment.
 */
public final class DownloadUtils {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private DownloadUtils() {
    }

    /**
     * An already saved file is reported through onAlreadyDownload with no request; otherwise the
     * download is queued on DownloadManager and reported to listener from its thread.
     */
    public static void download(String url, DownloadListener listener) {
        // This is the same path the task writes to, so an earlier download is found without the
        // network; an empty file does not count and is fetched again.
        File file = new File(getSaveDirPath(url) + getFileName(url));
        if (file.isFile() && file.length() > 0) {
            // Called on the caller's thread before download returns, unlike the queued callbacks.
            listener.onAlreadyDownload();
            return;
        }
        DownloadTask task = new DownloadTask();
        // The same URL always gives the same id, so it finds and resumes the same stored row; a
        // null URL is hashed as empty text instead of failing in getBytes.
        task.setDownloadId(md5(url == null ? "" : url));
        task.setUrl(url);
        task.setSaveDirPath(getSaveDirPath(url));
        task.setFileName(getFileName(url));
        DownloadManager.getInstance(MyDyApplication.Companion.getCONTEXT()).submit(task, listener);
    }

    /**
     * The URL's last path segment without query or fragment, e.g. "a.mp4" for
     * "http://host/media/a.mp4?x=1"; "" for a null or empty URL.
     */
    public static String getFileName(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        String path = url;
        // The query is cut first, then the fragment: "a/b.mp3#t?x" loses "?x", then "#t", and
        // gives "b.mp3".
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // With no '/', lastIndexOf gives -1, so the whole remaining text is returned; a URL ending
        // in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The folder the URL's file is saved in, ending with a separator.
     */
    public static String getSaveDirPath(String url) {
        Context context = MyDyApplication.Companion.getCONTEXT();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal files
        // are used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        // A null URL yields an empty name, which matches no video extension and so goes to audio.
        String kind = isVideo(getFileName(url)) ? "video" : "audio";
        return new File(new File(base, "download"), kind).getAbsolutePath() + File.separator;
    }

    private static boolean isVideo(String fileName) {
        // Lowercased before matching, so "clip.MKV" counts as video.
        String name = fileName.toLowerCase();
        for (String extension : VIDEO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two unsigned hex digits, so the 16-byte digest becomes
                // 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
