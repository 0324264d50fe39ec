/*
 * Static helpers used across the app: null-tolerant reads from row maps, sorting and reversing
 * lists of maps, reading and writing user fields in the "user_info" SharedPreferences, time and
 * path helpers, and a network check. JSON objects are turned into nested HashMaps and Lists by
 * parseJSON2Map, and map2string goes the other way by wrapping keys and scalar values in quote
 * characters. getDataFromCursor turns query rows into maps of strings, and SqliteDBUtil.outUpgrade
 * reads the upgrade table through it. Other helpers size a ListView to its items, join arrays and
 * build MD5 hex digests with two-level directory prefixes.
 */
package com.evlador.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlador.android.adapter.ListViewAdapter;
import com.evlador.android.app.AppManager;
import com.evlador.android.model.UserInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：通用工具类 此类封装相关的通用方法
 */
public class CommonUtil {

	/**
	 * 功能：判断是否空 参数：判断对象
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		// Uses toString, so a whitespace-only string is empty, while an object whose text is "0"
		// is not.
		if (obj == null || obj.toString().trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 功能：判断选项是否在选项数组中 参数：判断选项，数组 返回值：布尔值
	 * 
	 * @param c
	 * @param objs
	 * @return
	 */
	public static boolean equals(Object c, Object[] objs) {
		// Calls c.equals, so c must not be null, while null elements in objs are fine; an empty
		// array gives false.
		for (int i = 0; i < objs.length; i++) {
			if (c.equals(objs[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 功能：根据关键字，将代入的list进行排序,按照从大到小排列，代入的list会被清空
	 * 
	 * @param listMap
	 *            代入的list
	 * @param key
	 *            排序的关键字,int型
	 * @return
	 */
	public static List<HashMap<String, Object>> listSort(
			List<HashMap<String, Object>> listMap, String key) {
		// Selection sort in descending order by an int-parsed key, emptying the input as it goes.
		// Because ">=" keeps the last of equal keys, ties come out in reverse input order: keys
		// [3,5,5] yield the item at index 2, then the one at index 1, then the one at index 0.
		List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		while (listMap.size() > 0) {
			int max = 0;
			int maxNum = 0;
			for (int i = 0; i < listMap.size(); i++) {
				if (i == 0) {
					max = 0;
					maxNum = Integer.parseInt(listMap.get(i).get(key)
							.toString());
				} else {
					if (Integer.parseInt(listMap.get(i).get(key).toString()) >= maxNum) {
						max = i;
						maxNum = Integer.parseInt(listMap.get(i).get(key)
								.toString());
					}
				}
			}
			resultList.add(listMap.get(max));
			listMap.remove(max);
		}
		return resultList;
	}

	/**
	 * 功能：对代入的listMap进行颠倒
	 * 
	 * @param listMap
	 * @return
	 * 
	 */
	public static List<HashMap<String, Object>> listTrans(
			List<HashMap<String, Object>> listMap) {
		// Builds a new list in reverse order, holding the same map objects; the input list itself
		// is left unchanged.
		List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listMap.size(); i++)
			resultList.add(listMap.get(listMap.size() - 1 - i));
		return resultList;
	}

	/**
	 * 功能：判断map中是否含有该字段
	 * 
	 * @param data
	 * @param string
	 * @return
	 */
	public static String getValueFromData(HashMap<String, Object> data,
			String string) {
		// A null map, a missing key, a null value, or a value whose text is "null" or "false" all
		// give "", so a Boolean false also reads as "".
		if (data == null) {
			return "";
		} else {
			if (!data.containsKey(string)) {
				return "";
			} else {
				if (data.get(string) == null) {
					return "";
				} else {
					if (data.get(string).toString().equals("null")) {
						return "";
					} else {
						if (data.get(string).toString().equals("false")) {
							return "";
						} else {
							return data.get(string).toString();
						}
					}
				}
			}
		}
	}

	/**
	 * 功能：判断map中是否含有该字段,如不存在，则返回其他数据
	 * 
	 * @param data
	 * @param string
	 * @return
	 */
	public static String getValueFromDataWith(HashMap<String, Object> data,
			String string, String otherString) {
		// The same checks as getValueFromData, plus an empty string, select the fallback; a
		// whitespace-only value is still returned as is.
		if ((data == null) || (!data.containsKey(string))
				|| (data.get(string) == null)
				|| (data.get(string).toString().equals("null"))
				|| (data.get(string).toString().equals("false"))
				|| (data.get(string).toString().equals(""))) {
			return otherString;
		} else {
			return data.get(string).toString();
		}
	}

	/**
	 * 功能：将接受数据的错误信息翻译
	 * 
	 * @param string
	 * @return
	 */
	public static String translateInfo(String string) {
		// The code must not be null; any code other than the three listed maps to the generic
		// network failure text.
		String r1;
		if (string.equals("socketTimeout")) {
			r1 = "连接超时";
		} else {
			if (string.equals("unknownHost")) {
				r1 = "未知地址，请检查网络连接";
			} else {
				if (string.equals("connectFailed")) {
					r1 = "连接失败";
				} else {
					r1 = "网络连接失败";
				}
			}
		}
		return r1;
	}

	/**
	 * 功能：保存用户信息
	 * 
	 * @param userName
	 * @param userPwd
	 */
	public static void saveUserInfo(Context context, String userName,
			String userPwd, boolean autoFlag) {
		// Always writes all three keys, replacing whatever was stored before.
		SharedPreferences pre = context.getSharedPreferences("user_info",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("userName", userName);
		editor.putString("userPwd", userPwd);
		editor.putBoolean("autoFlag", autoFlag);
		editor.commit();
	}

	/**
	 * 功能：保存用户信息，这里可修改真实用户姓名
	 * 
	 * @param userName
	 * @param userPwd
	 * @param truename
	 */
	public static void saveUserInfo(Context context, String userName,
			String userPwd, String truename, boolean auto, String userSign) {
		// Null strings leave the stored values untouched, while autoFlag is written on every call;
		// saveUserFlag relies on this to change only the flag.
		SharedPreferences pre = context.getSharedPreferences("user_info",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		if (userName != null) {
			editor.putString("userName", userName);
		}
		if (userPwd != null) {
			editor.putString("userPwd", userPwd);
		}
		if (truename != null) {
			editor.putString("trueName", truename);
		}
		editor.putBoolean("autoFlag", auto);
		if (userSign != null) {
			editor.putString("userSign", userSign);
		}
		editor.commit();
	}

	/**
	 * 功能：保存用户状态
	 * 
	 * @param context
	 * @param auto
	 */
	public static void saveUserFlag(Context context, boolean auto) {
		saveUserInfo(context, null, null, null, auto, null);
	}

	/**
	 * 功能：保存用户标识
	 * 
	 * @param context
	 * @param userSign
	 */
	public static void saveUserSign(Context context, String userSign) {
		SharedPreferences pre = context.getSharedPreferences("user_info",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("userSign", userSign);
		editor.commit();
	}

	/**
	 * 功能：获取用户信息
	 */
	public static UserInfo getUserInfo(Context context) {
		// Keys that were never saved read as "" and autoFlag as false.
		SharedPreferences pre = context.getSharedPreferences("user_info",
				android.content.Context.MODE_PRIVATE);
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(pre.getString("userName", ""));
		userInfo.setUserPwd(pre.getString("userPwd", ""));
		userInfo.setTrueName(pre.getString("trueName", ""));
		userInfo.setUserSign(pre.getString("userSign", ""));
		userInfo.setAutoFlag(pre.getBoolean("autoFlag", false));
		return userInfo;
	}

	/**
	 * 功能：将时分秒转换成总秒数
	 * 
	 * @param t
	 * @return
	 */
	public static long time2Msecs(String t) {
		// Expects "H:M:S" and returns total seconds, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723;
		// fewer than three parts throws.
		long tms = 0;
		String[] my = t.split(":");
		int h = Integer.parseInt(my[0]);
		int m = Integer.parseInt(my[1]);
		int s = Integer.parseInt(my[2]);
		tms = h * 3600 + m * 60 + s;
		return tms;
	}

	/**
	 * 将一个long类型的毫秒数字转变为时分秒显示
	 * 
	 * @param l
	 * @return
	 */
	public static String msecs2Time(long l) {
		// Formatting in GMT keeps the device zone from shifting the result, e.g. 3723000 gives
		// "01:02:03"; HH is the hour of the day, so 90000000 (25 hours) shows as "01:00:00".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(l);
	}

	/** 判断是否存在sd卡 **/
	public static boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts; a card mounted read-only gives false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 返回sdcard或者手机的根路径
	 * 
	 * @return
	 */
	public static String getRootFilePath(Context context) {
		// Gives <external root>/<package>/files/ when storage is mounted, otherwise <data
		// dir>/data/<package>/files/, always ending with a slash.
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + context.getPackageName() + "/files/"; // filePath:/sdcard/
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/"
					+ context.getPackageName() + "/files/"; // filePath:
															// /data/data/
		}
	}

	/**
	 * 功能：获取sandbox路径
	 * 
	 * @param 文件夹名称
	 * @return
	 */
	public static String getSandboxPath(String file) {
		// Needs AppManager to have a current activity; the directory is created before its path is
		// returned.
		String path = AppManager.getAppManager().currentActivity()
				.getFilesDir().getPath()
				+ "/" + file;
		FileHelper.createDirectory(path);
		return path;
	}

	/**
	 * 功能：获取内部存储路径
	 * 
	 * @param 文件夹名称
	 * @return
	 */
	public static String getInsideStorgePath(String folder) {
		// Builds external storage root + the "folder_name" string resource + folder and creates
		// it, whether or not hasSDCard reports a mounted card.
		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ ResourceUtil.getStringById((AppManager.getAppManager()
						.currentActivity()), "folder_name") + "/" + folder;
		FileHelper.createDirectory(path);
		return path;
	}

	/**
	 * 功能：一个方法用来测试网络的连接状态
	 * 
	 * @param context
	 * @return true or false
	 */
	public static boolean checkNetState(Context context) {
		// True as soon as any network reports CONNECTED; no connectivity service or no network
		// info gives false.
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						break;
					}
				}
			}
		}
		return netstate;
	}

	/**
	 * 转化json
	 * 
	 * @param jsonStr
	 * @param key
	 * @return HashMap<String, Object>
	 */
	public static HashMap<String, Object> parseJSONString2Map(String jsonStr,
			String key) {
		// Malformed JSON yields an empty map rather than null.
		HashMap<String, Object> result = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			result = parseJSON2Map(json, key);
		} catch (JSONException e) {
			result = new HashMap<String, Object>();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将json解析出map，如果json相关的key为null，还是会保存进去，只不过值是string类型的"null"
	 */
	public static HashMap<String, Object> parseJSON2Map(JSONObject json,
			String key) {
		// With a null key the whole object is converted; otherwise key must name a nested object,
		// and a JSON null there gives {key="null"}. Only JSONException is caught here.
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject thisJson = null;
			if (key == null) {
				thisJson = json;
			} else {
				// json里key为空将读出字符串"null"
				if (json.isNull(key)) {
					result.put(key, "null");
					return result;
				} else {
					thisJson = (JSONObject) json.get(key);
				}
			}
			Iterator<String> it = thisJson.keys();
			while (it.hasNext()) {
				String thiskey = it.next();
				Object value = thisJson.get(thiskey);
				// Object elements are converted recursively, and other elements are wrapped under
				// "key", e.g. [1,{"a":2}] becomes [{key=1},{a=2}].
				if (value instanceof JSONArray) { // 处理List
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < ((JSONArray) value).length(); i++) {
						if (((JSONArray) value).get(i) instanceof JSONObject) {
							list.add(parseJSON2Map(
									((JSONArray) value).getJSONObject(i), null));
						} else {
							HashMap<String, Object> temp = new HashMap<String, Object>();
							temp.put("key", ((JSONArray) value).get(i));
							list.add(temp);
						}
					}
					result.put(thiskey, list);
				} else if (value instanceof JSONObject) { // 处理Map
					// Recursing with the parent and this key returns the nested object's own
					// entries, so {"u":{"n":"x"}} becomes {u={n=x}}.
					result.put(thiskey, parseJSON2Map(thisJson, thiskey));
				} else if (value == null) {
					result.put(thiskey, "null");
				} else { // 处理String
					result.put(thiskey, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 功能：将map组装成目标json串
	 */
	public static HashMap<String, Object> map2string(HashMap<String, Object> map) {
		// Wraps every key, and every value that is neither a List nor a Map, in literal double
		// quotes, recursing into nested lists and maps: {a=1} becomes a map from "\"a\"" to
		// "\"1\"". Nested maps and list elements must be HashMaps for the casts to hold.
		HashMap<String, Object> targetMap = new HashMap<String, Object>();
		for (String key : map.keySet()) {
			if (map.get(key) instanceof List) {
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> lm = (List<HashMap<String, Object>>) map
						.get(key);
				List<HashMap<String, Object>> tlm = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < lm.size(); i++) {
					HashMap<String, Object> lmi = lm.get(i);
					tlm.add(map2string(lmi));
				}
				targetMap.put("\"" + key + "\"", tlm);
			} else if (map.get(key) instanceof Map) {
				HashMap<String, Object> m = (HashMap<String, Object>) map
						.get(key);
				m = map2string(m);
				targetMap.put("\"" + key + "\"", m);
			} else
				targetMap.put("\"" + key + "\"", "\"" + map.get(key) + "\"");
		}
		return targetMap;
	}

	/**
	 * 功能：利用cursor获取相关字段的数据，并保存在list中
	 * 
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public static List<HashMap<String, Object>> getDataFromCursor(
			Cursor cursor, String[] columnName) {
		// A null cursor gives null rather than an empty list. Every column is read as a string,
		// and the cursor is left open for the caller to close.
		List<HashMap<String, Object>> data;
		if (cursor == null) {
			data = null;
		} else {
			data = new ArrayList<HashMap<String, Object>>();
			int[] columnIndex = new int[columnName.length];
			String[] column = new String[columnName.length];
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < columnName.length; i++) {
					columnIndex[i] = cursor.getColumnIndex(columnName[i]);
					column[i] = cursor.getString(columnIndex[i]);
					map.put(columnName[i], column[i]);
				}
				data.add(map);
				cursor.moveToNext();
			}
		}
		return data;
	}

	/**
	 * 动态设置ListView高度
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView,
			boolean isEmpty) {
		// The adapter must be a ListViewAdapter. Each item is built and measured with
		// unconstrained specs, and dividers between items are added, e.g. 3 items of 50 px with a
		// 2 px divider give 150 + 2 * 2 = 154. A null adapter returns 0 without changing the
		// layout.
		int height = 0;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (!isEmpty) {
			// 获取ListView对应的Adapter
			ListViewAdapter listAdapter = (ListViewAdapter) listView
					.getAdapter();
			if (listAdapter == null) {
				return height;
			}

			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		} else {
			params.height = 0;
		}
		listView.setLayoutParams(params);
		return params.height;
	}

	/**
	 * The result takes its element type from first through Arrays.copyOf, and each further array
	 * is copied at the running offset: [a,b] + [c] + [d,e] fill positions 2, then 3 and 4, for a
	 * length of 5.
	 */
	public static <T> T[] concatAll(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	/**
	 * md5加密
	 * 
	 * @param value
	 * @return
	 */
	public static String MD5(String value) {
		// An unavailable algorithm yields "". Otherwise the UTF-8 bytes are hashed and each byte
		// is masked to 0..255 and padded to two lowercase hex digits, e.g. 0x0a becomes "0a",
		// giving 32 characters.
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] b = value.getBytes(Charset.forName("UTF-8"));
		byte[] result = mDigest.digest(b);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			int val = result[i] & 0xff;
			if (val < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(val));
		}
		return sb.toString();
	}

	/**
	 * Uses the first two and the next two characters as nested directories, e.g. "ab12..." gives
	 * "ab/12/"; the name needs at least four characters.
	 */
	public static String getNameMD5Path(String name) {
		return name.substring(0, 2) + "/" + name.substring(2, 4) + "/";
	}

}
