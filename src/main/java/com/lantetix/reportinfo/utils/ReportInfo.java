package com.lantetix.reportinfo.utils;

/**
 * Holds three values, read directly by PrefsStore and ReportDispatcher.
 */
public final class ReportInfo {
	/**
	 * These fields are untyped, so readers must cast to whatever types the writer stored.
	 */
	public Object first;
	public Object second;
	public Object third;

	public ReportInfo(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

}
