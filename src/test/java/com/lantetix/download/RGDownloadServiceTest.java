/*
 * Exercises the download service end to end under Robolectric. Each test sends a download command
 * through DownloadHelper and drives RGDownloadService's start command by hand. It then checks
 * result broadcasts, the cache directory, started activities and the request log of the local
 * AdServer. setUp starts that server as the JVM's HTTP proxy, so the apk.test addresses reach it,
 * and empties the static task table. waitUntil pumps the main looper while background work
 * finishes.
 */
package com.lantetix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.lantetix.RGDevMode;
import com.lantetix.RGListener;
import com.lantetix.RGManager;
import com.lantetix.webstatus.manager.Md5Helper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RGDownloadServiceTest {
	/**
	 * AD is the adid that statuses() filters broadcasts on; PKG is the package name the install
	 * checks expect.
	 */
	private static final String AD = "ad100001", PKG = "com.example.starpuzzle";
	private Application app;
	/**
	 * Built on the first download and reused afterwards, so a later command reaches the same
	 * service instance; tearDown destroys it.
	 */
	private ServiceController<RGDownloadService> service;

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		app = RuntimeEnvironment.getApplication();
		// tasks is static and outlives each test's service, so entries left by one test would
		// otherwise affect the next.
		RGDownloadService.tasks.clear();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The wall's download command as DownloadHelper passes it on; the service started as Android would. */
	private void download(String url, String ssn, String appId) {
		DownloadHelper.startDownload(AD, url, "Star Puzzle", PKG, app, ssn, appId, "1");
		// Robolectric records service starts without running them, so the intent is taken from the
		// shadow application and delivered through a controller.
		Intent intent = shadowOf(app).getNextStartedService();
		// A repeat command reuses the controller with the new intent, the way Android delivers
		// another start to a running service instead of creating a new one.
		service = service == null ? Robolectric.buildService(RGDownloadService.class, intent).create()
				: service.withIntent(intent);
		service.startCommand(0, 1);
	}

	/**
	 * The name is the MD5 of the URL, so the same URL always maps to the same file; this is how a
	 * cached or partial file is found again.
	 */
	private static File cached(String url) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"renrendownloadapks/" + Md5Helper.md5(url) + ".apk");
	}

	private List<Integer> statuses() {
		List<Integer> list = new ArrayList<Integer>();
		// Iterates a copy, since broadcasts can be added from other threads while this loop runs.
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if ("com.lantetix.download.result.message".equals(i.getAction()) && AD.equals(i.getStringExtra("adid"))) {
				// The list keeps broadcast order, which the first test relies on when it checks
				// the first two entries; -1 marks a result with no status extra.
				list.add(i.getIntExtra("status", -1));
			}
		}
		return list;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, each running queued main-looper work; the
		// final assert fails the test on timeout rather than hanging.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String request(String part) {
		for (String r : new ArrayList<String>(AdServer.requests)) {
			if (r.contains(part)) {
				return r;
			}
		}
		return null;
	}

	private Intent installer() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Consumes the next started activity and counts it only if it is a VIEW intent; otherwise,
		// or when none was started, it returns null.
		return i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
	}

	@Test
	public void downloadsApkToCacheAndOpensInstaller() throws Exception {
		String url = "http://apk.test/dl1/ad100001.apk";
		download(url, "s-dl1", "dlapp1");
		waitUntil(() -> statuses().contains(1));
		assertEquals(6, (int) statuses().get(0));
		assertEquals(3, (int) statuses().get(1));
		assertTrue(statuses().contains(4));
		assertArrayEquals(AdServer.APK, Files.readAllBytes(cached(url).toPath()));
		// Once the download completes, the .tmp partial file must no longer exist.
		assertFalse(new File(cached(url) + ".tmp").exists());
		assertEquals(Uri.fromFile(cached(url)), installer().getData());
		// A completed download keeps its task entry, unlike a pause or an install.
		assertTrue(RGDownloadService.tasks.containsKey(AD));
	}

	@Test
	public void pauseKeepsPartialFileAndNextDownloadResumes() throws Exception {
		// Two marked bytes, one on each side of the 4096 split, make a file stitched from wrong
		// offsets fail the comparison.
		byte[] apk = new byte[8192];
		apk[100] = 1;
		apk[5000] = 2;
		CountDownLatch go = new CountDownLatch(1);
		List<String> ranges = new ArrayList<String>();
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Stripping non-digits turns "bytes=4096-" into 4096; with no Range header the body
			// starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
			OutputStream out = ex.getResponseBody();
			// Sends everything below 4096 at once (nothing when resuming from 4096), then blocks
			// on the latch, so the partial file holds exactly 4096 bytes when the pause is sent.
			out.write(apk, from, Math.max(from, 4096) - from);
			out.flush();
			try {
				go.await(10, TimeUnit.SECONDS);
				out.write(apk, Math.max(from, 4096), apk.length - Math.max(from, 4096));
				out.close();
			} catch (Exception e) {
			}
		});
		slow.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
		try {
			String url = "http://apk.test/slow.apk";
			File part = new File(cached(url) + ".tmp");
			download(url, "s-p", "dlapp2");
			waitUntil(() -> part.length() == 4096);
			DownloadHelper.pauseDownload(AD, app);
			// The pause command also arrives as a service start; it is delivered here with startId
			// 2.
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			// The first response is released only after the pause, so the pause lands
			// mid-transfer.
			go.countDown();
			waitUntil(() -> statuses().contains(2));
			assertFalse(cached(url).exists());
			assertEquals(4096, part.length());
			// the runner broadcasts the pause before it drops the task from the table
			waitUntil(() -> !RGDownloadService.tasks.containsKey(AD));
			assertNull(installer());

			download(url, "s-p", "dlapp2");
			waitUntil(() -> statuses().contains(1));
			// The second request must ask to continue from the partial file's 4096 bytes.
			assertEquals("bytes=4096-", ranges.get(1));
			assertArrayEquals(apk, Files.readAllBytes(cached(url).toPath()));
		} finally {
			System.setProperty("http.proxyPort", port);
			slow.stop(0);
		}
	}

	@Test
	public void cachedApkIsInstalledWithoutDownloading() throws Exception {
		String url = "http://apk.test/cached/ad100001.apk";
		cached(url).getParentFile().mkdirs();
		Files.write(cached(url).toPath(), AdServer.APK);
		DownloadHelper.startDownload(AD, url, "Star Puzzle", PKG, app, "s-c", "dlapp3", "1");
		// With the apk already cached, no service is started and the installer opens directly on
		// the cached file.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Uri.fromFile(cached(url)), installer().getData());
	}

	// The host's query and spend then answer with the points the install credited.
	@Test
	public void installedPackageReportsActivationAndCreditsPoints() throws Exception {
		download("http://apk.test/act/ad100001.apk", "s-act", "dlapp4");
		waitUntil(() -> statuses().contains(1));
		// Imitates the system's package-added broadcast for PKG; idling the main looper delivers
		// it.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(statuses().contains(5));
		assertFalse(RGDownloadService.tasks.containsKey(AD));
		// The activation request credits the offer's 50 points to dlapp4 once for session s-act.
		waitUntil(() -> AdServer.balance("dlapp4") == 50);
		assertTrue(request("ssn_id=s-act").contains("ad_id=ad100001&app_id=dlapp4&"));

		List<String> calls = new CopyOnWriteArrayList<String>();
		RGManager.init(app, "dlapp4", RGDevMode.TEST_MODE);
		RGManager.getInstance().setListener(new RGListener() {
			public void RGLoadSuccessCallback() {}
			public void RGLoadFailedCallback(int code, String reason) {}
			public void RGQueryCallback(boolean ok, long p, String reason) { calls.add("query " + ok + " " + p + " " + reason); }
			public void RGSpendCallback(boolean ok, String reason) { calls.add("spend " + ok + " " + reason); }
			public void RGCloseActionCallback() {}
		});
		RGManager.getInstance().query();
		waitUntil(() -> calls.size() == 1);
		RGManager.getInstance().spend();
		waitUntil(() -> calls.size() == 2);
		RGManager.getInstance().spend();
		waitUntil(() -> calls.size() == 3);
		RGManager.getInstance().destroy();
		// Each callback is awaited before the next call, which fixes the order. The second spend
		// fails because AdServer's consume empties the whole balance on the first spend.
		assertEquals("[query true 50 查询成功, spend true 消费成功, spend false 消费失败]", calls.toString());
		assertEquals(0, AdServer.balance("dlapp4"));
	}

	@Test
	public void wrongPackageInArchiveIsReported() throws Exception {
		String url = "http://apk.test/wrong/ad100001.apk";
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Makes the package manager report a different package for the downloaded file, which
		// should lead to a report naming both packages.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(cached(url).getAbsolutePath(), info);
		download(url, "s-w", "dlapp5");
		waitUntil(() -> request("pn2=com.example.other") != null);
		String report = request("pn2=com.example.other");
		assertTrue(report.contains("pn1=" + PKG) && report.contains("app_id=dlapp5") && report.contains("nid="));
	}
}
