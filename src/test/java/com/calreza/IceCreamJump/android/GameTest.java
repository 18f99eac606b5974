/*
 * Runs the IceCreamJump activity under Robolectric and checks how touches, sensor events,
 * lifecycle calls and engine commands pass from the activity through InputManager and GameManager
 * into the scene and GameState. launch sets screen qualifiers, makes sure an accelerometer exists,
 * and builds the activity. It also drives the renderer's surface callbacks with a proxy GL10.
 * frame draws one frame with the last frame time set 20 ms back. record swaps the manager's scene
 * for a RecordingScene, so each touch, tilt and shake that reaches the engine is logged before it
 * goes on to the real MainView. GameManager and the a_2 class hold static instances, so both are
 * cleared before each test.
 */
package com.calreza.IceCreamJump.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<IceCreamJump> controller;
	IceCreamJump activity;
	GameRenderer renderer;
	GameManager game;
	/**
	 * Events that RecordingScene passed on, in order, as text such as the action followed by x,y
	 * for a touch.
	 */
	final List<String> engine = new ArrayList<String>();

	/** A GL10 that hands out texture ids, as the GL driver would. */
	static int nextTexture = 1;

	/**
	 * Every GL call returns null except glGenTextures, which writes nextTexture into the array at
	 * the given offset. Each loaded texture therefore gets a new, increasing id, and the counter
	 * keeps counting across tests.
	 */
	static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, args) -> {
			if (m.getName().equals("glGenTextures")) {
				((int[]) args[1])[(Integer) args[2]] = nextTexture++;
			}
			return null;
		});
	}

	/** Records what reaches the engine, then hands it on to the real MainView. */
	class RecordingScene implements GameScene {
		/**
		 * Read from game when the scene is built, so record must run after launch.
		 */
		final MainView view = ReflectionHelpers.getField(game, "view");
		boolean gameOver;
		public void update(float dt) { view.update(dt); }
		public void draw(GL10 gl) { view.draw(gl); }
		public boolean onTouch(TouchEvent e) {
			engine.add("touch " + e.getAction() + " " + e.position.x + "," + e.position.y);
			return view.onTouch(e);
		}
		public void onTilt(TiltVector t) { engine.add("tilt " + t.tiltX + "," + t.tiltY + "," + t.tiltZ); view.onTilt(t); }
		/**
		 * A shake is only logged and does not reach the MainView.
		 */
		public void onShake() { engine.add("shake"); }
		/**
		 * gameOver lets a test force game over while the real view is still running.
		 */
		public boolean isGameOver() { return gameOver || view.isGameOver(); }
		public boolean isLevelComplete() { return view.isLevelComplete(); }
		public void onResize() { view.onResize(); }
	}

	@Before
	public void reset() {
		// Clearing both static instances makes the next launch build a new GameManager, and the
		// shared frame clock starts again from 0.
		ReflectionHelpers.setStaticField(GameManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.chartboost.sdk.a_2.class, "instance", null);
		GameRenderer.lastFrameTime = 0;
	}

	void launch(int width) {
		// At mdpi one dp is one pixel, so launch(480) gives a 480x800 screen; the same width goes
		// to onSurfaceChanged.
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h800dp-mdpi");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		// Added only if missing, since some tests call launch more than once.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		controller = Robolectric.buildActivity(IceCreamJump.class).setup();
		activity = controller.get();
		// The surface callbacks are called by hand with the proxy GL so textures load and the view
		// size is set.
		renderer = ReflectionHelpers.getField(activity.glView, "mRenderer");
		game = GameManager.getInstance();
		GL10 gl = gl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, 800);
	}

	void frame() {
		// Backdating by 20 ms gives a 0.02 s step, under the 0.05 s cap checked in
		// framesScaleTheViewAndCapAStall.
		GameRenderer.lastFrameTime = SystemClock.uptimeMillis() - 20;
		renderer.onDrawFrame(gl());
	}

	RecordingScene record() {
		RecordingScene scene = new RecordingScene();
		ReflectionHelpers.setField(game, "scene", scene);
		return scene;
	}

	@Test
	public void launchSetsUpScreenAdsRendererAnalyticsAndChartboost() {
		launch(480);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		com.google.ads.AdView adView = activity.findViewById(com.braravan.androidad.fssample.R.id.webView);
		assertTrue(adView.request.testDevices.contains(com.google.ads.c.a));
		assertTrue(renderer instanceof GameRenderer);
		com.analytics.session.AnalyticsSession analytics = ReflectionHelpers.getField(activity, "analytics");
		assertTrue(analytics.opened);
		assertEquals(1, analytics.uploads);
		assertTrue(activity.chartboost.started);
		assertTrue(activity.chartboost.c("game over"));
	}

	@Test
	public void texturesFollowDisplayWidth() {
		// Above 480 the icon texture is 48 wide and the objectives texture 64. At 480 the icon is
		// 36 at scale 0.75 (48 x 0.75), and at 320 the textures are 24 and 32.
		launch(481);
		assertEquals(48f, game.state.iconTexture.width, 0f);
		assertEquals(64f, game.state.objectivesTexture.width, 0f);
		launch(480);
		assertEquals(36f, game.state.iconTexture.width, 0f);
		assertEquals(0.75f, game.state.iconTexture.scale, 0f);
		launch(320);
		assertEquals(24f, game.state.iconTexture.width, 0f);
		assertEquals(32f, game.state.objectivesTexture.width, 0f);
		int id = game.state.iconTexture.textureId;
		game.state.loadTextures(gl());
		assertTrue("a reload keeps the object and takes the new id", id != game.state.iconTexture.textureId);
	}

	@Test
	public void framesScaleTheViewAndCapAStall() {
		launch(480);
		// Scale is 320 over the width, so 480 gives 2/3 and the view height is 800 x 2/3, about
		// 533. A 5 s gap since the last frame still adds only 0.05 s to elapsedTime.
		assertEquals(320f / 480f, game.state.scale, 1e-6);
		assertEquals(533f, game.state.viewHeight, 0f);
		double before = game.state.elapsedTime;
		GameRenderer.lastFrameTime = SystemClock.uptimeMillis() - 5000;
		renderer.onDrawFrame(gl());
		assertEquals(0.05, game.state.elapsedTime - before, 1e-6);
	}

	@Test
	public void touchesReachTheEngineOncePerFrameInViewUnits() {
		launch(480);
		record();
		// Touches are queued and reach the scene only when a frame runs. The down at (240,400)
		// arrives as x 160 and y 533 - 266.67. Of the two moves in one frame only the first
		// arrives (300 becomes 200), the up comes in the next frame, and the extra frame adds
		// nothing. A down and a cancel in one frame both arrive, in order.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		frame();
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 330, 400, 0));
		frame();
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 330, 400, 0));
		frame();
		frame();
		assertEquals(3, engine.size());
		assertEquals("touch 0 160.0," + (533f - 400 * (320f / 480f)), engine.get(0));
		assertTrue(engine.get(1).startsWith("touch 2 200.0,"));
		assertTrue(engine.get(2).startsWith("touch 1 "));
		engine.clear();
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		frame();
		assertEquals("touch 3", engine.get(1).substring(0, 7));
	}

	@Test
	public void tiltIsScaledAndAShakeFiresOnce() {
		launch(480);
		RecordingScene scene = record();
		Sensor sensor = ((SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Accelerometer values are scaled by 0.085, so (1,2,3) reaches the scene as
		// (0.085,0.17,0.255). The jumps to (11,12,3) and (21,22,3) then give exactly one shake
		// over the next two frames.
		activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).build());
		frame();
		assertEquals("tilt " + 0.085f + "," + 2 * 0.085f + "," + 3 * 0.085f, engine.get(0));
		activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {11, 12, 3}).build());
		activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {21, 22, 3}).build());
		frame();
		frame();
		assertEquals(1, engine.stream().filter("shake"::equals).count());
		assertNotNull(scene);
	}

	@Test
	public void engineCommandsPlaySoundsKeepTheScreenOnAndOpenPages() {
		launch(480);
		GameState state = game.state;
		// Command slots are read by update. UP_1 plays its sound and stamps lastPlayTimes with
		// elapsedTime, KEEP_SCREEN_ON 1 sets the window flag and 0 clears it, and UPDATE_SCORE
		// stores 42 as bestScore. UPSELL_PLUS opens a store search page and clears its slot, and
		// FACEBOOK_HOME starts an ACTION_VIEW intent.
		state.timer = 30;
		frame();
		assertEquals("a frame keeps the timer", 30, state.timer);
		state.commands[GameState.UP_1] = 1;
		state.commands[GameManager.CMD_KEEP_SCREEN_ON] = 1;
		state.commands[GameManager.CMD_UPDATE_SCORE] = 42;
		state.commands[GameManager.CMD_UPSELL] = GameManager.UPSELL_PLUS;
		state.update(0.1f);
		assertEquals(state.elapsedTime, state.lastPlayTimes[GameState.UP_1], 0);
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals(42, state.bestScore);
		assertEquals("http://market.android.com/search?q=pub:Example+Games", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(0, state.commands[GameManager.CMD_UPSELL]);
		state.commands[GameManager.CMD_KEEP_SCREEN_ON] = 0;
		state.commands[GameManager.CMD_UPSELL] = GameManager.FACEBOOK_HOME;
		state.update(0.1f);
		assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void adCommandsShowChartboostOrTellThatNoVideoIsThere() {
		launch(480);
		GameState state = game.state;
		// AD_ON is repeated each update, and no interstitial shows while keepScreenOn is true. At
		// round 60 the flag is cleared and the loop runs until one shows, up to 120 rounds. Back
		// then hides it without finishing the activity. AD_OFF later shows the no-videos alert.
		state.keepScreenOn = true;
		for (int i = 0; i < 120 && !activity.chartboost.isShowing(); i++) {
			if (i == 60) {
				assertFalse("no interstitial while the screen is kept on", activity.chartboost.isShowing());
				state.keepScreenOn = false;
			}
			state.commands[GameManager.CMD_UPSELL] = GameManager.AD_ON;
			state.commands[GameManager.CMD_KEEP_SCREEN_ON] = state.keepScreenOn ? 1 : 0;
			state.update(0.1f);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.chartboost.isShowing());
		activity.onBackPressed();
		assertFalse(activity.isFinishing() || activity.chartboost.isShowing());
		activity.chartboost.a("game over");
		activity.chartboost.b("game over");
		assertTrue("back closes the interstitial", activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(activity.chartboost.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		state.commands[GameManager.CMD_UPSELL] = GameManager.AD_OFF;
		state.update(0.1f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No videos available, sorry. Please try again later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void slotThirteenLoadsTheSecondSetOnceAndTheStoreTextureOnAsk() {
		launch(480);
		// resetCommands is overridden to put 2 into CMD_UPSELL. After one frame the view has
		// loaded its textures and the slot is 0 again. loadStoreTexture builds a 64-wide texture
		// once, and a second call keeps the same object.
		game.state = new GameState(activity) {
			@Override
			public void resetCommands() {
				super.resetCommands();
				commands[GameManager.CMD_UPSELL] = 2;
			}
		};
		game.state.loadTextures(gl());
		frame();
		MainView view = ReflectionHelpers.getField(game, "view");
		assertTrue((Boolean) ReflectionHelpers.getField(view, "texturesLoaded"));
		assertEquals(0, game.state.commands[GameManager.CMD_UPSELL]);
		game.state.loadStoreTexture(gl());
		Texture store = game.state.storeTexture;
		assertEquals(64f, store.width, 0f);
		game.state.loadStoreTexture(gl());
		assertSame(store, game.state.storeTexture);
	}

	@Test
	public void settingsSurviveARelaunch() {
		launch(480);
		// bestScore and soundEnabled set before pause come back in a new launch, and soundsLoaded
		// is false after it.
		game.state.bestScore = 77;
		game.state.soundEnabled = false;
		controller.pause();
		launch(480);
		assertEquals(77, game.state.bestScore);
		assertFalse(game.state.soundEnabled);
		assertFalse(game.state.soundsLoaded);
	}

	@Test
	public void lifecycleTogglesSensorsAnalyticsAndChartboost() {
		launch(480);
		SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
		com.analytics.session.AnalyticsSession analytics = ReflectionHelpers.getField(activity, "analytics");
		// Pause unregisters the sensor listener, closes analytics and uploads a second time. Stop
		// stops the chartboost field. cached is then replaced with an empty set, so c can report
		// true again only if resume adds "game over" back.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		assertFalse(analytics.opened);
		assertEquals(2, analytics.uploads);
		controller.stop();
		assertFalse(activity.chartboost.started);
		activity.chartboost.g();
		ReflectionHelpers.setField(activity.chartboost, "cached", new java.util.HashSet<String>());
		controller.start().resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
		assertTrue(analytics.opened);
		assertTrue(activity.chartboost.started);
		assertTrue("resume caches game over again", activity.chartboost.c("game over"));
		// Losing window focus stops game.running, and regaining it starts it again.
		activity.onWindowFocusChanged(false);
		assertFalse(game.running);
		activity.onWindowFocusChanged(true);
		assertTrue(game.running);
	}

	@Test
	public void backAsksBeforeExitingUnlessRecentlyTouchedOrGameOver() {
		launch(480);
		RecordingScene scene = record();
		// MENU is consumed. BACK right after a touch, or while the scene reports game over, shows
		// no dialog, but 501 ms after a touch with the game running it asks. The negative button
		// dismisses the dialog without killing the process, and the positive button kills it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, null));
		activity.lastTouchTime = SystemClock.uptimeMillis();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.lastTouchTime = SystemClock.uptimeMillis() - 501;
		scene.gameOver = true;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		scene.gameOver = false;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void chartboostDeviceIdsAndRotations() throws Exception {
		launch(480);
		// The encoded id string must decode to JSON with a macid key, and the rotation values are
		// checked by their angle and two flags.
		JSONObject ids = new JSONObject(new String(Base64.decode(com.chartboost.sdk.a.f.a(), Base64.DEFAULT), "UTF-8"));
		assertTrue(ids.has("macid"));
		assertEquals(270, com.chartboost.sdk.a.d.ANGLE_270.a());
		assertTrue(com.chartboost.sdk.a.d.ANGLE_90.b() && !com.chartboost.sdk.a.d.ANGLE_180.b());
		assertTrue(com.chartboost.sdk.a.d.ANGLE_180.c() && !com.chartboost.sdk.a.d.ANGLE_90.c());
	}

	static TiltVector tilt(float x, float y, float z) {
		TiltVector t = new TiltVector();
		t.tiltX = x;
		t.tiltY = y;
		t.tiltZ = z;
		return t;
	}

	@Test
	public void shakeNeedsTwoAxesAndEndsOnlyBelowTheLowerBound() {
		// isSignificantChange needs two axes past the threshold: (5,0,0) moves only one, and
		// (.7f,.7f,0) does not exceed .7, while (0,.8,.8) does. A jump from 0 to (1,1) pends a
		// shake. While that shake is active, a step of 0.5 pends nothing and a step of 0.3 keeps
		// it active. A step of 0.1 ends it, and the jump to 3 then pends a new shake.
		assertFalse(InputManager.isSignificantChange(tilt(0, 0, 0), tilt(5, 0, 0), .7));
		assertFalse(InputManager.isSignificantChange(tilt(0, 0, 0), tilt(.7f, .7f, 0), .7));
		assertTrue(InputManager.isSignificantChange(tilt(0, 0, 0), tilt(0, .8f, .8f), .7));
		InputManager input = new InputManager();
		input.updateTilt(tilt(0, 0, 0));
		input.updateTilt(tilt(1, 1, 0));
		assertTrue(input.shakePending);
		input.shakePending = false;
		input.updateTilt(tilt(1.5f, 1.5f, 0));
		assertFalse("no second shake while one is active", input.shakePending);
		input.updateTilt(tilt(1.8f, 1.8f, 0));
		assertTrue(input.shakeActive);
		input.updateTilt(tilt(1.9f, 1.9f, 0));
		assertFalse(input.shakeActive);
		input.updateTilt(tilt(3, 3, 0));
		assertTrue(input.shakePending);
	}

	@Test
	public void touchStateMachineWaitsForDispatchAndOwner() {
		// At width 320 the scale is 1, so a touch at (10,10) arrives as x 10 and y viewHeight -
		// 10. Of the three queued events, dispatch delivers the down and the up and drops the
		// second down.
		launch(320);
		InputManager input = game.input;
		RecordingScene owner = record();
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		input.dispatch(owner);
		assertEquals(2, engine.size());
		assertEquals("touch 0 10.0," + (game.state.viewHeight - 10), engine.get(0));
		assertFalse("the second down came before dispatch cleared the tap", input.touchActive);
		engine.clear();
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		input.dispatch(owner);
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 20, 0));
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 20, 0));
		assertFalse("no drag without a change of position", input.dragging);
		// Moves and the up go only to the scene that received the down, so the new scene logs
		// nothing and only the earlier down remains. The touch still ends, as touchActive shows.
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 20, 0));
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 20, 0));
		input.dispatch(new RecordingScene());
		assertEquals("another scene gets neither move nor up", 1, engine.size());
		assertFalse(input.touchActive);
	}

	@Test
	public void soundsKeepTheirIntervalAndStaySilentWhenOff() {
		launch(320);
		GameState state = game.state;
		// With a 1.0 s minimum interval, CHEER plays at 2.0 and is skipped at 2.5, so
		// lastPlayTimes stays 2.0. With sound off it stays at 2.0 at 3.0 as well.
		state.minIntervals[GameState.CHEER] = 1.0;
		state.elapsedTime = 2.0;
		state.playSound(GameState.CHEER);
		state.elapsedTime = 2.5;
		state.playSound(GameState.CHEER);
		assertEquals(2.0, state.lastPlayTimes[GameState.CHEER], 0);
		state.elapsedTime = 3.0;
		state.soundEnabled = false;
		state.playSound(GameState.CHEER);
		assertEquals(2.0, state.lastPlayTimes[GameState.CHEER], 0);
		assertEquals(72, state.fontConfig.length);
		assertEquals(16f, state.fontConfig[4], 0f);
	}
}
