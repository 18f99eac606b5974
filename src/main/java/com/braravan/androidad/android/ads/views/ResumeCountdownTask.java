/*
 * Timer task that ticks a FullScreenAdActivity's countdown once per run: with seconds at 5 it
 * posts 5 and leaves 4 for the next run.
 */
package com.braravan.androidad.android.ads.views;

import java.util.TimerTask;

final class ResumeCountdownTask extends TimerTask {
	final FullScreenAdActivity activity;

	ResumeCountdownTask(FullScreenAdActivity fullScreenAdActivity) {
		this.activity = fullScreenAdActivity;
	}

	/**
	 * Posts the current count, then decrements it. Both steps run on the timer thread, not the UI
	 * thread.
	 */
	public final void run() {
		this.activity.postMessage(this.activity.seconds);
		this.activity.seconds -= 1;
	}
}
