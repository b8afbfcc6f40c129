/*
 * Entry point for the points feature. loadConfig, queryPoints and consumePoints each start a
 * worker thread running ConfigTask, QueryTask or ConsumeTask. Those tasks call back through
 * notifyConfigResult or notifyPointsResult, which post to a Handler on the main looper, so the
 * listener and the config callback run on the main thread. The state field allows only one config
 * load at a time, and handleConfigResult resets it when the load finishes.
 */
package com.lantetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.lantetix.RGListener;
import com.lantetix.meta.ResponseItem;
import com.lantetix.reportinfo.data.PointsItem;
import com.lantetix.reportinfo.data.ReportResult;
import com.lantetix.systeminfo.Logger;
import com.lantetix.webstatus.manager.DownloadStatusNotifier;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PointsManager {

	/**
	 * Request type codes: buildRequestUrl chooses the path by them, and PointsCallbackTask chooses
	 * the listener method by them.
	 */
	static final int QUERY_ACTION = 6;
	static final int CONSUME_ACTION = 7;

	/**
	 * Compared with initialState and loadingState, which the full constructor sets to 0 and 1.
	 */
	int state;
	private int initialState;
	private int loadingState;
	ResponseItem config;
	Context context;
	String appId;
	String devMode;
	RGListener listener;
	OnlineConfigCallback configCallback;

	/**
	 * Bound to the context's main looper, so every posted callback runs on the UI thread.
	 */
	Handler handler;

	/**
	 * Leaves every field at its default: context and handler are null, and both state values are
	 * 0.
	 */
	public PointsManager() {
	}

	public PointsManager(Context context, String appId, String devMode,
			RGListener listener) {
		initialState = 0;
		loadingState = 1;
		state = initialState;
		this.context = context;
		this.appId = appId;
		this.devMode = devMode;
		this.listener = listener;
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Walks the XML events and fills fields from tags matched ignoring case. Integer tags go
	 * through Integer.parseInt. Any exception, including a bad number, ends parsing and returns
	 * the partly filled item.
	 */
	public static PointsItem parseQueryResponse(
			InputStream responseStream) {

		PointsItem pointsItem = new PointsItem();
		XmlPullParser parser = Xml.newPullParser();
		int activeType;

		try {
			parser.setInput(responseStream, "UTF-8");
			activeType = parser.getEventType();

			while (activeType != XmlPullParser.END_DOCUMENT) {
				switch (activeType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("code")) {
						pointsItem.setCode(Integer.parseInt(parser.nextText()));
					} else if (tagName.equalsIgnoreCase("a")) {
						pointsItem.setPlatform(Integer.parseInt(parser.nextText()));
					} else if (tagName.equalsIgnoreCase("kv")) {
						pointsItem.setUserId(Integer.parseInt(parser.nextText()));
					} else if (tagName.equalsIgnoreCase("k")) {
						pointsItem.setSign(parser.nextText());
					} else if (tagName.equalsIgnoreCase("u")) {
						pointsItem.setPoints(parser.nextText());
					} else if (tagName.equalsIgnoreCase("nh")) {
						pointsItem.setResidue(Integer.parseInt(parser.nextText()));
					}
					break;
				}

				activeType = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}

		return pointsItem;
	}

	/**
	 * Reads only a "code" tag. Like parseQueryResponse, it returns whatever was set before any
	 * error.
	 */
	public static ReportResult parseConfigResponse(
			InputStream responseStream) {

		ReportResult reportResult = new ReportResult();
		XmlPullParser parser = Xml.newPullParser();
		int activeType;

		try {
			parser.setInput(responseStream, "UTF-8");
			activeType = parser.getEventType();

			while (activeType != XmlPullParser.END_DOCUMENT) {
				switch (activeType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("code")) {
						reportResult.setCode(Integer.parseInt(parser.nextText()));
					}
					break;
				}

				activeType = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}

		return reportResult;
	}

	/**
	 * Appends "/query" or "/consume" to the address before AppUtils.buildUrl adds the request
	 * parameters. Any other purpose returns the address unchanged.
	 */
	String buildRequestUrl(String itgladdress, int purpose) {
		String resultURL = itgladdress;
		switch (purpose) {
		case QUERY_ACTION:
			resultURL = AppUtils.buildUrl(context, itgladdress
					+ "/query", appId, devMode);

			resultURL = resultURL + "";
			Logger.error("Request_Get" + resultURL);
			break;
		case CONSUME_ACTION:
			resultURL = AppUtils.buildUrl(context, itgladdress
					+ "/consume", appId, devMode);

			Logger.error("Request_Spend" + resultURL);
			break;
		}

		return resultURL;
	}

	/**
	 * Results are dropped when no listener is set. Otherwise they are posted so the listener runs
	 * on the main thread.
	 */
	void notifyPointsResult(final int requestType, final boolean success,final long score,final String errorStr) {
		if (listener != null) {
			handler.post(new PointsCallbackTask(this,requestType,success,errorStr,score));
		}
	}

	/**
	 * Posts even when no listener is set, because handleConfigResult must still run to reset the
	 * state.
	 */
	void notifyConfigResult(final boolean success, final String errorString, final ResponseItem configItem) {
		handler.post(new ConfigCallbackTask(this,success,errorString,configItem));
	}

	/**
	 * 处理sdk初始化结果
	 * 
	 * @param success
	 * @param errorString
	 * @param configItem
	 */
	void handleConfigResult(boolean success, String errorString,
							ResponseItem configItem) {
		// Returning to initialState lets loadConfig start again after every outcome. config is
		// replaced even when the new item is null.
		state = initialState;
		config = configItem;
		if (configCallback != null) {
			configCallback.onlineConfigCallback(success, errorString);
		}
		if (!success && listener!=null) {
			// With no item or an empty code, the failure is reported as code 14. Otherwise the
			// numeric code and its message are passed on; for example, code "3" reaches the
			// listener as 3.
			if(configItem == null||TextUtils.isEmpty(configItem.getCode())){
				listener.RGLoadFailedCallback(14, "其他错误");
			}else{
			String finalErrorString = AppUtils.getErrorMessage(configItem.getCode());
			listener.RGLoadFailedCallback(Integer.parseInt(configItem.getCode()), finalErrorString);
			}
		}
	}

	

	/**
	 * 将设置好的itgl地址返回
	 */
	String getItglAddress() {
		SharedPreferences prefs;
		// If the address is missing or empty, the decoded default is written with commit. It is
		// then read back, so the caller always gets the stored value.
		String itgladdress = context.getSharedPreferences(
				"data", Context.MODE_PRIVATE).getString(
						"RG_Itgl_Addr", null);
		if (itgladdress == null || itgladdress.equals("")) {
			prefs = context.getSharedPreferences("data",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			byte[] bytes = DownloadStatusNotifier
					.decodeBase64String(AppUtils.INTEGRAL_URL);
			edit.putString("RG_Itgl_Addr", new String(bytes));
			edit.commit();
		}
		itgladdress = context.getSharedPreferences("data",
				Context.MODE_PRIVATE).getString("RG_Itgl_Addr", null);

		return itgladdress;
	}

	public final ResponseItem getConfig() {
		return config;
	}

	public final void setListener(RGListener listener) {
		this.listener = listener;
	}

	public final void setConfigCallback(OnlineConfigCallback configCallback) {
		this.configCallback = configCallback;
	}

	/**
	 * Each call starts a new thread with no guard, so calls made close together can overlap.
	 */
	public final void consumePoints() {
		Thread consumeThread = new Thread(new ConsumeTask(this));
		consumeThread.start();
	}

	public final void queryPoints() {
		Thread queryThread = new Thread(new QueryTask(this));
		queryThread.start();
	}

	public final void loadConfig() {
		Logger.info("");
		// A call while a load is in progress does nothing.
		if (state != initialState) {
		} else {
			state = loadingState;
			(new Thread(new ConfigTask(this))).start();
		}
	}

}
