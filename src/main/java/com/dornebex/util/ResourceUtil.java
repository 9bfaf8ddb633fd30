/*
 * Looks up resource ids by name and type in the app's own package, so the SDK can find layouts,
 * views, strings, styles and drawables without a generated R class.
 */
package com.dornebex.util;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResourceUtil {
	private static int getIdentifier(Context context, String name, String type) {
		// Resources.getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}
}
