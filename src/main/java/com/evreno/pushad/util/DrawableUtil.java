/*
 * Turns a bitmap into a drawable. Passing the resources lets BitmapDrawable use the screen's
 * density instead of the default 160 dpi.
 */
package com.evreno.pushad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtil {
	/**
	 * Wraps the bitmap in a drawable sized for the context's screen density.
	 */
	public static Drawable fromBitmap(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
