/*
 * Holds one ContentView that fills the banner. The ad space id is set at construction, and so is
 * registration when register is true. With register false the view is only laid out and the engine
 * is not told of it.
 */
package com.braravan.androidad.android.ads.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.braravan.androidad.android.ads.AdEngine;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.Utils;

/**
 * The banner an app adds to its layout. It sets the banner ad space id and, with register, adds
 * itself to the ad engine's banner controller (starting requests when start is set too); ads show
 * in its ContentView.
 */
public class AdView extends RelativeLayout {
	private final ContentView contentView;

	public AdView(Context context, String adspaceId, boolean register, boolean start) {
		super(context);
		AdManager.setAdspaceId(adspaceId);
		// At least 50 dp tall, even before an ad arrives.
		setMinimumHeight(Utils.dip2px(context, 50));
		contentView = new ContentView(context);
		addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		if (register)
			AdEngine.initAdEngine(context).addBannerAdView(this, start);
	}

	public final ContentView getContentView() {
		return contentView;
	}
}
