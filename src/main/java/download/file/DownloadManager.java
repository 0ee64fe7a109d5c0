/*
 * Runs DownloadTask jobs on a fixed pool of five threads and keeps the live tasks and their
 * Futures in maps keyed by download id. submit registers a task, gives it the shared DAO and a
 * listener, writes a first row when none is stored, and queues it. resume restarts a paused task
 * held in memory, or rebuilds one from its stored row. getInstance hands out a single shared
 * manager.
 */
package download.file;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager implements DownloadScheduler {
    /**
     * Set by the first getInstance call. Later calls return it whatever context they pass.
     */
    public static DownloadManager instance;
    public ExecutorService executor;
    public Map<String,Future> futures;
    /**
     * Read by initExecutor when the pool is built, so changing it afterwards does not resize the
     * pool.
     */
    public int maxThreads = 5;
    public Context context;
    public DownloadInfoDao infoDao;
    public DownloadManager(Context context, InputStream cer) {
        this.context = context;
        initExecutor();
    }
    /**
     * Returns null when infoDao has no row for the id. The rebuilt task has no DAO or listeners,
     * so callers must set the DAO before it runs.
     */
    public DownloadTask restoreTask(String downloadId){
        DownloadInfo downloadInfo = infoDao.query(downloadId);
        if( downloadInfo!=null ){
            return  DownloadTask.fromDownloadInfo(downloadInfo);
        }
        return null;
    }
    /**
     * Final, so subclasses cannot change what both constructors run.
     */
    public final void initExecutor(){
        executor = Executors.newFixedThreadPool(maxThreads);
        futures = new HashMap<>();
        infoDao = new DownloadInfoDao(context);
    }


    /**
     * Creates the manager under the class lock after a second null check. Only the context and
     * stream of the first call are kept.
     */
    public static DownloadManager getInstance(Context context, InputStream cer) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context, cer);
                }
            }
        }
        return instance;
    }

    public static DownloadManager getInstance(Context context) {
        return getInstance(context, null);
    }


    public DownloadManager() {
        initExecutor();
    }
    /**
     * An entry stays after its run ends, so submit checks the stored status before replacing it.
     */
    public Map<String,DownloadTask> tasks = new HashMap<>();

    @Override
    public DownloadTask submit(DownloadTask downloadTask, DownloadListener downloadListener) {
        // An existing task that is paused (6) or downloading (2) is returned unchanged, and the
        // new one is dropped. Any other status lets the new task replace it.
        DownloadTask task = tasks.get(downloadTask.getDownloadId());
        if( task!=null ){
            //6暂停，2下载中
            if( task.getDownloadStatus() == 6
                    ||
                            task.getDownloadStatus() == 2
            ){
                Log.d("DownloadManager","task already exist");
                return  task;
            }else {
                tasks.remove(downloadTask.getDownloadId());
            }
        }
        tasks.put(downloadTask.getDownloadId(),downloadTask);

        // Status 0 means run does not take its early return for a paused task.
        downloadTask.setDownloadStatus(0);
        downloadTask.setInfoDao(infoDao);
        downloadTask.addListener(downloadListener);
        // Only a new id gets a first row. An existing row keeps its stored sizes, and run reads
        // them back to resume.
        DownloadTask storedTask = restoreTask(downloadTask.getDownloadId());
        if( storedTask == null ){
            DownloadInfo downloadInfo = new DownloadInfo(
                    downloadTask.getDownloadId(),
                    downloadTask.getTotalSize(),
                    downloadTask.getCompletedSize(),
                    downloadTask.getUrl(),
                    downloadTask.getSaveDirPath(),
                    downloadTask.getFileName(),
                    downloadTask.getDownloadStatus()
            );
            infoDao.update(downloadInfo);
        }
        Future future = executor.submit(downloadTask);
        futures.put(downloadTask.getDownloadId(),future);
        // A newly queued task gives null. Only the duplicate case above returns a task.
        return null;
    }

    @Override
    public DownloadTask resume(String downloadId) {
        DownloadTask downloadTask = getTask(downloadId);
        if( downloadTask!=null ){
            if(downloadTask.getDownloadStatus() == 6 ){
                downloadTask.setDownloadStatus(-1);
                Future future = executor.submit(downloadTask);
                futures.put(downloadTask.getDownloadId(),future);
            }
        }else {
            downloadTask = restoreTask(downloadId);
            if( downloadTask!=null ){
                downloadTask.setInfoDao(infoDao);
                downloadTask.setDownloadStatus(-1);
                tasks.put(downloadId,downloadTask);
                Future future = executor.submit(downloadTask);
                futures.put(downloadTask.getDownloadId(),future);
            }
        }
        return downloadTask;
    }

    public DownloadTask getTask(String downloadId){
        return tasks.get(downloadId);
    }


}
