/*
 * A unit of work whose returned object is delivered as the callback's result.
 */
package com.braravan.androidad.android.ads;

public interface DelayedCallable {
	Object compute();
}
