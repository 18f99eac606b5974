/*
 * Runs a task on a new thread; a Handler bound to the calling thread receives the result.
 */
package com.braravan.androidad.android.ads;

import android.os.Handler;

public final class AdInitializer {
	public static void runAsync(DelayedCallable task, AdCallback callback) {
		new TaskThread(task, new Handler(new CallbackHandler(callback))).start();
	}
}
