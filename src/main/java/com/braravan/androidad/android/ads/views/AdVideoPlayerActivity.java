/*
 * The activity is its own MediaPlayer listener. Each ending path (completion, error, the close
 * button or Back) reports its own event to the shared VideoAdController and then calls endVideo.
 * The ended flag lets endVideo run only once: it stops playback, hands back ArgName and finishes.
 * Display is reported only after the player is prepared and started.
 */
package com.braravan.androidad.android.ads.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.controllers.VideoAdController;

/**
 * Plays a video ad (the "ADUrl" extra: a local file or a URL) and reports to VideoAdController:
 * display when it starts, then its end, a failure or the close control. Every ending gives the
 * "ArgName" argument back to the finish listener. A tap on the video is a click on the ad.
 */
public class AdVideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private VideoView videoView;
	/**
	 * Set by the first endVideo; once it is true every report and any second ending are skipped,
	 * so a close after completion is not reported as well.
	 */
	private boolean ended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		videoView = new VideoView(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnClickListener(new VideoClickListener(this));
		root.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));

		Button closeButton = new Button(this);
		if (AdManager.getCloseImg() == 0 || !Utils.isExists(getResources(), AdManager.getCloseImg())) {
			closeButton.setBackgroundDrawable(new BitmapDrawable(getResources(),
					Utils.loadAssetsBitmap(this, AdManager.getDefaultCloseImgPath())));
		} else {
			closeButton.setBackgroundResource(AdManager.getCloseImg());
		}
		closeButton.setOnClickListener(new VideoPlayerClickListener(this));
		int size = Utils.dip2px(this, 32);
		// The close button sits over the video's bottom-right corner because it is added after the
		// VideoView in the FrameLayout.
		root.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
		setContentView(root);

		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("ADUrl")));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		// Reported only once playback starts, so a video that fails to prepare never counts as
		// displayed.
		VideoAdController.getInstance().onDisplayAd();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!ended)
			VideoAdController.getInstance().onPlayEnded();
		endVideo();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!ended)
			VideoAdController.getInstance().onFailedToPlay();
		endVideo();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * The close control: stops the video and reports the close.
	 */
	final void closeVideo() {
		if (!ended)
			VideoAdController.getInstance().onClosedVideo();
		endVideo();
	}

	private void endVideo() {
		if (ended)
			return;
		ended = true;
		videoView.stopPlayback();
		// ArgName comes back unchanged from the launching intent, whichever path ended the video.
		VideoAdController.getInstance().finishVideo(getApplicationContext(), getIntent().getStringExtra("ArgName"));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back counts as closing: it reports onClosedVideo, ends the video and is consumed.
			closeVideo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
