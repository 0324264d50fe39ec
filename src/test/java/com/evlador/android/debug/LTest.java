package com.evlador.android.debug;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LTest {

	@After
	public void tearDown() {
		L.isOpen = true;
	}

	@Test
	public void logsOnlyWhileOpen() {
		L.isOpen = true;
		L.v("LT", "v");
		L.d("LT", "d");
		L.i("LT", "i");
		L.w("LT", "w");
		L.e("LT", "e");
		L.e("LT", "x", new Exception());
		int n = ShadowLog.getLogsForTag("LT").size();
		assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("LT").get(0).type);
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("LT").get(5).type);
		// the throwable form logs the message with the exception, then one line per stack frame
		assertEquals("x: java.lang.Exception", ShadowLog.getLogsForTag("LT").get(5).msg);
		assertEquals(6 + new Exception().getStackTrace().length, n);

		L.isOpen = false;
		L.v("LT", "v");
		L.d("LT", "d");
		L.i("LT", "i");
		L.w("LT", "w");
		L.e("LT", "e");
		L.e("LT", "x", new Exception());
		assertEquals(n, ShadowLog.getLogsForTag("LT").size());
	}
}
