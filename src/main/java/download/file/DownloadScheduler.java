/*
 * Contract for queueing a new download and restarting one by its id.
 */
package download.file;

public interface DownloadScheduler {

    DownloadTask submit(DownloadTask downloadTask, DownloadListener listener);
    DownloadTask resume(String downloadId);

}
