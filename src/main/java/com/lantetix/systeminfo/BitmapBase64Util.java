/*
 * Converts between bitmaps, raw bytes and Base64 text, using hand-written encode and decode
 * routines with the standard alphabet and '=' padding. For bitmaps, the image is compressed to PNG
 * before encoding. Decoding a bitmap turns Base64 back into bytes and passes them to
 * BitmapFactory. Both bitmap paths delegate the Base64 step to DownloadStatusNotifier rather than
 * to the routines here. The two decoders share one algorithm: one works on a copy of a String's
 * bytes, the other rewrites the caller's array in place.
 */
package com.lantetix.systeminfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * bitmap和Base64字符串的转换
 */
public final class BitmapBase64Util {

    /**
     * Private so the class is used only through its static methods.
     */
    private BitmapBase64Util() {

    }

    /**
     * 将位图bitmap转换为Base64字符串的方法
     *
     * @param bitmap 图片的位图bitmap
     * @return String Base64字符串
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        // PNG ignores the quality argument, so 100 only fills the parameter and the image is
        // stored losslessly.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return com.lantetix.webstatus.manager.DownloadStatusNotifier.encodeBase64(baos.toByteArray());
    }

    /**
     * 将字节数组编码为Base64 string.
     *
     * @param by 要编码的字节数组.
     * @return 返回Base64字符串，传入null值返回null值.
     */
    public static final String encodeBase64(byte[] by) {
        if (by == null) {
            return null;
        }

        // Two zero bytes are appended so each loop pass can read three bytes even when the input
        // length is not a multiple of three.
        byte[] data = new byte[by.length + 2];
        System.arraycopy(by, 0, data, 0, by.length);
        // Output holds four characters per started group of three, e.g. 4 input bytes give a data
        // length of 6 and 8 characters.
        byte[] value = new byte[data.length / 3 << 2];

        int m = 0;
        // Splits each three bytes into four 6-bit values; for "Man" (77, 97, 110) this gives 19,
        // 22, 5 and 46.
        for (int iter = 0; iter < by.length; iter += 3, m += 4) {
            value[m] = (byte) ((data[iter] >>> 2) & 0x3f);
            value[m + 1] = (byte) (((data[iter] << 4) & 0x3f) | ((data[iter + 1] >>> 4) & 0x0f));
            value[m + 2] = (byte) (((data[iter + 1] << 2) & 0x3f) | ((data[iter + 2] >>> 6) & 0x03));
            value[m + 3] = (byte) (data[iter + 2] & 0x3f);
        }

        // Maps 0-25 to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to digits, 62 to '+' and 63 to '/', so 19,
        // 22, 5, 46 become "TWFu".
        for (int iter = 0; iter < value.length; iter++) {
            if (value[iter] < (byte) 26) {
                value[iter] = (byte) (value[iter] + 'A');
            } else if (value[iter] < (byte) 52) {
                value[iter] = (byte) (value[iter] + 'a' - 26);
            } else if (value[iter] < (byte) 62) {
                value[iter] = (byte) (value[iter] + '0' - 52);
            } else if (value[iter] < (byte) 63) {
                value[iter] = (byte) '+';
            } else {
                value[iter] = (byte) '/';
            }
        }

        // Overwrites the characters produced from the appended zero bytes with '='; for 4 input
        // bytes the bound is 16/3 = 5, so indices 7 and 6 become padding.
        for (int iter = value.length - 1; iter > by.length * 4 / 3; iter--) {
            value[iter] = '=';
        }

        return new String(value);
    }

    /**
     * 将Base64字符串解码成字节数组.
     *
     * @param base64Str 被解码的Base64字符串.
     * @return 解码后的数组, 传入null值返回null值.
     */
    public static final byte[] decodeBase64(String base64Str) {
        if (base64Str == null) {
            return null;
        }

        // getBytes returns a new array, so the in-place mapping below leaves the argument
        // untouched.
        byte[] tmp = base64Str.getBytes();

        int m = 0;
        int n = 0;

        int off = 0;
        int len = tmp.length;
        int padding = 0;
        // Counts trailing '=' characters by walking back from the end.
        for (m = off + len - 1; tmp[m] == '='; m--, padding++) {

        }

        // Every four characters carry three bytes, less one per padding character, e.g. "TWFuTQ=="
        // gives 8 - 2 - 2 = 4 bytes.
        byte[] ret = new byte[len - len / 4 - padding];

        m = 0;
        // Turns each character back into its 6-bit value; '=' becomes 0, and bytes outside the
        // alphabet are left as they are.
        for (; m < tmp.length; m++) {
            if (tmp[m] == '=') {
                tmp[m] = 0;
            } else if (tmp[m] == '/') {
                tmp[m] = 63;
            } else if (tmp[m] == '+') {
                tmp[m] = 62;
            } else if (tmp[m] >= '0' && tmp[m] <= '9') {
                tmp[m] += 4;
            } else if (tmp[m] >= 'a' && tmp[m] <= 'z') {
                tmp[m] -= 71;
            } else if (tmp[m] >= 'A' && tmp[m] <= 'Z') {
                tmp[m] -= 65;
            }
        }

        // Rebuilds three bytes from each group of four values while at least three output bytes
        // remain.
        for (m = 0, n = off; n < ret.length - 2; m += 4, n += 3) {
            int i1 = tmp[m + 1] >>> 4 & 0x03;
            ret[n] = (byte) (tmp[m] << 2 & 0xff | i1);
            i1 = tmp[m + 2] >>> 2 & 0x0f;
            ret[n + 1] = (byte) (tmp[m + 1] << 4 & 0xff | i1);
            ret[n + 2] = (byte) (tmp[m + 2] << 6 & 0xff | tmp[m + 3] & 0x3f);
        }
        // These two checks write the one or two bytes left over from the final, padded group.
        if (n < ret.length) {
            int i1 = tmp[m + 1] >>> 4 & 0x03;
            ret[n] = (byte) (tmp[m] << 2 & 0xff | i1);
            n++;
        }
        if (n < ret.length) {
            int i1 = tmp[m + 2] >>> 2 & 0x0f;
            ret[n] = (byte) (tmp[m + 1] << 4 & 0xff | i1);
        }

        return ret;
    }

    /**
     * 将Base64编码的字符串转为Bitmap
     *
     * @param str Base64编码的字符串
     * @return Bitmap
     */
    public static Bitmap decodeBitmap(String str) {
        // Decoding is done by DownloadStatusNotifier, not by decodeBase64 in this class.
        byte[] b = com.lantetix.webstatus.manager.DownloadStatusNotifier.decodeBase64String(str);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Same algorithm as decodeBase64, but the character mapping writes into base64Bytes itself, so
     * afterwards the caller's array holds 6-bit values.
     */
    public static final byte[] decodeBase64Bytes(byte[] base64Bytes) {

        int m = 0;
        int n = 0;

        int off = 0;
        int len = base64Bytes.length;
        int padding = 0;
        for (m = off + len - 1; base64Bytes[m] == '='; m--, padding++) {

        }

        byte[] ret = new byte[len - len / 4 - padding];

        m = 0;
        while (m < base64Bytes.length) {
            if (base64Bytes[m] == '=') {
                base64Bytes[m] = 0;
            } else if (base64Bytes[m] == '/') {
                base64Bytes[m] = 63;
            } else if (base64Bytes[m] == '+') {
                base64Bytes[m] = 62;
            } else if (base64Bytes[m] >= '0' && base64Bytes[m] <= '9') {
                base64Bytes[m] += 4;
            } else if (base64Bytes[m] >= 'a' && base64Bytes[m] <= 'z') {
                base64Bytes[m] -= 71;
            } else if (base64Bytes[m] >= 'A' && base64Bytes[m] <= 'Z') {
                base64Bytes[m] -= 65;
            }
            m++;
        }

        m = 0;
        n = off;
        for (; n < ret.length - 2; m += 4, n += 3) {
            int i = base64Bytes[m + 1] >>> 4 & 0x03;
            ret[n] = (byte) (base64Bytes[m] << 2 & 0xff | i);
            i = base64Bytes[m + 2] >>> 2 & 0x0f;
            ret[n + 1] = (byte) (base64Bytes[m + 1] << 4 & 0xff | i);
            ret[n + 2] = (byte) (base64Bytes[m + 2] << 6 & 0xff | base64Bytes[m +
                    3] & 0x3f);
        }
        if (n < ret.length) {
            int i = base64Bytes[m + 1] >>> 4 & 0x03;
            ret[n] = (byte) (base64Bytes[m] << 2 & 0xff | i);
            n++;
        }
        if (n < ret.length) {
            int i = base64Bytes[m + 2] >>> 2 & 0x0f;
            ret[n] = (byte) (base64Bytes[m + 1] << 4 & 0xff | i);
        }

        return ret;
    }

    /**
     * 将文本编码为Base64 string.
     *
     * @param text 要编码的文本.
     * @return 返回Base64字符串.
     */
    private static String encodeBase64Text(String text) {
        // Encodes the text's bytes in the platform default charset.
        return com.lantetix.webstatus.manager.DownloadStatusNotifier.encodeBase64(text.getBytes());
    }

}
