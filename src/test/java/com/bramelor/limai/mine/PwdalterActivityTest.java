/*
 * Drives PwdalterActivity, started with a phone number in the phone extra, against an SmsServer
 * created before each test and stopped after it. Each action's outcome is checked through the
 * message toastAfter returns. One test runs a refused change and then an accepted one. The other
 * covers the local password checks, an unknown phone and the back view.
 */
package com.bramelor.limai.mine;

import static com.bramelor.limai.mine.SmsServer.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bramelor.limai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PwdalterActivityTest {

	private SmsServer sms;

	@Before
	public void setUp() {
		sms = new SmsServer();
	}

	@After
	public void tearDown() {
		sms.stop();
	}

	private PwdalterActivity start(String phone) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PwdalterActivity.class)
				.putExtra("phone", phone);
		return Robolectric.buildActivity(PwdalterActivity.class, intent).setup().get();
	}

	@Test
	public void changesThePasswordWithTheSentCode() throws Exception {
		PwdalterActivity activity = start("13800138000");
		assertEquals("13800138000",
				((TextView) activity.findViewById(R.id.findpwd_phone_tv)).getText().toString());
		assertEquals("发送成功", toastAfter(activity.findViewById(R.id.findpwd_getauthcode)));
		// The code SmsServer reports for this number, used for the accepted attempt.
		String sent = sms.lastCode("13800138000");

		EditText code = activity.findViewById(R.id.findpwd_authcode_et);
		EditText password = activity.findViewById(R.id.findpwd_psd_et);
		TextView finish = activity.findViewById(R.id.findpwd_finish_tv);
		// 6 characters pass the check and reach the server, which refuses the wrong code
		code.setText(sent.equals("111111") ? "222222" : "111111");
		password.setText("654321");
		assertEquals("修改密码失败", toastAfter(finish));
		assertFalse(activity.isFinishing());

		code.setText(sent);
		// 16 characters is the longest length accepted; the other test shows that 17 is refused.
		password.setText("abcdefgh12345678");
		assertEquals("修改密码成功", toastAfter(finish));
		// Success ends with result code 1; leaving through rl_back gives code 2.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesBadPasswordsAndUnknownPhoneAndBackGivesResult2() throws Exception {
		PwdalterActivity activity = start("13900139000");
		assertEquals("该手机号不存在", toastAfter(activity.findViewById(R.id.findpwd_getauthcode)));

		EditText password = activity.findViewById(R.id.findpwd_psd_et);
		TextView finish = activity.findViewById(R.id.findpwd_finish_tv);
		// "abc 1234" has a valid length of 8, so only its space can cause the refusal.
		password.setText("abc 1234");
		assertEquals("密码不能包含空格", toastAfter(finish));
		// 5 and 17 characters sit just outside the accepted range of 6 to 16.
		password.setText("12345");
		assertEquals("密码必须大于5位小于17位", toastAfter(finish));
		password.setText("abcdefgh123456789");
		assertEquals("密码必须大于5位小于17位", toastAfter(finish));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.rl_back).performClick();
		assertEquals(2, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
