/*
 * Builds a report URL from the configured points server address, the device query string, the app
 * id and the report type. It then sends the request on a new thread and logs the code of the
 * answer. One instance is shared, and each getInstance() call replaces its app id, so report()
 * uses the id from the latest call.
 */
package com.lantetix.reportinfo.manager;

import android.content.Context;

import com.lantetix.reportinfo.data.ReportResult;
import com.lantetix.reportinfo.http.HttpUtil;
import com.lantetix.systeminfo.DeviceInfo;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.AppUtils;
import com.lantetix.utils.PointsManager;
import com.lantetix.webstatus.manager.DownloadStatusNotifier;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Sends usage reports to the points server's /report: type 1 wall, 2 consume, 3 query.
 */
public final class ReportManager {
	private static ReportManager instance;
	private Context context;
	private String appId;

	private ReportManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ReportManager getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new ReportManager(context);
		}
		// Overwritten on every call, even when the instance already exists.
		instance.appId = appId;
		return instance;
	}

	public void report(final int type) {
		// The device query string already ends in "&", so app_id follows it directly. The URL is
		// built on the caller's thread, before the request thread starts.
		final String url = new String(DownloadStatusNotifier.decodeBase64String(AppUtils.INTEGRAL_URL))
				+ "/report?" + DeviceInfo.getInstance(context).getQueryString()
				+ "app_id=" + URLEncoder.encode(appId) + "&type=" + type;
		// Each report gets its own thread. The answer is only logged, and a failed request (null
		// stream) logs nothing here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = HttpUtil.openStream(context, url);
				if (in != null) {
					ReportResult result = PointsManager.parseConfigResponse(in);
					Logger.debug("report " + type + " code " + result.getCode());
				}
			}
		}).start();
	}
}
