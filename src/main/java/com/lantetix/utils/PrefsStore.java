/*
 * Static helpers that read and write single int, long and String values in named private
 * SharedPreferences files. An instance built from a holder object also forwards ReportInfo results
 * to that holder's handleJsResult.
 */
package com.lantetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.lantetix.reportinfo.utils.ReportInfo;

public class PrefsStore {
	WebViewHolder reporter;

	public PrefsStore() {
	}

	public PrefsStore(Object holder) {
		super();
		// The holder must be a WebViewHolder, or the cast throws ClassCastException.
		this.reporter = (WebViewHolder) holder;
	}

	/**
	 * commit writes synchronously on the calling thread before it returns.
	 */
	public static void savePrefInt(Context cx, String prefName,
			String prefItemName, int setVal) {
		SharedPreferences pref = cx.getSharedPreferences(prefName, cx.MODE_PRIVATE);
		SharedPreferences.Editor editer = pref.edit();
		editer.putInt(prefItemName, setVal);
		editer.commit();
	}

	public static void savePrefLong(Context cx, String prefName,
			String prefItemName, long setVal) {
		SharedPreferences pref = cx.getSharedPreferences(prefName, cx.MODE_PRIVATE);
		SharedPreferences.Editor editer = pref.edit();
		editer.putLong(prefItemName, setVal);
		editer.commit();
	}

	public static void savePrefString(Context cx, String prefName,
			String prefItemName,String setVal) {
		SharedPreferences pref = cx.getSharedPreferences(prefName, cx.MODE_PRIVATE);
		SharedPreferences.Editor editer = pref.edit();
		editer.putString(prefItemName, setVal);
		editer.commit();
	}

	/**
	 * The load helpers return defVal when the key is missing from that preferences file.
	 */
	public static int loadPrefInt(Context cx, String prefName,
			String prefItemName, int defVal) {
		SharedPreferences pref = cx
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		int retVal = pref.getInt(prefItemName, defVal);

		return retVal;
	}

	public static long loadPrefLong(Context cx, String prefName,
			String prefItemName, long defVal) {
		SharedPreferences pref = cx
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		long retVal = pref.getLong(prefItemName, defVal);

		return retVal;
	}

	public static String loadPrefString(Context cx, String prefName,
			String prefItemName, String defVal) {
		SharedPreferences pref = cx
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		String retVal = pref.getString(prefItemName, defVal);

		return retVal;
	}

	/**
	 * Unpacks the three ReportInfo slots by position: second is the String, first is the
	 * WebViewJsResult and third is the WebView. Built with the no-arg constructor, reporter is
	 * null.
	 */
	public void forwardReport(ReportInfo reportInfo) {
		reporter.handleJsResult((String) reportInfo.second, (WebViewJsResult) reportInfo.first, (WebView) reportInfo.third);
	}

}
