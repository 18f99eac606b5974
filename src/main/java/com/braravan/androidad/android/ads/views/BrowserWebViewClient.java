/*
 * Web view client for the ad browser. It keeps http and https links inside the web view and hands
 * every other scheme to an outside app through a VIEW intent. After each page load it notifies the
 * page script and resets the refresh button and loading spinner on the owning AdBrowserView.
 */
package com.braravan.androidad.android.ads.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braravan.androidad.android.ads.Utils;

final class BrowserWebViewClient extends WebViewClient {
	final AdBrowserView browserView;

	BrowserWebViewClient(AdBrowserView adBrowserView) {
		this.browserView = adBrowserView;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			if ((url.toLowerCase().startsWith("https://"))
					|| (url.toLowerCase().startsWith("http://")))
				view.loadUrl(url);
			else {
				// Non-web schemes are handed off to other apps
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.browserView.startActivity(intent);
			}
		} catch (Exception e) {
		}
		// Also runs when the above throws, as for a null url or no app for the scheme.
		if (this.browserView.loadingView != null) {
			this.browserView.loadingView.setVisibility(View.GONE);
			this.browserView.loadingView.stopAnimation();
		}
		// Returning true means this client handles every URL itself, so the web view never loads
		// one on its own.
		return true;
	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.v("adChina", "onPageFinished");
		if (this.browserView.webView != null) {
			// The script fires a notice event only when the page defines sdkDeviceInfo, so pages
			// without it are left untouched.
			String js = "javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('notice', {'action':'setDisplay','display':'android'});}";
			this.browserView.webView.loadUrl(js);
		}
		// A finished load ends a refresh started by RefreshTouchListener, so the stop icon goes
		// back to the refresh icon.
		if (this.browserView.refreshing) {
			this.browserView.refreshButton
					.setImageBitmap(Utils.loadAssetsBitmap(this.browserView,
							"adchina_refresh.png"));
			this.browserView.refreshing = false;
		}

		if (this.browserView.loadingView != null) {
			this.browserView.loadingView.setVisibility(View.GONE);
			this.browserView.loadingView.stopAnimation();
		}
	}
}
