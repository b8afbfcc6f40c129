package com.lantetix.systeminfo;

/**
 * Base64 PNG images for the wall's title bar, read by DownloadStatusNotifier.decodeBitmap.
 */
public final class SystemInfoAssets {

	/** 返回按钮：蓝色向左的标签形，上有白字 Back (51x29) */
	public static final String backButtonImage = "iVBORw0KGgoAAAANSUhEUgAAADMAAAAdCAMAAAAw2aReAAAAhFBMVEUAAAAfX7/q8Pn///9sltXV4fP4+v3c5vWSsd8jYsCkvuW90Ox1nNevxejp7/ieuePg6fb2+PyMrd4tacOWtOHu8/qrw+dGe8pThM7L2fDy9vuat+Lj6/c8dMfQ3fEmZMGyyOlhjtJKfss0bsUwa8S5zevH1+96oNmHqdxlkdO3zOqpwubucucqAAAAAXRSTlMAQObYZgAAAPJJREFUOMu91NkSgjAMBVCuF8qiqKigIu4LLv//fxZQpzoyMnE0j9AzaZo2lmUEmoX1pWlIICAQEAgIBAQC8oVpsLBF+8k8fjgklevVGN8wMIwbtMnOxzwwTQh02QOCfsT+QH8ajlwVJ5Xx2BqXBnjNoybANBz0lE7oO0yTcFqaGbN5mQfPpojF3McSWCZcYU1uAL8wLp3tbW942dtuzwXgZYU+IKe610Mea+sZMcKJkT3Za2PkSRTzmnNbKba1UZ081casZ31Db/qTBTtglsbnUJvi3KL4UvXHrtoguDp/vqOi9yN6p6J5IJo7ovn209l7BcqFDqIM25ksAAAAAElFTkSuQmCC";

	/** 标题栏背景：灰色 (4x44) */
	public static final String titleBarBackground = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAsCAYAAABCDhklAAAAFklEQVR42mPo6Oj4j4wZRgVGBYanAACZC8fg1S6rLgAAAABJRU5ErkJggg==";
}
