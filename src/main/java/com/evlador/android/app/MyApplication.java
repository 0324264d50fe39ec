/*
 * Initialises the global ImageLoader with its default configuration once per process, before any
 * activity starts; the two public flags are shared state with no logic here.
 */
package com.evlador.android.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 功能：应用入口，初始化ImageLoader，记录版本更新状态
 */
public class MyApplication extends Application {

	public boolean versionIsUpdating = false;
	public boolean canceledUpdate = false;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
