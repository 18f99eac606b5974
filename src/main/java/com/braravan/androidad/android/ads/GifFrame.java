/*
 * Holds one GIF frame's bitmap, its offset and its delay.
 */
package com.braravan.androidad.android.ads;

import android.graphics.Bitmap;

//GIF图的基本结构
public final class GifFrame {
	public GifFrame(Bitmap bitmap, int left, int top, int delay) {
		this.bitmap = bitmap;
		this.left = left;
		this.top = top;
		this.delay = delay;
	}

	public GifFrame copy() {
		// The copy gets its own mutable bitmap, so changing it leaves the original untouched; a
		// null bitmap throws here.
		return new GifFrame(bitmap.copy(bitmap.getConfig(), true), left,
				top, delay);
	}

	@Override
	public Object clone() {
		// clone does not call super.clone; it returns the same deep copy that copy does.
		return copy();
	}

	private int left;
	private int top;
	/**
	 * Field initializers run before the constructor, so the constructor's delay always replaces this
	 * 100.
	 */
	private int delay = 100;
	private Bitmap bitmap;

	public int getDelay() {
		return delay;
	}

	public Bitmap getImage() {
		return bitmap;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}
}
