/*
 * Passes each ReportInfo to the WebViewHolder given at construction, unpacking its three slots the
 * same way as PrefsStore.forwardReport.
 */
package com.lantetix.utils;

import android.webkit.WebView;

import com.lantetix.reportinfo.utils.ReportInfo;

public final class ReportDispatcher {
	private WebViewHolder reporter;

	public ReportDispatcher(Object holder) {
		super();
		this.reporter = (WebViewHolder) holder;
	}

	public final void dispatchReport(ReportInfo reportInfo) {
		reporter.handleJsResult((String) reportInfo.second,
				(WebViewJsResult) reportInfo.first,
				(WebView) reportInfo.third);
	}

}
