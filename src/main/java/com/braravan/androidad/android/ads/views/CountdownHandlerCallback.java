/*
 * Handler callback for the full-screen ad countdown. When the activity's seconds reach zero or
 * below, it finishes the ad; otherwise it shows the remaining time in timerText.
 */
package com.braravan.androidad.android.ads.views;

import android.os.Handler;
import android.os.Message;

final class CountdownHandlerCallback implements Handler.Callback {
	final FullScreenAdActivity activity;

	CountdownHandlerCallback(FullScreenAdActivity fullScreenAdActivity) {
		this.activity = fullScreenAdActivity;
	}

	public final boolean handleMessage(Message msg) {
		if (this.activity.seconds <= 0)
			FullScreenAdActivity.finishOnTimeUp(this.activity);
		else if (this.activity.timerText != null) {
			// For seconds = 5 the text reads "广告剩余5秒". Returning false lets the Handler's own
			// handleMessage run as well.
			this.activity.timerText.setText("广告剩余");
			this.activity.timerText.append(String.valueOf(this.activity.seconds));
			this.activity.timerText.append("秒");
		}
		return false;
	}
}
