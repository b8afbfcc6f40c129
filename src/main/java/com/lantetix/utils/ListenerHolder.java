package com.lantetix.utils;

import com.lantetix.RGListener;

/**
 * 持有全局的 RGListener
 */
public final class ListenerHolder {

	/**
	 * One process-wide listener; setting it again replaces the previous one, and getListener
	 * returns null until set.
	 */
	private static RGListener listener = null;

    /**
     * 获得监听器
     * @return RGListener
     */
    public static RGListener getListener() {
       return listener;
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public static void setListener(RGListener listener) {
        ListenerHolder.listener = listener;
    }
}
