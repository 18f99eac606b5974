/*
 * Builds the browser screen in code and wires up its helpers. BrowserWebViewClient,
 * BrowserChromeClient and the toolbar's touch listeners all get this activity and act through its
 * package fields (the buttons, webView, pressedColor). Views are stacked in a RelativeLayout,
 * where later children draw on top: the page, then a hidden full-screen container for page video,
 * then the loading GIF, then the drawer. The landing-page start is reported before the first load.
 * closeBrowser, reached from the close button or from Back, reports the end before finishing.
 */
package com.braravan.androidad.android.ads.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braravan.androidad.android.ads.AdListener;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.controllers.BaseController;

/**
 * In-app browser for ad landing pages. It loads the "browserurl" extra under a toolbar (back,
 * forward, refresh/stop, close) held in a sliding drawer at the bottom right. A page opened from a
 * full-screen or video ad ("isbanner" false) reports the landing page's start and end.
 */
public class AdBrowserView extends Activity {
	ImageView backButton;
	ImageView forwardButton;
	ImageView refreshButton;
	ImageView closeButton;
	ImageView iconView;
	WebView webView;
	GifImageView loadingView;
	View customView;
	FrameLayout customViewContainer;
	WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * ARGB colour set as a button's background while it is held down; BrowserForwardTouchListener
	 * resets it to transparent on release.
	 */
	int pressedColor = 0xFF8AA7C8;
	boolean refreshing;

	private BrowserChromeClient chromeClient;
	private boolean banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("browserurl");
		banner = intent.getBooleanExtra("isbanner", false);

		RelativeLayout root = new RelativeLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		chromeClient = new BrowserChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		// Transparent only when the caller asks for it; otherwise the web view keeps its default
		// background.
		if (intent.getBooleanExtra("istransparent", false))
			webView.setBackgroundColor(Color.TRANSPARENT);
		root.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Stays GONE until a page goes full screen; customView is non-null while such a view
		// shows, and onKeyDown checks it.
		customViewContainer = new FrameLayout(this);
		customViewContainer.setVisibility(View.GONE);
		root.addView(customViewContainer, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		loadingView = new GifImageView(this);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(Utils.dip2px(this, 64), Utils.dip2px(this, 64));
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(loadingView, loadingParams);
		// A loading image id of 0, or one missing from this app's resources, falls back to the GIF
		// bundled in assets.
		if (AdManager.getLoadingImg() == 0 || !Utils.isExists(getResources(), AdManager.getLoadingImg())) {
			loadingView.setGifStream(Utils.loadAssetsInputStream(this, AdManager.getDefaultLoadingGifPath()));
		} else {
			loadingView.setGifResource(AdManager.getLoadingImg());
		}

		LinearLayout toolbar = new LinearLayout(this);
		toolbar.setBackgroundColor(0xCC333333);
		backButton = addButton(toolbar, "adchina_back.png", new BrowserTouchListener(this));
		forwardButton = addButton(toolbar, "adchina_forward.png", new BrowserForwardTouchListener(this));
		refreshButton = addButton(toolbar, "adchina_refresh.png", new RefreshTouchListener(this));
		closeButton = addButton(toolbar, "adchina_close.png", new BrowserCloseTouchListener(this));
		iconView = new ImageView(this);
		iconView.setImageBitmap(Utils.loadAssetsBitmap(this, "adchina_handleclose.png"));
		// iconView is the drawer's handle, and the two icon listeners are the callbacks the drawer
		// calls when a slide ends.
		AdSlidingDrawer drawer = new AdSlidingDrawer(this, iconView, toolbar,
				new OpenIconListener(this), new CloseIconListener(this));
		RelativeLayout.LayoutParams drawerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		drawerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		drawerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Added last, so it draws above the page and the loading GIF.
		root.addView(drawer, drawerParams);
		setContentView(root);

		// Reported before loadUrl, so the start comes ahead of any page callback; pages opened
		// from a banner report nothing.
		AdListener listener = BaseController.getAdListener();
		if (!banner && listener != null)
			listener.onStartFullScreenLandPage();
		webView.loadUrl(url);
	}

	private ImageView addButton(LinearLayout toolbar, String asset, View.OnTouchListener listener) {
		ImageView button = new ImageView(this);
		button.setImageBitmap(Utils.loadAssetsBitmap(this, asset));
		button.setOnTouchListener(listener);
		int size = Utils.dip2px(this, 40);
		toolbar.addView(button, new LinearLayout.LayoutParams(size, size));
		return button;
	}

	/**
	 * Ends the landing page (reported unless opened from a banner) and finishes the activity.
	 */
	final void closeBrowser() {
		// Loading and the GIF are stopped before finish, so no page callbacks or frames run while
		// the activity winds down; onDestroy then destroys the web view.
		webView.stopLoading();
		loadingView.stopAnimation();
		AdListener listener = BaseController.getAdListener();
		if (!banner && listener != null)
			listener.onEndFullScreenLandpage();
		finish();
	}

	/**
	 * Back leaves a page's full-screen video first, then closes the browser.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When a page's full-screen view is showing, Back only hides it through the chrome
			// client and the browser stays open.
			if (customView != null)
				chromeClient.onHideCustomView();
			else
				closeBrowser();
			// Back is consumed in both cases, so the default finish never runs; other keys go to
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		loadingView.stopAnimation();
		// destroy releases the web view, so nothing may touch webView after this line.
		webView.destroy();
		super.onDestroy();
	}
}
