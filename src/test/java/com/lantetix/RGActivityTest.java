package com.lantetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantetix.meta.ConfigItem;
import com.lantetix.utils.ListenerHolder;
import com.lantetix.webview.TitleBarLayout;
import com.lantetix.webview.TouchWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RGActivityTest {
	private final List<String> calls = new ArrayList<String>();
	private ActivityController<RGActivity> controller;
	private RGActivity activity;

	@Before
	public void setUp() {
		// Only load and close callbacks are recorded; query and spend are ignored.
		ListenerHolder.setListener(new RGListener() {
			public void RGLoadSuccessCallback() { calls.add("success"); }
			public void RGLoadFailedCallback(int code, String reason) { calls.add("failed " + code); }
			public void RGQueryCallback(boolean success, long points, String reason) { }
			public void RGSpendCallback(boolean success, String reason) { }
			public void RGCloseActionCallback() { calls.add("close"); }
		});
	}

	@After
	public void tearDown() {
		ListenerHolder.setListener(null);
	}

	private void open(ConfigItem config) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RGActivity.class);
		// The wall URL must end with these values as app_id and dev_mode.
		intent.putExtra("appid", "app1").putExtra("mode", "true");
		if (config != null)
			intent.putExtra("configitem", config);
		// setup() runs create through resume, so loading has already begun when open returns.
		controller = Robolectric.buildActivity(RGActivity.class, intent).setup();
		activity = controller.get();
	}

	private static ConfigItem config() {
		ConfigItem c = new ConfigItem();
		c.setWallUrl("http://ads.test/wall.html");
		c.setDownloadingUrl("http://ads.test/ing.html");
		c.setDownloadedUrl("http://ads.test/ed.html");
		return c;
	}

	private TouchWebView wall() {
		return activity.contentLayout.contentWrapper.getWebView();
	}

	/** Plays the page: the wall ends loading and the posted check runs. */
	private void finishWall() {
		WebView view = wall();
		// The shadow WebView does not fire page events itself, so onPageFinished is called with
		// the last loaded URL and idling then runs what the activity posted.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pull() {
		// A down at y 0, a move to y 1000 and an up form a drag long enough to start the refresh
		// (state 4 below).
		activity.contentLayout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		activity.contentLayout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		activity.contentLayout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	@Test
	public void opensWithConfigAndReportsSuccess() {
		open(config());
		TitleBarLayout bar = (TitleBarLayout) ((ViewGroup) activity.contentLayout.getParent()).getChildAt(0);
		// The back button's background must be a bitmap drawable holding a bitmap.
		assertNotNull(((BitmapDrawable) bar.backButton.getBackground()).getBitmap());
		String url = shadowOf(wall()).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://ads.test/wall.html?"));
		// Query parameters are appended to the configured wall URL and end with the intent's app
		// id and mode.
		assertTrue(url, url.endsWith("app_id=app1&dev_mode=true"));
		assertTrue(shadowOf(activity.contentLayout.contentWrapper.getDownloadingWebView()).getLastLoadedUrl()
				.startsWith("http://ads.test/ing.html?"));
		// loading stays true until the wall finishes, and exactly one success is reported then.
		assertTrue(activity.mWebViewHolder.loading);
		finishWall();
		assertEquals("[success]", calls.toString());
		assertFalse(activity.mWebViewHolder.loading);
	}

	@Test
	public void opensWithoutConfigByFetchingIt() throws Exception {
		AdServer.start();
		open(null);
		// Without a config the activity fetches one over the network. The test polls up to 250
		// times, 20 ms apart (about 5 s), idling the looper so the reply is handled.
		for (int i = 0; i < 250 && shadowOf(wall()).getLastLoadedUrl() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String url = shadowOf(wall()).getLastLoadedUrl();
		assertNotNull(url);
		// The fetched config points the wall at the server's stub page.
		assertTrue(url, url.contains("/stub/wall.html?") && url.endsWith("app_id=app1&dev_mode=true"));
	}

	@Test
	public void failedLoadShowsFallback() {
		open(config());
		WebView view = wall();
		// Error -2 reaches the listener as failure 14, the wall is hidden and the fallback view
		// shown.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "http://ads.test/wall.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[failed 14]", calls.toString());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(View.VISIBLE, activity.contentLayout.contentWrapper.getFallbackView().getVisibility());
		// the finish that follows an error is no success
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://ads.test/wall.html");
		shadowOf(Looper.getMainLooper()).idle();
		// The later finish adds nothing to calls.
		assertEquals("[failed 14]", calls.toString());
	}

	@Test
	public void listPageWithoutNotifyHookFails() throws Exception {
		open(config());
		Object check = shadowOf(activity.contentLayout.contentWrapper.getDownloadedWebView())
				.getJavascriptInterface("adCheckJs");
		// what the page reaches: a public method the bridge exposes
		Method checkJs = check.getClass().getMethod("checkJs", String.class);
		assertTrue(checkJs.isAnnotationPresent(JavascriptInterface.class));
		checkJs.setAccessible(true);
		// checkJs with "true" reports nothing, while "false" reports failure 14.
		checkJs.invoke(check, "true");
		assertTrue(calls.isEmpty());
		checkJs.invoke(check, "false");
		assertEquals("[failed 14]", calls.toString());
	}

	@Test
	public void pullReloadsOnceAndFinishClosesHeader() {
		open(config());
		finishWall();
		WebView view = wall();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// two page commands before the pull must not hide the reload's end
		client.shouldOverrideUrlLoading(view, "amsg://back");
		client.shouldOverrideUrlLoading(view, "amsg://back");
		// about:blank marks the view so that the reload's own loadUrl can be seen replacing it.
		view.loadUrl("about:blank");
		pull();
		// refreshState is 4 while the reload runs, and the wall URL has been loaded again.
		assertEquals(4, activity.contentLayout.refreshState);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://ads.test/wall.html?"));
		view.loadUrl("about:blank");
		// a pull while it reloads leaves the reload alone
		activity.contentLayout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		activity.contentLayout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		assertEquals(4, activity.contentLayout.refreshState);
		activity.contentLayout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
		// The second pull loaded nothing, so the blank page is still the last URL.
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
		// Loading the wall URL and finishing it ends the reload: refreshState goes back to 1 and a
		// second success is recorded.
		view.loadUrl(url);
		finishWall();
		assertEquals(1, activity.contentLayout.refreshState);
		assertEquals("[success, success]", calls.toString());
	}

	@Test
	public void backButtonClosesWithCloseCallback() {
		open(config());
		TitleBarLayout bar = (TitleBarLayout) ((ViewGroup) activity.contentLayout.getParent()).getChildAt(0);
		bar.backButton.performClick();
		assertTrue(activity.isFinishing());
		// Runs the rest of the lifecycle before calls is checked for the single close.
		controller.pause().stop().destroy();
		assertEquals("[close]", calls.toString());
	}

	@Test
	public void amsgCommandsReachTheirHandlers() {
		open(config());
		WebView view = wall();
		WebViewClient client = shadowOf(view).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(view, "amsg://list"));
		assertEquals(View.VISIBLE, activity.contentLayout.nestedContent.getVisibility());
		// A download command with an encoded url and the app's details starts the download service
		// with a downloadItem extra.
		client.shouldOverrideUrlLoading(view, "amsg://download?id=ad1&url=http%3A%2F%2Fads.test%2Fa.apk"
				+ "&name=A&pkg=com.example.a&ssn=s1&appid=app1&pos=true");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.lantetix.download.RGDownloadService", started.getComponent().getClassName());
		assertNotNull(started.getParcelableExtra("downloadItem"));
		client.shouldOverrideUrlLoading(view, "amsg://close");
		assertTrue(activity.isFinishing());
	}
}
