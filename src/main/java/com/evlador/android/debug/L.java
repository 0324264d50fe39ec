/*
 * Forwards messages to android.util.Log at the matching level, but only while the static isOpen
 * switch is true, and then passes the text and level to write, whose body is empty.
 */
package com.evlador.android.debug;

import android.util.Log;

/**
 * 功能：带开关的日志类
 */
public class L {
	/**
	 * Static and public, so one assignment turns logging on or off for every caller at once.
	 */
	public static boolean isOpen = true; // Log总开关
	public static void v(String TAG, String Text) {
		if (isOpen) {
			Log.v(TAG, Text);
			write(Text, Log.VERBOSE);
		}
	}

	public static void d(String TAG, String Text) {
		if (isOpen) {
			Log.d(TAG, Text);
			write(Text, Log.DEBUG);
		}
	}

	public static void i(String TAG, String Text) {
		if (isOpen) {
			Log.i(TAG, Text);
			write(Text, Log.INFO);
		}
	}

	public static void w(String TAG, String Text) {
		if (isOpen) {
			Log.w(TAG, Text);
			write(Text, Log.WARN);
		}
	}

	public static void e(String TAG, String Text) {
		if (isOpen) {
			Log.e(TAG, Text);
			write(Text, Log.ERROR);
		}
	}

	/**
	 * 打印详细的错误内容
	 * 
	 * @param TAG
	 * @param Text
	 * @param e
	 */
	public static void e(String TAG, String Text, Throwable e) {
		// Logs the message with the exception's string form, then one error line per stack frame;
		// each line goes through e(TAG, Text), so the isOpen switch still applies.
		StackTraceElement[] elements = e.getStackTrace();
		e(TAG, Text + ": " + e.toString());
		for (StackTraceElement element : elements) {
			e(TAG, element.toString());
		}
	}

	private static synchronized void write(String Text, int type) {
		// 暂不写入文件
	}
}
