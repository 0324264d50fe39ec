package com.bramelor.limai.util;

import com.lidroid.xutils.HttpUtils;

/**
 * The one HttpUtils the screens send their requests with.
 */
public class Http {

	private static HttpUtils httpUtils;

	/**
	 * Created on the first call and shared afterwards; synchronized so two first callers cannot
	 * each create one.
	 */
	public static synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
