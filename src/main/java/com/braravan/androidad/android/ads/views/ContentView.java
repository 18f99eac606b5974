/*
 * show is the entry point. It swaps the single child view for one that fits the ad's kind, and for
 * web content it resets loadState so BannerWebViewClient can mark the page loaded. It then plays
 * an animation. The touch listeners read controller and position, which setController sets, to
 * report touches.
 */
package com.braravan.androidad.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braravan.androidad.android.ads.AdType;
import com.braravan.androidad.android.ads.GifEngine;
import com.braravan.androidad.android.ads.controllers.AdViewController;
import com.braravan.androidad.android.ads.views.animations.AnimationManager;

/**
 * What a banner shows: a text, an image, a GIF or an HTML5 page, each new ad replacing the last
 * and played in with AnimationManager. A touch goes to the controller with this view's position.
 */
public class ContentView extends RelativeLayout {
	AdViewController controller;
	/**
	 * Reset to false for every web ad in show; BannerWebViewClient gets this view and reads and
	 * sets the state.
	 */
	final LoadState loadState = new LoadState();
	int position;
	private ContentType contentType = ContentType.ENONE;

	public ContentView(Context context) {
		super(context);
		setOnTouchListener(new ContentTouchListener(this));
	}

	/**
	 * Set by the controller when it registers the banner; position is what handleTouch gets.
	 */
	public final void setController(AdViewController controller, int position) {
		this.controller = controller;
		this.position = position;
	}

	/**
	 * The kind of view each ad kind shows in; HTML5 pages show in a web view (ENONE).
	 */
	static ContentType contentTypeOf(AdType adType) {
		// Example: EAdPNG maps to EIMG. Any kind not listed, HTML5 included, falls to ENONE and so
		// to the web view branch of show.
		switch (adType) {
		case EAdTXT:
			return ContentType.ETXT;
		case EAdJPG:
		case EAdPNG:
			return ContentType.EIMG;
		case EAdGIF:
			return ContentType.EGIF;
		default:
			return ContentType.ENONE;
		}
	}

	final ContentType getContentType() {
		return contentType;
	}

	/**
	 * Shows an ad: material is the text (String) for text ads, the Bitmap for png and jpg, the
	 * GifEngine for GIF and the page URL (String) for HTML5. Runs on the UI thread.
	 */
	public final void show(AdType adType, Object material) {
		// Only one ad shows at a time; the previous view, a web view included, is removed before
		// the new one is built.
		removeAllViews();
		contentType = contentTypeOf(adType);
		View view;
		switch (contentType) {
		case ETXT:
			TextView text = new TextView(getContext());
			// material must match the ad's kind, or the cast throws ClassCastException.
			text.setText((String) material);
			text.setGravity(Gravity.CENTER);
			view = text;
			break;
		case EIMG:
		case EGIF:
			GifImageView image = new GifImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (contentType == ContentType.EIMG)
				image.setFrameBitmap((Bitmap) material);
			else
				image.setEngine((GifEngine) material);
			view = image;
			break;
		default:
			AdWebView webView = new AdWebView(getContext());
			loadState.setLoaded(false);
			webView.setWebViewClient(new BannerWebViewClient(this));
			// A WebView handles its own touches, so the container's listener would not see them;
			// the web view gets a listener of its own.
			webView.setOnTouchListener(new ContentTouchListener(this));
			webView.loadUrl((String) material);
			view = webView;
		}
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Runs after the new child is added, so the animation plays on the new content.
		AnimationManager.playRandomAnimation(this);
	}

	/**
	 * Whether the shown page has finished loading, so BannerWebViewClient reports it once.
	 */
	static final class LoadState {
		private boolean loaded;

		final boolean isLoaded() {
			return loaded;
		}

		final void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}
	}
}
