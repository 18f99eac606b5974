package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's video ad (the ad service is not rebuilt): no video is ever available.
 */
public class l {
	/** Whether a video is available. */
	public boolean b() {
		return false;
	}

	/** Shows the video. */
	public void a(Object listener, boolean showDialog) {
	}
}
