/*
 * Single-method interface. ScheduledTimerStarter implements it to start the full-screen ad
 * countdown.
 */
package com.braravan.androidad.android.ads.views;

public abstract interface TimerStarter {
	public abstract void startTimer();
}
