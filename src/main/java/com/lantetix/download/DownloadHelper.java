/*
 * Provides the entry points for starting, pausing and stopping APK downloads, each of which sends
 * RGDownloadService an Intent with a "type" extra (0 download, 1 cancel, 2 stop). Starting a
 * download first registers the ad with InstallReporter. It then resolves the cache directory and
 * looks for a file named after the MD5 of the URL plus ".apk". Only when that file is absent is a
 * download item sent to the service; otherwise the cached archive is installed directly. The
 * static cacheDir and cacheFile carry state between these steps, so getDownloadCacheDir must run
 * before checkCachedFile.
 */
package com.lantetix.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.AppUtils;
import com.lantetix.webstatus.manager.Md5Helper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * to control downloading and cancelling downloading.
 *
 */
public final class DownloadHelper {
	/**
	 * Sent to the service as the "concurrentThreads" extra with every download request.
	 */
	private static int concurrentThreads = 2;
	
	/**
	 * Values of the "type" extra the service receives; pauseDownload sends TYPE_CANCEL, since
	 * there is no separate pause value.
	 */
	private static  int TYPE_DOWNLOAD=0;
	private static int TYPE_CANCEL=1;
	private static int TYPE_STOP=2;
	/**
	 * Set as a side effect of checkCachedFile and read afterwards by startDownload to install the
	 * cached archive.
	 */
	private static File cacheFile;
	private static File cacheDir;
	
	/**
	 * Builds cacheDir/fileName and stores it in cacheFile whether or not it exists, returning true
	 * only when the file is present; cacheDir must already be assigned.
	 */
	private static Boolean checkCachedFile(String fileName){
		Boolean result = false;
		File theCachePathFile =cacheDir;
		Logger.info("theCachePathFile=" + theCachePathFile);
		String filePath = theCachePathFile +"/"+fileName;
		File theFile = new File(filePath);
		cacheFile=theFile;
		if(theFile.exists()){
			Logger.info("找到了已经下载的文件包");
			result = true;
		}
		return result;
	}
	
	public static void stopDownloadService(Context context) {
		Intent intService = new Intent(context, RGDownloadService.class);
		intService.putExtra("type", TYPE_STOP);
		context.startService(intService);
	}

	public static void pauseDownload(String adId, Context context) {
		Intent intService = new Intent(context, RGDownloadService.class);
		intService.putExtra("type", TYPE_CANCEL);
		intService.putExtra("appid", adId);
		context.startService(intService);
	}

	public static void startDownload(String adId, String appUrl,
			String appName, String packageName, Context context,
			String sessionId, String appId, String pos) {
		if(TextUtils.isEmpty(appUrl) || TextUtils.isEmpty(appName)){
			Logger.info("apkUrl or appName is empty");
			return;
		}
		
		// Registered only when both the ad id and the expected package name are known; the cached
		// branch registers again using the package name read from the archive.
		if(!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(packageName)){
			InstallReporter.getInstance(context).addPending(packageName, adId, sessionId, appId, pos);
		}
		
		cacheDir = getDownloadCacheDir(context);
		// The key depends only on the URL, so the same URL always maps to the same file name
		// whatever appName is.
		boolean hasCache  = checkCachedFile(Md5Helper.md5(appUrl)+".apk");
		if(!hasCache){
			Intent intService = new Intent(context, RGDownloadService.class);
			RGDownloadItem item = new RGDownloadItem(adId, appUrl,
					appName);
			item.setPackageName(packageName);
			item.setSessionId(sessionId);
			item.setAppId(appId);
			item.setAdmode(pos);
			intService.putExtra("downloadItem", item);
			intService.putExtra("concurrentThreads", concurrentThreads);
			intService.putExtra("type", TYPE_DOWNLOAD);
			context.startService(intService);
		}else{
			Logger.info("得到下载文件路径为："+ cacheFile.getAbsolutePath());
			if (cacheFile != null) {
				// The package name comes from the archive itself, so a mismatch with the caller's
				// packageName can be reported before installing.
				String appPackageName = AppUtils.getArchivePackageName(context, cacheFile.getAbsolutePath());
				InstallReporter.getInstance(context).addPending(appPackageName, adId, sessionId, appId, pos);
				InstallReporter.getInstance(context).reportPackageMismatch(appId, adId, packageName,
						appPackageName);
				AppUtils.installApk(context, cacheFile.getAbsolutePath());
			}
		}
		
	}
	static File getDownloadCacheDir (Context context){
		File theCachePathFile = null;
		
		// 从不同的平台来得到相应的获得buffer的文件目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// getExternalCacheDir is looked up by reflection; if the lookup or call fails, or
			// returns null, theCachePathFile stays null and the internal cache is used below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Method theCachePathMethod = null;
				try {
					theCachePathMethod = context.getClass().getMethod(
							"getExternalCacheDir");
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				String theCachePath = null;
				if (theCachePathMethod != null) {
					try {
						Object thePathObject = theCachePathMethod
								.invoke(context);
						theCachePath = thePathObject.toString();
						theCachePathFile = new File(theCachePath);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception e) {
						Logger.error(e.toString());
					}
				}

			} else {
				theCachePathFile = new File(Environment
						.getExternalStorageDirectory(), "/Android/data/"
						+ context.getPackageName() + "/cache/");
			}
		}

		// Any external path that is null, missing or not a directory falls back to the app's
		// internal cache directory.
		if (theCachePathFile == null || !theCachePathFile.exists()
				|| !theCachePathFile.isDirectory()) {
			Logger.info("没有检测到外部存储空间，使用内部存储空间进行Cache");
			theCachePathFile = context.getCacheDir();
		} else {
			Logger.info("使用外部存储空间Cache");
		
		}
		
		// Only a File handle to this subfolder is returned; it is not created here.
		File thedownloadPathFile = new File(theCachePathFile, "renrendownloadapks");
		Logger.info("得到存储路径" + thedownloadPathFile);
		return thedownloadPathFile;
	}
}
