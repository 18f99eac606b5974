package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.DelayedCallable;

final class DelayTask  implements DelayedCallable {
	DelayTask(FullScreenAdController adController) {
		this.owner = adController;
	}

	@Override
	public final Object compute() {
		try {
			// A fixed 100 ms pause. An interrupt ends it early, is ignored, and null is still
			// returned.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		return null;
	}

	final FullScreenAdController owner;
}
