/*
 * Copies each accelerometer reading into the owning AdWebView's shared accelerometerValues array,
 * overwriting the previous sample with the raw values and no filtering.
 */
package com.braravan.androidad.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
	final AdWebView webView;

	AccelerometerListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Indexes 0, 1 and 2 are the x, y and z axes that an accelerometer event carries.
		this.webView.accelerometerValues[0] = event.values[0];
		this.webView.accelerometerValues[1] = event.values[1];
		this.webView.accelerometerValues[2] = event.values[2];
	}
}
