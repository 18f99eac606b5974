/*
 * Timer task that posts a message with what = 1 to the GifImageView's handler on each run. This
 * moves the work from the timer thread to the handler's thread.
 */
package com.braravan.androidad.android.ads.views;

import android.os.Message;

import java.util.TimerTask;

final class GifFrameTask extends TimerTask {
	final GifImageView gifView;

	GifFrameTask(GifImageView gifImageView) {
		this.gifView = gifImageView;
	}

	public final void run() {
		Message msg = new Message();
		msg.what = 1;
		this.gifView.handler.sendMessage(msg);
	}
}
