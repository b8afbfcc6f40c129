/*
 * Receives the download-result broadcast, reads status, ad id and progress from its extras, and
 * passes each known status to the owning DownloadStatusNotifier, mostly as a queued message.
 * Broadcasts without an ad id, and status codes it does not know, are ignored.
 */
package com.lantetix.webstatus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

final class DownloadResultReceiver extends BroadcastReceiver {
    
    private DownloadStatusNotifier owner;
    
    DownloadResultReceiver(DownloadStatusNotifier owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.lantetix.download.result.message")) {
            int status = intent.getIntExtra("status", 0);
            String adId = intent.getStringExtra("adid");
            int progress = intent.getIntExtra("progress", 0);
            if (!TextUtils.isEmpty(adId)) {
                // Status codes map as 0 error, 1 complete, 2 pause, 3 start, 4 progress, 5 install
                // complete and 6 wait. A missing status extra reads as 0 and so counts as an
                // error.
                if (status == 0) {
                    owner.sendMessage(DownloadStatusNotifier.MSG_DOWNLOAD_ERROR, adId);
                } else if (status == 1) {
                    owner.sendMessage(DownloadStatusNotifier.MSG_DOWNLOAD_COMPLETE, adId);
                } else if (status == 3) {
                    owner.sendMessage(DownloadStatusNotifier.MSG_DOWNLOAD_START, adId);
                } else if (status == 2) {
                    owner.sendMessage(DownloadStatusNotifier.MSG_DOWNLOAD_PAUSE, adId);
                } else if (status == 4) {
                    // Progress needs both the id and the value, so they travel together in one map
                    // under "id" and "pro", the keys StatusMessageHandler reads.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", adId);
                    map.put("pro", progress);
                    owner.sendMessage(DownloadStatusNotifier.MSG_DOWNLOAD_PROGRESS, map);
                } else if (status == 5) {
                    // Install completion calls the owner directly on the receiver's thread instead
                    // of going through the message queue.
                    owner.notifyInstallComplete(adId);
                } else if (status == 6) {
                    owner.sendMessage(DownloadStatusNotifier.MSG_DOWNLOAD_WAIT, adId);
                }
            }
        }
    }
}
