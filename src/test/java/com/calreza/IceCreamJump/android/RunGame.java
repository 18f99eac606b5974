package com.calreza.IceCreamJump.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command: launches the game under Robolectric, does the GL driver's part for a
 * phone-sized surface, sends touches and a tilt, and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {
	@Test
	public void run() {
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		IceCreamJump activity = Robolectric.buildActivity(IceCreamJump.class).setup().get();
		System.out.println("activity up: " + activity.getClass().getName() + ", orientation " + activity.getRequestedOrientation());
		GameRenderer renderer = ReflectionHelpers.getField(activity.glView, "mRenderer");
		GameState state = GameManager.getInstance().state;
		renderer.onSurfaceCreated(GameTest.gl(), null);
		renderer.onSurfaceChanged(GameTest.gl(), 480, 800);
		System.out.println("surface 480x800: view " + state.viewWidth + "x" + state.viewHeight + ", scale " + state.scale);
		System.out.println("textures: icon " + state.iconTexture.width + "px (scale " + state.iconTexture.scale + "), objectives "
				+ state.objectivesTexture.width + "px, ids " + state.iconTexture.textureId + "/" + state.objectivesTexture.textureId);
		int[][] touches = {{MotionEvent.ACTION_DOWN, 240, 400}, {MotionEvent.ACTION_MOVE, 260, 380}, {MotionEvent.ACTION_UP, 260, 380}};
		for (int[] t : touches) {
			activity.onTouchEvent(MotionEvent.obtain(0, 0, t[0], t[1], t[2], 0));
			renderer.onDrawFrame(GameTest.gl());
			System.out.println("touch " + MotionEvent.actionToString(t[0]) + " at " + t[1] + "," + t[2] + " -> engine at "
					+ GameManager.getInstance().input.gesture.position.x + "," + GameManager.getInstance().input.gesture.position.y);
		}
		activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.8f}).build());
		renderer.onDrawFrame(GameTest.gl());
		TiltVector tilt = GameManager.getInstance().input.lastTilt;
		System.out.println("tilt 1.5,-2,9.8 -> " + tilt.tiltX + "," + tilt.tiltY + "," + tilt.tiltZ);
		state.commands[GameManager.CMD_UPSELL] = GameManager.AD_OFF;
		state.update(0.016f);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
		state.commands[GameManager.CMD_UPSELL] = GameManager.UPSELL_PLUS;
		state.update(0.016f);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("intent: " + (intent == null ? "none" : intent.getAction() + " " + intent.getDataString()));
		System.out.println("chartboost: game over cached " + activity.chartboost.c("game over") + ", best score " + state.bestScore);
	}
}
