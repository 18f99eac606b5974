/*
 * Wraps the config load as a DelayedCallable, so it can run later and off the caller's thread, and
 * returns AdConfigLoader's result unchanged.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;

/**
 * The start-up check's first step: fetches the config lines. A null result means no config.
 */
final class AdInitCallback implements DelayedCallable {
	AdInitCallback(Context context) {
		this.context = context;
	}

	@Override
	public final Object compute() {
		return new AdConfigLoader().loadConfig(this.context);
	}

	private final Context context;
}
