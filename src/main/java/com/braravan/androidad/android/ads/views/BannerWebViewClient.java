package com.braravan.androidad.android.ads.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braravan.androidad.android.ads.LogUtil;

final class BannerWebViewClient extends WebViewClient {
	final ContentView contentView;

	public BannerWebViewClient(ContentView contentView) {
		this.contentView = contentView;
	}

	/**
	 * onPageFinished can fire several times. loadState ensures onAdDisplayed runs once. If an
	 * exception is thrown first, loaded stays false and a later finish tries again.
	 */
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LogUtil.addLog("Banner webview onPageFinish");

		if (!this.contentView.loadState.isLoaded())
			try {
				this.contentView.controller.getLogWriter().writeLog(
						"==onPageFinished");
				if ((this.contentView.controller != null)
						&& (!this.contentView.loadState.isLoaded())) {
					this.contentView.controller.onAdDisplayed();
				}
				this.contentView.loadState.setLoaded(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
