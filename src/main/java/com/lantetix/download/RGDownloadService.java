/*
 * Runs downloads in the background. A start intent of type 0 creates a DownloadTask for an ad id
 * not yet present, records it in the static task map and queues it on a fixed thread pool. Type 1
 * pauses a task, and type 2 stops the service. The task map blocks duplicate downloads and decides
 * when the service may stop. While the service lives it keeps InstallReporter's receiver
 * registered.
 */
package com.lantetix.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lantetix.systeminfo.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务：intent的type 0 下载, 1 暂停, 2 停止服务
 */
public class RGDownloadService extends Service {
    // 下载任务表，key是广告id
    static Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());

    /**
     * Built in onCreate, before any start command, because each DownloadTask reads it in its
     * constructor.
     */
    DownloadFiles files;
    private ExecutorService executor;
    /**
     * stopSelf(int) does nothing if a newer start request has arrived since this id.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        files = new DownloadFiles(this);
        // 服务运行期间接收安装完成的广播
        InstallReporter reporter = InstallReporter.getInstance(this);
        reporter.attachContext(getApplicationContext());
        reporter.registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // A null intent or a missing type gives -1, which matches no branch and is ignored.
        int type = intent == null ? -1 : intent.getIntExtra("type", -1);
        if (type == 0) {
            RGDownloadItem item = intent.getParcelableExtra("downloadItem");
            // An id already in the map, whether still downloading or waiting for install, is not
            // started again.
            if (item != null && !tasks.containsKey(item.getId())) {
                if (executor == null) {
                    // The pool size comes only from the intent that creates the pool, with a floor
                    // of 1: an extra of 0 still gives one thread.
                    executor = Executors.newFixedThreadPool(Math.max(1, intent.getIntExtra("concurrentThreads", 1)));
                }
                DownloadTask task = new DownloadTask(this, item);
                tasks.put(item.getId(), task);
                task.updateToUI(6, 0);
                executor.execute(new DownloadTaskRunner(task));
            }
        } else if (type == 1) {
            DownloadTask task = tasks.get(intent.getStringExtra("appid"));
            if (task != null) {
                // The running attempt sees this at its next read and ends with status 2.
                task.paused = true;
            }
        } else if (type == 2) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * 一个任务结束；任务表空了（没有下载中或待安装的任务）就停止服务
     */
    void stop(String id) {
        Logger.debug("adid=" + id + ":任务结束");
        // Completed tasks stay in the map until installed, so the service keeps running while any
        // install is pending.
        if (tasks.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        // Iterating a synchronizedMap's views requires holding the map's lock.
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                task.paused = true;
            }
        }
        if (executor != null) {
            // shutdown() accepts no new work but lets queued and running runners finish, and with
            // paused set they return at their next check.
            executor.shutdown();
        }
        InstallReporter.getInstance(this).unregisterReceiver();
        super.onDestroy();
    }
}
