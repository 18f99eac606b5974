package com.braravan.androidad.android.ads.controllers;

import static testutil.Until.idle;
import static testutil.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.AdEngine;
import com.braravan.androidad.android.ads.AdListener;
import com.braravan.androidad.android.ads.AdLogWriter;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdState;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.views.AdBrowserView;
import com.braravan.androidad.android.ads.views.AdVideoPlayerActivity;
import com.braravan.androidad.android.ads.views.NomalVideoPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * The ad's video, tracking base, landing and close-track addresses. Tests match requests
	 * against these as substrings.
	 */
	static final String SP = "vsp42", VDU = "http://cdn.video.example/v/clip.mp4", RBU = "http://track.adserver.example/v?a=",
			CU = "http://land.example/page", CT = "http://trk.example/close1";
	/**
	 * Served as the video file. Its bytes are compared with the local copy that the prefetch
	 * writes.
	 */
	static final byte[] CLIP = "stand-in video bytes".getBytes();

	AdServerStandIn server;
	Application app;
	/**
	 * AdListener method names in call order, appended from callbacks while the test thread polls.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The context and argument of each video finish callback.
	 */
	final List<Object[]> finished = Collections.synchronizedList(new ArrayList<Object[]>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Cleared before starting as well, so a controller left by another test class is not
		// reused.
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		ReflectionHelpers.setStaticField(VideoAdController.class, "instance", null);
		server = AdServerStandIn.startAsProxy();
		server.serve("/v/clip.mp4", CLIP);
		AdManager.setEnableLbs(false);
		AdManager.setVideoAdspaceId(SP);
		// No active network by default, which keeps prefetch off and leaves player intents on the
		// remote VDU.
		network(null);
	}

	@After
	public void tearDown() {
		// Stops the loop before clearing the engine, so no request thread keeps running into the
		// next test.
		stopController();
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		AdEngine.setAdListener(null);
		AdManager.setEnableLbs(true);
		AdManager.setVideoAdspaceId("");
		server.stop();
		// Removes downloaded and test-written video files, so the one-file check starts from an
		// empty directory.
		File[] files = new File(AdConfig.VIDEO_DIR).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/** Stops the video controller and its request thread and forgets it, as a new run of the app would. */
	private void stopController() {
		VideoAdController c = VideoAdController.getInstance();
		if (c == null)
			return;
		c.stopRequest();
		interruptLoop(c);
		ReflectionHelpers.setStaticField(VideoAdController.class, "instance", null);
		// The engine holds its own reference to the controller. It is cleared too, so the next
		// start does not find the old one.
		if (AdEngine.getAdEngine() != null)
			ReflectionHelpers.setField(AdEngine.getAdEngine(), "videoAdController", null);
	}

	/** Cuts short the request loop's wait, standing in for the time passing. */
	private static void interruptLoop(VideoAdController c) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof InitThread && ((InitThread) t).controller == c)
				t.interrupt();
	}

	private static Map<String, Object> ad() {
		// The st address carries the .time_span. placeholder, which the play test expects to be
		// replaced with digits.
		return AdServerStandIn.ad("vdu", VDU, "rbu", RBU, "cu", CU, "ctu", Arrays.asList("http://trk.example/clk1", "http://trk.example/clk2"),
				"st", "http://trk.example/st1?t=.time_span.", "et", "http://trk.example/end1", "ct", CT);
	}

	/** As the app does it: space id, engine, listeners, then startVideoAd() (or startVideoAd(true): keep looping). */
	private AdEngine start(Object ad, boolean loop) {
		server.setAd(SP, ad);
		AdEngine engine = AdEngine.initAdEngine(app);
		// Records every listener call by name, answering false to boolean methods and null to the
		// rest.
		AdEngine.setAdListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class[] { AdListener.class }, (p, m, a) -> {
					events.add(m.getName());
					return m.getReturnType() == boolean.class ? false : null;
				}));
		engine.setVideoFinishEvent((ctx, arg) -> finished.add(new Object[] { ctx, arg }));
		if (loop)
			engine.startVideoAd(true);
		else
			engine.startVideoAd();
		return engine;
	}

	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static NetworkInfo net(int type, int subtype, boolean connected, boolean roaming) {
		// Builds a shadow NetworkInfo with a connected or disconnected state, the given type and
		// subtype, and always available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
		info.setRoaming(roaming);
		return info;
	}

	/** Waits for a request containing part, running the main looper meanwhile. */
	private AdServerStandIn.Request req(String part) throws Exception {
		until(part, () -> !server.find(part).isEmpty());
		return server.find(part).get(0);
	}

	private int count(String event) {
		// Counts on a copy, so the list is not walked while callbacks append to it.
		return Collections.frequency(new ArrayList<>(events), event);
	}

	private String readList() {
		try {
			return new String(Files.readAllBytes(app.getFileStreamPath("adchinaVideos.fc").toPath()));
		} catch (java.io.IOException e) {
			// A missing list file reads as empty, so until() keeps polling.
			return "";
		}
	}

	private Intent nextStarted() {
		// Returns and removes the next started intent, or null when none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void videoAdRequestGivesReceiveOrFailureAndRetriesAfterTheWait() throws Exception {
		// startVideoAd(true) keeps the loop going; plain startVideoAd() ends it at the refresh step (one round a call)
		start(null, true);
		// The first round finds no ad for the space.
		req("sp=" + SP + ",");
		until("onFailedToReceiveVideoAd", () -> events.contains("onFailedToReceiveVideoAd"));
		// Idling 1.5 s is far shorter than the wait after a failure, so no second request can have
		// gone out yet.
		idle(1500);
		assertEquals("the retry waits 30 s", 1, server.find("tl=json").size());
		server.setAd(SP, ad());
		// The ad is served first and then the wait is cut short, so the second round receives it.
		interruptLoop(VideoAdController.getInstance());
		until("onReceiveVideoAd", () -> events.contains("onReceiveVideoAd"));
		assertEquals(2, server.find("sp=" + SP + ",").size());
		// The listener saw exactly one failure followed by one receipt, and nothing else.
		assertEquals(Arrays.asList("onFailedToReceiveVideoAd", "onReceiveVideoAd"), events);
	}

	@Test
	public void prefetchKeepsOneLocalCopyAndPlayVideoUsesIt() throws Exception {
		File dir = new File(AdConfig.VIDEO_DIR);
		dir.mkdirs();
		// stale is listed but timed out by its 2000 prefix. unlisted has a current name but no
		// list entry.
		File stale = new File(dir, "20000101000000video.tmp"), unlisted = new File(dir, Utils.getNowTime("yyyyMMddHHmmss") + "x.tmp");
		Files.write(stale.toPath(), CLIP);
		Files.write(unlisted.toPath(), CLIP);
		try (FileOutputStream out = app.openFileOutput("adchinaVideos.fc", 0)) {
			// The second entry's file is never created, so its listed path does not exist.
			out.write(("http://old.example/a.mp4|||" + stale.getAbsolutePath() + "\nhttp://gone.example/b.mp4|||" + dir
					+ "/" + Utils.getNowTime("yyyyMMddHHmmss") + "video.tmp\n").getBytes());
		}
		// A connected Wi-Fi network allows the prefetch.
		network(net(ConnectivityManager.TYPE_WIFI, 0, true, false));
		start(ad(), false);
		// The list file is rewritten once the download is saved, so seeing VDU in it marks the
		// prefetch as done.
		until("the list file", () -> readList().contains(VDU));
		File[] files = dir.listFiles();
		// Only the new download remains. Its name is 14 digits of time plus video.tmp, its bytes
		// are CLIP, and the list holds just its one line.
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("\\d{14}video\\.tmp"));
		assertArrayEquals(CLIP, Files.readAllBytes(files[0].toPath()));
		assertEquals(VDU + "|||" + files[0].getAbsolutePath() + "\n", readList());

		// A fresh controller must load the list file and find the saved copy rather than download
		// the video again.
		stopController();
		AdEngine engine = start(ad(), false);
		until("second receive", () -> count("onReceiveVideoAd") == 2);
		engine.playVideo("x");
		// While the file exists, the player is given the local path.
		assertEquals(files[0].getAbsolutePath(), nextStarted().getStringExtra("ADUrl"));
		idle(300);
		assertEquals("downloaded once", 1, server.find("GET " + VDU).size());
		files[0].delete();
		// With the file gone, the player falls back to the remote address.
		engine.playVideo("y");
		assertEquals(VDU, nextStarted().getStringExtra("ADUrl"));
	}

	private ActivityController<AdVideoPlayerActivity> play(AdEngine engine, Object arg) {
		// With no network set in the tests that call this, nothing was prefetched, so the intent
		// carries the remote VDU.
		engine.playVideo(arg);
		Intent intent = nextStarted();
		assertEquals(AdVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(VDU, intent.getStringExtra("ADUrl"));
		return Robolectric.buildActivity(AdVideoPlayerActivity.class, intent).setup();
	}

	private static ShadowVideoView video(ActivityController<AdVideoPlayerActivity> ac) {
		// The shadow of the player's VideoView. Tests fire its stored listeners in place of real
		// playback.
		return shadowOf((VideoView) ReflectionHelpers.getField(ac.get(), "videoView"));
	}

	private void awaitFinished(int n, Object arg) throws Exception {
		// Waits for the nth finish callback and checks that it got the application context and the
		// argument passed to playVideo.
		until("finish listener " + arg, () -> finished.size() == n);
		assertSame(app, finished.get(n - 1)[0]);
		assertEquals(arg, finished.get(n - 1)[1]);
	}

	@Test
	public void playReportsDisplayEndCloseClickAndFailureThenFinishes() throws Exception {
		AdEngine engine = start(ad(), true);
		until("onReceiveVideoAd", () -> count("onReceiveVideoAd") == 1);

		ActivityController<AdVideoPlayerActivity> ac = play(engine, "arg1");
		ShadowVideoView sv = video(ac);
		assertEquals(VDU, sv.getVideoURIString());
		// Firing onPrepared stands in for the video loading; the player then starts.
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		until("onPlayVideoAd", () -> events.contains("onPlayVideoAd"));
		// Playing sends the 207 track ending in a 14-digit tm time, and the st track with its
		// placeholder replaced by at least 12 digits.
		assertTrue(req(RBU + "207,0,0,0&ma=").toString().matches(".*&tm=\\d{14}"));
		assertTrue(req("trk.example/st1?t=").toString().matches(".*t=\\d{12,}"));

		// Clicking the video opens the browser on cu and sends both click tracks.
		ReflectionHelpers.<View>getField(ac.get(), "videoView").performClick();
		Intent browser = nextStarted();
		assertEquals(AdBrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals(CU, browser.getStringExtra("browserurl"));
		req("clk1");
		req("clk2");

		// Completion finishes the player and sends the 208 and end tracks before the finish
		// callback.
		sv.getOnCompletionListener().onCompletion(null);
		assertTrue(ac.get().isFinishing());
		req(RBU + "208,0,0,0&ma=");
		req("trk.example/end1");
		awaitFinished(1, "arg1");
		// The loop started with startVideoAd(true) fetches the next ad after the video ends.
		until("refresh after the end", () -> count("onReceiveVideoAd") == 2);

		ac = play(engine, "arg2");
		// The close control is the second child of the layout root under android.R.id.content.
		ViewGroup root = (ViewGroup) ((ViewGroup) ac.get().findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(1).performClick();
		assertTrue(ac.get().isFinishing());
		// Closing sends the 209 track without a tm part, and the ct close track.
		assertFalse(req(RBU + "209,0,0,0&ma=").toString().contains("&tm="));
		req(CT);
		awaitFinished(2, "arg2");
		until("refresh after the close", () -> count("onReceiveVideoAd") == 3);
		assertEquals("close tracks of this ad only", 1, server.find(CT).size());

		ac = play(engine, "arg3");
		// A player error reports onFailedToPlayVideoAd and still finishes through the finish
		// callback.
		video(ac).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		until("onFailedToPlayVideoAd", () -> events.contains("onFailedToPlayVideoAd"));
		assertTrue(ac.get().isFinishing());
		awaitFinished(3, "arg3");

		engine.playVideo("arg4");
		assertNull("no unused video: no player", nextStarted());
		// The finish callback still runs with arg4 even though nothing is played.
		awaitFinished(4, "arg4");
	}

	private static MediaPlayer surfaceUp(NomalVideoPlayActivity activity) {
		// Calls the holder's surfaceCreated callbacks in place of a real surface appearing. The
		// activity's mediaPlayer is then read and given a 320x240 video size in its shadow.
		SurfaceView view = ReflectionHelpers.getField(activity, "surfaceView");
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(view.getHolder());
		MediaPlayer mp = ReflectionHelpers.getField(activity, "mediaPlayer");
		ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 320);
		ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 240);
		return mp;
	}

	private static void advance(long ms) {
		// Runs the main looper forward by simulated time, which also drives the shadow
		// MediaPlayer's timing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void plainPlayerBuffersPlaysKeepsItsPlaceAndFinishes() {
		// Every source reports a 10000 ms duration and takes 100 ms to prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
		Intent intent = new Intent(app, NomalVideoPlayActivity.class).putExtra("video_url", VDU);
		ActivityController<NomalVideoPlayActivity> ac = Robolectric.buildActivity(NomalVideoPlayActivity.class, intent).setup();
		MediaPlayer mp = surfaceUp(ac.get());
		assertEquals(DataSource.toDataSource(VDU), shadowOf(mp).getDataSource());
		View buffer = ReflectionHelpers.getField(ac.get(), "bufferLayout");
		// The buffer layout and its text show while the player prepares.
		assertEquals(View.VISIBLE, buffer.getVisibility());
		assertTrue(((TextView) ReflectionHelpers.getField(ac.get(), "bufferingText")).getText().toString().contains("\u6b63\u5728\u7f13\u51b2"));
		// After the 100 ms preparation, the buffer view hides and playback runs.
		advance(100);
		assertEquals(View.GONE, buffer.getVisibility());
		assertTrue(mp.isPlaying());
		advance(2000);

		// A recreated activity must resume from where playback had reached, here at least 2000 ms.
		ac.recreate();
		mp = surfaceUp(ac.get());
		advance(100);
		assertTrue(mp.isPlaying());
		assertTrue("position kept: " + mp.getCurrentPosition(), mp.getCurrentPosition() >= 2000);
		// Close stops the player and finishes the activity.
		ReflectionHelpers.<View>getField(ac.get(), "closeButton").performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mp).getState());
		assertTrue(ac.get().isFinishing());

		ac = Robolectric.buildActivity(NomalVideoPlayActivity.class, intent).setup();
		surfaceUp(ac.get());
		advance(100);
		assertFalse(ac.get().isFinishing());
		// Once the 10000 ms duration has played through, completion finishes the activity.
		advance(10000);
		assertTrue("finished on completion", ac.get().isFinishing());
	}

	@Test
	public void stateSwitchMapListFileAndNetworkRules() throws Exception {
		// Maps the ordinals of the four states checked to the numbers 1 to 4.
		int[] map = ReflectionHelpers.callStaticMethod(VideoAdController.class, "getAdStateSwitchMap");
		assertEquals(1, map[AdState.EReceiveAd.ordinal()]);
		assertEquals(2, map[AdState.EGetImgMaterial.ordinal()]);
		assertEquals(3, map[AdState.ERefreshAd.ordinal()]);
		assertEquals(4, map[AdState.EIdle.ordinal()]);

		// list file: a line without "|||" ends the load; entries before it stay, files not listed go
		File dir = new File(AdConfig.VIDEO_DIR);
		dir.mkdirs();
		String now = Utils.getNowTime("yyyyMMddHHmmss");
		File a = new File(dir, now + "video.tmp"), b = new File(dir, now + "b.tmp"), c = new File(dir, now + "c.tmp");
		for (File f : new File[] { a, b, c })
			Files.write(f.toPath(), CLIP);
		try (FileOutputStream out = app.openFileOutput("adchinaVideos.fc", 0)) {
			// Two good lines, then a line without |||, then a good line that is therefore never
			// loaded.
			out.write(("http://a.example/1.mp4|||" + a + "\nhttp://b.example/2.mp4?x=1|||" + b + "\nbroken line\nhttp://c.example/3.mp4|||" + c + "\n").getBytes());
		}
		VideoAdController vc = VideoAdController.getOrCreateInstance(app);
		// Supplies a log writer for this direct call to the list loader, since no request round
		// runs here.
		ReflectionHelpers.setField(vc, "logWriter", new AdLogWriter());
		ReflectionHelpers.callInstanceMethod(vc, "loadLocalVideoList");
		Map<String, String> expected = new HashMap<>();
		expected.put("http://a.example/1.mp4", a.getPath());
		expected.put("http://b.example/2.mp4?x=1", b.getPath());
		// Keys keep the full URL including its query. c's file is deleted because its line came
		// after the broken one.
		assertEquals(expected, ReflectionHelpers.getField(vc, "localVideoMap"));
		assertTrue(a.exists() && b.exists());
		assertFalse(c.exists());

		// prefetch only on Wi-Fi or a non-roaming mobile network faster than 2G
		Object[][] nets = { { ConnectivityManager.TYPE_WIFI, 0, true, false, true },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, false, true },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, true, false },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, false, false },
				{ ConnectivityManager.TYPE_WIFI, 0, false, false, false } };
		// Each row holds type, subtype, connected, roaming, and whether prefetch is allowed.
		// Roaming, EDGE, or a disconnected Wi-Fi each give no.
		for (Object[] n : nets) {
			network(net((Integer) n[0], (Integer) n[1], (Boolean) n[2], (Boolean) n[3]));
			assertEquals(Arrays.toString(n), n[4], Utils.isWifiOrNotRoaming3G(app));
		}
		network(null);
		// No active network at all also gives no.
		assertFalse(Utils.isWifiOrNotRoaming3G(app));
	}
}
