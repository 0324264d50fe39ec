package com.evlador.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramelor.limai.R;
import com.evlador.android.adapter.ListViewAdapter;
import com.evlador.android.app.BaseActivity;
import com.evlador.android.model.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonBecomesNestedMaps() {
		HashMap<String, Object> m = CommonUtil.parseJSONString2Map(
				"{\"a\":1,\"s\":\"x\",\"n\":null,\"o\":{\"b\":\"c\"},\"l\":[{\"d\":2},3]}", null);
		assertEquals(1, m.get("a"));
		assertEquals("x", m.get("s"));
		assertEquals("null", m.get("n").toString());
		assertEquals(map("b", "c"), m.get("o"));
		// objects in a list become maps, plain values sit under "key"
		assertEquals(Arrays.asList(map("d", 2), map("key", 3)), m.get("l"));

		assertEquals(map("x", 1), CommonUtil.parseJSONString2Map("{\"data\":{\"x\":1}}", "data"));
		assertEquals(map("data", "null"), CommonUtil.parseJSONString2Map("{\"data\":null}", "data"));
		assertTrue(CommonUtil.parseJSONString2Map("not json", null).isEmpty());

		HashMap<String, Object> q = CommonUtil.map2string(map("k", "v", "m", map("a", 1),
				"l", new ArrayList<Object>(Arrays.asList(map("b", 2)))));
		assertEquals("\"v\"", q.get("\"k\""));
		assertEquals(map("\"a\"", "\"1\""), q.get("\"m\""));
		assertEquals(Arrays.asList(map("\"b\"", "\"2\"")), (List<Map<String, Object>>) q.get("\"l\""));
	}

	@Test
	public void userInfoIsSavedAndRead() {
		CommonUtil.saveUserInfo(context, "li", "pw", true);
		UserInfo u = CommonUtil.getUserInfo(context);
		assertEquals("li", u.getUserName());
		assertEquals("pw", u.getUserPwd());
		assertTrue(u.isAutoFlag());
		assertEquals("", u.getTrueName());

		// null leaves the saved value
		CommonUtil.saveUserInfo(context, null, "pw2", "李四", true, "s1");
		CommonUtil.saveUserFlag(context, false);
		u = CommonUtil.getUserInfo(context);
		assertEquals("li", u.getUserName());
		assertEquals("pw2", u.getUserPwd());
		assertEquals("李四", u.getTrueName());
		assertEquals("s1", u.getUserSign());
		assertFalse(u.isAutoFlag());

		CommonUtil.saveUserSign(context, "s2");
		assertEquals("s2", CommonUtil.getUserInfo(context).getUserSign());
	}

	@Test
	public void timesConvert() {
		assertEquals(3723, CommonUtil.time2Msecs("01:02:03"));
		assertEquals("01:02:03", CommonUtil.msecs2Time(3723000L));
	}

	@Test
	public void listHelpers() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(
				Arrays.asList(map("n", "1"), map("n", "3"), map("n", "2")));
		List<HashMap<String, Object>> sorted = CommonUtil.listSort(list, "n");
		assertEquals(Arrays.asList(map("n", "3"), map("n", "2"), map("n", "1")), sorted);
		assertTrue(list.isEmpty());
		assertEquals(Arrays.asList(map("n", "1"), map("n", "2"), map("n", "3")), CommonUtil.listTrans(sorted));

		HashMap<String, Object> d = map("a", "x", "b", null, "c", "null", "e", "false", "f", "");
		for (String k : new String[] { "b", "c", "e", "zz" }) {
			assertEquals("", CommonUtil.getValueFromData(d, k));
			assertEquals("-", CommonUtil.getValueFromDataWith(d, k, "-"));
		}
		assertEquals("", CommonUtil.getValueFromData(null, "a"));
		assertEquals("-", CommonUtil.getValueFromDataWith(null, "a", "-"));
		assertEquals("-", CommonUtil.getValueFromDataWith(d, "f", "-"));
		assertEquals("x", CommonUtil.getValueFromData(d, "a"));
		assertEquals("x", CommonUtil.getValueFromDataWith(d, "a", "-"));

		MatrixCursor c = new MatrixCursor(new String[] { "id", "name", "other" });
		c.addRow(new Object[] { 1, "a", "o" });
		c.addRow(new Object[] { 2, "b", "o" });
		assertEquals(Arrays.asList(map("id", "1", "name", "a"), map("id", "2", "name", "b")),
				CommonUtil.getDataFromCursor(c, new String[] { "id", "name" }));
		assertNull(CommonUtil.getDataFromCursor(null, new String[] { "id" }));

		assertArrayEquals(new String[] { "a", "b", "c" },
				CommonUtil.concatAll(new String[] { "a" }, new String[] { "b", "c" }, new String[0]));
		assertTrue(CommonUtil.equals("b", new Object[] { "a", "b" }));
		assertFalse(CommonUtil.equals("z", new Object[] { "a", "b" }));
		assertTrue(CommonUtil.isEmpty(null));
		assertTrue(CommonUtil.isEmpty("  "));
		assertFalse(CommonUtil.isEmpty("x"));
	}

	@Test
	public void translateInfoAndMd5() throws Exception {
		assertEquals("连接超时", CommonUtil.translateInfo("socketTimeout"));
		assertEquals("未知地址，请检查网络连接", CommonUtil.translateInfo("unknownHost"));
		assertEquals("连接失败", CommonUtil.translateInfo("connectFailed"));
		assertEquals("网络连接失败", CommonUtil.translateInfo("other"));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.MD5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtil.MD5(""));
		// a Chinese string gives the digest of its UTF-8 bytes
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest("数学".getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), CommonUtil.MD5("数学"));
		assertEquals("90/01/", CommonUtil.getNameMD5Path("900150983cd24fb0d6963f7d28e17f72"));
	}

	@Test
	public void pathsAreMadeWhereTheAppKeepsFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sd + "/com.bramelor.limai/files/", CommonUtil.getRootFilePath(context));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("/data/data/com.bramelor.limai/files/", CommonUtil.getRootFilePath(context));

		Activity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		String sandbox = CommonUtil.getSandboxPath("pics");
		assertEquals(a.getFilesDir().getPath() + "/pics", sandbox);
		assertTrue(new File(sandbox).isDirectory());
		String inside = CommonUtil.getInsideStorgePath("update");
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/limai/update", inside);
		assertTrue(new File(inside).isDirectory());
	}

	@Test
	public void checkNetStateNeedsAConnectedNetwork() {
		ShadowConnectivityManager cm = shadowOf(
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Robolectric's default: mobile connected, wifi not
		assertTrue(CommonUtil.checkNetState(context));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(CommonUtil.checkNetState(context));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(CommonUtil.checkNetState(context));
		cm.setDefaultNetworkActive(false);
		assertFalse(CommonUtil.checkNetState(context));
	}

	@Test
	public void listViewHeightIsTheSumOfItsRows() {
		ListView lv = new ListView(context);
		lv.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		assertEquals(0, CommonUtil.setListViewHeightBasedOnChildren(lv, false));
		ListViewAdapter adapter = new ListViewAdapter(context, R.layout.layout_svprogresshud,
				WidgetParseUtil.setListViews(new String[] { "msg" }, new String[] { "TextView" },
						new int[] { R.id.tvMsg }));
		lv.setAdapter(adapter);
		adapter.setListMap(new ArrayList<HashMap<String, Object>>(Arrays.asList(map("msg", "一"))));
		int one = CommonUtil.setListViewHeightBasedOnChildren(lv, false);
		assertTrue(one > 0);
		adapter.setListMap(new ArrayList<HashMap<String, Object>>(Arrays.asList(map("msg", "一"), map("msg", "二"))));
		assertEquals(2 * one + lv.getDividerHeight(), CommonUtil.setListViewHeightBasedOnChildren(lv, false));
		assertEquals(2 * one + lv.getDividerHeight(), lv.getLayoutParams().height);
		assertEquals(0, CommonUtil.setListViewHeightBasedOnChildren(lv, true));
		assertEquals(0, lv.getLayoutParams().height);
	}
}
