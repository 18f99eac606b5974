/*
 * The four sensor listeners write into this view's package arrays, so those arrays are shared
 * between the listeners and loadJs. registerSensor and unregisterSensor bracket that sharing.
 * Touches are reported only after setController has been called.
 */
package com.braravan.androidad.android.ads.views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.braravan.androidad.android.ads.controllers.BaseController;

/**
 * Web view for HTML5 ads. While its sensors are registered the listeners keep the latest values
 * here, and once the page has loaded (jsReady) loadJs hands them to the page's sdkDeviceInfo.
 */
public class AdWebView extends WebView {
	final Context context;
	final float[] accelerometerValues = new float[3];
	final float[] gyroscopeValues = new float[3];
	final float[] geomagneticValues = new float[3];
	final float[] gravityValues = new float[3];
	final float[] rotationMatrix = new float[9];
	final float[] orientationValues = new float[3];
	boolean jsReady;

	private BaseController controller;
	private SensorManager sensorManager;
	private SensorEventListener[] listeners;

	public AdWebView(Context context) {
		super(context);
		this.context = context;
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeAlertClient(this));
	}

	public final void setController(BaseController controller) {
		this.controller = controller;
	}

	/**
	 * Accelerometer, gyroscope, magnetic field and gravity (orientation); a sensor the device
	 * lacks is skipped.
	 */
	public final void registerSensor() {
		// Unregisters first, so a second call does not leave the earlier listeners attached.
		unregisterSensor();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		listeners = new SensorEventListener[] { new AccelerometerListener(this),
				new GyroscopeListener(this), new MagneticListener(this), new OrientationListener(this) };
		// Same order as listeners, so types[i] is always registered with listeners[i].
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
				Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY };
		for (int i = 0; i < types.length; i++) {
			Sensor sensor = sensorManager.getDefaultSensor(types[i]);
			if (sensor != null)
				sensorManager.registerListener(listeners[i], sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public final void unregisterSensor() {
		// Does nothing before registerSensor; the manager is kept and only the listener array is
		// dropped.
		if (sensorManager != null && listeners != null) {
			for (SensorEventListener listener : listeners)
				sensorManager.unregisterListener(listener);
		}
		listeners = null;
	}

	/**
	 * Passes the latest values to the page; pages without sdkDeviceInfo ignore them.
	 */
	final void loadJs() {
		// The call is a javascript: URL, so loadUrl runs it in the current page instead of
		// navigating; the typeof guard avoids a script error on pages without the object.
		StringBuilder js = new StringBuilder(
				"javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('sensor', {");
		append(js, "accelerometer", accelerometerValues).append(',');
		append(js, "gyroscope", gyroscopeValues).append(',');
		append(js, "magnetic", geomagneticValues).append(',');
		// Example: accelerometer values 0.1, 9.8 and 0.2 give 'accelerometer':[0.1,9.8,0.2]; the
		// four entries form one object literal, which is closed with });}.
		append(js, "orientation", orientationValues).append("});}");
		loadUrl(js.toString());
	}

	/**
	 * Always reads indexes 0 to 2, which the fixed three-element arrays provide.
	 */
	private static StringBuilder append(StringBuilder js, String name, float[] values) {
		return js.append('\'').append(name).append("':[").append(values[0]).append(',')
				.append(values[1]).append(',').append(values[2]).append(']');
	}

	/**
	 * A touch on the ad goes to the controller, as a click on the ad.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so one tap reports once however many move events follow; the
		// event still goes to WebView for scrolling and links.
		if (controller != null && event.getAction() == MotionEvent.ACTION_DOWN)
			controller.onAdTouched(this);
		return super.onTouchEvent(event);
	}
}
