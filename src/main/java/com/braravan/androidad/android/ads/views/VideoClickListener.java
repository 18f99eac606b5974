/*
 * Click listener for the player's VideoView; it keeps the activity it was built with, but onClick
 * uses only the controller.
 */
package com.braravan.androidad.android.ads.views;

import android.view.View;

import com.braravan.androidad.android.ads.controllers.VideoAdController;

final class VideoClickListener implements View.OnClickListener {
	final AdVideoPlayerActivity activity;

	VideoClickListener(AdVideoPlayerActivity adVideoPlayerActivity) {
		this.activity = adVideoPlayerActivity;
	}

	/**
	 * Routes the tap to the shared VideoAdController instance, not to this activity.
	 */
	public final void onClick(View v) {
		VideoAdController.getInstance().onVideoClick();
	}
}
