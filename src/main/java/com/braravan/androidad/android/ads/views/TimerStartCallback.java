/*
 * FullScreenAdActivity gives this to the controller. startTimer schedules AdCountdownTask on the
 * activity's timer, first after one second, then every second.
 */
package com.braravan.androidad.android.ads.views;

final class TimerStartCallback implements TimerStarter {
	
	final FullScreenAdActivity activity;
	
	TimerStartCallback(FullScreenAdActivity anActivity) {
		this.activity = anActivity;
	}

	@Override
	public final void startTimer() {
		// 启动每秒一次的倒计时任务
		activity.timer.schedule(new AdCountdownTask(this), 1000, 1000);
	}

}
