/*
 * Close-button handler for NomalVideoPlayActivity. It stops the media player only if one exists
 * and is playing, then finishes the activity in every case.
 */
package com.braravan.androidad.android.ads.views;

import android.view.View;

final class VideoPlayCloseListener implements View.OnClickListener {
	final NomalVideoPlayActivity activity;

	VideoPlayCloseListener(NomalVideoPlayActivity nomalVideoPlayActivity) {
		this.activity = nomalVideoPlayActivity;
	}

	public final void onClick(View v) {
		if ((this.activity.mediaPlayer != null)
				&& (this.activity.mediaPlayer.isPlaying()))
			this.activity.mediaPlayer.stop();
		this.activity.finish();
	}
}
