package com.calreza.IceCreamJump.android;

import static testutil.Until.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.app.activity.MainActivity;
import com.app.adutils.FPUtil;
import com.mobclick.android.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubs.adserver.AdServerStandIn;

/**
 * The README's start command: launches the app (MainActivity) under Robolectric with the ad servers'
 * stand-in as the JVM proxy, does the GL driver's part for a phone-sized surface, sends touches and a
 * tilt, pauses and resumes, and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {
	@Test
	public void run() throws Exception {
		AdServerStandIn server = AdServerStandIn.startAsProxy();
		server.serve("/fs.png", AdServerStandIn.png(0xFF0000));
		server.setAd("YOUR_BRARAVAN_FULLSCREEN_ADSPACE_ID",
				AdServerStandIn.ad("type", "fs", "imgt", "png", "imgu", "http://cdn.adserver.example/fs.png"));
		// 480x800 dp at mdpi gives a 480x800 pixel screen, which matches the surface size passed
		// to onSurfaceChanged below.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
		// The accelerometer is registered with the shadow sensor manager before the activity is
		// created, so it already exists when the activity looks for sensors.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// setup() takes the activity through create, start and resume. The result is assigned to
		// IceCreamJump, so MainActivity has to be a subclass of it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		IceCreamJump activity = controller.get();
		System.out.println("activity up: " + activity.getClass().getName() + ", orientation " + activity.getRequestedOrientation());
		System.out.println("umeng: " + MobclickAgent.calls + ", session " + MobclickAgent.sessionContinueMillis
				+ " ms, report policy " + MobclickAgent.reportPolicy);
		// The switches are only printed once the flag reads 1, because reading them earlier could
		// show values that have not been loaded yet.
		until("the switches' read", () -> ReflectionHelpers.<Integer>getStaticField(FPUtil.class, "isFullScreenInited") == 1);
		for (String name : new String[] { "isPushed", "isBanner", "isKuZai", "isFullScreen" })
			System.out.println("switch " + name + " = \"" + ReflectionHelpers.getStaticField(FPUtil.class, name) + "\" (empty or true: on)");
		System.out.println("push check: " + server.await("360Push.jsp", 5000));
		System.out.println("kuzai list: " + server.await("iris.action", 5000));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The sprite is taken as the last child added to the content frame.
		System.out.println("kuzai sprite: " + content.getChildAt(content.getChildCount() - 1).getClass().getSimpleName());
		System.out.println("full-screen ad request: " + server.await("sp=YOUR_BRARAVAN_FULLSCREEN_ADSPACE_ID", 5000));
		// until repeats the lookup until it returns an Intent, which is the full-screen ad's
		// activity being launched.
		Intent shown = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		System.out.println("full-screen ad shown: " + shown.getComponent().getClassName() + ", umeng events " + MobclickAgent.events);
		GameRenderer renderer = ReflectionHelpers.getField(activity.glView, "mRenderer");
		GameState state = GameManager.getInstance().state;
		// The engine is driven in the driver's order: surface created, then surface changed, then
		// frames. state.viewWidth and scale are read only after onSurfaceChanged.
		renderer.onSurfaceCreated(GameTest.gl(), null);
		renderer.onSurfaceChanged(GameTest.gl(), 480, 800);
		System.out.println("surface 480x800: view " + state.viewWidth + "x" + state.viewHeight + ", scale " + state.scale);
		System.out.println("textures: icon " + state.iconTexture.width + "px (scale " + state.iconTexture.scale + "), objectives "
				+ state.objectivesTexture.width + "px, ids " + state.iconTexture.textureId + "/" + state.objectivesTexture.textureId);
		int[][] touches = {{MotionEvent.ACTION_DOWN, 240, 400}, {MotionEvent.ACTION_MOVE, 260, 380}, {MotionEvent.ACTION_UP, 260, 380}};
		// A frame is drawn after each touch and before the gesture position is read, so each
		// printed position is the one after that frame.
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
		// Writing a command slot and calling update applies it right away. The main looper is then
		// idled so that anything update posted, such as a dialog, has run before it is checked.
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
		// Requests are cleared so that the await after resume can only match a push check sent by
		// the pause and resume cycle.
		server.clearRequests();
		controller.pause().resume();
		System.out.println("pause and resume: umeng " + MobclickAgent.calls + ", push check " + server.await("360Push.jsp", 5000));
		server.stop();
	}
}
