/*
 * Single-method listener that is notified when an operation finishes.
 */
package com.lantetix.utils;

public interface Callback {

	public abstract void onFinished();

}
