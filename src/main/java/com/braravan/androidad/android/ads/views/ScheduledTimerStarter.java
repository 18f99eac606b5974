/*
 * Schedules a CountdownTask on the full-screen activity's timer to run every second, starting one
 * second from now.
 */
package com.braravan.androidad.android.ads.views;

final class ScheduledTimerStarter implements TimerStarter {
	final FullScreenWebViewClient webClient;

	ScheduledTimerStarter(FullScreenWebViewClient fullScreenWebViewClient) {
		this.webClient = fullScreenWebViewClient;
	}

	public final void startTimer() {
		this.webClient.activity.timer.schedule(new CountdownTask(this), 1000L,
				1000L);
	}
}
