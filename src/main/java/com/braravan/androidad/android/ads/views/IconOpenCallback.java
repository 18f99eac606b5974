/*
 * Single-method callback. OpenIconListener implements it by showing an open-handle image.
 */
package com.braravan.androidad.android.ads.views;

public abstract interface IconOpenCallback {
	public abstract void showOpenIcon();
}
