/*
 * Looks up resources of the app's own package by name instead of by generated R constant. Each
 * public method fixes the resource type and passes it to getIdentifier; two of them also fetch the
 * string or open the raw stream.
 */
package com.evlador.android.util;

import android.content.Context;

import java.io.InputStream;

/**
 * 功能：按名称在应用包中查找资源
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static String getStringById(Context context, String name) {
		// An unknown name yields id 0, and getString then throws Resources.NotFoundException.
		return context.getResources().getString(getIdentifier(context, name, "string"));
	}

	public static InputStream getRawIsById(Context context, String name) {
		return context.getResources().openRawResource(getIdentifier(context, name, "raw"));
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource of this name and type exists in the context's package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
