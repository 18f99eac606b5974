/*
 * Shows the ad passed in the intent and forwards key presses to its view.
 */
package com.evreno.kzad;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

/**
 * 显示一条广告（KuzaiAdView）的插屏Activity，广告由extra adInfo给出。
 */
public class KuzaiAdActivity extends Activity {
	static final String EXTRA_AD = "adInfo";

	private KuzaiAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AdInfo adInfo = (AdInfo) getIntent().getSerializableExtra(EXTRA_AD);
		// Without an ad there is nothing to show, so the activity closes. adView stays null, and
		// onKeyDown checks for that.
		if (adInfo == null) {
			finish();
			return;
		}
		adView = new KuzaiAdView(this, adInfo, true);
		adView.setupLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the ad view does not consume get the default handling, so back still works.
		if (adView != null && adView.dispatchKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
