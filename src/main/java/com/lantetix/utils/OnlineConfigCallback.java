package com.lantetix.utils;

/**
 * Notified on the main thread each time a config load finishes.
 */
public interface OnlineConfigCallback {
	/**
	 * @param success  是否成功
	 * @param errorString 错误字符串
	 */
	public void onlineConfigCallback(boolean success,
			String errorString);
}
