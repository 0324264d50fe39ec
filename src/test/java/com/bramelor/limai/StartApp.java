/*
 * Boots the application in the JVM. An ApiServer is started first, and the http proxy properties
 * are pointed at its port, so the app's plain http calls go there. The manifest's launch intent
 * then names the activity class that Robolectric builds. print walks the views from the content
 * root, and collect flattens each list row into one line; the finally block stops the server on
 * every path.
 */
package com.bramelor.limai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * Starts the app in its host: mvn -q test -Dtest=StartApp [-Dword=WORD -Dtype=course|teacher]
 * Robolectric creates MyApplication and the manifest's launcher activity, with stubs/api-server
 * running and the JVM proxy pointing at it, and this prints what the screen shows; given a word,
 * it picks the type in the popup, types the word, presses Enter and prints the rows that come
 * back. Its name keeps it out of plain test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port actually in use is read back through port() for the proxy setting.
		ApiServer server = ApiServer.start(0, System.out);
		// These are the standard JVM proxy properties HttpURLConnection reads for http; https
		// requests are not routed by them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// asSubclass throws ClassCastException if the launch component is not an Activity.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("app " + app.getClass().getName() + ", API stand-in on 127.0.0.1:" + server.port());
			System.out.println("screen " + launcher.getSimpleName() + " (" + activity.getTitle() + "):");
			print(activity, activity.findViewById(android.R.id.content));

			String word = System.getProperty("word", "");
			// With no word, the run ends after printing the first screen; finally still stops the
			// server.
			if (word.isEmpty()) {
				return;
			}
			String type = System.getProperty("type", "course");
			if (!type.equals("course") && !type.equals("teacher")) {
				throw new IllegalArgumentException("-Dtype must be course or teacher, not " + type);
			}
			// The click opens a popup; the latest PopupWindow's kc view picks course and its ls
			// view picks teacher.
			activity.findViewById(R.id.rl_home_place).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView()
					.findViewById(type.equals("course") ? R.id.kc : R.id.ls).performClick();
			EditText et = activity.findViewById(R.id.et_home_search);
			et.setText(word);
			// Enter goes in as a down event and then an up event, one whole key press.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			System.out.println("search " + ((TextView) activity.findViewById(R.id.tv_home_place)).getText()
					+ " \"" + word + "\" + Enter:");
			View tip = activity.findViewById(R.id.tip);
			print(activity, tip);
			// Waits up to 15 seconds for tip to stop being visible. Each round runs the main
			// looper, so replies posted from background threads get handled, then sleeps 50 ms to
			// give those threads time to run.
			long deadline = System.currentTimeMillis() + 15000;
			while (tip.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("answer:");
			print(activity, activity.findViewById(android.R.id.content));
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop();
		}
	}

	/** Prints each text view by id (hidden ones marked) and each list's rows. */
	private static void print(Activity activity, View v) {
		// ListView must be tested before ViewGroup because it is one; EditText takes the TextView
		// branch.
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			ListAdapter adapter = lv.getAdapter();
			int n = adapter == null ? 0 : adapter.getCount();
			System.out.println("  " + name(activity, v) + ": " + n + " rows");
			// Rows come from getView with a null convertView, so every adapter row prints, not
			// just the rows laid out on screen.
			for (int i = 0; i < n; i++) {
				List<String> texts = new ArrayList<String>();
				collect(adapter.getView(i, null, lv), texts);
				System.out.println("    " + (i + 1) + ". " + String.join(" | ", texts));
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty EditText prints its hint instead; any other TextView prints its text in
			// quotes, even when the text is empty.
			String shown = tv.getText().length() > 0 || !(tv instanceof EditText) ? "\"" + tv.getText() + "\""
					: "(hint \"" + tv.getHint() + "\")";
			// Only the view's own visibility is read, so a visible child of a hidden parent prints
			// without the mark.
			System.out.println("  " + name(activity, v) + ": " + shown
					+ (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(activity, ((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Gathers the non-empty texts in the order the row's view tree holds them.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView) {
			if (((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Views without an id are printed under their class's simple name.
	 */
	private static String name(Activity activity, View v) {
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName()
				: activity.getResources().getResourceEntryName(v.getId());
	}
}
