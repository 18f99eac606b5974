package com.braravan.androidad.android.ads.controllers;

/**
 * The received video ad: its remote URL and whether it has been used (played, failed or closed).
 * Like OutputBuffer, it holds the buffer it is given rather than a copy.
 */
final class VideoLoader {
	VideoLoader(VideoAdController controller) {
		this.owner = controller;
	}

	public final StringBuffer getVideoUrl() {
		return this.videoUrl;
	}

	public final void setVideoUrl(StringBuffer url) {
		this.videoUrl = url;
	}

	public final boolean isUsed() {
		return this.used;
	}

	public final void markUsed() {
		this.used = true;
	}

	final VideoAdController owner;
	private StringBuffer videoUrl = new StringBuffer();
	private boolean used = false;
}
