package com.lantetix.download;

// 一个待安装任务的上报信息
final class PendingInstall {
    private InstallReporter owner;
    String adId; // 广告id
    String appId; // app id
    String sessionId; // 会话id
    String devMode; // 激活上报时的dev_mode

    /**
     * Fields are filled in by addPending after construction and may be null or empty.
     */
    PendingInstall(InstallReporter owner) {
        this.owner = owner;
    }
}
