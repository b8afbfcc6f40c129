/*
 * Maps a download item to files in the download cache directory, named by the MD5 of its URL, so
 * the same URL always resolves to the same partial and finished file.
 */
package com.lantetix.download;

import android.content.Context;

import com.lantetix.webstatus.manager.Md5Helper;

import java.io.File;

// 下载文件的位置：下载中写入md5(url).apk.tmp，下载完整后才改名为DownloadHelper查找的md5(url).apk
final class DownloadFiles {
    private File dir;

    // 与DownloadHelper相同的目录
    DownloadFiles(Context context) {
        dir = DownloadHelper.getDownloadCacheDir(context);
    }

    String resolvePath(RGDownloadItem item) {
        return new File(dir, Md5Helper.md5(item.getUrl()) + ".apk").getAbsolutePath();
    }

    File partFile(RGDownloadItem item) {
        // Appends .tmp to the full final path, so the partial file sits beside the finished one in
        // the same directory.
        return new File(resolvePath(item) + ".tmp");
    }

    // 下载完整的文件移出临时文件，放到正式的文件名下
    void moveToFinalPath(RGDownloadItem item) {
        partFile(item).renameTo(new File(resolvePath(item)));
    }
}
