/*
 * Downloads one installer over HTTP into its partial file, resuming from the bytes already on
 * disk, while broadcasting progress and posting a progress notification. download() makes one
 * attempt and records the outcome in status. getStatus() lets the runner repeat a failed attempt
 * while tries stays within retryCount, and onFinished() drops a task that did not complete from
 * the service's task map. The paused flag is set by the service from another thread and ends an
 * attempt at its next read.
 */
package com.lantetix.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 一个安装包的下载，由DownloadTaskRunner执行
final class DownloadTask {
    private static final String CHANNEL_ID = "rg_download";

    RGDownloadService service;
    RGDownloadItem adItem;
    DownloadFiles fileResolver;
    /**
     * Both names refer to the service's single DownloadFiles instance.
     */
    DownloadFiles store;
    NotificationManager notifier;
    int notificationId;
    volatile boolean running; // 正在传输数据
    volatile boolean paused; // 被用户暂停
    /**
     * Raised from outside; getStatus() retries only while tries is at most this value.
     */
    int retryCount;
    private int tries;
    volatile int status = 1; // 0 完成, 1 失败, 2 暂停

    DownloadTask(RGDownloadService service, RGDownloadItem adItem) {
        this.service = service;
        this.adItem = adItem;
        fileResolver = store = service.files;
        notifier = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Derived from the URL so every progress update for this download replaces the same
        // notification instead of adding one.
        notificationId = adItem.getUrl().hashCode();
        // Channels are required from API 26; creating a channel whose id already exists does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifier.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * 下载一次，已有的临时文件从断点续传
     */
    void download() {
        tries++;
        // Starts as failure so every early return, rejected response or IOException leaves status
        // at 1.
        status = 1;
        if (paused) {
            status = 2;
            return;
        }
        File part = fileResolver.partFile(adItem);
        part.getParentFile().mkdirs();
        // The resume offset is the size of the partial file, 0 when it does not exist yet.
        long done = part.length();
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(adItem.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                // With 1000 bytes already on disk this asks for "bytes=1000-", the rest of the
                // file.
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // Only a 206 keeps the offset. A 200 restarts from zero, and any other code ends the
            // attempt with status 1.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                // 服务端不续传时从头下载
                done = 0;
                if (code != HttpURLConnection.HTTP_OK) {
                    return;
                }
            }
            long length = conn.getContentLengthLong();
            // For a 206 the content length counts only the remaining bytes, so the offset is
            // added: 1000 on disk plus 4000 sent gives 5000. An unknown length (-1) gives a total
            // of -1.
            long total = length < 0 ? -1 : done + length;
            adItem.setTotalSize(total);
            in = conn.getInputStream();
            // Appends only when resuming; after a 200 the offset is 0, so an old partial file is
            // truncated.
            out = new FileOutputStream(part, done > 0);
            running = true;
            updateToUI(3, 0);
            byte[] buffer = new byte[8192];
            // Starting at -1 makes even 0% trigger the first update. After that, broadcasts and
            // notifications go out only when the whole percentage changes, so a known size gives
            // at most 101 of them.
            int shown = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // A pause returns with status 2. The bytes written so far stay in the partial
                // file, so a later task resumes from them.
                if (paused) {
                    status = 2;
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                adItem.setCompleteSize(done);
                // Computed in long arithmetic so large files do not overflow: 2500 of 5000 bytes
                // gives 50. An unknown total stays at 0.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != shown) {
                    shown = progress;
                    updateToUI(4, progress);
                    showProgress(progress);
                }
            }
            // A stream that ends short of a known total leaves status 1, so getStatus() may try
            // again and resume.
            if (total < 0 || done == total) {
                status = 0;
            }
        } catch (IOException e) {
            Logger.debug("adid=" + adItem.getId() + ":" + e);
        } finally {
            // Runs on every exit path, including the pause return, so streams close and the
            // connection is released.
            running = false;
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 上次下载失败且DownloadTaskRunner又计了一次重试时，先重新下载
     */
    int getStatus() {
        // Retries synchronously on the caller's thread. tries counts every call to download():
        // with retryCount at 1, a failed first attempt is retried once here (tries 1 ≤ 1) and not
        // again (tries 2 > 1).
        if (status == 1 && tries <= retryCount && !paused) {
            download();
        }
        return status;
    }

    /**
     * 广播下载状态，DownloadResultReceiver据此刷新下载列表页
     */
    void updateToUI(int status, int progress) {
        // The code sent is the parameter, not the task's status field. Codes sent here are 6 when
        // the service queues the task, 3 when transfer starts and 4 with each new percentage.
        Intent intent = new Intent("com.lantetix.download.result.message");
        intent.putExtra("status", status);
        intent.putExtra("adid", adItem.getId());
        intent.putExtra("progress", progress);
        service.sendBroadcast(intent);
    }

    private void showProgress(int progress) {
        // From API 26 a notification must name its channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(service, CHANNEL_ID) : new Notification.Builder(service);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(adItem.getName())
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true);
        notifier.notify(notificationId, builder.build());
    }

    /**
     * 核对安装包的包名，记下待安装的任务，打开安装界面
     */
    void addInstallApk(String path, String packageName) {
        // The package name is read from the archive itself. The pending record, keyed by that
        // name, is stored before the installer opens, and the mismatch report compares it with the
        // expected packageName.
        String archivePackageName = AppUtils.getArchivePackageName(service, path);
        InstallReporter reporter = InstallReporter.getInstance(service);
        reporter.addPending(archivePackageName, adItem.getId(), adItem.getSessionId(), adItem.getAppId(),
                adItem.getAdmode());
        reporter.reportPackageMismatch(adItem.getAppId(), adItem.getId(), packageName, archivePackageName);
        AppUtils.installApk(service, path);
    }

    /**
     * 暂停或失败的任务离开任务表，下次下载时重新建任务续传；完成的任务留到安装后由PackageAddedReceiver移除
     */
    void onFinished() {
        if (status != 0) {
            // remove(key, value) removes the entry only while it still maps to this task, so a
            // newer task under the same ad id stays.
            RGDownloadService.tasks.remove(adItem.getId(), this);
        }
    }
}
