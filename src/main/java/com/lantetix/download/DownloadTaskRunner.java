/*
 * Runs one DownloadTask: it calls download once, waits while the status reports failure, then
 * reports the outcome to the UI. On success it also moves the file and queues it for install, and
 * in every case it ends with notification cleanup, onFinished and a stop request to the service.
 */
package com.lantetix.download;

import com.lantetix.systeminfo.Logger;

final class DownloadTaskRunner implements Runnable {
    private DownloadTask task;

    DownloadTaskRunner(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // status: 0 finished, 1 failed, 2 paused
        int status;
        task.running = false;

        try {
            // start downloading...
            task.download();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // retry while the download fails, at most 20 times...
        while ((status = task.getStatus()) == 1
                && task.retryCount < 20) {
            if (task.paused) {
                // paused by the user...
                status = 2;
                break;
            }
            else {
                // retry again after 1 sec...
                task.retryCount++;
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // update to ui...
        if (status == 1) {
            task.updateToUI(0, 0);

            Logger.debug("adid=" + task.adItem.getId()+ ":下载失败");
        }
        else if (status == 2) {
            task.updateToUI(2, 0);

            Logger.debug("adid=" + task.adItem.getId()+ ":下载暂停");
        }
        else if (status == 0) {
            Logger.debug("adid=" + task.adItem.getId()+ ":下载成功");
            task.updateToUI(1, 0);

            // The path is resolved before the file is moved, and that path is what addInstallApk
            // receives.
            String path = task.fileResolver.resolvePath(task.adItem);
            task.store.moveToFinalPath(task.adItem);
            task.addInstallApk(path, task.adItem.getPackageName());
        }

        // cancel the notification...
        task.notifier.cancel(task.notificationId);

        task.onFinished();

        // stop the mission...
        task.service.stop(task.adItem.getId());
    }
}
