/*
 * Downloads one URL into saveDirPath + fileName, resuming through a ".temp" file and an HTTP range
 * request, and records its progress in the DAO row as it goes. run reports completion straight
 * away when the final file, or a temp file of full length, already exists. Otherwise it requests
 * bytes from completedSize onward, writes them at that offset, and saves and reports progress
 * every notifyStep bytes. Before each write the loop checks downloadStatus, so setting 6 or 3 from
 * another thread stops the transfer. After the loop, the status chooses pause, cancel or
 * completion handling. Listeners are called on the thread running the task.
 */
package download.file;

import android.text.TextUtils;
import android.util.Log;

import com.jljz.ok.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable {
    //任务Id
    public String downloadId;
    //完成进度
    public long completedSize;
    //总体大小
    public long totalSize;
    //下载地址
    public String url;
    //下载保存的文件夹的地
    public String saveDirPath;
    //文件名
    public String fileName;
    //临时文件名
    public String tempFileName;
    /**
     * Opened in "rwd" mode on the temp file, so the content of each write reaches storage before
     * the call returns. It is reopened empty when the server ignores the range, and closed in
     * finally.
     */
    public RandomAccessFile randomAccessFile;
    //状态：0初始化，1开始，2下载中，3取消，4错误，5完成，6暂停
    public int downloadStatus = -1;
    public DownloadInfoDao infoDao;
    public DownloadInfo downloadInfo;
    /**
     * 51200 bytes. Progress is saved and reported once at least this many bytes have been written
     * since the last report.
     */
    public int notifyStep = 1024 * 50;
    public static final String TAG = DownloadTask.class.getSimpleName();
    public List<DownloadListener> listeners = new ArrayList<>();
    /**
     * KB per second from the last reporting step. It is reset to 0 whenever the transfer stops.
     */
    public double speed;


    /**
     * The stored record is kept as downloadInfo, but the DAO and listeners are left unset.
     */
    public static DownloadTask fromDownloadInfo(DownloadInfo entity) {
        DownloadTask task = new DownloadTask();
        task.setDownloadStatus(entity.getDownloadStatus());
        task.setDownloadId(entity.getDownloadId());
        task.setUrl(entity.getUrl());
        task.setFileName(entity.getFileName());
        task.setSaveDirPath(entity.getSaveDirPath());
        task.setCompletedSize(entity.getCompletedSize());
        task.setDownloadInfo(entity);
        task.setTotalSize(entity.getTotalSize());
        return task;
    }

    /**
     * Only download id and URL are compared, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DownloadTask.class != o.getClass()) return false;

        DownloadTask that = (DownloadTask) o;

        if (downloadId != null ? !downloadId.equals(that.downloadId) : that.downloadId != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public void run() {
        // A paused task does nothing. submit sets 0 and resume sets -1 before queueing, so that
        // those runs get past this check.
        if (downloadStatus == 6) {
            return;
        }
        downloadStatus = 0;
        notifyPrepare();

        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            // If the folder cannot be made, opening the temp file below throws
            // FileNotFoundException, which is reported as error -1.
            File file = new File(saveDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            LogUtils.e("saveDirPath=" + saveDirPath);
            // Paths are joined by plain concatenation, so saveDirPath must end with a separator.
            // Any non-empty file under the final name counts as finished, without comparing its
            // size with the server.
            File downloadFile = new File(saveDirPath + fileName);
            if (downloadFile.exists() && downloadFile.length() > 0) {
                completedSize = downloadFile.length();
                totalSize = completedSize;
                downloadStatus = 5;
                DownloadInfo downloadInfoTemp = new DownloadInfo(downloadId, totalSize, completedSize, url, saveDirPath, fileName, downloadStatus);
                infoDao.update(downloadInfoTemp);
                notifyCompleted();
                return;
            }
            // The stored row, if there is one, gives the resume point and the known total.
            downloadInfo = infoDao.query(downloadId);
            LogUtils.e("saveDirPath=3" + fileName);
            tempFileName = fileName + ".temp";
            // Opening in this mode creates the temp file if it does not exist.
            randomAccessFile = new RandomAccessFile(saveDirPath + tempFileName, "rwd");
            if (downloadInfo != null) {
                completedSize = downloadInfo.getCompletedSize();
                totalSize = downloadInfo.getTotalSize();
            }
            // The temp file decides how much is saved. For example, if the row claims 80000 bytes
            // but the file holds 60000, the range request starts at 60000.
            if (randomAccessFile.length() < completedSize) {
                completedSize = randomAccessFile.length();
            }
            long tempLength = randomAccessFile.length();
            // A temp file at least as long as a known stored total counts as complete, and no
            // request is made. It still takes the final name, as after a finished download.
            if (tempLength != 0 && downloadInfo != null && totalSize != 0 && totalSize <= tempLength) {
                downloadStatus = 5;
                completedSize = tempLength;
                totalSize = completedSize;
                downloadInfo.setDownloadStatus(downloadStatus);
                downloadInfo.setCompletedSize(completedSize);
                infoDao.update(downloadInfo);
                new File(saveDirPath + tempFileName).renameTo(downloadFile);
                notifyCompleted();
                return;
            }
            // Status 1 is saved and onStart fires before the connection opens, so a failure to
            // connect follows a start event.
            downloadStatus = 1;
            if (downloadInfo == null) {
                // A new row is built from the fields that submit or fromDownloadInfo set.
                downloadInfo = new DownloadInfo(downloadId, totalSize, completedSize, url, saveDirPath, fileName, downloadStatus);
            }
            downloadInfo.setCompletedSize(completedSize);
            downloadInfo.setDownloadStatus(downloadStatus);
            infoDao.update(downloadInfo);
            notifyStart();
            URL httpUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) httpUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // 20000 * 5 / 2 = 50000 ms, used for both the read and the connect timeout.
            httpURLConnection.setReadTimeout(20000 * 5 / 2);
            httpURLConnection.setConnectTimeout(20000 * 5 / 2);
            // Asks for everything from completedSize to the end. With 0 this is the whole file.
            httpURLConnection.setRequestProperty("RANGE", "bytes=" + completedSize + "-");
            int responseCode = httpURLConnection.getResponseCode();
            // Both 200 and 206 go on. Content-Range below, not the response code, decides whether
            // the reply is treated as a resume.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // Length of this response only. On a 206 reply it counts the bytes after
                // completedSize. It sets totalSize only when no total is known yet. -1 (no length
                // header, e.g. chunked) still reads the body, and the total is then the bytes read
                // at its end. 0 skips the body and falls through to the final status handling.
                long contentLength = httpURLConnection.getContentLengthLong();
                if (contentLength != 0) {
                    if (totalSize <= 0 && contentLength > 0) {
                        totalSize = contentLength;
                    }
                    downloadStatus = 2;
                    speed = 0;
                    downloadInfo.setTotalSize(totalSize);
                    downloadInfo.setDownloadStatus(downloadStatus);
                    infoDao.update(downloadInfo);
                    String contentRange = httpURLConnection.getHeaderField("Content-Range");
                    //服务器不支持断点续传时从头下载
                    if (TextUtils.isEmpty(contentRange)) {
                        // The file is closed, deleted and reopened empty, so no bytes from an
                        // earlier partial download remain past the new data.
                        randomAccessFile.close();
                        File temp = new File(saveDirPath + tempFileName);
                        if (temp.exists()) {
                            temp.delete();
                        }
                        randomAccessFile = new RandomAccessFile(saveDirPath + tempFileName, "rwd");
                        completedSize = 0;
                    }
                    // Writing starts where the range began, so the first byte of the reply lands
                    // at that offset.
                    randomAccessFile.seek(completedSize);
                    inputStream = httpURLConnection.getInputStream();
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    int notify = 0;
                    long lastNotifyTime = System.currentTimeMillis();
                    // The row is saved again because completedSize may have just been reset to 0.
                    downloadInfo.setCompletedSize(completedSize);
                    downloadInfo.setDownloadStatus(downloadStatus);
                    infoDao.update(downloadInfo);
                    double speedTemp;
                    while (true) {
                        // With a non-empty buffer, read blocks until it has data and returns -1 at
                        // end of stream, so the else branch means end of data.
                        if ((len = bufferedInputStream.read(buffer)) > 0) {
                            // A pause or cancel set from another thread is seen only when the next
                            // chunk arrives. That chunk is dropped unwritten, so completedSize
                            // still matches the file.
                            if (downloadStatus == 6 || downloadStatus == 3) {
                                speed = 0;
                                downloadInfo.setCompletedSize(completedSize);
                                downloadInfo.setDownloadStatus(downloadStatus);
                                infoDao.update(downloadInfo);
                                notifyDownloading();
                                break;
                            }
                            randomAccessFile.write(buffer, 0, len);
                            completedSize += len;
                            notify += len;
                            // For example, with full 2048-byte reads, 25 chunks reach 51200 and
                            // trigger one save and report.
                            if (notify >= notifyStep) {
                                downloadInfo.setCompletedSize(completedSize);
                                downloadInfo.setDownloadStatus(2);
                                infoDao.update(downloadInfo);
                                long elapsed = System.currentTimeMillis() - lastNotifyTime;
                                lastNotifyTime = System.currentTimeMillis();
                                // KB per second. For example, 51200 bytes in 500 ms gives 51200 *
                                // 1000 / 1024 / 500 = 100. The long division rounds down, and a
                                // result of 0, or a step within the same millisecond, keeps the
                                // previous speed.
                                speedTemp = elapsed > 0 ? (notify * 1000L / 1024) / elapsed : 0;//KB
                                if (speedTemp > 0) {
                                    speed = speedTemp;
                                }
                                Log.d(TAG, downloadInfo.toString());
                                // The counter resets to 0 instead of subtracting notifyStep, so
                                // each report covers the bytes since the one before.
                                notify = 0;
                                notifyDownloading();
                            }
                        } else {
                            // End of stream. The status stays 2 here and becomes 5 below only if
                            // the byte counts match; an unknown total is the bytes read.
                            if (totalSize <= 0) {
                                totalSize = completedSize;
                                downloadInfo.setTotalSize(totalSize);
                            }
                            speed = 0;
                            downloadInfo.setCompletedSize(completedSize);
                            downloadInfo.setDownloadStatus(downloadStatus);
                            infoDao.update(downloadInfo);
                            notifyDownloading();
                            break;
                        }
                    }
                }
            } else {
                // Any other code, such as 404 or 416, records status 4 and reports -2. The finally
                // block still closes the connection and the file.
                speed = 0;
                downloadStatus = 4;
                downloadInfo.setCompletedSize(completedSize);
                downloadInfo.setDownloadStatus(downloadStatus);
                infoDao.update(downloadInfo);
                notifyError(-2);
                return;
            }
        } catch (FileNotFoundException e) {
            // Error -1 marks a file-not-found failure. Other IO failures use -2. A task with no
            // stored row gets one, as when it starts.
            speed = 0;
            downloadStatus = 4;
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo(downloadId, totalSize, completedSize, url, saveDirPath, fileName, downloadStatus);
            }
            downloadInfo.setCompletedSize(completedSize);
            downloadInfo.setDownloadStatus(downloadStatus);
            infoDao.update(downloadInfo);
            notifyError(-1);
            return;
        } catch (IOException e) {
            speed = 0;
            downloadStatus = 4;
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo(downloadId, totalSize, completedSize, url, saveDirPath, fileName, downloadStatus);
            }
            downloadInfo.setCompletedSize(completedSize);
            downloadInfo.setDownloadStatus(downloadStatus);
            infoDao.update(downloadInfo);
            notifyError(-2);
            return;
        } finally {
            // Each resource is closed in its own try, so one failing close does not stop the
            // others. The connection is released last.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached after the loop, or when the reply had no body. A known total equal to the bytes
        // counted marks completion. A short stream leaves status 2, which matches no case below,
        // so no final callback fires.
        speed = 0;
        if (totalSize > 0 && totalSize == completedSize) {
            downloadStatus = 5;
        }
        downloadInfo.setDownloadStatus(downloadStatus);
        infoDao.update(downloadInfo);
        Log.d(TAG, downloadInfo.toString());

        switch (downloadStatus) {
            case 6://暂停
                notifyPause();
                break;
            case 3://取消
                // Cancel removes both the row and the partial file, so a later submit starts from
                // zero.
                infoDao.delete(downloadInfo);
                File temp = new File(saveDirPath + tempFileName);
                if (temp.exists()) {
                    temp.delete();
                }
                notifyCancel();
                break;
            case 5://完成
                //下完更换为文件名
                File tempFile = new File(saveDirPath + tempFileName);
                File downloadFile = new File(saveDirPath + fileName);
                // If a file already has the final name, it is kept and the temp file stays in
                // place.
                if (!downloadFile.exists()) {
                    tempFile.renameTo(downloadFile);
                }
                notifyCompleted();
                break;
        }
    }

    @Override
    public String toString() {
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

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }


    /**
     * Listeners are called in the order they were added. Null entries are skipped here and in the
     * other notify methods.
     */
    public final void notifyError(int err) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onError(this, err);
            }
        }
    }

    /**
     * Whole percent only, because the long division truncates before the float conversion. For
     * example, 123456 of 500000 bytes gives 12345600 / 500000 = 24. A zero total returns 0 rather
     * than dividing by zero.
     */
    public float getProgress() {
        if (totalSize == 0) {
            return 0;
        }
        return completedSize * 100L / totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public final void notifyPrepare() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onPrepare(this);
            }
        }
    }

    public final void notifyCompleted() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onCompleted(this);
            }
        }
    }

    public DownloadTask() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }


    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public final void notifyStart() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStart(this);
            }
        }
    }

    public final void notifyDownloading() {
        Log.d("onDownloading", downloadId + "listener size:" + listeners.size());
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onDownloading(this);
            }
        }
    }


    public String getSaveDirPath() {
        return saveDirPath;
    }

    public final void notifyPause() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onPause(this);
            }
        }
    }

    /**
     * This must be set before run gets past its paused check, because every later step reads or
     * writes through it.
     */
    public void setInfoDao(DownloadInfoDao infoDao) {
        this.infoDao = infoDao;
    }

    public String getUrl() {
        return url;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public final void notifyCancel() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onCancel(this);
            }
        }
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Null is ignored but duplicates are kept, so a listener added twice is called twice.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }


}
