/*
 * Click handler that delegates to AdVideoPlayerActivity.closeVideo, whichever view was clicked.
 */
package com.braravan.androidad.android.ads.views;

import android.view.View;

final class VideoPlayerClickListener implements View.OnClickListener {
	final AdVideoPlayerActivity activity;

	VideoPlayerClickListener(AdVideoPlayerActivity adVideoPlayerActivity) {
		this.activity = adVideoPlayerActivity;
	}

	public final void onClick(View v) {
		this.activity.closeVideo();
	}
}
