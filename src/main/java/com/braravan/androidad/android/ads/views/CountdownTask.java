/*
 * Per-second timer task reached through a ScheduledTimerStarter: on the Timer's thread it posts
 * the activity's seconds value and then decrements it.
 */
package com.braravan.androidad.android.ads.views;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {

	final ScheduledTimerStarter outer;
	
	CountdownTask(ScheduledTimerStarter theStarter) {
		this.outer = theStarter;
	}

	@Override
	public final void run() {
		// 向Handler投递剩余秒数消息，然后秒数减1
		outer.webClient.activity.postMessage(outer.webClient.activity.seconds);
		outer.webClient.activity.seconds --;						
	}
}
