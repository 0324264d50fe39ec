package com.evlador.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bramelor.limai.R;
import com.evlador.android.app.BaseActivity;
import com.evlador.android.app.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckUtilTest {
	private BaseActivity activity;
	private MyApplication app;
	private HttpServer server;
	private final List<String> served = new CopyOnWriteArrayList<String>();
	// each request waits for a permit, so the test sees the state before the download ends
	private final Semaphore gate = new Semaphore(0);

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		app = (MyApplication) activity.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			served.add(ex.getRequestURI().getPath());
			try {
				gate.tryAcquire(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] body = new byte[5000];
			int code = ex.getRequestURI().getPath().equals("/limai.apk") ? 200 : 404;
			ex.sendResponseHeaders(code, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		gate.release(10);
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private Dialog awaitDialog(VersionCheckUtil util, String version, String log) throws Exception {
		util.checkVersion(version, log, url("/limai.apk"));
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void noHigherVersionToastsOnlyWhenAsked() throws Exception {
		// installed versionName is 1.0.0; only the first three parts count, as numbers; a missing part is 0
		String[] versions = { "1.0.0", "0.9.9", "1.0.0.9", "1.0" };
		for (int i = 0; i < versions.length; i++) {
			final int n = i + 1;
			new VersionCheckUtil(activity, true).checkVersion(versions[i], "x", url("/limai.apk"));
			await(() -> ShadowToast.shownToastCount() == n);
			assertEquals("没有发现新版本", ShadowToast.getTextOfLatestToast());
		}
		new VersionCheckUtil(activity, false).checkVersion("1.0.0", "x", url("/limai.apk"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void higherVersionShowsLogAndLaterCancels() throws Exception {
		Dialog d = awaitDialog(new VersionCheckUtil(activity, true), "1.0.10", "修复问题-新增功能");
		assertEquals("发现新版本", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("更新日志：\n修复问题\n新增功能\n想要马上升级吗？(升级将开始下载升级包)",
				((TextView) d.findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("以后再说", ((TextView) d.findViewById(R.id.btn_neg)).getText().toString());

		d.findViewById(R.id.btn_neg).performClick();
		assertTrue(app.canceledUpdate);
		await(() -> !d.isShowing());
		assertTrue(served.isEmpty());
	}

	/**
	 * 马上升级 downloads with progress; under Robolectric getPackageArchiveInfo can't read the
	 * file, so the signature check refuses it: the download is deleted and nothing is opened.
	 */
	@Test
	public void upgradeDownloadsWithProgressAndRefusesUnsignedFile() throws Exception {
		final List<String> events = new CopyOnWriteArrayList<String>();
		VersionCheckUtil util = new VersionCheckUtil(activity, true);
		util.setListener(new VersionCheckUtil.PendingUpdateNotificationListener() {
			public void postNotification() {
				events.add("post");
			}

			public void updateNotification(int progress) {
				events.add("" + progress);
			}
		});
		Dialog d = awaitDialog(util, "2.0.0", "新版");
		assertEquals("马上升级", ((TextView) d.findViewById(R.id.btn_pos)).getText().toString());
		d.findViewById(R.id.btn_pos).performClick();
		assertEquals("正在下载升级包...", ShadowToast.getTextOfLatestToast());
		assertTrue(app.versionIsUpdating);
		gate.release();
		await(() -> !app.versionIsUpdating && events.contains("100"));
		assertEquals("[/limai.apk]", served.toString());
		assertEquals("post", events.get(0));
		File apk = new File(CommonUtil.getInsideStorgePath("update"), "limai.apk");
		assertTrue(apk.getPath().contains("/limai/update/"));
		assertFalse(apk.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(app.canceledUpdate);

		// a failed download clears the updating flag too
		events.clear();
		util.downLoadVersion(url("/missing"));
		assertTrue(app.versionIsUpdating);
		gate.release();
		await(() -> !app.versionIsUpdating);
		assertEquals("post", events.get(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
