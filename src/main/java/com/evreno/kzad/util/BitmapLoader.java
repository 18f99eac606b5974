/*
 * Decodes a downloaded image file scaled to the screen density, and returns null when it cannot be
 * read.
 */
package com.evreno.kzad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 读取下载好的图片文件，按屏幕密度缩放（图片按160dpi制作）。
 */
public class BitmapLoader {
	public static Bitmap loadBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Scales from 160 dpi to the device's dpi: a 100-pixel-wide image decodes 200 pixels wide
		// at 320 dpi.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Logger.log("load bitmap failed: " + path);
			return null;
		}
	}
}
