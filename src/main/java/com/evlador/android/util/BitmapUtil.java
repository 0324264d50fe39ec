/*
 * Turns Base64 text into a decoded Bitmap.
 */
package com.evlador.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 功能：图片转换
 */
public class BitmapUtil {

	/**
	 * Base64编码的图片数据转为Bitmap
	 */
	public static Bitmap decodeString2Image(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
