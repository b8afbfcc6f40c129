/*
 * Holds two static boxed Boolean flags that are set opposite to each other.
 */
package com.lantetix;

public class RGDevMode {

	//是否发布版本状态（true为开发/测试版本，false为外网正式版本）
	public static final Boolean TEST_MODE = true;
	public static final  Boolean RELEASE_MODE = false;
}
