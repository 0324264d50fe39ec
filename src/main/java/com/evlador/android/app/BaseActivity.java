/*
 * Registers each activity with AppManager from onCreate to onDestroy, and fills @FindViewById
 * fields once setContentView(int) is called.
 */
package com.evlador.android.app;

import android.app.Activity;
import android.os.Bundle;

import com.evlador.lib.annotation.FindViewById;

import java.lang.reflect.Field;

/**
 * 功能：Activity基类，登记到AppManager，setContentView后按@FindViewById注入控件
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Walks from the runtime class up to, but not including, BaseActivity, so marked fields at
		// every subclass level are filled; an id missing from the layout leaves null.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				FindViewById annotation = field.getAnnotation(FindViewById.class);
				if (annotation != null) {
					try {
						field.setAccessible(true);
						field.set(this, findViewById(annotation.value()));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
