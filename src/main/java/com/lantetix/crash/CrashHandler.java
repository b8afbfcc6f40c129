/*
 * Logs each uncaught exception through Logger, then forwards it to the default handler that was
 * set before start. getInstance gives one shared instance. start and stop are guarded by the
 * started flag, so repeated calls never make it wrap itself.
 */
package com.lantetix.crash;

import android.content.Context;
import android.util.Log;

import com.lantetix.systeminfo.Logger;

/**
 * Logs uncaught exceptions through Logger, then hands them on to the handler that was set before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;
	private boolean started;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public synchronized void start() {
		if (!started) {
			// Saving the earlier default lets uncaughtException pass crashes on to it after
			// logging.
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			started = true;
		}
	}

	public synchronized void stop() {
		if (started) {
			// Puts back the handler that start replaced.
			Thread.setDefaultUncaughtExceptionHandler(previous);
			previous = null;
			started = false;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.error("crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
