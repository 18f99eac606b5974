/*
 * Runnable used by GameState.setKeepScreenOn(true) to add FLAG_KEEP_SCREEN_ON, which stops the
 * display from sleeping. owner.context must be an Activity.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

class KeepScreenOnTask implements Runnable {

	final GameState owner;
	KeepScreenOnTask(GameState owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		((Activity)owner.context).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        Log.d("DT","IdleTimerOff");
	}
}
