/*
 * Stores each gyroscope reading in AdWebView.gyroscopeValues, converting the sensor's radians per
 * second to degrees per second.
 */
package com.braravan.androidad.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class GyroscopeListener implements SensorEventListener {
	GyroscopeListener(AdWebView webView) {
		this.webView = webView;
	}

	final AdWebView webView;

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Math.toDegrees multiplies by 180/π, so 1.0 rad/s is stored as about 57.3.
		webView.gyroscopeValues[0] = (float) Math.toDegrees(event.values[0]);
		webView.gyroscopeValues[1] = (float) Math.toDegrees(event.values[1]);
		webView.gyroscopeValues[2] = (float) Math.toDegrees(event.values[2]);
	}
}
