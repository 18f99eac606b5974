/*
 * Receives the object a task hands back when it finishes.
 */
package com.braravan.androidad.android.ads;

public interface AdCallback {
	void onResult(Object result);
}
