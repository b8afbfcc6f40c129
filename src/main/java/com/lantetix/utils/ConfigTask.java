/*
 * Runs on a worker thread started by PointsManager.loadConfig. It fetches and parses the remote
 * configuration, turns the outcome into a success flag, a message and an optional ResponseItem,
 * and hands them to notifyConfigResult. That call moves them to the main thread, where
 * handleConfigResult resets the loading state.
 */
package com.lantetix.utils;

import com.lantetix.meta.ResponseItem;
import com.lantetix.network.ConfigResponseParser;
import com.lantetix.network.HttpHelper;
import com.lantetix.systeminfo.Logger;
import com.lantetix.webstatus.manager.DownloadStatusNotifier;

import java.io.IOException;
import java.io.InputStream;

final class ConfigTask implements Runnable{
	private PointsManager owner;

	ConfigTask(PointsManager pointsManager) {
		owner = pointsManager;
	}

	@Override
	public final void run() {
		try {
			// Decodes the stored base64 config address, then lets AppUtils.buildUrl add the
			// context, app id and dev mode.
			String configBase = new String(
					DownloadStatusNotifier.decodeBase64String(AppUtils.CONFIG_URL));
			String initUrl = AppUtils.buildUrl(owner.context, configBase,
					owner.appId, owner.devMode);
			Logger.debug("configurl:" + initUrl);
			InputStream responseStream = null;
			responseStream = HttpHelper.openStream(initUrl);
			new ConfigResponseParser();
			ResponseItem configItem = ConfigResponseParser
					.parse(responseStream);
			if (configItem == null) {
				Logger.debug("mConfigItem is null");
				owner.notifyConfigResult(false,"其他错误", null);
			} else if (configItem.getCode() != null) {
				// A null message from getErrorMessage means the code counts as success, so the
				// item is reported as loaded.
				String errorString = AppUtils.getErrorMessage(configItem.getCode());
				// On a failure that carries a code, the configItem is still passed on so that
				// handleConfigResult can report its numeric code.
				if (errorString == null) {
					owner.notifyConfigResult(true,"获取配置成功", configItem);
				} else {
					owner.notifyConfigResult(false,errorString, configItem);
				}
			}else {
				// A parsed response with no code is treated as a generic failure, and no item is
				// kept.
				owner.notifyConfigResult(false, "其他错误",null);
			}
		} catch (IOException e) {
			// Only IOException is caught here; the failure is reported as a network error with no
			// item.
			owner.notifyConfigResult(false, "网络错误",null);
		}
	}

}
