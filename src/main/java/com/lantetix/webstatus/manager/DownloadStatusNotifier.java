/*
 * Links download events to the web UI. The constructor registers a receiver for download-result
 * broadcasts, and the receiver posts a Message to messageHandler. That StatusMessageHandler calls
 * back into the notify methods, and each one runs drawUI JavaScript in the downloading and
 * downloaded web views that host holds. Install completion skips the queue and is notified
 * directly. The class also passes start, pause and stop requests to DownloadHelper, launches an
 * app by package name, and has static Base64 helpers for strings and bitmaps. unregister must be
 * called when the owner is done, so the context drops the receiver.
 */
package com.lantetix.webstatus.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lantetix.download.DownloadHelper;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.WebViewHolder;
import com.lantetix.webview.TouchWebView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatusNotifier {

    /**
     * Message codes shared by the receiver and the handler; each code selects one notify method in
     * StatusMessageHandler, so they must stay distinct.
     */
    static final int MSG_DOWNLOAD_PROGRESS = 254;
    static final int MSG_DOWNLOAD_COMPLETE = 253;
    static final int MSG_DOWNLOAD_ERROR = 252;
    static final int MSG_DOWNLOAD_START = 250;
    static final int MSG_DOWNLOAD_PAUSE = 249;
    static final int MSG_DOWNLOAD_WAIT = 248;

    /**
     * Source of the web views; notifyWebView does nothing while this field or its webViewContainer
     * is null.
     */
    private WebViewHolder host;
    private Context context;
    /**
     * Non-null exactly while registered; the guards in registerReceiver and unregister depend on
     * that.
     */
    private DownloadResultReceiver receiver;
    
    private DownloadStatusNotifier() {
    }
    
    /**
     * Registers at once, so context must be non-null. messageHandler is already set by its field
     * initializer before this body runs, so a broadcast that arrives straight away can still be
     * queued.
     */
    public DownloadStatusNotifier(WebViewHolder host, Context context) {
        this.host = host;
        this.context = context;
        registerReceiver();
    }
    
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new DownloadResultReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lantetix.download.result.message");
            // From Android 13 a runtime receiver is registered with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps are not delivered to it; older versions have no such
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }
    
    /**
     * Setting the field to null makes a second call a no-op, instead of unregisterReceiver
     * throwing for a receiver that is no longer registered.
     */
    public final void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    /**
     * PNG is lossless, so the quality value is ignored; the bytes go through this class's own
     * encoder.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return encodeBase64(out.toByteArray());
    }

    /**
     * Decodes standard Base64 with '=' padding by rewriting the caller's array in place into 6-bit
     * values, so afterwards the input no longer holds the text. The output length is the unpadded
     * length minus a quarter of the full length: 8 characters ending in one '=' give 7 - 2 = 5
     * bytes.
     */
    public static byte[] decodeBase64(final byte[] encoded) {
        int len = encoded.length;
        for (; encoded[len - 1] == 61; len--);
        byte[] buf = new byte[len - encoded.length / 4];
        // Maps each alphabet character to its 6-bit value; padding becomes 0, so the tail steps
        // below can read it without adding bits.
        for (int i = 0; i < encoded.length; i++) {
            if (encoded[i] == 61) {
                encoded[i] = 0;
            }//等号
            else if (encoded[i] == 47) {
                encoded[i] = 63;
            }//斜线
            else if (encoded[i] == 43) {
                encoded[i] = 62;
            }//加号
            else if ((encoded[i] >= 48) && (encoded[i] <= 57)) {
                encoded[i] = ((byte) (encoded[i] + 4));
            }//阿拉伯数字
            else if ((encoded[i] >= 97) && (encoded[i] <= 122)) {
                encoded[i] = ((byte) (encoded[i] - 71));
            }//小写字母
            else if ((encoded[i] >= 65) && (encoded[i] <= 90)) {
                encoded[i] = ((byte) (encoded[i] - 65));
            }//大写字母
        }
        len = 0;
        int i = 0;
        // Each full group of 4 values yields 3 bytes; the loop stops before the 1 or 2 bytes of a
        // padded last group.
        for (; i < buf.length - 2; ) {
            buf[i] = ((byte) (encoded[len] << 2 & 0xFF | encoded[(len + 1)] >>> 4 & 0x3));
            buf[(i + 1)] = ((byte) (encoded[(len + 1)] << 4 & 0xFF | encoded[(len + 2)] >>> 2 & 0xF));
            buf[(i + 2)] = ((byte) (encoded[(len + 2)] << 6 & 0xFF | encoded[(len + 3)] & 0x3F));
            i += 3;
            len += 4;
        }
        // In the 5-byte example the loop ends at i = 3. This step writes byte 3 from values 4 and
        // 5, and the next step writes byte 4 from values 5 and 6.
        if (i < buf.length) {
            buf[i] = ((byte) (encoded[len] << 2 & 0xFF | encoded[(len + 1)] >>> 4 & 0x3));
        }
        if (++i < buf.length) {
            buf[i] = ((byte) (encoded[(++len)] << 4 & 0xFF | encoded[(++len)] >>> 2 & 0xF));
        }
        return buf;
    }

    /**
     * Queues the event instead of handling it here, so the web views are updated on the thread of
     * the Looper the handler was created with.
     */
    void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    /**
     * Sends the JSON object {"progress": pro} as the drawUI argument, so the page gets an object
     * rather than a bare number.
     */
    void sendProgress(final String id, int pro) {
        JSONObject progressJson = new JSONObject();
        try {
            progressJson.put("progress", pro);
			notifyWebView("DownloadProgress", id, progressJson);
			Logger.debug("id=" + id + "：下载进度通知界面刷新=" + pro);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string in a javascript: URL
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes that later replacements add are not
        // doubled again. Percent is hex-escaped because a javascript: URL is percent-decoded
        // before it runs. Example: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Builds drawUI('name','id') or drawUI('name','id',content) and loads it in each of the two
     * web views that exists. Content is inserted through its string form as a raw JavaScript
     * expression, and only the id is escaped; callers in this file pass fixed names and a
     * JSONObject.
     */
    final void notifyWebView(String functionName, String id, Object content) {
        if (host != null && host.webViewContainer != null) {
            id = escapeJs(id);
            TouchWebView downloadingWebView = host.webViewContainer
                    .getDownloadingWebView();
            TouchWebView downloadedWebView = host.webViewContainer
                    .getDownloadedWebView();
            if(null != downloadingWebView) {
                if (content == null) {
                    downloadingWebView.loadUrl(
                        "javascript:drawUI('" + functionName + "'," + "'" + id + "'"	 + ")");
                } else {
                    downloadingWebView.loadUrl(
                        "javascript:drawUI('" + functionName + "'," + "'" + id + "'," + content + ")");
                }
            }
            if(null != downloadedWebView) {
                if (content == null) {
                    downloadedWebView.loadUrl(
                        "javascript:drawUI('" + functionName + "'," + "'" + id + "'" + ")");
                } else {
                    downloadedWebView.loadUrl(
                        "javascript:drawUI('" + functionName + "'," + "'" + id + "'," + content + ")");
                }
            }
        }
    }

    /**
     * Same decoding as decodeBase64, but on a fresh byte array taken from the string, so the
     * caller's data is untouched; a null string gives null.
     */
    public static byte[] decodeBase64String(String encoded) {
        if (encoded == null) {
            return null;
        }
        
        byte[] tmp = encoded.getBytes();
        
        int len = tmp.length;
        for (; tmp[len - 1] == 61; len--);
        byte[] buf = new byte[len - tmp.length / 4];
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] == 61) {
                tmp[i] = 0;
            }//等号
            else if (tmp[i] == 47) {
                tmp[i] = 63;
            }//斜线
            else if (tmp[i] == 43) {
                tmp[i] = 62;
            }//加号
            else if ((tmp[i] >= 48) && (tmp[i] <= 57)) {
                tmp[i] = ((byte) (tmp[i] + 4));
            }//阿拉伯数字
            else if ((tmp[i] >= 97) && (tmp[i] <= 122)) {
                tmp[i] = ((byte) (tmp[i] - 71));
            }//小写字母
            else if ((tmp[i] >= 65) && (tmp[i] <= 90)) {
                tmp[i] = ((byte) (tmp[i] - 65));
            }//大写字母
        }
        len = 0;
        int i = 0;
        for (; i < buf.length - 2; ) {
            buf[i] = ((byte) (tmp[len] << 2 & 0xFF | tmp[(len + 1)] >>> 4 & 0x3));
            buf[(i + 1)] = ((byte) (tmp[(len + 1)] << 4 & 0xFF | tmp[(len + 2)] >>> 2 & 0xF));
            buf[(i + 2)] = ((byte) (tmp[(len + 2)] << 6 & 0xFF | tmp[(len + 3)] & 0x3F));
            i += 3;
            len += 4;
        }
        if (i < buf.length) {
            buf[i] = ((byte) (tmp[len] << 2 & 0xFF | tmp[(len + 1)] >>> 4 & 0x3));
        }
        if (++i < buf.length) {
            buf[i] = ((byte) (tmp[(++len)] << 4 & 0xFF | tmp[(++len)] >>> 2 & 0xF));
        }
        return buf;
    }

    /**
     * Encodes to standard Base64 with '=' padding, and null gives null. The input is copied into
     * an array two bytes longer, so the last group reads zero bytes past the end. The output has
     * (n + 2) / 3 * 4 characters: 8 for n = 4.
     */
    public static String encodeBase64(byte[] input) {
        if (input == null) {
            return null;
        }
        byte[] padded = new byte[input.length + 2];
        System.arraycopy(input, 0, padded, 0, input.length);
        byte[] encoded = new byte[(padded.length / 3 << 2)];
        // Splits each 3-byte group into four 6-bit values; the masks drop the sign-extended bits
        // of negative bytes.
        for (int i = 0, j = 0; i < input.length; j += 4) {
            encoded[j] = ((byte) (padded[i] >>> 2 & 0x3F));
            encoded[(j + 1)] = ((byte) (padded[(i + 1)] >>> 4 & 0xF | padded[i] << 4 & 0x3F));
            encoded[(j + 2)] = ((byte) (padded[(i + 2)] >>> 6 & 0x3 | padded[(i + 1)] << 2 & 0x3F));
            encoded[(j + 3)] = ((byte) (padded[(i + 2)] & 0x3F));

            i += 3;
        }
        for (int i = 0; i < encoded.length; i++) {
            if (encoded[i] < 26) {
                encoded[i] = ((byte) (encoded[i] + 65));//则用大写字母
            } else if (encoded[i] < 52) {
                encoded[i] = ((byte) (encoded[i] + 97 - 26));//用小写
            } else if (encoded[i] < 62) {//用数字
                encoded[i] = ((byte) (encoded[i] + 48 - 52));
            } else if (encoded[i] < 63) {
                encoded[i] = 43;//用加号
            } else {
                encoded[i] = 47;
            }
        }
        // Overwrites characters beyond position 4n/3 with '='. For n = 4 the bound is 16 / 3 = 5,
        // so positions 7 and 6 become padding; for n = 3 the bound is 4, and nothing is padded.
        for (int i = encoded.length - 1; i > (input.length << 2) / 3; i--) {
            encoded[i] = 61;
        }
        return new String(encoded);
    }

    /**
     * BitmapFactory returns null when the decoded bytes are not a supported image.
     */
    public static Bitmap decodeBitmap(String str) {
        byte[] bitmapArray;
        bitmapArray = DownloadStatusNotifier.decodeBase64String(str);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * The notify methods differ only in the drawUI function name they pass and the debug line they
     * log.
     */
    void notifyDownloadComplete(final String id) {
        notifyWebView("DownloadComplete", id, null);
		Logger.debug("id=" + id + "：下载成功通知界面刷新");
    }
    
    void notifyInstallComplete(final String id) {
        notifyWebView("InstallComplete", id, null);
		Logger.debug("id=" + id + "：安装成功通知界面刷新");
    }
    
    void notifyDownloadStart(final String id) {
        notifyWebView("DownloadStart", id, null);
		Logger.debug("id=" + id + "：开始下载通知界面刷新");
    }
    
    void notifyDownloadPause(final String id) {
        notifyWebView("DownloadPause", id, null);
		Logger.debug("id=" + id + "：等待下载通知界面刷新");
    }
    
    void notifyDownloadWait(final String id) {
        notifyWebView("DownloadWait", id, null);
		Logger.debug("id=" + id + "：暂停下载通知界面刷新");
    }
    
    public final void notifyDownloadError(final String id) {
        notifyWebView("DownloadError", id, null);
		Logger.debug("id=" + id + "：下载失败通知界面刷新");
    }
    
    public final void stopDownloadService() {
        DownloadHelper.stopDownloadService(context);
    }
    
    private String downloadUrl;
    private String savePath;
    private String iconUrl;
    private String packageName;
    private String versionName;
    private String appName;
    private String iconPath;
    public final void startDownload(final String adId, String appUrl, String appName,
            String packageName, String sessionId, String appId, String pos) {
        // Only hands the request and the stored context to DownloadHelper; this class keeps no
        // download state of its own.
        DownloadHelper.startDownload(adId, appUrl, appName, packageName, context, sessionId, appId, pos);
		Logger.debug("id=" + adId + "：启动下载");
    }
    
    private static String encodeString(String str) {
    	return encodeBase64(str.getBytes());
    }
    
    public final void pauseDownload(String adId) {
        // A null or empty ad id is ignored, and DownloadHelper is not called.
        if(!TextUtils.isEmpty(adId)) { 
            DownloadHelper.pauseDownload(adId, context);
			Logger.debug("id=" + adId + "：暂停下载");
        }
    }
    
    /**
     * Created during field initialization, before the constructor body, so it is bound to the
     * Looper of the thread that builds this object, and that thread must have a Looper.
     */
    Handler messageHandler = new StatusMessageHandler(this);
    
    /**
     * Does nothing for an empty name or a null context. getLaunchIntentForPackage gives null when
     * the package has no launch activity, and any exception from startActivity is caught and
     * ignored.
     */
    public final void launchApp(String package_name) {
        if (!TextUtils.isEmpty(package_name) && context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent newTaskIntent = new Intent();
            newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent = packageManager.getLaunchIntentForPackage(package_name);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
