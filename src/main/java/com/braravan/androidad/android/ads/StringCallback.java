/*
 * AdRequest.fetch calls onText synchronously, on fetch's own thread, with lct.
 */
package com.braravan.androidad.android.ads;

/**
 * Receives the text an AdRequest fetched.
 */
public interface StringCallback {
	void onText(String text);
}
