/*
 * Reads the default display size once and derives the width and height ratios against a 1080 x
 * 1920 design.
 */
package com.dornebex.floatingView;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与相对设计尺寸（1080 x 1920）的缩放比例
 */
public class SizeUtils {
	private static final float DESIGN_WIDTH = 1080f;
	private static final float DESIGN_HEIGHT = 1920f;
	public int sysWidth;
	public int sysHeight;
	public float screenWidthScale;
	public float screenHeightScale;

	public SizeUtils(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sysWidth = metrics.widthPixels;
		sysHeight = metrics.heightPixels;
		// Float division. For example, a 720 x 1280 screen gives 0.6667 for both ratios.
		screenWidthScale = sysWidth / DESIGN_WIDTH;
		screenHeightScale = sysHeight / DESIGN_HEIGHT;
	}
}
