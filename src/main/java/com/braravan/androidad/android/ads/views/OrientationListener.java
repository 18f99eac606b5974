/*
 * Turns gravity readings, paired with the latest magnetic values from MagneticListener, into
 * azimuth, pitch and roll in degrees, stored in AdWebView.orientationValues. All the arrays live
 * on the AdWebView, so the result depends on what geomagneticValues holds when gravity arrives.
 */
package com.braravan.androidad.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class OrientationListener implements SensorEventListener {
	final AdWebView webView;

	OrientationListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		this.webView.gravityValues[0] = event.values[0];
		this.webView.gravityValues[1] = event.values[1];
		this.webView.gravityValues[2] = event.values[2];
		// The boolean result is ignored, and null skips the inclination matrix. getOrientation
		// then reads rotationMatrix whatever that result was.
		SensorManager.getRotationMatrix(this.webView.rotationMatrix, null,
				this.webView.gravityValues, this.webView.geomagneticValues);
		SensorManager.getOrientation(this.webView.rotationMatrix,
				this.webView.orientationValues);
		this.webView.orientationValues[0] = ((float) Math
				.toDegrees(this.webView.orientationValues[0]));
		this.webView.orientationValues[1] = ((float) Math
				.toDegrees(this.webView.orientationValues[1]));
		this.webView.orientationValues[2] = ((float) Math
				.toDegrees(this.webView.orientationValues[2]));

		// Remap the azimuth and invert the pitch
		if ((-180.0F <= this.webView.orientationValues[0])
				&& (this.webView.orientationValues[0] <= -90.0F)) {
			this.webView.orientationValues[0] = (Math
					.abs(this.webView.orientationValues[0]) - 90.0F);
		} else {
			this.webView.orientationValues[0] = (270.0F - this.webView.orientationValues[0]);
		}
		// Pitch is negated, so 30 becomes −30. Roll is kept in degrees as converted.
		this.webView.orientationValues[1] = (-this.webView.orientationValues[1]);
	}
}
