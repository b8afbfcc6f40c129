/*
 * Writes log lines to android.util.Log under one fixed tag, but only when AppUtils.DEBUG_MODE was
 * true at class load; otherwise every method returns 0 and logs nothing. The two-argument forms
 * put a callerTag prefix in front of the text, which names a calling class and method found on the
 * stack. The forms that take a Throwable pass it to Log instead. logException turns an exception
 * into one text block and sends it through warn.
 */
package com.lantetix.systeminfo;

import android.util.Log;

import com.lantetix.utils.AppUtils;

public final class Logger {
	private static final boolean DEBUG_ENABLED = AppUtils.DEBUG_MODE;
	private static String TAG = "com.example.sdk";

	/**
	 * Builds the class name, then ':' and the message when there is one, then one stack frame per
	 * line. If building fails partway, whatever was already appended is still logged.
	 */
	public static int logException(Exception exception) {
		StackTraceElement[] stacks = exception.getStackTrace();
		StringBuilder sb = new StringBuilder();

		try {
			String summary = exception.getClass().getName();

			String message = exception.getMessage();
			if (message != null)
				summary += ":" + message;
			sb.append(summary);
			sb.append("\n");

			for (int i = 0, len = stacks.length; i < len; ++i) {
				sb.append(stacks[i].toString() + "\n");
			}
		} catch (Exception e) {
		}

		return warn("", sb.toString());
	}

	public static int debug(String msg) {
		return debug("", msg);
	}

	public static int debug(String tag, String msg) {
		return DEBUG_ENABLED ? Log.d(TAG, callerTag("d") + tag + " " + msg)
				: 0;
	}

	private static int verbose(String tag, String msg, Throwable tr) {
		return DEBUG_ENABLED ? Log.v(TAG, tag + ": " + msg, tr) : 0;
	}

	public static int info(String msg) {
		return info("", msg);
	}

	public static int info(String tag, String msg) {
		return DEBUG_ENABLED ? Log.i(TAG, callerTag("i") + tag + " " + msg)
				: 0;
	}

	private static int debug(String tag, String msg, Throwable tr) {
		return DEBUG_ENABLED ? Log.d(TAG, tag + ": " + msg, tr) : 0;
	}

	public static int warn(String msg) {
		return warn("", msg);
	}

	public static int error(String tag, String msg) {
		return DEBUG_ENABLED ? Log.e(TAG, callerTag("e") + tag + " " + msg)
				: 0;
	}

	private static int info(String tag, String msg, Throwable tr) {
		return DEBUG_ENABLED ? Log.i(TAG, tag + ": " + msg, tr) : 0;
	}

	public static int error(String msg) {
		return error("", msg);
	}

	private static int warn(String tag, String msg) {
		return DEBUG_ENABLED ? Log.w(TAG, callerTag("w") + tag + " " + msg) : 0;
	}

	private static int warn(String tag, String msg, Throwable tr) {
		return DEBUG_ENABLED ? Log.w(TAG, tag + ": " + msg, tr) : 0;
	}

	private static int verboseWithCaller(String msg) {
		return DEBUG_ENABLED ? Log.v(TAG, callerTag("v") + msg) : 0;
	}

	private static int error(String tag, String msg, Throwable tr) {
		return DEBUG_ENABLED ? Log.e(TAG, tag + ": " + msg, tr) : 0;
	}

	private static int verboseWithCallerTag(String msg) {
		return DEBUG_ENABLED ? Log.v(TAG, callerTag("v") + msg) : 0;
	}

	/**
	 * 获得调用者类和方法名
	 */
	private static String callerTag(String methodName) {
		// Scans a fresh stack trace for the first frame whose method name equals methodName
		// (ignoring case) and that has at least two frames after it. It takes the next frame, or
		// the one after that when the next frame has the same name. Example: frames [callerTag, w,
		// w, run] with "w" match at index 1, index 2 is also "w", so run at index 3 is used.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		StackTraceElement st = null;
		// find the frame of the logging method with the given name
		int pos = 0;
		while (pos < stackTrace.length) {
			if (!stackTrace[pos].getMethodName().equalsIgnoreCase(methodName)
					|| pos + 2 >= stackTrace.length) {
				++pos;
				continue;
			}
			// if the logging method appears twice in a row, skip both frames
			if (stackTrace[pos + 1].getMethodName().equalsIgnoreCase(methodName)) {
				pos += 2;
			} else {
				++pos;
			}
			st = stackTrace[pos];
			break;
		}
		if (st == null) {
			return "";
		}

		// Keeps only the simple name before any '$', so "com.x.Foo$1" and "com.x.Foo" both become
		// "Foo", giving "Foo-> run():".
		String className = st.getClassName();
		if (className.contains("$")) {
			className = className.substring((className.lastIndexOf(".") + 1),
					className.indexOf("$"));
		} else {
			className = className.substring(className.lastIndexOf(".") + 1);
		}

		return className + "-> " + st.getMethodName() + "():";
	}
}
