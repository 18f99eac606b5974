/*
 * Click handler that closes the full-screen ad through the activity's closeAd. The clicked view is
 * not used.
 */
package com.braravan.androidad.android.ads.views;

import android.view.View;

final class FullScreenCloseListener implements View.OnClickListener {
	final FullScreenAdActivity activity;

	FullScreenCloseListener(FullScreenAdActivity fullScreenAdActivity) {
		this.activity = fullScreenAdActivity;
	}

	public final void onClick(View v) {
		this.activity.closeAd();
	}
}
