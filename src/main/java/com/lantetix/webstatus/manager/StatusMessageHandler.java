package com.lantetix.webstatus.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns posted status messages into web view notifications; empty ids are dropped.
 */
final class StatusMessageHandler extends Handler {
    
    private DownloadStatusNotifier owner;
    
    StatusMessageHandler(DownloadStatusNotifier owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case DownloadStatusNotifier.MSG_DOWNLOAD_COMPLETE:
                final String str_complete = (String) msg.obj;
                if (!TextUtils.isEmpty(str_complete)) {
                    owner.notifyDownloadComplete(str_complete);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_ERROR:
                final String str_error = (String) msg.obj;
                if (!TextUtils.isEmpty(str_error)) {
                    owner.notifyDownloadError(str_error);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_START:
                final String str_start = (String) msg.obj;
                if (!TextUtils.isEmpty(str_start)) {
                    owner.notifyDownloadStart(str_start);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_PAUSE:
                final String str_pause = (String) msg.obj;
                if (!TextUtils.isEmpty(str_pause)) {
                    owner.notifyDownloadPause(str_pause);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_WAIT:
                final String str_wait = (String) msg.obj;
                if (!TextUtils.isEmpty(str_wait)) {
                    owner.notifyDownloadWait(str_wait);
                }
                break;
            case DownloadStatusNotifier.MSG_DOWNLOAD_PROGRESS:
                // The map comes from DownloadResultReceiver and holds "id" as a String and "pro"
                // as an Integer.
                Map<String, Object> map = (HashMap<String, Object>) msg.obj;
                if (map != null) {
                    final String mapId = (String) map.get("id");
                    // Unboxing throws if "pro" is missing, so senders must always put it.
                    final int pro = (Integer) map.get("pro");
                    owner.sendProgress(mapId, pro);
                }
                break;
            default:
                break;
        }
    }
}
