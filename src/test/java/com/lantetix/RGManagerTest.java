/*
 * Exercises the RGManager singleton against the AdServer test server, whose recorded requests are
 * inspected. It covers init and its reports, showing the wall after a config fetch, a failure
 * answered by the server and a query that gets no answer. Each test inits in test mode with a
 * listener that records every callback as a string. Tests then poll while idling the main looper,
 * since replies arrive asynchronously. tearDown destroys the singleton so the next init starts
 * fresh.
 */
package com.lantetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantetix.crash.CrashHandler;
import com.lantetix.meta.ConfigItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RGManagerTest {
	private Application app;
	/**
	 * A copy-on-write list, so callbacks added from another thread are seen by the polling loop.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final RGListener listener = new RGListener() {
		public void RGLoadSuccessCallback() { calls.add("success"); }
		public void RGLoadFailedCallback(int code, String reason) { calls.add("failed " + code + " " + reason); }
		public void RGQueryCallback(boolean ok, long points, String reason) { calls.add("query " + ok + " " + points + " " + reason); }
		public void RGSpendCallback(boolean ok, String reason) { calls.add("spend " + ok + " " + reason); }
		public void RGCloseActionCallback() { calls.add("close"); }
	};

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (RGManager.getInstance() != null) {
			RGManager.getInstance().destroy();
		}
	}

	private RGManager init(String appId) {
		RGManager.init(app, appId, RGDevMode.TEST_MODE);
		RGManager.getInstance().setListener(listener);
		return RGManager.getInstance();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 polls 20 ms apart (about 10 s) before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean reported(String appId, int type) {
		// Copies the requests to an array first, so the server can keep adding to the list during
		// the loop.
		for (String r : AdServer.requests.toArray(new String[0])) {
			// Matches a report request for this app whose query ends with the given type.
			if (r.contains("/report?") && r.contains("app_id=" + appId + "&") && r.endsWith("type=" + type)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void initRefusesEmptyAppIdThenSetsUpAndReports() throws Exception {
		// An empty app id leaves no instance.
		RGManager.init(app, "", true);
		assertNull(RGManager.getInstance());

		init("initapp01");
		// init installs CrashHandler as the default handler, and destroy removes it again.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		await(() -> reported("initapp01", 1) && reported("initapp01", 2) && reported("initapp01", 3));

		RGManager.getInstance().destroy();
		assertNull(RGManager.getInstance());
		assertTrue(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler));
	}

	@Test
	public void showAfterConfigStartsWallWithConfig() throws Exception {
		init("wallapp01").showAfterConfig();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RGActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("wallapp01", intent.getStringExtra("appid"));
		ConfigItem config = (ConfigItem) intent.getSerializableExtra("configitem");
		assertTrue(config.getWallUrl().endsWith("/stub/wall.html"));
		assertNotNull(config.getDownloadingUrl());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void showAfterConfigFailureGivesServerCode() throws Exception {
		init("closedapp").showAfterConfig();
		await(() -> !calls.isEmpty());
		// The app id closedapp gets failure 9 with a reason, and no activity is started.
		assertEquals("failed 9 应用关闭", calls.get(0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void queryWithoutAnswerIsNetworkError() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The query runs with http.proxyPort set to 1 and must end in one failed query with 0
		// points.
		System.setProperty("http.proxyPort", "1");
		try {
			init("queryapp2").query();
			await(() -> calls.size() == 1);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("query false 0 网络错误", calls.get(0));
	}
}
