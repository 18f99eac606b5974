/*
 * Robolectric tests that launch MainActivity against a local HTTP server started as a proxy. They
 * check which ad requests, views, activities and MobclickAgent events follow from the remote
 * config switches. setUp resets every static the libraries keep between tests and snapshots
 * AdManager's settings. tearDown stops the ads, waits for library threads and restores that
 * snapshot, so tests can run in any order. Most checks poll: server.await waits for a request
 * containing a text, and until repeats a lambda until it returns something other than null.
 */
package com.app;

import static testutil.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.activity.MainActivity;
import com.app.adutils.FPUtil;
import com.braravan.androidad.android.ads.AdEngine;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.controllers.BaseController;
import com.braravan.androidad.android.ads.controllers.FullScreenAdController;
import com.braravan.androidad.android.ads.views.AdBrowserView;
import com.braravan.androidad.android.ads.views.AdView;
import com.braravan.androidad.android.ads.views.FullScreenAdActivity;
import com.braravan.androidad.fssample.R;
import com.calreza.IceCreamJump.android.GameManager;
import com.calreza.IceCreamJump.android.GameRenderer;
import com.evreno.kzad.KuzaiAdsManager;
import com.evreno.pushad.PushAdsManager;
import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubs.adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * FS and BANNER are the adspace ids the app requests, COO is the id in its push and list URLs,
	 * CDN is the image host, and EV is the prefix of every recorded event.
	 */
	static final String FS = "YOUR_BRARAVAN_FULLSCREEN_ADSPACE_ID", BANNER = "YOUR_BRARAVAN_BANNER_ADSPACE_ID",
			COO = "YOUR_COOLGUO_APP_ID", CDN = "http://cdn.adserver.example/", EV = "adTagBraraVan/";
	AdServerStandIn server;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Snapshot of AdManager's non-final statics, taken in setUp and written back in tearDown.
	 */
	final Map<Field, Object> adManager = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		// Statics outlive a test, so the FPUtil switches and init counters are reset before each
		// launch.
		for (String f : new String[] { "isPushed", "isKuZai", "isBanner", "isFullScreen" })
			ReflectionHelpers.setStaticField(FPUtil.class, f, null);
		for (String f : new String[] { "isPushMsgInited", "isKuZaiInited", "isFullScreenInited" })
			ReflectionHelpers.setStaticField(FPUtil.class, f, 0);
		// Dropping each singleton makes getInstance build a new one, and lets tests assert that a
		// manager was never created.
		for (Class<?> c : new Class<?>[] { GameManager.class, com.chartboost.sdk.a_2.class, AdEngine.class,
				FullScreenAdController.class, KuzaiAdsManager.class, PushAdsManager.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		ReflectionHelpers.setStaticField(GameRenderer.class, "lastFrameTime", 0L);
		MobclickAgent.configParams.clear();
		MobclickAgent.events.clear();
		MobclickAgent.calls.clear();
		// StringBuffer statics are saved as their text, because the buffer is changed in place and
		// a saved reference would show later edits.
		for (Field f : AdManager.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				Object v = f.get(null);
				adManager.put(f, v instanceof StringBuffer ? v.toString() : v);
			}
		AdManager.setEnableLbs(false);
		// The server answers as an HTTP proxy, so ad, push and image URLs such as CDN + fs.png are
		// answered locally.
		server = AdServerStandIn.startAsProxy();
		server.serve("/fs.png", AdServerStandIn.png(0xFF0000));
		// The full-screen ad refreshes every 5 s and carries a tracking base and a landing URL.
		// The banner reuses the same image with a 20 s refresh, which bannerGoesIntoTheAdContainer
		// checks.
		server.setAd(FS, AdServerStandIn.ad("type", "fs", "imgt", "png", "imgu", CDN + "fs.png", "rt", 5,
				"rbu", "http://track.adserver.example/t?e=", "cu", "http://landing.example/page"));
		server.setAd(BANNER, AdServerStandIn.ad("type", "img", "imgt", "png", "imgu", CDN + "fs.png", "rt", 20,
				"cu", "http://landing.example/banner"));
	}

	@After
	public void tearDown() throws Exception {
		if (AdEngine.getAdEngine() != null) {
			AdEngine.getAdEngine().stopBannerAd();
			AdEngine.getAdEngine().stopFullScreenAd();
		}
		// Library threads may still be writing statics, so waiting for them keeps their writes out
		// of the next test. Threads whose class ends in InitThread are interrupted first, and each
		// join gives up after 20 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getName();
			if (name.startsWith("com.braravan.") || name.startsWith("com.evreno.")) {
				if (name.endsWith("InitThread"))
					t.interrupt();
				t.join(20000);
			}
		}
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		ReflectionHelpers.setStaticField(FullScreenAdController.class, "instance", null);
		BaseController.setAdListener(null);
		for (Map.Entry<Field, Object> e : adManager.entrySet()) {
			Object cur = e.getKey().get(null);
			// A saved String cannot be assigned to a StringBuffer field, so the existing buffer
			// gets its text back instead.
			if (cur instanceof StringBuffer) {
				((StringBuffer) cur).setLength(0);
				((StringBuffer) cur).append(e.getValue());
			} else
				e.getKey().set(null, e.getValue());
		}
		server.stop();
	}


	static Object event(String label) throws Exception {
		// Returning null means not yet, so this waits until EV + label has been recorded.
		return until(() -> MobclickAgent.events.contains(EV + label) ? true : null);
	}

	/** Launches MainActivity and waits for the background read of the switches to end. */
	void launch() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		// Adds an accelerometer only when none exists, so getDefaultSensor finds one during setup.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// setup returns before the background work finishes, so the wait ends when the full-screen
		// init counter reaches 1.
		until(() -> ReflectionHelpers.<Integer>getStaticField(FPUtil.class, "isFullScreenInited") == 1 ? true : null);
	}

	static Intent nextStarted() throws Exception {
		// Polls, since the full-screen ad starts its activity only after its response arrives.
		return until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// The game starts, Umeng is set up, then push, Kuzai and the full-screen ad run; it shows on arrival.
	@Test
	public void launchStartsTheGameUmengThenPushKuzaiAndTheFullScreenAd() throws Exception {
		launch();
		GLSurfaceView glView = ReflectionHelpers.getField(activity, "glView");
		GameRenderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
		// This GL10 proxy answers every call with null. For glGenTextures it writes texture id 1
		// at the requested offset, so the renderer gets a non-zero id.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glGenTextures"))
				((int[]) a[1])[(Integer) a[2]] = 1;
			return null;
		});
		// Calls the renderer directly, in the order GLSurfaceView would: created, resized to 480
		// by 800, then one frame.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		renderer.onDrawFrame(gl);
		assertNotNull(ReflectionHelpers.getField(GameManager.getInstance(), "state"));
		// Only these two calls, in this order, are expected during launch.
		assertEquals(Arrays.asList("updateOnlineConfig", "onResume"), MobclickAgent.calls);
		assertEquals(60000, MobclickAgent.sessionContinueMillis);
		assertEquals(0, MobclickAgent.reportPolicy);

		// Push and list requests both carry COO, and the list request uses appType 1 and style 1.
		assertNotNull(server.await("/gateway/wap/360Push.jsp?cooId=" + COO, 5000));
		assertNotNull(server.await("/gateway/iris.action?act=list&cooId=" + COO + "&appType=1&style=1", 5000));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// addContentView appends, so the sprite is the last child of the content frame.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ImageView); // the Kuzai sprite
		assertNotNull(server.await("sp=" + FS, 5000));
		Intent shown = nextStarted();
		assertEquals(FullScreenAdActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(MobclickAgent.events.contains(EV + "showFullScreenAd"));
		assertEquals(0x666666, AdManager.getAdWindowBackgroundColor());
		assertEquals(FS, AdManager.getFullScreenAdspaceId());
	}

	@Test
	public void aSwitchOtherThanEmptyOrTrueStaysOff() throws Exception {
		// A value counts as on only if it equals true after trimming. false, True and no stay off,
		// while " true " turns the full-screen ad on.
		MobclickAgent.configParams.put("isPushed", "false");
		MobclickAgent.configParams.put("isKuZai", "True");
		MobclickAgent.configParams.put("isBanner", "no");
		MobclickAgent.configParams.put("isFullScreen", " true ");
		launch();
		assertNotNull("trimmed \"true\" is on", server.await("sp=" + FS, 5000));
		assertNull(ReflectionHelpers.getStaticField(PushAdsManager.class, "instance"));
		assertNull(ReflectionHelpers.getStaticField(KuzaiAdsManager.class, "instance"));
		// Pausing must not create the push manager while push is off.
		controller.pause();
		assertNull(ReflectionHelpers.getStaticField(PushAdsManager.class, "instance"));
		View decor = activity.getWindow().getDecorView();
		int views = ((ViewGroup) decor).getChildCount();
		FPUtil.showBannerView(activity);
		assertEquals(views, ((ViewGroup) decor).getChildCount());
		// No push or list request was ever made.
		assertTrue(server.find("360Push").isEmpty() && server.find("iris.action").isEmpty());
	}

	// Pause runs the game's pause, the push check (id set once), Umeng's pause; resume runs Umeng's resume.
	@Test
	public void pauseAndResume() throws Exception {
		launch();
		assertNotNull(server.await("360Push.jsp?cooId=" + COO, 5000));
		// Changing the stored cooId now lets the pause request show which id the store holds.
		PushAdsManager.getInstance(activity).setCooId(activity, "later");
		MobclickAgent.calls.clear();
		controller.pause();
		com.analytics.session.AnalyticsSession analytics = ReflectionHelpers.getField(activity, "analytics");
		assertFalse(analytics.opened);
		assertNotNull("the id is not set again", server.await("360Push.jsp?cooId=later", 5000));
		assertEquals(Arrays.asList("onPause"), MobclickAgent.calls);
		controller.resume();
		assertEquals(Arrays.asList("onPause", "onResume"), MobclickAgent.calls);
	}

	// A banner in rl_ad's container inside main's ad, refresh 20 s, no video, no animation; its click reaches Umeng.
	// A screen without the ad view gets none.
	@Test
	public void bannerGoesIntoTheAdContainer() throws Exception {
		launch();
		FPUtil.showBannerView(activity);
		ViewGroup ad = activity.findViewById(R.id.ad);
		ViewGroup container = (ViewGroup) ad.getChildAt(0);
		AdView av = (AdView) container.getChildAt(container.getChildCount() - 1);
		assertEquals(20, AdManager.getRefershinterval());
		assertFalse(AdManager.ismVideoPlayer() || AdManager.isAnimation());
		assertNotNull(server.await("sp=" + BANNER, 5000));
		View cv = av.getContentView();
		// The touch is repeated inside until, so the check passes as soon as any touch turns into
		// a click event.
		until(() -> {
			cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			return MobclickAgent.events.contains(EV + "onClickBanner") ? true : null;
		});
		android.app.Activity plain = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		FPUtil.showBannerView(plain); // a screen without the ad view gets no banner
		// The plain activity's call adds nothing here, which leaves the one banner in the
		// container.
		assertEquals(1, container.getChildCount());
	}

	// Empty type or name, or no such resource: the decor view; a known resource that is no view on screen: null.
	@Test
	public void adLayoutFallsBackToTheDecorView() throws Exception {
		launch();
		// drawable/loading exists but is not a view, so the result is null.
		assertNull(FPUtil.getAdLayout(activity, "drawable", "loading"));
		View decor = activity.getWindow().getDecorView();
		for (String[] a : new String[][] { { "", "ad" }, { "id", null }, { "id", "no_such_view" } }) {
			ViewGroup container = FPUtil.getAdLayout(activity, a[0], a[1]);
			// Each fallback returns a new container whose parent is the decor view.
			assertSame(decor, container.getParent());
		}
	}

	// Received, displayed, landing page, finished and failed reach Umeng.
	@Test
	public void fullScreenEventsReachUmeng() throws Exception {
		launch();
		// The intent the app started is used to build the ad activity, as the system would.
		FullScreenAdActivity fs = Robolectric.buildActivity(FullScreenAdActivity.class, nextStarted()).setup().get();
		event("showFullScreenAd");
		event("onDisplayFullScreenAd");
		// Touching the ad's loading view opens the landing page in AdBrowserView.
		View image = (View) ReflectionHelpers.getField(fs, "loadingView");
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent landing = nextStarted();
		assertEquals(AdBrowserView.class.getName(), landing.getComponent().getClassName());
		AdBrowserView browser = Robolectric.buildActivity(AdBrowserView.class, landing).setup().get();
		event("onStartFullScreenLandPage");
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		event("onEndFullScreenLandpage");
		fs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		event("AdFullScreenFinish");
		// With no ad for FS the server has no ad to return. Clearing the old requests makes the
		// await match only the new one.
		server.setAd(FS, null);
		server.clearRequests();
		FPUtil.showFullScreenAd(activity);
		assertNotNull(server.await("sp=" + FS, 5000));
		event("onFailedToReceiveFullScreenAd");
	}
}
