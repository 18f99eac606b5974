package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google banner view (the ad service is not rebuilt): a plain View that the layout
 * inflates; a(request) keeps the request it was asked to load.
 */
public class AdView extends View {
	public c request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(c request) {
		this.request = request;
	}
}
