/*
 * Reads the current display metrics from the context's resources and packs the width and height,
 * in pixels, into a Point.
 */
package com.elvator.rmbread.face.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/**
	 * 屏幕尺寸(像素)，x为宽，y为高。
	 */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
