/*
 * Runnable used by GameState.setKeepScreenOn(false) to clear FLAG_KEEP_SCREEN_ON. It casts
 * owner.context, so that context must be an Activity.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

class ClearScreenOnTask implements Runnable {
	final GameState owner;
	ClearScreenOnTask(GameState owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		((Activity)owner.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.d("DT","IdleTimerOn");
	}
}
