/*
 * Exercises the banner ad code under Robolectric against a local ad server that AdServerStandIn
 * starts as a proxy. The server serves image and text files and answers each ad request with
 * whatever setAd holds for the ad space. Each test builds an activity holding a container, then
 * adds an AdView or opens the landing page browser. It then waits on calls recorded by a proxy
 * AdListener, or on request lines the server saw. The engine, controller, listener and AdManager
 * settings are static, so setUp and tearDown reset them and join background request threads to
 * keep one test from reaching into the next.
 */
package com.braravan.androidad.android.ads.views;

import static testutil.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braravan.androidad.android.ads.AdEngine;
import com.braravan.androidad.android.ads.AdListener;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdType;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.controllers.AdViewController;
import com.braravan.androidad.android.ads.controllers.BaseController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubs.adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * SP is the ad space id every test requests, and CDN prefixes the files served in setUp. RBU
	 * is the tracking prefix that event codes are appended to, as the awaited e=2 and e=3 requests
	 * show.
	 */
	static final String SP = "sp-banner", CDN = "http://cdn.adserver.example/", RBU = "http://track.adserver.example/t?e=";
	AdServerStandIn server;
	Activity activity;
	FrameLayout container;
	/**
	 * Names of AdListener methods in the order they were called, appended by the proxy listener;
	 * tests read it by position or from an index onward.
	 */
	final List<String> calls = new ArrayList<>();
	/**
	 * Returned from OnRecvSms by the proxy listener: while false the SMS intent starts, and once
	 * true no activity starts.
	 */
	boolean smsHandled;

	@Before
	public void setUp() throws Exception {
		// The server must run before any AdView is built, since building one starts requesting ads
		// with no further trigger (the first test just waits for the failure).
		server = AdServerStandIn.startAsProxy();
		// Real 4x4 PNG and GIF bytes, so decoding yields a drawable; the text file body is what
		// the text ad later shows.
		for (String f : new String[] { "png", "gif" })
			server.serve("/a." + f, image(f));
		server.serve("/a.txt", "Jump higher!".getBytes("UTF-8"));
		// Location and the local interval live in static AdManager state, so they are set here and
		// put back in tearDown.
		AdManager.setEnableLbs(false);
		AdManager.setUseLocalInterval(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		// Every listener method records its name; OnRecvSms answers with smsHandled and all others
		// return null.
		AdEngine.setAdListener((AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AdListener.class }, (p, m, a) -> {
					calls.add(m.getName());
					return m.getName().equals("OnRecvSms") ? smsHandled : null;
				}));
	}

	@After
	public void tearDown() throws Exception {
		// Stopping the refresh loop first means no new request thread starts while the existing
		// ones are joined.
		if (AdEngine.getAdEngine() != null)
			AdEngine.getAdEngine().stopBannerAd();
		// Joining before the resets below keeps a late response from an earlier test from reaching
		// the listener or the reset static state.
		joinRequestThreads();
		AdViewController.setInstance(null);
		AdManager.setAdspaceId("");
		// Clearing the engine singleton by reflection makes the next initAdEngine or AdView build
		// a fresh one.
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		BaseController.setAdListener(null);
		AdManager.setEnableLbs(true);
		AdManager.setAnimation(true);
		AdManager.setUseLocalInterval(false);
		AdManager.refreshInterval = AdManager.defaultInterval;
		server.stop();
	}

	/**
	 * Builds a 4x4 RGB image with one red pixel at (1,1) and encodes it in the ImageIO format
	 * named, for example "png" or "gif", returning the file bytes.
	 */
	static byte[] image(String format) throws Exception {
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/**
	 * Builds an img ad with the given image type and URL, an rt of 1, the tracking base, and two
	 * impression URLs, the first containing .time_span. as sent. It also adds one click URL and a
	 * landing page. Pairs in more are appended after these, so ad("png", url, "btn", ...) adds a
	 * button action.
	 */
	static Object ad(String type, String imgu, Object... more) {
		List<Object> kv = new ArrayList<>(Arrays.asList("type", "img", "imgt", type, "imgu", imgu, "rt", 1, "rbu", RBU,
				"itu", Arrays.asList(CDN + "imp1?t=.time_span.", CDN + "imp2"), "ctu", Arrays.asList(CDN + "clk1"),
				"cu", "http://landing.example/page"));
		kv.addAll(Arrays.asList(more));
		return AdServerStandIn.ad(kv.toArray());
	}


	/** Waits for the listener call name (the next one after those seen so far). */
	void awaitCall(String name) throws Exception {
		// Only entries after this index count. For example, with 3 calls recorded, indexes 0 to 2
		// are ignored, so an onRefreshAd already seen cannot end a new wait. The supplier gives
		// true once the name is found and null otherwise.
		int from = calls.size();
		until(() -> calls.subList(from, calls.size()).contains(name) ? true : null);
	}

	/**
	 * Finds live threads whose class is named InitThread and whose controller field holds an
	 * AdViewController, and waits up to 3000 ms for each. This keeps a banner request from running
	 * into later assertions or tests.
	 */
	static void joinRequestThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("InitThread")
					&& ReflectionHelpers.getField(t, "controller") instanceof AdViewController)
				t.join(3000);
	}

	/** An AdView as FPUtil.showBannerView adds it. */
	AdView addBanner() {
		AdView av = new AdView(activity.getApplicationContext(), SP, true, true);
		container.addView(av, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		return av;
	}

	@Test
	public void bannerShowsEachKindOfAdAndRefreshesUntilRemoved() throws Exception {
		// The first answer holds only rt, so the view reports a failure, and the request line must
		// carry sp=SP followed by tl=json.
		server.setAd(SP, AdServerStandIn.ad("rt", 1)); // no ad for the targeting
		AdView av = addBanner();
		ContentView cv = av.getContentView();
		awaitCall("onFailedToReceiveAd");
		assertTrue(server.await("sp=" + SP + ",", 0).toString().contains("tl=json"));

		// A text ad shows the text file body in a TextView and plays an in animation. It then
		// requests the e=2 tracking event and its impression URL.
		server.setAd(SP, AdServerStandIn.ad("type", "txt", "imgu", CDN + "a.txt", "rt", 1, "rbu", RBU, "itu", CDN + "imp1"));
		awaitCall("onReceiveAd");
		assertEquals("Jump higher!", ((TextView) cv.getChildAt(0)).getText().toString());
		assertNotNull("played in", cv.getAnimation());
		assertNotNull(server.await("GET http://track.adserver.example/t?e=2,0,0,0&ma=", 3000));
		assertNotNull(server.await("GET http://cdn.adserver.example/imp1", 3000));

		// With animation off and the running one cleared, the image ads below can assert that no
		// animation is set.
		AdManager.setAnimation(false);
		cv.clearAnimation();
		// Each new ad replaces the shown one and is reported as onRefreshAd, not onReceiveAd; a
		// GIF maps to EGIF and a PNG to EIMG, and both are shown in a GifImageView.
		for (String kind : new String[] { "png", "gif" }) {
			server.setAd(SP, ad(kind, CDN + "a." + kind));
			awaitCall("onRefreshAd");
			assertEquals(kind.equals("gif") ? ContentType.EGIF : ContentType.EIMG, cv.getContentType());
			GifImageView image = (GifImageView) cv.getChildAt(0);
			assertNotNull(kind, image.getDrawable());
			assertNull(cv.getAnimation());
		}

		// An html5 ad loads its URL in an AdWebView. The refresh callback comes only after
		// onPageFinished, so the call count is taken first and the very next call is checked.
		server.setAd(SP, ad("html5", "http://h5.adserver.example/ad.html"));
		until(() -> cv.getChildAt(0) instanceof AdWebView ? true : null);
		AdWebView web = (AdWebView) cv.getChildAt(0);
		assertEquals("http://h5.adserver.example/ad.html", shadowOf(web).getLastLoadedUrl());
		int shown = calls.size();
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://h5.adserver.example/ad.html");
		// Idling the main looper runs whatever the finished-page handler queued before the call is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onRefreshAd", calls.get(shown));

		// With 500 set for the space, the next refresh is reported as onFailedToRefreshAd.
		server.setAd(SP, 500);
		awaitCall("onFailedToRefreshAd");

		// The request count taken before removal must not grow once the request threads are
		// joined, which shows that removing the view ends the refresh loop.
		int requests = server.find("sp=" + SP).size();
		AdEngine.getAdEngine().removeBannerAdView(av);
		joinRequestThreads();
		assertEquals(requests, server.find("sp=" + SP).size());
	}

	void touch(View v) {
		// A single ACTION_DOWN at (5,5) is all the content view needs to treat a touch as a click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void touchOpensBrowserDialsOrTextsAfterTracking() throws Exception {
		server.setAd(SP, ad("png", CDN + "a.png"));
		ContentView cv = addBanner().getContentView();
		// Touching before any ad arrives gives no click callback.
		touch(cv); // nothing to click yet
		awaitCall("onReceiveAd");
		assertFalse(calls.contains("onClickBanner"));
		touch(cv);
		assertEquals("onClickBanner", calls.get(calls.size() - 1));
		// A click sends the e=3 tracking event and the click URL, then starts AdBrowserView with
		// the landing URL and the banner flag as extras.
		assertNotNull(server.await("GET http://track.adserver.example/t?e=3,0,0,0&ma=", 3000));
		assertNotNull(server.await("GET http://cdn.adserver.example/clk1", 3000));
		Intent browser = nextStarted();
		assertEquals(AdBrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://landing.example/page", browser.getStringExtra("browserurl"));
		assertTrue(browser.getBooleanExtra("isbanner", false));

		// A call button turns the touch into an ACTION_DIAL intent for tel: plus the number.
		server.setAd(SP, ad("png", CDN + "a.png", "btn", AdServerStandIn.ad("type", "call", "call", "5550100")));
		awaitCall("onRefreshAd");
		touch(cv);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());

		// An sms button first asks the listener through OnRecvSms. While smsHandled is false, an
		// smsto: intent starts with the text in sms_body.
		server.setAd(SP, ad("png", CDN + "a.png", "btn", AdServerStandIn.ad("type", "sms", "smsn", "10086", "smsc", "JUMP")));
		awaitCall("onRefreshAd");
		touch(cv);
		assertEquals("OnRecvSms", calls.get(calls.size() - 1));
		Intent sms = nextStarted();
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("JUMP", sms.getStringExtra("sms_body"));
		smsHandled = true;
		touch(cv);
		assertNull(nextStarted());
		// Four touches found an ad (browser, dial and two sms) and each sends one e=3 event, so
		// the count settles at 4.
		until(() -> server.find("t?e=3,0,0,0&ma=").size() == 4 ? true : null); // one action event a click

		int requests = server.find("sp=" + SP).size();
		// Stopping the banner must also stop requests: the count may not grow after the threads
		// are joined.
		AdEngine.getAdEngine().stopBannerAd();
		joinRequestThreads();
		assertEquals(requests, server.find("sp=" + SP).size());
	}

	static void press(View button, int action) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/**
	 * Compares the bitmap on the view with the named asset loaded through Utils, so a test can
	 * tell which icon a button shows.
	 */
	static boolean shows(ImageView v, String asset) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(Utils.loadAssetsBitmap(v.getContext(), asset));
	}

	/**
	 * Reads the background color, which the tests expect to be pressedColor while a button is down
	 * and 0 after release.
	 */
	static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void browserLoadsLandingPageWithToolbarDrawerAndPrompts() throws Exception {
		// openUrlInBrowser starts an intent, and the activity is then built from that same intent
		// so it gets the same extras. Only onStartFullScreenLandPage may have been called.
		AdEngine.initAdEngine(activity.getApplicationContext()).getAdViewController().openUrlInBrowser("http://landing.example/page");
		AdBrowserView b = Robolectric.buildActivity(AdBrowserView.class, nextStarted()).setup().get();
		assertEquals(Arrays.asList("onStartFullScreenLandPage"), calls);
		WebView web = b.webView;
		assertEquals("http://landing.example/page", shadowOf(web).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertEquals(View.VISIBLE, b.loadingView.getVisibility());
		// The loading view stays until progress reaches 80: 79 leaves it visible and 80 hides it.
		chrome.onProgressChanged(web, 79);
		assertEquals(View.VISIBLE, b.loadingView.getVisibility());
		chrome.onProgressChanged(web, 80);
		assertEquals(View.GONE, b.loadingView.getVisibility());

		// A tel: URL is handed to an outside activity instead of being loaded. An upper-case HTTPS
		// URL still loads in the WebView and starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:5550100"));
		assertEquals("tel:5550100", nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "HTTPS://landing.example/two"));
		assertEquals("HTTPS://landing.example/two", shadowOf(web).getLastLoadedUrl());
		assertNull(nextStarted());
		// Two history entries give the back and forward buttons something to act on.
		shadowOf(web).pushEntryToHistory("http://landing.example/page");
		shadowOf(web).pushEntryToHistory("HTTPS://landing.example/two");

		// The refresh button is pressed twice: the first release reloads and the second stops
		// loading. That leaves one call each to goBack, goForward and reload.
		for (ImageView button : new ImageView[] { b.backButton, b.forwardButton, b.refreshButton, b.refreshButton }) {
			press(button, MotionEvent.ACTION_DOWN);
			assertEquals(b.pressedColor, background(button));
			press(button, MotionEvent.ACTION_UP);
			assertEquals(0, background(button));
		}
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertTrue(shows(b.refreshButton, "adchina_refresh.png")); // the second press stopped it
		// A third release reloads again and shows the stop icon until onPageFinished, which
		// restores the refresh icon and hides the loading view.
		press(b.refreshButton, MotionEvent.ACTION_UP);
		assertTrue(shows(b.refreshButton, "adchina_stop.png"));
		b.loadingView.setVisibility(View.VISIBLE);
		client.onPageFinished(web, "HTTPS://landing.example/two");
		assertTrue(shows(b.refreshButton, "adchina_refresh.png"));
		assertEquals(View.GONE, b.loadingView.getVisibility());

		// The icon sits on the drawer's handle. The drawer starts open, so the first click closes
		// it and switches to the open icon once the animation ends, and the second click reopens
		// it.
		AdSlidingDrawer drawer = (AdSlidingDrawer) b.iconView.getParent();
		assertTrue(shows(b.iconView, "adchina_handleclose.png"));
		b.iconView.performClick();
		assertTrue(drawer.animating);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.opened);
		assertTrue(shows(b.iconView, "adchina_handleopen.png"));
		b.iconView.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.opened);
		assertTrue(shows(b.iconView, "adchina_handleclose.png"));

		List<Boolean> allowed = new ArrayList<>();
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			// Each prompt shows an alert whose positive button grants and negative button denies,
			// and that choice reaches the callback.
			chrome.onGeolocationPermissionsShowPrompt("http://landing.example", (o, allow, retain) -> allowed.add(allow));
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList(true, false), allowed);

		View video = new View(b);
		int[] hidden = { 0 };
		// A custom view hides the WebView and shows its container. Back then hides it through the
		// callback once and restores the WebView without finishing the activity.
		chrome.onShowCustomView(video, () -> hidden[0]++);
		assertEquals(View.VISIBLE, b.customViewContainer.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, hidden[0]);
		assertEquals(View.GONE, b.customViewContainer.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(b.isFinishing());

		press(b.closeButton, MotionEvent.ACTION_DOWN);
		assertEquals(b.pressedColor, background(b.closeButton));
		// Releasing close finishes the activity, and the listener then sees
		// onEndFullScreenLandpage.
		press(b.closeButton, MotionEvent.ACTION_UP);
		assertTrue(b.isFinishing());
		assertEquals(Arrays.asList("onStartFullScreenLandPage", "onEndFullScreenLandpage"), calls);
	}

	static SensorEvent event(Sensor sensor, float... values) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build();
	}

	@Test
	public void html5PageGetsSensorValuesOnceReadyAndAlertsConfirm() throws Exception {
		// Four sensors are added to the shadow manager before registerSensor, which then registers
		// one listener for each.
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY };
		Sensor[] sensors = new Sensor[4];
		for (int i = 0; i < 4; i++)
			shadowOf(sm).addSensor(sensors[i] = ShadowSensor.newInstance(types[i]));
		AdWebView web = new AdWebView(activity);
		web.registerSensor();
		assertEquals(4, shadowOf(sm).getListeners().size());
		// Events arriving before the page is ready are stored but load no javascript: URL.
		shadowOf(sm).sendSensorEventToListeners(event(sensors[0], 1, 2, 3), sensors[0]);
		shadowOf(sm).sendSensorEventToListeners(event(sensors[1], (float) Math.PI, 0, 0), sensors[1]);
		shadowOf(sm).sendSensorEventToListeners(event(sensors[2], 0, 30, -40), sensors[2]);
		shadowOf(sm).sendSensorEventToListeners(event(sensors[3], 0, 0, 9.81f), sensors[3]);
		assertNull("not before the page is ready", shadowOf(web).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Progress 100 marks the page ready, and the next event sends all stored values in one
		// javascript: URL. A gyroscope value of PI arrives as 180.0, and magnetic (0,30,-40) with
		// gravity (0,0,9.81) gives an azimuth of 270.
		chrome.onProgressChanged(web, 100);
		shadowOf(sm).sendSensorEventToListeners(event(sensors[2], 0, 30, -40), sensors[2]);
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:") && js.contains("'accelerometer':[1.0,2.0,3.0]")
				&& js.contains("'gyroscope':[180.0,0.0,0.0]") && js.contains("'magnetic':[0.0,30.0,-40.0]")
				&& js.contains("'orientation':[270.0,"));

		boolean[] confirmed = { false };
		// onJsAlert returns true and shows a dialog titled with the message, and its positive
		// button confirms the JsResult.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(chrome.onJsAlert(web, "http://h5.adserver.example/ad.html", "Well done", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Well done", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		web.unregisterSensor();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void refreshIntervalContentTypeDrawerAndOrientationRules() throws Exception {
		AdViewController c = AdEngine.initAdEngine(activity.getApplicationContext()).getAdViewController();
		// refreshTime holds the ad's rt as text: empty or 0 falls back to defaultInterval, and 7
		// gives 7. A local value set through setRefershinterval wins when at or above the minimum:
		// 25 is taken, 10 is ignored and 25 stays, and -1 brings back the ad's 7.
		StringBuffer rt = ReflectionHelpers.getField(c, "refreshTime");
		assertEquals(AdManager.defaultInterval, c.getRefreshInterval()); // no rt
		rt.append("0");
		assertEquals(AdManager.defaultInterval, c.getRefreshInterval());
		rt.setLength(0);
		rt.append("7");
		assertEquals(7, c.getRefreshInterval());
		AdManager.setRefershinterval(25);
		assertEquals(25, c.getRefreshInterval());
		AdManager.setRefershinterval(10); // below the minimum: ignored
		assertEquals(25, c.getRefreshInterval());
		AdManager.setRefershinterval(-1); // set locally as unset: the ad's rt
		assertEquals(7, c.getRefreshInterval());

		// TXT maps to ETXT, JPG and PNG to EIMG and GIF to EGIF, while both html5 kinds and none
		// map to ENONE.
		ContentType[] expected = { ContentType.ETXT, ContentType.EIMG, ContentType.EIMG, ContentType.EGIF,
				ContentType.ENONE, ContentType.ENONE, ContentType.ENONE };
		AdType[] kinds = { AdType.EAdTXT, AdType.EAdJPG, AdType.EAdPNG, AdType.EAdGIF, AdType.EAdHTML5,
				AdType.EAdIHTML5, AdType.EAdNONE };
		for (int i = 0; i < kinds.length; i++)
			assertEquals(kinds[i].toString(), expected[i], ContentView.contentTypeOf(kinds[i]));

		// The content's minimum width of 100 is the open width, and the drawer starts open. The
		// first idle brings it to 90 and four more 20 ms steps to 50, so it moves 10 per step. The
		// clicks made while it moves are ignored. The fourth constructor argument runs when
		// closing ends and the fifth when opening ends, giving the order open, close.
		View handle = new View(activity), content = new View(activity);
		content.setMinimumWidth(100);
		List<String> icons = new ArrayList<>();
		AdSlidingDrawer drawer = new AdSlidingDrawer(activity, handle, content, () -> icons.add("open"), () -> icons.add("close"));
		handle.performClick();
		assertTrue(drawer.animating && drawer.opened);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, content.getLayoutParams().width);
		handle.performClick(); // ignored while it moves
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20 * 4));
		assertEquals(50, content.getLayoutParams().width);
		assertTrue(drawer.animating && drawer.opened && icons.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.animating || drawer.opened);
		assertEquals(0, content.getLayoutParams().width);
		handle.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.opened);
		assertEquals(100, content.getLayoutParams().width);
		assertEquals(Arrays.asList("open", "close"), icons);

		AdWebView web = new AdWebView(activity);
		OrientationListener listener = new OrientationListener(web);
		// Each case copies a magnetic vector into geomagneticValues and feeds a gravity event,
		// then compares azimuth, pitch and roll within 0.01. With gravity straight down, magnetic
		// (0,30,-40) gives azimuth 270, (30,0,-40) gives 0 and (-30,0,-40) gives 180. Gravity
		// (0,6.94,6.94) gives a pitch of 45.
		float[][] cases = { // magnetic, gravity, expected azimuth, pitch, roll
				{ 0, 30, -40, 0, 0, 9.81f, 270, 0, 0 }, { 30, 0, -40, 0, 0, 9.81f, 0, 0, 0 },
				{ -30, 0, -40, 0, 0, 9.81f, 180, 0, 0 }, { 0, 30, -40, 0, 6.94f, 6.94f, 270, 45, 0 } };
		for (float[] k : cases) {
			System.arraycopy(k, 0, web.geomagneticValues, 0, 3);
			listener.onSensorChanged(event(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY), k[3], k[4], k[5]));
			for (int i = 0; i < 3; i++)
				assertEquals(Arrays.toString(k), k[6 + i], web.orientationValues[i], 0.01f);
		}
	}
}
