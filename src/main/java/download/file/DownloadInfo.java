/*
 * Holds the stored state of one download: its id, byte counts, source URL, target folder, file
 * name and status code. DownloadTask creates these records, changes them as a run goes on and
 * writes them through infoDao. DownloadTask.fromDownloadInfo turns a stored record back into a
 * task.
 */
package download.file;

public class DownloadInfo {
    public String downloadId;
    public long totalSize;//总体大小
    public long completedSize;//完成进度
    public String url;
    public String saveDirPath;
    public String fileName;
    /**
     * The value stays -1 only when the no-argument constructor is used, because the full
     * constructor overwrites it. The codes are the ones listed in DownloadTask.
     */
    public int downloadStatus = -1;

    public DownloadInfo(String downloadId, long totalSize, long completedSize, String url, String saveDirPath, String fileName, int downloadStatus) {
        this.downloadId = downloadId;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.url = url;
        this.saveDirPath = saveDirPath;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
    }

    @Override
    public String toString() {
        // The text is labelled DownloadDBEntity, so log lines built from it carry that name.
        return "DownloadDBEntity{" +
                "downloadId=" + downloadId +
                ", completedSize='" + completedSize + '\'' +
                ", totalSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + saveDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + downloadStatus +
                '}';
    }

    /**
     * This setter, setCompletedSize and setDownloadStatus take boxed values and unbox them on
     * assignment, so passing null throws NullPointerException.
     */
    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setCompletedSize(Long completedSize) {
        this.completedSize = completedSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadInfo() {
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
