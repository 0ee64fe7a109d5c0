/*
 * Callbacks that a DownloadTask makes to each added listener as it prepares, starts, progresses,
 * pauses, cancels, completes or fails.
 */
package download.file;

public interface DownloadListener {
    void onStart(DownloadTask task);
    /**
     * The code is -1 when a file cannot be found or created, and -2 for other IO failures or an
     * unaccepted HTTP reply.
     */
    void onError(DownloadTask task,int errorCode);

    void onPause(DownloadTask task);

    void onDownloading(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onCancel(DownloadTask task);
    void onPrepare(DownloadTask task);
    void onAlreadyDownload();
}
