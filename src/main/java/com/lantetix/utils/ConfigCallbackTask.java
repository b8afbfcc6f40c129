/*
 * Holds one config-load outcome, fixed at construction, so notifyConfigResult can post it to the
 * main-thread handler. There run passes it unchanged to handleConfigResult.
 */
package com.lantetix.utils;

import com.lantetix.meta.ResponseItem;

final class ConfigCallbackTask implements Runnable {
	private PointsManager owner;
	private boolean success;
	private String errorString;
	private ResponseItem configItem;

	ConfigCallbackTask(PointsManager pointsManager, boolean success,String errorString, ResponseItem configItem){
		owner = pointsManager;
		this.success = success;
		this.errorString = errorString;
		this.configItem = configItem;
	}

	@Override
	public final void run() {
		owner.handleConfigResult(success, errorString, configItem);
	}

}
