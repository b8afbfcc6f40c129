package com.lantetix.systeminfo;

/**
 * Base64 PNG images for the wall's title bar, read by DownloadStatusNotifier.decodeBitmap.
 */
public final class SystemInfoAssets {

	/** 返回按钮：蓝色向左的标签形 (51x29) */
	public static final String imageData = "iVBORw0KGgoAAAANSUhEUgAAADMAAAAdCAYAAAAHB1RsAAAAeElEQVR42u3Y0QnAIAyE4WziaB21o7XQB0FarL5I7veEDPAR1OQiJk85zitrxbaYzJApTHbIMEYBMoRRgfxilCBdjBpkD4wi5BOjCnlhlCENRh1SMQTIg6FAeJ3B3Rnca4b7Z3ATgAdN7zPeNJ0BcNMZXG7meHZx3Ta7PEqEKN46AAAAAElFTkSuQmCC";

	/** 标题栏背景：灰色 (4x44) */
	public static final String encodedData = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAsCAYAAABCDhklAAAAFklEQVR42mPo6Oj4j4wZRgVGBYanAACZC8fg1S6rLgAAAABJRU5ErkJggg==";
}
