/*
 * Handles package-added broadcasts. When the added package has a pending entry with an ad id, it
 * launches the app, removes that ad id from RGDownloadService.tasks and broadcasts a result
 * intent. If the app id, session id and the device's uuid2 are also present, it builds a signed
 * activation URL and submits it.
 */
package com.lantetix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lantetix.systeminfo.DeviceInfo;

final class PackageAddedReceiver extends BroadcastReceiver {
    private InstallReporter owner;

    PackageAddedReceiver(InstallReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName)) {
                PendingInstall pendingInstall = (PendingInstall) owner.pendingInstalls.get(packageName);
                // An entry without adId triggers neither the launch nor the activation report.
                if ((pendingInstall != null) && (!TextUtils.isEmpty(pendingInstall.adId))) {
                    // 启动应用
                    owner.launchApp(packageName);
                    // sendbroadcast
                    Intent resultIntent = new Intent("com.lantetix.download.result.message");
                    resultIntent.putExtra("status", 5);
                    resultIntent.putExtra("adid", pendingInstall.adId);

                    // 从RGDownloadService的任务表中移除
                    RGDownloadService.tasks.remove(pendingInstall.adId);

                    // Sent through the owner's context rather than the one passed to onReceive,
                    // after the task entry is removed.
                    owner.context.sendBroadcast(resultIntent);
                }

                DeviceInfo info = DeviceInfo.getInstance(context);

                // uuid2用于生成签名
                String uuid2 = (String) info.getIdentifiers().get("uuid2");
                if ((pendingInstall != null) && (!TextUtils.isEmpty(pendingInstall.adId)) && (!TextUtils.isEmpty(pendingInstall.appId)) && (!TextUtils.isEmpty(pendingInstall.sessionId)) && (!TextUtils.isEmpty(uuid2))) {
                    // 生成mid
                    String adId = pendingInstall.adId;
                    String appId = pendingInstall.appId;
                    String sessionId = pendingInstall.sessionId;
                    // Seconds, not milliseconds; for example, 12345678 ms becomes 12345. The same
                    // value must feed both the signature and the aderTimestamp parameter, since
                    // the signature is built from it.
                    long timestamp = System.currentTimeMillis() / 1000L;
                    String mid = owner.buildSignature(adId, appId, uuid2, sessionId, timestamp);
                    // 生成target
                    String target = owner.buildReportUrl(mid, adId, appId, sessionId, String.valueOf(timestamp), pendingInstall.devMode);
                    // 执行激活上报
                    owner.reportActivation(target);
                }
            }
        }
    }
}
