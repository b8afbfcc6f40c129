/*
 * Static helpers for an Android SDK: reading application meta-data, building request URLs, mapping
 * server error codes to messages, checking required permissions, listing installed packages,
 * launching an APK install and reading an APK file's package name. The methods hold no state
 * between calls. The only shared state is the static endpoint strings, which DEBUG_MODE selects
 * once when the class loads. Most methods take a Context and use its PackageManager.
 */
package com.lantetix.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lantetix.systeminfo.DeviceInfo;
import com.lantetix.systeminfo.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * SDK工具方法：元数据读取、权限检查、安装包处理等
 */

public final class AppUtils {
	private static String sdkVersion = "1.0.8";

	/**
	 * Boxed Boolean that the ternaries below unbox during class initialization; false selects the
	 * second string of each pair.
	 */
	public static final Boolean DEBUG_MODE = false;

	/**
	 * Both candidates are Base64 text rather than readable URLs.
	 */
	public static String CONFIG_URL =
			DEBUG_MODE ? "aHR0cDovL3Rlc3QudGVjaDYucnJnZGV2LmNvbS9hdy90ZXN0L2FwaS9hdy9jb25maWc=" 
				: "aHR0cDovL3dhbGwuYWRiYy5yZW5yZW4uY29tL2F3L2NvbmZpZw==";

	public static String INTEGRAL_URL =
			DEBUG_MODE ? "aHR0cDovL3Rlc3QudGVjaDYucnJnZGV2LmNvbS9hdy90ZXN0L2FwaS9hdy9pbnRlZ3JhbA=="
			: "aHR0cDovL3dhbGwuYWRiYy5yZW5yZW4uY29tL2F3L2ludGVncmFs";

	/**
	 * 从Manifest.xml读取application下的meta-data值
	 * 
	 * @param context
	 * @param appConstantkey
	 */
	public static String getMetaData(Context context, String appConstantkey) {
		// Using the application context means the meta-data is always read from the app package,
		// whichever component passed the context in.
		Context appContext = context.getApplicationContext();
		String MetaDataValue = null;

		try {
			ApplicationInfo appInfo = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the application element declares no meta-data.
			// Objects.toString turns any stored type, such as an integer, into text and keeps null
			// for a missing key.
			if (appInfo != null && appInfo.metaData != null)
				MetaDataValue = Objects
						.toString(appInfo.metaData.get(appConstantkey), null);
			else
				android.util.Log.e("com.example.RG",
						"数据标签未正确设置，应放到applaction下");
			return MetaDataValue;
		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		}
		// Reached only after NameNotFoundException, so the result is still null.
		return MetaDataValue;
	}

	/**
	 * 拼接请求链接
	 * 
	 * @param con
	 * @param url
	 * @param appKey
	 * @param devMode
	 */
	public static String buildUrl(Context con, String url, String appKey,
			String devMode) {
		Logger.debug("buildUrl");
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		builder.append("?");

		// Device parameters are appended directly before app_id with no separator, giving
		// url?<device params>app_id=...&dev_mode=...
		builder.append(DeviceInfo.getInstance(con).getQueryString());
		builder.append("app_id=");
		// URLEncoder.encode uses the platform default charset, so an appKey of "a b" becomes
		// "a+b"; a null appKey or devMode throws NullPointerException.
		builder.append(URLEncoder.encode(appKey));
		builder.append("&");

		builder.append("dev_mode=");
		builder.append(URLEncoder.encode(devMode));

		return builder.toString();
	}

	/**
	 * 错误码与相应提示
	 * 
	 * @param code
	 * 
	 * @return 错误码为0时返回null
	 */
	public static String getErrorMessage(final String code) {
		String errorMsg = null;
		// Integer.parseInt throws NumberFormatException for null or non-numeric input. "0" leaves
		// errorMsg null, and an unlisted code such as "15" falls to the default message.
		switch (Integer.parseInt(code)) {
		case 0:
			break;
		case 1:
			errorMsg = "参数错误";
			break;
		case 2:
			errorMsg = "服务端错误";
			break;
		case 3:
			errorMsg = "应用被冻结";
			break;
		case 4:
			errorMsg = "无合适匹配";
			break;
		case 5:
			errorMsg = "应用账户不存在";
			break;
		case 6:
			errorMsg = "频繁请求";
			break;
		case 7:
			errorMsg = "获取为空";
			break;
		case 8:
			errorMsg = "禁用SDK（当客户端SDK存在异常，禁用SDK）";
			break;
		case 9:
			errorMsg = "应用关闭";
			break;
		case 10:
			errorMsg = "消费失败";
			break;
		case 11:
			errorMsg = "应用停止";
			break;
		case 12:
			errorMsg = "cp无权限";
			break;
		case 13:
			errorMsg = "应用不存在";
			break;
		case 14:
			errorMsg = "拉取失败";
			break;
		case 101:
			errorMsg = "网络请求失败";
			break;
		default:
			errorMsg = "其他错误";
			break;
		}

		return errorMsg;
	}

	/**
	 * Returns true only if all five permissions are granted. Each check runs even after an earlier
	 * one fails, so every missing permission is logged in a single call.
	 */
	public static boolean checkPermissions(Context context) {
		final String packageName = context.getApplicationInfo().packageName;
		final PackageManager pm = context.getPackageManager();
		boolean result = true;
		if (pm.checkPermission(Manifest.permission.INTERNET, packageName) == PackageManager.PERMISSION_DENIED) {
			Log.e("com.example.sdk", "必须添加"
					+ Manifest.permission.INTERNET + "权限");
			result = false;
		}
		if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
				packageName) == PackageManager.PERMISSION_DENIED) {
			Log.e("com.example.sdk", "必须添加"
					+ Manifest.permission.ACCESS_NETWORK_STATE
					+ "权限");
			result = false;
		}
		if (pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE,
				packageName) == PackageManager.PERMISSION_DENIED) {
			Log.e("com.example.sdk", "必须添加"
					+ Manifest.permission.ACCESS_WIFI_STATE + "权限");
			result = false;
		}
		if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
				packageName) == PackageManager.PERMISSION_DENIED) {
			Log.e("com.example.sdk", "必须添加"
					+ Manifest.permission.READ_PHONE_STATE + "权限");
			result = false;
		}
		if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				packageName) == PackageManager.PERMISSION_DENIED) {
			Log.e("com.example.sdk", "必须添加"
					+ Manifest.permission.WRITE_EXTERNAL_STORAGE + "权限");
			result = false;
		}
		return result;
	}

	/**
	 * 获取已安装应用列表
	 * 
	 * @param context
	 * @return <包名,是否安装>
	 */
	public static Map getInstalledPackageMap(Context context) {
		// The value is always true, so only the key set carries information; get returns null
		// rather than false for an absent package.
		Map result = new HashMap<String, Boolean>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			// Empty package names are skipped and are never used as keys.
			String packageName = packageInfo.applicationInfo.packageName
					.toString();
			if (!TextUtils.isEmpty(packageName)) {
				result.put(packageName, true);
			}
		}
		return result;
	}

	/**
	 * 安装已下载完成的应用
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void installApk(Context context, String filePath) {
		// Returns silently without starting anything when the path is empty or the context is
		// null.
		if (TextUtils.isEmpty(filePath) || context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		// NEW_TASK is required when the context is not an Activity, for example an Application or
		// Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 解析已下载完成的安装包包名
	 * 
	 * @param context
	 * @param filePath
	 * @return packageName
	 */
	public static String getArchivePackageName(Context context, String filePath) {
		String packageName = null;
		if (!TextUtils.isEmpty(filePath)) {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				// Parses the APK file on disk without installing it. null is returned when the
				// path is empty or the file cannot be parsed.
				PackageInfo pInfo = pm.getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);
				if (pInfo != null) {
					ApplicationInfo appInfo = pInfo.applicationInfo;
					if (appInfo != null) {
						packageName = appInfo.packageName;
					}
				}
			}
		}
		return packageName;
	}

	/**
	 * Returns null when the context is null, the asset cannot be opened, or the data cannot be
	 * decoded as an image.
	 */
	private static Bitmap loadBitmapFromAssets(Context context, String path) {
		Bitmap bitmap = null;
		if (context != null) {
			AssetManager am = context.getResources().getAssets();
			try {
				InputStream is = am.open(path);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return bitmap;
	}

}
