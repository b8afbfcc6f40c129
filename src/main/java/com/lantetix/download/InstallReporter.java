/*
 * Tracks installs started by this module and reports them to remote servers. addPending stores ad,
 * app, session and mode data per package name in a shared concurrent map. The package-added
 * receiver registered here looks that entry up, then uses buildSignature and buildReportUrl and
 * passes the URL to reportActivation, which runs an ActivationReportTask on the cached thread
 * pool. reportPackageMismatch builds a separate URL when the installed package name differs from
 * the expected one. The single instance holds the Context that the tasks read, and
 * registerReceiver and unregisterReceiver need it set.
 */
package com.lantetix.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lantetix.reportinfo.utils.CipherUtil;
import com.lantetix.systeminfo.DeviceInfo;
import com.lantetix.systeminfo.Logger;
import com.lantetix.webstatus.manager.DownloadStatusNotifier;
import com.lantetix.webstatus.manager.Md5Helper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallReporter {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile InstallReporter instance = null;
    private String apiKey = null;
    private String apiSecret = null;
    Context context = null; // 上下文Context
    private PackageAddedReceiver packageReceiver; // 广播接收器
    /**
     * Written by addPending and read by PackageAddedReceiver, possibly on different threads,
     * without an extra lock.
     */
    ConcurrentHashMap pendingInstalls =
        new ConcurrentHashMap(); // 待安装的任务，key是packageName
    ExecutorService executor = Executors.newCachedThreadPool(); // 任务处理线程池

    private InstallReporter(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later arguments are ignored, and attachContext
     * replaces it.
     */
    protected static InstallReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallReporter.class) {
                if (instance == null) {
                    instance = new InstallReporter(context);
                }
            }
        }

        return instance;
    }

    /**
     * 生成签名
     */
    String buildSignature(String adId, String appId, String uuid, String sessionId, long timestamp) {
        // Returned as is if encryption throws, so the mid can be empty.
        String signature = "";

        // The key is adId XOR appId (appId cycled), then uuid XOR that result, Base64-encoded,
        // prefixed with the timestamp, encoded again and decoded back to bytes for the cipher. For
        // example, adId "abc" with appId "xy" gives a^x, b^y, c^x.
        byte[] adIdKey = xor(adId.getBytes(), appId.getBytes());
        String encodedKey = DownloadStatusNotifier.encodeBase64(xor(uuid.getBytes(), adIdKey));
        String timeUUIDKey = DownloadStatusNotifier.encodeBase64((timestamp + "" + encodedKey).getBytes());
        byte[] source = (sessionId + timestamp).getBytes();

        try {
            signature = DownloadStatusNotifier.encodeBase64(CipherUtil.encrypt(DownloadStatusNotifier.decodeBase64String(timeUUIDKey), source));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * 生成激活上报的url地址
     */
    String buildReportUrl(String signature, String adId, String appId, String sessionId, String timestamp, String admode) {
        String target = new String(DownloadStatusNotifier.decodeBase64String("aHR0cDovL3dhbGwuYWRiYy5yZW5yZW4uY29tL2F3L3JlcG9ydC9zZXR1cA=="));
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        target += "?";
        target += deviceInfo.getQueryString();
        target += "ad_id=" + URLEncoder.encode(adId) + "&";
        target += "app_id=" + URLEncoder.encode(appId) + "&";
        target += "ssn_id=" + URLEncoder.encode(sessionId) + "&";
        target += "aderTimestamp=" + URLEncoder.encode(timestamp) + "&";
        target += "dev_mode=" + admode + "&";
        target += "mid=" + URLEncoder.encode(signature);

        return target;
    }

    /**
     * 在线程池中执行激活上报
     */
    void reportActivation(String url) {
        // A null or empty URL is dropped; each non-empty one gets its own task, so two calls send
        // two reports.
        if (!TextUtils.isEmpty(url)) {
            executor.submit(new ActivationReportTask(this, url));
        }
    }

    // 按data的长度逐字节异或，key较短时循环使用
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        int length = data.length;
        int k = 0;

        for (; ; ++k) {
            if (k >= length) {
                break;
            }

            result[k] = (byte) (data[k] ^ key[k % key.length]);
        }

        return result;
    }

    private String buildRepoUrl(String appId, String adId, String packageNameBeforeInstall, String packageNameAfterInstall) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId) || TextUtils.isEmpty(packageNameBeforeInstall) || TextUtils.isEmpty(packageNameAfterInstall)) {
            return null;
        }

        String repoUrl = null;
        String param = "";
        long timestamp = System.currentTimeMillis();
        DeviceInfo info = DeviceInfo.getInstance(context);
        HashMap pram = info.getDeviceParams();

        pram.put("pro", "3");
        pram.put("app_id", appId);
        pram.put("ad_id", adId);
        pram.put("pn1", packageNameBeforeInstall);
        pram.put("pn2", packageNameAfterInstall);
        pram.put("timestamp", String.valueOf(timestamp));

        // Parameter order follows HashMap iteration, which is unspecified; every pair ends with
        // "&", so nid is appended directly.
        Set<java.util.Map.Entry<String, String>> entries = pram.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            param += entry.getKey() + "=";
            param += URLEncoder.encode(entry.getValue());
            param += "&";
        }

        String tmpStr = "";
        // nid is an MD5 over appId, adId, the millisecond timestamp and the uuid1, uuid2, tid and
        // uuid3 values joined with fixed separators; a missing value becomes "null" through string
        // concatenation.
        tmpStr += "$$" + appId + "##" + adId + "&&" + timestamp + "$$" + pram.get("uuid1") + "%%" + pram.get("uuid2") + "##" + pram.get("tid") + "@@" + pram.get("uuid3") + "@@";
        String nid = Md5Helper.md5(tmpStr);
        repoUrl = new String(DownloadStatusNotifier.decodeBase64String("aHR0cDovL2FkYmMyLmFkZXIubW9iaS9yZXBvMw=="));
        repoUrl += "?" + param + "nid=" + URLEncoder.encode(nid);
        return repoUrl;
    }

    void launchApp(String packageName) {
        // NEW_TASK is needed because the context may not be an Activity; a package without a
        // launch intent is skipped.
        if (!TextUtils.isEmpty(packageName) && context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private void reportPackage(String repoUrl) {
        if (!TextUtils.isEmpty(repoUrl)) {
            executor.submit(new WrongPackageReportTask(this, repoUrl));
        }
    }

    /**
     * 注册广播接收器
     */
    protected final void registerReceiver() {
        // Repeat calls do nothing, so the receiver is never registered twice.
        if (packageReceiver == null) {
            packageReceiver = new PackageAddedReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
        }
    }

    /**
     * 上报错误安装的包名
     */
    protected final void reportPackageMismatch(String appId, String adId, String packageNameBeforeInstall, String packageNameAfterInstall) {
        // Sends only when both names are present and differ.
        if (!TextUtils.isEmpty(packageNameAfterInstall) && !TextUtils.isEmpty(packageNameBeforeInstall) && !packageNameAfterInstall.equals(packageNameBeforeInstall)) {
            Logger.debug("包名不符");
            String repoUrl = buildRepoUrl(appId, adId, packageNameBeforeInstall, packageNameAfterInstall);
            if (!TextUtils.isEmpty(repoUrl)) {
                executor.submit(new WrongPackageReportTask(this, repoUrl));
            }
        }
    }

    /**
     * 添加一个待安装的任务的信息
     *
     * @param admode    激活上报时作为dev_mode
     */
    protected final void addPending(String packageName, String adId, String sessionId, String appId, String admode) {
        // A later call with the same package name replaces the earlier entry.
        if (!TextUtils.isEmpty(packageName)) {
            PendingInstall pendingInstall =
                new PendingInstall(this);
            pendingInstall.adId = adId;
            pendingInstall.appId = appId;
            pendingInstall.sessionId = sessionId;
            pendingInstall.devMode = admode;
            pendingInstalls.put(packageName, pendingInstall);
        }
    }

    /**
     * 注销广播接收器
     */
    protected final void unregisterReceiver() {
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * A null here stops ActivationReportTask retrying and makes WrongPackageReportTask skip its
     * request.
     */
    final void attachContext(Context context) {
        this.context = context;
    }
}
