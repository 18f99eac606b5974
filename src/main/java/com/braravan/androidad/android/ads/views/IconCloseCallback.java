/*
 * Single-method callback. CloseIconListener implements it by showing a close-handle image.
 */
package com.braravan.androidad.android.ads.views;

public abstract interface IconCloseCallback {
	public abstract void showCloseIcon();
}
