package com.braravan.androidad.android.ads;

import android.graphics.Bitmap;

//GIF图的基本结构
public final class GifFrame {
	public GifFrame(Bitmap b, int w, int h, int q) {
		bitmap = b;
		width = w;
		height = h;
		quality = q;
	}

	/**
	 * The bitmap copy is mutable and independent of this frame's bitmap.
	 */
	public GifFrame copy() {
		return new GifFrame(bitmap.copy(bitmap.getConfig(), true), width,
				height, quality);
	}

	@Override
	public Object clone() {
		return copy();
	}

	private int width;
	private int height;
	/**
	 * Field initializers run before the constructor, so the constructor's q always replaces this
	 * 100.
	 */
	private int quality = 100;
	private Bitmap bitmap;

	public int getQuality() {
		return quality;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
