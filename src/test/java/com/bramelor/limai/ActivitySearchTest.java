/*
 * Robolectric tests that drive the launcher search activity end to end against a local API server.
 * setUp starts the server on a free port and points the JVM's HTTP proxy properties at it so the
 * app's requests reach it; each test types a word, presses Enter, and waits on the main looper
 * until the loading tip hides. The tests check the rendered list rows, the activities started by
 * row taps, the popup that switches between course and teacher search, and the toasts for no
 * results or network failure. tearDown stops the server and clears the proxy properties, so each
 * test begins with a fresh server and activity.
 */
package com.bramelor.limai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelor.limai.main.TchInfoActivity;
import com.bramelor.limai.main.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

	private ApiServer server;
	private ActivitySearch activity;

	@Before
	public void setUp() {
		// Port 0 lets the system pick a free port; the server's log output is discarded.
		server = ApiServer.start(0, new PrintStream(new ByteArrayOutputStream()));
		proxyTo(server.port());
		// Started as the launcher: the manifest's MAIN/LAUNCHER activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bramelor.limai");
		// Confirms the manifest's launcher entry is the activity under test before building it.
		assertEquals(ActivitySearch.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist.
		activity = Robolectric.buildActivity(ActivitySearch.class, launch).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so proxy settings don't leak into other tests in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void courseSearchShowsRowsAndTapOpensVideo() {
		assertEquals("课程", text(R.id.tv_home_place));
		// The loading tip starts hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tip).getVisibility());
		ListView lv = search("数学");
		ListAdapter adapter = lv.getAdapter();
		// Two courses match in the server's data for this word.
		assertEquals(2, adapter.getCount());
		assertRow(adapter.getView(0, null, lv), R.id.item_course_title, "高中数学函数精讲",
				R.id.price, "99.00", R.id.couse_num, "1280次", R.id.couse_time, "01: 23: 45");
		assertRow(adapter.getView(1, null, lv), R.id.item_course_title, "初中数学几何入门",
				R.id.price, "49.00", R.id.couse_num, "356次", R.id.couse_time, "00: 45: 30");

		lv.performItemClick(adapter.getView(0, null, lv), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		// Course rows pass the id under the key ID, teacher rows under id.
		assertEquals("101", started.getStringExtra("ID"));

		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void popupPicksTeacherSearchAndTapOpensTeacher() {
		// Switches the search type through the popup under the label.
		choose(R.id.ls);
		assertEquals("老师", text(R.id.tv_home_place));
		ListView lv = search("张");
		ListAdapter adapter = lv.getAdapter();
		assertEquals(2, adapter.getCount());
		assertRow(adapter.getView(0, null, lv), R.id.name, "张明华", R.id.hot, "530");
		assertRow(adapter.getView(1, null, lv), R.id.name, "张雪", R.id.hot, "1024");

		// Taps the second row, so the teacher with id 204 opens.
		lv.performItemClick(adapter.getView(1, null, lv), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TchInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("204", started.getStringExtra("id"));

		choose(R.id.kc);
		assertEquals("课程", text(R.id.tv_home_place));
	}

	@Test
	public void noMatchToastsNotFound() {
		ListView lv = search("物理");
		// An empty answer still leaves an adapter, with zero rows.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals("没有找到相关信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerToastsNetErr() throws Exception {
		int closed;
		// The port is bound and released at once, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		proxyTo(closed);
		search("数学");
		assertEquals(activity.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answerWithoutDataAfterResultsEmptiesTheList() throws Exception {
		ListView lv = search("数学");
		// A one-element array lets the anonymous observer count changes.
		final int[] changed = { 0 };
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noData.createContext("/", ex -> {
			byte[] body = "{\"data\":null}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		noData.start();
		try {
			proxyTo(noData.getAddress().getPort());
			search("数学");
		} finally {
			// Stopped in finally so a failed search doesn't leave the server running.
			noData.stop(0);
		}
		assertEquals("没有找到相关信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
		// the list's adapter tells its views that the rows are gone
		assertEquals(1, changed[0]);
	}

	private static void proxyTo(int port) {
		// The JDK's URL connections send plain-HTTP requests through this proxy, so the local
		// server answers whatever host the app calls.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the popup under the label and taps one of its choices. */
	private void choose(int choice) {
		activity.findViewById(R.id.rl_home_place).performClick();
		// The popup isn't in the activity's view tree, so its choices are found through the
		// application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(choice).performClick();
	}

	/** Types the word, presses Enter as a keyboard does and waits for the answer to land. */
	private ListView search(String word) {
		EditText et = activity.findViewById(R.id.et_home_search);
		et.setText(word);
		// Both key events are sent, as a real keyboard would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		View tip = activity.findViewById(R.id.tip);
		// The tip shows at once, which marks that a request started.
		assertEquals(View.VISIBLE, tip.getVisibility());
		// Waits at most ten seconds for the answer.
		long deadline = System.currentTimeMillis() + 10000;
		while (tip.getVisibility() != View.GONE && System.currentTimeMillis() < deadline) {
			// Runs tasks posted to the main thread; the sleep gives the network thread time to
			// answer.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(View.GONE, tip.getVisibility());
		return activity.findViewById(R.id.lv_search);
	}

	private static void assertRow(View row, Object... idsAndTexts) {
		// Arguments come in pairs, a view id then the text expected in that view.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			assertEquals(idsAndTexts[i + 1],
					((TextView) row.findViewById((Integer) idsAndTexts[i])).getText().toString());
		}
	}
}
