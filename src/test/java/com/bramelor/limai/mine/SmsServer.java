package com.bramelor.limai.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in API server reached through the JVM proxy setting, and the messages it "sends". */
class SmsServer {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Everything the server prints goes to out, which lastCode scans for sent messages.
	 */
	final ApiServer server = ApiServer.start(0, new PrintStream(out, true));

	SmsServer() {
		// These JVM-wide properties route plain HTTP requests through the server and outlive the
		// test, so every test must end with stop.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	private boolean down;

	/** Stops answering; the proxy setting stays, so the app finds nothing there. */
	void down() {
		// The flag keeps a second down, or stop after down, from stopping the server again.
		if (!down) {
			server.stop();
		}
		down = true;
	}

	void stop() {
		down();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The code in the last message sent to the phone, as its owner reads it. */
	String lastCode(String phone) throws Exception {
		Pattern sms = Pattern.compile("(?m)^\\[sms\\] " + phone + " 验证码 (\\d+)$");
		String code = null;
		Matcher m = sms.matcher(new String(out.toByteArray(), StandardCharsets.UTF_8));
		// Only the last match is kept, so a later message to the same phone replaces earlier
		// codes.
		while (m.find()) {
			code = m.group(1);
		}
		assertNotNull("no code sent to " + phone, code);
		return code;
	}

	/** Runs the main looper until the condition holds (work on other threads), up to 10 s. */
	static void await(String what, Callable<Boolean> cond) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Clicks the view and returns the toast it leads to. */
	static String toastAfter(View v) throws Exception {
		// Without the reset, a toast left from an earlier click would end the wait at once.
		ShadowToast.reset();
		v.performClick();
		await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
