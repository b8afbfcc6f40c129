package com.lantetix.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantetix.utils.Callback;
import com.lantetix.utils.ReportingLayout;
import com.lantetix.utils.WebViewJsResult;

/**
 * The wall's content: the wall page (id 100), the fallback view shown in its place after a failed
 * load, and in nestedContent the two download-list pages (id 200, checked for AD_Notify).
 * Results go out through reportEvent to the listener set by the holder.
 */
public final class ContentWrapper extends ReportingLayout {

	public boolean initialized = false;
	public LinearLayout nestedContent;
	Callback pageFinishedListener;
	boolean redirect = false;
	boolean loadingFinished = false;
	// Address of the wall load whose outcome is open; PageLoadClient clears it when the page
	// ended on a real host.
	String pendingCheck;
	private boolean loadFailed = false;

	private TouchWebView webView;
	private TouchWebView downloadingWebView;
	private TouchWebView downloadedWebView;
	private TextView fallbackView;

	public ContentWrapper(Context context) {
		super(context);
	}

	public final void init(Context context) {
		webView = createWebView(context, 100);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		fallbackView = new TextView(context);
		fallbackView.setText("加载失败，下拉刷新重试");
		fallbackView.setGravity(Gravity.CENTER);
		fallbackView.setVisibility(View.GONE);
		addView(fallbackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 下载列表：下载中 / 已下载
		nestedContent = new LinearLayout(context);
		nestedContent.setOrientation(LinearLayout.VERTICAL);
		nestedContent.setBackgroundColor(Color.WHITE);
		nestedContent.setVisibility(View.GONE);
		downloadingWebView = createWebView(context, 200);
		downloadedWebView = createWebView(context, 200);
		// A height of 0 with weight 1 splits nestedContent evenly between the two lists.
		nestedContent.addView(downloadingWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		nestedContent.addView(downloadedWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(nestedContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// This is set last, and the holder checks it before touching the web views.
		initialized = true;
	}

	private TouchWebView createWebView(Context context, int id) {
		TouchWebView view = new TouchWebView(context);
		view.setId(id);
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new PageLoadClient(this));
		// Only the list pages (id 200) get the adCheckJs bridge; the wall page does not.
		if (id == 200) {
			view.addJavascriptInterface(new PageFinishedChecker(this), "adCheckJs");
		}
		return view;
	}

	public final void setCallback(Callback callback) {
		this.pageFinishedListener = callback;
	}

	/** Loads the wall page into the main web view; its outcome is reported once it ends. */
	public final void loadWall(String url) {
		// Each wall load clears the previous failure and redirect state.
		pendingCheck = url;
		loadFailed = false;
		redirect = false;
		webView.loadUrl(url);
	}

	public final TouchWebView getWebView() {
		return webView;
	}

	public final TouchWebView getDownloadingWebView() {
		return downloadingWebView;
	}

	public final TouchWebView getDownloadedWebView() {
		return downloadedWebView;
	}

	public final View getFallbackView() {
		return fallbackView;
	}

	/** The web view the reported results concern: the wall page. */
	final WebView getReportedView() {
		return webView;
	}

	final void handleResult(String url, WebViewJsResult result, WebView view) {
		if (result == WebViewJsResult.FAILED_WEBVIEW_JS) {
			// The failure is remembered so that onPageLoadEnded does not also report success for
			// the same load.
			loadFailed = true;
		}
		reportEvent(url, result, view);
	}

	/**
	 * A page load ended (finished or failed). Once PageLoadClient has judged it, a wall load it
	 * cleared without a failure is reported as a success.
	 */
	final void onPageLoadEnded() {
		// The address is captured before posting, so the check concerns the load that was open
		// when the page ended.
		final String url = pendingCheck;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null url means no wall load was open, e.g. only a list page ended, so nothing
				// is reported.
				if (url != null && pendingCheck == null && !loadFailed) {
					handleResult(url, WebViewJsResult.SUCCESS_WEBVIEW_JS, webView);
				}
			}
		});
	}

	/** Drops the listener and callback so late page events go nowhere, and removes the views. */
	public final void clear() {
		setListener(null);
		pageFinishedListener = null;
		removeAllViews();
	}

	public final void destroy() {
		// Before init the web views are null.
		if (initialized) {
			webView.destroy();
			downloadingWebView.destroy();
			downloadedWebView.destroy();
		}
	}
}
