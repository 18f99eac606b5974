/*
 * Timer task handed out by TimerStartCallback: on the Timer's thread it posts the activity's
 * current seconds and then decrements them, so a value of 15 posts 15.
 */
package com.braravan.androidad.android.ads.views;

import java.util.TimerTask;

final class AdCountdownTask extends TimerTask {

	final TimerStartCallback outer;
	
	AdCountdownTask(TimerStartCallback aStartCallback) {
		this.outer = aStartCallback;
	}

	@Override
	public final void run() {
		// 向Handler投递剩余秒数消息，然后秒数减1
		outer.activity.postMessage(outer.activity.seconds);
		outer.activity.seconds --;						
	}
}
