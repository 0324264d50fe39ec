/*
 * Keeps a static stack of activities, pushed in BaseActivity.onCreate and removed in onDestroy, so
 * currentActivity gives the newest one still alive. Being static, the stack is shared however many
 * instances exist.
 */
package com.evlador.android.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 功能：Activity栈管理，记录当前存活的BaseActivity
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 最新创建且仍存活的Activity；没有时为null
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}
}
