/*
 * Stores each magnetic-field reading in AdWebView.geomagneticValues, which OrientationListener
 * reads to build its rotation matrix. Once the page is ready, it also calls loadJs.
 */
package com.braravan.androidad.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagneticListener implements SensorEventListener {
	final AdWebView webView;

	MagneticListener(AdWebView adWebView) {
		this.webView = adWebView;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		this.webView.geomagneticValues[0] = event.values[0];
		this.webView.geomagneticValues[1] = event.values[1];
		this.webView.geomagneticValues[2] = event.values[2];
		// WebChromeAlertClient sets jsReady when progress reaches 100. Readings that arrive
		// earlier are stored but not passed to loadJs.
		if (this.webView.jsReady) {
			this.webView.loadJs();
		}
	}
}
