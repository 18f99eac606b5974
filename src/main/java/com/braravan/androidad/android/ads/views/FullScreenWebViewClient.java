/*
 * After a full-screen ad page loads, it reports the display to the FullScreenAdController
 * singleton, starts the per-second countdown for html5 ads, and lays out the ad. It skips all of
 * this once timeUp is set.
 */
package com.braravan.androidad.android.ads.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braravan.androidad.android.ads.LogUtil;
import com.braravan.androidad.android.ads.controllers.FullScreenAdController;

final class FullScreenWebViewClient extends WebViewClient {
	final FullScreenAdActivity activity;

	FullScreenWebViewClient(FullScreenAdActivity activity) {
		this.activity = activity;
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LogUtil.addLog(" webvie onPageFinish");
		if (!this.activity.timeUp)
			try {
				FullScreenAdController.getInstance().onAdDisplayed();
				// The match is case-insensitive, so an adType of "HTML5" also starts the countdown
				// timer.
				if (activity.adType.compareToIgnoreCase("html5") == 0) {
					new ScheduledTimerStarter(this).startTimer();
				}
				this.activity.layoutAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
