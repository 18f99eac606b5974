/*
 * Chrome client for the in-app ad browser. It hides the loading spinner once progress reaches 80
 * and shows each page title. It swaps the web view for a full-screen custom view, such as video,
 * and back again. It also asks the user before granting a page's location request. It reads and
 * writes AdBrowserView fields directly: onShowCustomView sets customView, customViewCallback and
 * customViewContainer, and onHideCustomView clears them, so the two calls must come in pairs.
 */
package com.braravan.androidad.android.ads.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Method;

final class BrowserChromeClient extends WebChromeClient {
	final AdBrowserView browserView;

	BrowserChromeClient(AdBrowserView adBrowserView) {
		this.browserView = adBrowserView;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		// Progress runs from 0 to 100, so the spinner is gone while the last 20 percent still
		// loads. The null check covers a browser that has no loading view.
		if ((newProgress >= 80) && (this.browserView.loadingView != null)) {
			this.browserView.loadingView.setVisibility(View.GONE);
			this.browserView.loadingView.stopAnimation();
		}
		super.onProgressChanged(view, newProgress);
	}

	public final void onReceivedTitle(WebView view, String title) {
		this.browserView.setTitle(title);
	}

	public final void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		this.browserView.webView.setVisibility(View.GONE);
		// Only one custom view is shown at a time. A second request is refused at once by
		// signalling its callback as hidden, and the web view stays hidden.
		if (this.browserView.customView != null) {
			callback.onCustomViewHidden();
		} else {
			this.browserView.customViewContainer.addView(view);
			this.browserView.customView = view;
			this.browserView.customViewCallback = callback;
			this.browserView.customViewContainer.setVisibility(View.VISIBLE);
		}
	}

	public final void onHideCustomView() {
		// A hide call with nothing shown returns here, before the stored callback is touched.
		if (this.browserView.customView == null) {
			return;
		}
		this.browserView.customView.setVisibility(View.GONE);
		this.browserView.customViewContainer
				.removeView(this.browserView.customView);
		this.browserView.customView = null;
		this.browserView.customViewContainer.setVisibility(View.GONE);
		// The stored callback is notified, then the web view that onShowCustomView hid is made
		// visible again.
		this.browserView.customViewCallback.onCustomViewHidden();
		this.browserView.webView.setVisibility(View.VISIBLE);
	}

	public final Bitmap getDefaultVideoPoster() {
		// Build.VERSION.SDK is the API level as a string, for example "11". On 11 and above, the
		// web view is switched to a hardware layer through reflection before the default poster is
		// returned. Any reflection failure is only printed.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {
			try {
				// Switch the web view to a hardware layer through reflection (API 11+)
				Method setLayerType = this.browserView.webView
						.getClass().getMethod("setLayerType",
								new Class[] { Integer.TYPE, Paint.class });
				int layerTypeHardware = View.class.getField(
						"LAYER_TYPE_HARDWARE").getInt(View.class);
				setLayerType.invoke(this.browserView.webView, new Object[] {
						Integer.valueOf(layerTypeHardware), null });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.getDefaultVideoPoster();
	}

	public final void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// The dialog cannot be cancelled, so the callback is answered only by the allow or deny
		// button. The false third argument to invoke means the choice is not retained.
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		final String requestOrigin = origin;
		final GeolocationPermissions.Callback permissionCallback = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.browserView)
				.setTitle(origin)
				.setMessage("该网页请求获取您的位置信息")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						permissionCallback.invoke(requestOrigin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						permissionCallback.invoke(requestOrigin, false, false);
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	public final View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}
}
