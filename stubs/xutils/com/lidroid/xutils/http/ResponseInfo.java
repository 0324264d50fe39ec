/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry here serves: only what
 * this app calls, written for it.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
