package com.lantetix.reportinfo.http;

import android.content.Context;

import com.lantetix.network.HttpHelper;
import com.lantetix.systeminfo.Logger;

import java.io.InputStream;

/**
 * Report requests: the answer body, or null when the request fails.
 */
public final class HttpUtil {

	/**
	 * Any exception, including an error status from HttpHelper, is logged and becomes null.
	 */
	public static InputStream openStream(Context context, String url) {
		try {
			return HttpHelper.openStream(url);
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
