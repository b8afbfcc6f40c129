package com.lantetix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.lantetix.RGListener;
import com.lantetix.meta.ConfigItem;
import com.lantetix.meta.ResponseItem;
import com.lantetix.systeminfo.Logger;
import com.lantetix.webstatus.manager.DownloadStatusNotifier;
import com.lantetix.webview.ContentWrapper;

/**
 * Runs the wall screen's content for RGActivity: gets the config, loads the wall and download-list
 * pages, turns the pages' results into listener calls and their amsg:// commands into actions.
 */
public final class WebViewHolder implements OnlineConfigCallback {

	private Context context;
	private String appId;
	private String mode;
	private ConfigItem configItem;
	private PointsManager session;
	private DownloadStatusNotifier downloadNotifier;

	public ContentWrapper contentWrapper;
	public ContentWrapper webViewContainer;
	public RGListener listener;
	// True from a wall request until its page reports success or failure.
	public boolean loading = false;

	public WebViewHolder(Context context) {
		this.context = context;
		contentWrapper = new ContentWrapper(context);
		contentWrapper.setListener(new PrefsStore(this));
		webViewContainer = contentWrapper;
		downloadNotifier = new DownloadStatusNotifier(this, context);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setConfigItem(ConfigItem configItem) {
		this.configItem = configItem;
	}

	public void setListener(RGListener listener) {
		this.listener = listener;
	}

	/** Fetches the config; its answer arrives in onlineConfigCallback. */
	public void requestConfig() {
		if (session == null) {
			session = new PointsManager(context, appId, mode, null);
			session.setConfigCallback(this);
		}
		loading = true;
		session.loadConfig();
	}

	@Override
	public void onlineConfigCallback(boolean success, String errorString) {
		ResponseItem config = session.getConfig();
		if (success) {
			setConfigItem(config);
			loadWithConfig();
		} else if (config == null || TextUtils.isEmpty(config.getCode())) {
			notifyLoadFailed(14, errorString);
		} else {
			notifyLoadFailed(Integer.parseInt(config.getCode()), errorString);
		}
	}

	/** Loads the download lists and the wall from the config. */
	public void loadWithConfig() {
		if (!contentWrapper.initialized)
			contentWrapper.init(context);
		contentWrapper.getDownloadingWebView().loadUrl(
				AppUtils.buildUrl(context, configItem.getDownloadingUrl(), appId, mode));
		contentWrapper.getDownloadedWebView().loadUrl(
				AppUtils.buildUrl(context, configItem.getDownloadedUrl(), appId, mode));
		requestAdInfo();
	}

	/** Loads the wall page; without a config yet, the config is fetched first. */
	public void requestAdInfo() {
		if (configItem == null) {
			requestConfig();
			return;
		}
		loading = true;
		contentWrapper.loadWall(AppUtils.buildUrl(context, configItem.getWallUrl(), appId, mode));
	}

	public void notifyLoadFailed(int code, String reason) {
		loading = false;
		if (listener != null)
			listener.RGLoadFailedCallback(code, reason);
	}

	/** Reached through ContentWrapper.reportEvent and PrefsStore.forwardReport. */
	public void handleJsResult(String url, WebViewJsResult result, WebView view) {
		Logger.debug("handleJsResult " + result + ":" + url);
		if (result == WebViewJsResult.SUCCESS_WEBVIEW_JS) {
			loading = false;
			contentWrapper.getFallbackView().setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			if (listener != null)
				listener.RGLoadSuccessCallback();
		} else if (result == WebViewJsResult.FAILED_WEBVIEW_JS) {
			view.setVisibility(View.GONE);
			contentWrapper.getFallbackView().setVisibility(View.VISIBLE);
			notifyLoadFailed(14, AppUtils.getErrorMessage("14"));
		} else if (result == WebViewJsResult.GETAMSG_WEBVIEW_JS) {
			runCommand(Uri.parse(url), view);
		} else if (result == WebViewJsResult.CLOSE_WEBVIEW_JS) {
			if (context instanceof Activity)
				((Activity) context).finish();
		}
	}

	/**
	 * amsg://download?id=&url=&name=&pkg=&ssn=&appid=&pos=, amsg://pause?id=, amsg://open?pkg=,
	 * amsg://list, amsg://back, amsg://close
	 */
	private void runCommand(Uri uri, WebView view) {
		String command = uri.getHost();
		if ("download".equals(command)) {
			downloadNotifier.startDownload(uri.getQueryParameter("id"), uri.getQueryParameter("url"),
					uri.getQueryParameter("name"), uri.getQueryParameter("pkg"),
					uri.getQueryParameter("ssn"), uri.getQueryParameter("appid"),
					uri.getQueryParameter("pos"));
		} else if ("pause".equals(command)) {
			downloadNotifier.pauseDownload(uri.getQueryParameter("id"));
		} else if ("open".equals(command)) {
			downloadNotifier.launchApp(uri.getQueryParameter("pkg"));
		} else if ("list".equals(command)) {
			contentWrapper.nestedContent.setVisibility(View.VISIBLE);
		} else if ("back".equals(command)) {
			contentWrapper.nestedContent.setVisibility(View.GONE);
		} else if ("close".equals(command)) {
			handleJsResult(uri.toString(), WebViewJsResult.CLOSE_WEBVIEW_JS, view);
		}
	}

	/** Web pages run only while the screen has the focus. */
	public void setWindowFocused(boolean focused) {
		if (contentWrapper.initialized) {
			if (focused)
				contentWrapper.getWebView().onResume();
			else
				contentWrapper.getWebView().onPause();
		}
	}

	/** The screen is closing: stops status updates and config answers, tells the listener. */
	public void release() {
		downloadNotifier.unregister();
		if (session != null)
			session.setConfigCallback(null);
		if (listener != null)
			listener.RGCloseActionCallback();
		listener = null;
	}
}
