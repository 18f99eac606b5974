/*
 * Implements com.chartboost.sdk.f so the activity can veto requests. The two boolean callbacks
 * that take a location log a message and return false while activity.adsBlocked is set. The other
 * callbacks do nothing or return fixed constants.
 */
package com.calreza.IceCreamJump.android;

import android.util.Log;

class ChartboostListener implements com.chartboost.sdk.f {

	final IceCreamJump activity;
	
	ChartboostListener(IceCreamJump activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean b() {
		return false;
	}

	@Override
	public boolean g() {
		return true;
	}

	@Override
	public boolean a(String location) {
		Log.d("hpf","interstitial request");
		return !activity.adsBlocked;
	}

	@Override
	public void a() {

	}

	@Override
	public void c() {

	}

	@Override
	public void c(String location) {

	}

	@Override
	public void d() {

	}

	@Override
	public void d(String location) {

	}

	@Override
	public void e() {

	}

	@Override
	public void e(String location) {

	}

	@Override
	public void f() {

	}

	@Override
	public void f(String location) {

	}

	@Override
	public void g(String location) {

	}

	@Override
	public boolean b(String location) {
		Log.d("hpf","interstitial received");
		// keepScreenOn holds the last CMD_KEEP_SCREEN_ON request that GameState.update applied, so
		// this also refuses while the game keeps the screen awake.
		return (!GameManager.getInstance().state.keepScreenOn) && !activity.adsBlocked;
	}

}
