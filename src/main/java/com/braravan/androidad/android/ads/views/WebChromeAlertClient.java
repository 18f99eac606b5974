/*
 * Chrome client for AdWebView. It turns JavaScript alerts into native dialogs, marks the page
 * ready for sensor updates once loading reaches 100, and asks the user before granting location
 * access. All dialogs are built on the web view's context field.
 */
package com.braravan.androidad.android.ads.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeAlertClient extends WebChromeClient {
	final AdWebView webView;

	WebChromeAlertClient(AdWebView adWebView) {
		this.webView = adWebView;
	}

	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// The alert message becomes the dialog title, and the single button confirms the JsResult
		// through AlertConfirmListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this.webView.context)
				.setTitle(message)
				.setPositiveButton("确定", new AlertConfirmListener(
						this, result));
		// The dialog cannot be cancelled, so it can only be dismissed by confirming the result the
		// page script waits on.
		builder.setCancelable(false);
		builder.create();
		builder.show();
		// Returning true tells the web view this alert is handled here, so it shows no dialog of
		// its own.
		return true;
	}

	/**
	 * A fully loaded page is ready for the sensor values (AdWebView.loadJs).
	 */
	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100)
			this.webView.jsReady = true;
		super.onProgressChanged(view, newProgress);
	}

	public final void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// The false third argument to invoke asks the web view not to retain the choice.
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		final String requestOrigin = origin;
		final GeolocationPermissions.Callback permissionCallback = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this.webView.context)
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
}
