/*
 * States reported for WebView JavaScript events; copyValues gives each caller a fresh array that
 * it can modify freely.
 */
package com.lantetix.utils;

/**
 * WebView JS事件状态标识
 */
public enum WebViewJsResult {

	SUCCESS_WEBVIEW_JS, FAILED_WEBVIEW_JS, GETAMSG_WEBVIEW_JS, CLOSE_WEBVIEW_JS;

	private static WebViewJsResult fromName(String name) {
		return Enum.valueOf(WebViewJsResult.class, name);
	}

	/**
	 * 返回一个保存了所有本枚举类的实例的数组
	 */
	public static WebViewJsResult[] copyValues() {
		return values().clone();
	}

}
