/*
 * Makes sure a directory path exists, creating missing parents.
 */
package com.evlador.android.util;

import java.io.File;

/**
 * 功能：文件目录操作
 */
public class FileHelper {

	/**
	 * 创建目录（含上级目录），已存在时不做任何事
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// True if the path already exists or mkdirs succeeds.
		return dir.exists() || dir.mkdirs();
	}
}
