/*
 * Tests RegisterActivity's form against a new SmsServer per test. It covers sending a code and its
 * countdown, a full registration, the input checks, a wrong code, an unreachable server, a reply
 * that is not JSON, and the fields' checks on losing focus. setUp keeps the activity's views in
 * fields, and tearDown waits out any countdown thread before the next test.
 */
package com.bramelor.limai.mine;

import static com.bramelor.limai.mine.SmsServer.await;
import static com.bramelor.limai.mine.SmsServer.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bramelor.limai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private SmsServer sms;
	private RegisterActivity activity;
	private EditText phone, code, password;
	private Button sendVf;
	private CheckBox agree;
	private TextView register;

	@Before
	public void setUp() {
		sms = new SmsServer();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		phone = activity.findViewById(R.id.register_uname_et);
		code = activity.findViewById(R.id.register_authcode_et);
		password = activity.findViewById(R.id.register_psw_et);
		sendVf = activity.findViewById(R.id.sendVf);
		agree = activity.findViewById(R.id.register_agree_cb);
		register = activity.findViewById(R.id.register_register_tv);
	}

	@After
	public void tearDown() throws Exception {
		sms.stop();
		// A countdown left running would post to this activity during the next test: end it.
		java.lang.reflect.Field vfTime = RegisterActivity.class.getDeclaredField("vfTime");
		vfTime.setAccessible(true);
		// vfTime is private, so reflection sets it to a value far below zero.
		vfTime.setInt(activity, -100);
		// Each live thread running code of a nested or anonymous RegisterActivity class is joined
		// for up to 5 seconds; break stops at the first matching frame, so each thread is joined
		// at most once.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				if (frame.getClassName().startsWith(RegisterActivity.class.getName() + "$")) {
					t.getKey().join(5000);
					break;
				}
			}
		}
		// Runs whatever those threads posted before they ended, while this activity still exists.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * tvMsg is the loading mark; null means it has been taken off the screen.
	 */
	private TextView hud() {
		return activity.findViewById(R.id.tvMsg);
	}

	@Test
	public void registersWithTheSentCode() throws Exception {
		assertEquals("发送验证码", sendVf.getText().toString());
		phone.setText("13900139000");
		assertEquals("发送成功", toastAfter(sendVf));
		// The button must read 5, one more digit and the fixed suffix, so the countdown has begun
		// and is in its fifties.
		await("the countdown", () -> sendVf.getText().toString().matches("5\\d秒可重发"));
		assertFalse(sendVf.isEnabled());

		code.setText(sms.lastCode("13900139000"));
		password.setText("abc123");
		((EditText) activity.findViewById(R.id.register_invite_et)).setText("VIP8");
		agree.setChecked(true);
		assertEquals("注册成功", toastAfter(register));
		assertTrue(activity.isFinishing());
		// No loading mark is left behind after a successful registration.
		assertNull(hud());
	}

	@Test
	public void refusesBadInput() throws Exception {
		// Ten digits are refused as malformed; 13800138000 is refused as already registered.
		phone.setText("1390013900");
		assertEquals("手机号码填写不正确", toastAfter(sendVf));
		phone.setText("13800138000");
		assertEquals("该手机号已经注册过了", toastAfter(sendVf));

		// the register button answers only while the agreement is checked
		phone.setText("13900139000");
		code.setText("000000");
		password.setText("abc123");
		// Clearing toasts first means a null after the click shows this click produced none.
		ShadowToast.reset();
		register.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(hud());
		agree.setChecked(true);
		// Checking and then unchecking the box leaves the button ignoring clicks again.
		agree.setChecked(false);
		register.performClick();
		assertNull(hud());

		agree.setChecked(true);
		// With the box checked, an empty code gets the incomplete-form message.
		code.setText("");
		assertEquals("请填写完整", toastAfter(register));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refusesAWrongCodeAndAnUnreachableServer() throws Exception {
		phone.setText("13900139000");
		assertEquals("发送成功", toastAfter(sendVf));
		String sent = sms.lastCode("13900139000");
		code.setText(sent.equals("111111") ? "222222" : "111111");
		password.setText("abc123");
		agree.setChecked(true);
		ShadowToast.reset();
		register.performClick();
		// Right after the click, before any reply, the loading mark shows its text.
		assertEquals("加载中...", hud().getText().toString());
		await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注册失败,可能验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(hud());
		assertFalse(activity.isFinishing());

		// After sms.down() the request gets no answer, so the activity shows R.string.net_err and
		// removes the loading mark.
		sms.down();
		code.setText(sent);
		assertEquals(activity.getString(R.string.net_err), toastAfter(register));
		assertNull(hud());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aReplyThatIsNotJsonTakesTheLoadingMarkAway() throws Exception {
		// A local server on a free port answers every path with status 200 and an HTML body.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html>busy</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		// Only http.proxyPort is changed here, pointing the JVM's http proxy port at this server.
		System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
		try {
			phone.setText("13900139000");
			code.setText("123456");
			password.setText("abc123");
			agree.setChecked(true);
			assertEquals(activity.getString(R.string.json_err_build), toastAfter(register));
		} finally {
			page.stop(0);
		}
		assertNull(hud());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fieldsEmptyThemselvesOnLeavingAndBackFinishes() throws Exception {
		// Leaving phone holding ten digits empties it and shows an error hint; leaving password
		// holding Chinese text does the same.
		phone.setText("1390013900");
		password.setText("密码");
		phone.requestFocus();
		password.requestFocus();
		assertEquals("", phone.getText().toString());
		assertEquals("请输入正确的手机号", phone.getHint().toString());
		code.requestFocus();
		assertEquals("", password.getText().toString());
		assertEquals("密码不允许输入中文", password.getHint().toString());

		// Valid values survive losing focus, and the hints stay on or go back to their prompts.
		phone.setText("13900139000");
		password.setText("abc123");
		phone.requestFocus();
		assertEquals("请输入手机号", phone.getHint().toString());
		password.requestFocus();
		assertEquals("13900139000", phone.getText().toString());
		assertEquals("请输入手机号", phone.getHint().toString());
		code.requestFocus();
		assertEquals("abc123", password.getText().toString());
		assertEquals("请输入密码", password.getHint().toString());

		activity.findViewById(R.id.rl_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
