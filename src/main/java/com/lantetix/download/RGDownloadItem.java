/*
 * Carries one download's identifiers, display name and progress counters between components as a
 * Parcelable. The service receives it as the "downloadItem" Intent extra, and DownloadTask writes
 * the two size fields during transfer. Fields other than id, url and name stay null, zero or false
 * until their setters run.
 */
package com.lantetix.download;

import android.os.Parcel;
import android.os.Parcelable;

// 一个下载任务的信息，随Intent传给RGDownloadService
public class RGDownloadItem implements Parcelable {
    /**
     * Android finds this static field by name when it rebuilds an item from a Parcel.
     */
    public static final Parcelable.Creator<RGDownloadItem> CREATOR = new RGDownloadItemCreator();

    private String id; // 广告id
    private String url; // 安装包地址
    private String name; // 应用名称
    private String packageName;
    private String sessionId;
    private String appId;
    private String admode;
    /**
     * Set by DownloadTask to offset plus content length, or -1 when the server sends no length.
     */
    private long totalSize;
    /**
     * Counts all bytes in the partial file, including those from earlier attempts.
     */
    private long completeSize;
    private boolean autoInstall;

    public RGDownloadItem(String id, String url, String name) {
        this.id = id;
        this.url = url;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdmode() {
        return admode;
    }

    public void setAdmode(String admode) {
        this.admode = admode;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    // 顺序与RGDownloadItemCreator读取的一致
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(packageName);
        parcel.writeString(sessionId);
        parcel.writeString(appId);
        parcel.writeString(admode);
        parcel.writeLong(totalSize);
        parcel.writeLong(completeSize);
        // The flag is written as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (autoInstall ? 1 : 0));
    }
}
