/*
 * Handles the download events queued by DownloadStatusNotifier.sendMessage on the handler's Looper
 * thread, turning each one into the matching notify call on the owner, which redraws the web
 * views. Messages that carry one ad id are dropped when that id is null or empty; progress
 * messages carry a map instead. Codes other than the six handled here are ignored.
 */
package com.lantetix.webstatus.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

final class StatusMessageHandler extends Handler {
    
    private DownloadStatusNotifier owner;
    
    StatusMessageHandler(DownloadStatusNotifier owner) {
        this.owner = owner;
    }

    /**
     * The unchecked cast of the progress payload relies on DownloadResultReceiver building it as a
     * HashMap from String to Object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case DownloadStatusNotifier.MSG_DOWNLOAD_COMPLETE:
                final String completeId = (String) msg.obj;
                if (!TextUtils.isEmpty(completeId)) {
                    owner.notifyDownloadComplete(completeId);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_ERROR:
                final String errorId = (String) msg.obj;
                if (!TextUtils.isEmpty(errorId)) {
                    owner.notifyDownloadError(errorId);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_START:
                final String startId = (String) msg.obj;
                if (!TextUtils.isEmpty(startId)) {
                    owner.notifyDownloadStart(startId);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_PAUSE:
                final String pauseId = (String) msg.obj;
                if (!TextUtils.isEmpty(pauseId)) {
                    owner.notifyDownloadPause(pauseId);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_WAIT:
                final String waitId = (String) msg.obj;
                if (!TextUtils.isEmpty(waitId)) {
                    owner.notifyDownloadWait(waitId);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_PROGRESS:
                // The map holds the ad id under "id" and an Integer under "pro", which is unboxed
                // to int before being sent on as a progress update.
                Map<String, Object> map = (HashMap<String, Object>) msg.obj;
                if (map != null) {
                    final String mapId = (String) map.get("id");
                    final int pro = (Integer) map.get("pro");
                    owner.sendProgress(mapId, pro);
                }
                break;
            default:
                break;
        }
    }
}
