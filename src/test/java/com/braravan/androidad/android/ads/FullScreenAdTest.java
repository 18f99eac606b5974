package com.braravan.androidad.android.ads;

import static testutil.Until.idle;
import static testutil.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravan.androidad.android.ads.controllers.BaseController;
import com.braravan.androidad.android.ads.controllers.FullScreenAdController;
import com.braravan.androidad.android.ads.views.AdBrowserView;
import com.braravan.androidad.android.ads.views.AdWebView;
import com.braravan.androidad.android.ads.views.FullScreenAdActivity;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.adserver.AdServerStandIn;

/** The full-screen ad, start-up check, location, debug file and logs, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
	static final String IMG = "http://img.adserver.example/m/", TRK = "http://trk.adserver.example/t?e=",
			IMP = "http://imp.adserver.example/", CLK = "http://clk.adserver.example/", CU = "http://land.adserver.example/p",
			MAC = "02:00:00:00:00:00";

	AdServerStandIn server;
	Application app;
	File sd;
	/**
	 * Names of AdListener methods in call order. It is a copy-on-write list so callbacks can
	 * append while until() reads it from the test thread.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * One entry per full-screen finish callback: the context, the data passed to showFullScreenAd,
	 * and the time it arrived.
	 */
	final List<Object[]> finished = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Mounted storage is needed for the log files that the logs test reads from sd.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		// A cached image left by an earlier test would let the controller skip a download and
		// would break the one-file check in the first test.
		File[] cached = new File(AdConfig.FS_IMG_DIR).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++)
			cached[i].delete();
		AdManager.setEnableLbs(false);
		server = AdServerStandIn.startAsProxy();
	}

	@After
	public void tearDown() throws Exception {
		// Ends the controller's loop first. Its InitThread may be sleeping through a refresh wait,
		// so it is interrupted as well; it is matched by class simple name and by its controller
		// field.
		FullScreenAdController c = FullScreenAdController.getInstance();
		if (c != null)
			c.stopRequest();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("InitThread") && ReflectionHelpers.getField(t, "controller") == c)
				t.interrupt();
		AdManager.setEnableLbs(false);
		// The location thread is interrupted so it does not outlive the test and keep posting.
		if (AdConfig.lbsThread != null)
			AdConfig.lbsThread.interrupt();
		server.stop();
		// Clearing the singletons makes the next initAdEngine and getInstance build fresh objects
		// instead of reusing this test's state.
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		ReflectionHelpers.setStaticField(FullScreenAdController.class, "instance", null);
		ReflectionHelpers.setStaticField(AdManager.class, "relateScreenRotate", false);
		BaseController.setAdListener(null);
		AdManager.setDebugMode(false);
		AdManager.setLogMode(false);
		AdManager.setmLogShow(false);
		AdManager.setEnableLbs(true);
		AdManager.setFullScreenAdspaceId("");
		AdManager.setAdspaceId("");
		AdManager.setVideoAdspaceId("");
		AdManager.setContentTargeting("");
		AdManager.setAdWindowBackgroundColor(0);
		AdManager.setAdWindowBackgroundOpacity(0);
		AdManager.setFullScreenTimerTextColor(0xFF000000);
		// Restores the static defaults that tests change, either directly or through the debug
		// file and the config rounds.
		AdManager.refreshInterval = AdManager.defaultInterval;
		AdManager.useLocalInterval = false;
		AdConfig.lbsThread = null;
		AdConfig.lbsStarted = false;
		AdConfig.lbsIntervalMinutes = AdConfig.defaultLbsIntervalMinutes;
		AdConfig.latitude = AdConfig.longitude = 0;
		// The debug file test points requests at another address; this puts them back on the
		// normal server URL.
		AdConfig.debugAdServerUrl = AdConfig.serverUrl;
		LogUtil.setListener(null);
		LogUtil.clearLog();
		// Without this, a later test's start would pick up the debug modes and space ids written
		// by the debug file test.
		new File(AdConfig.DEBUG_CONFIG_PATH).delete();
	}

	// ---- jobs

	@Test
	public void fullScreenAdIsRequestedShownTrackedClickedAndClosed() throws Exception {
		// A 5x3 GIF with two frames using different colour indices, so the view shows two distinct
		// current frames once it animates.
		server.serve("/m/a.gif", gif(5, 3, new int[] { 0xFF0000, 0x0000FF, 0, 0 }, frame(0, 0, 5, 3, 10, -1, 0, null, 0),
				frame(0, 0, 5, 3, 10, -1, 0, null, 1)));
		// Two impression URLs, one carrying the .time_span. placeholder that must be filled in
		// before sending. Also two click URLs and an rt of 7 for the countdown.
		server.setAd(AdServerStandIn.ad("type", "fs", "imgt", "gif", "imgu", IMG + "a.gif", "cu", CU, "rbu", TRK, "rt", 7,
				"itu", List.of(IMP + "1?t=.time_span.", IMP + "2"), "ctu", List.of(CLK + "1", CLK + "2")));
		FullScreenAdController c = start(false, true);
		// The ad request body carries the fs1 space, the URL-encoded MAC as muid, the content
		// targeting set in start(), and the ma parameters.
		String body = server.await("tl=json", 5000).body;
		assertTrue(body, body.contains("sp=fs1,0,0,0,0,1,1,10&") && body.contains("muid=02%3A00%3A00%3A00%3A00%3A00")
				&& body.contains("&ct=%E6%B8%B8%E6%88%8F%2C") && body.contains("&ma=2.6.2%2CAndroid"));
		// open() returns only after receipt has led the listener to call showFullScreenAd and the
		// activity intent has been started.
		FullScreenAdActivity a = open();
		assertTrue(events.contains("onReceiveFullScreenAd"));
		// The downloaded image is kept as a single file ending in fsImg.tmp in the cache
		// directory.
		String[] cached = new File(AdConfig.FS_IMG_DIR).list();
		assertTrue(Arrays.toString(cached), cached.length == 1 && cached[0].endsWith("fsImg.tmp"));
		// Display sends the 210 track and the 2 track once each, plus both impression URLs. Each
		// track is the rbu base with the code and counters appended.
		until("display tracks", () -> server.find(TRK + "210,0,0,0&ma=2.6.2").size() == 1 && server.find(TRK + "2,0,0,0&ma=").size() == 1
				&& server.find(IMP).size() == 2);
		// No impression went out with the placeholder still in it.
		assertTrue(server.find(".time_span.").isEmpty());
		assertTrue(events.contains("onDisplayFullScreenAd"));
		TextView timer = ReflectionHelpers.getField(a, "timerText");
		// The countdown text starts from the rt value of 7.
		assertEquals("广告剩余7秒", timer.getText().toString());
		assertEquals(View.VISIBLE, timer.getVisibility());
		View gifView = ReflectionHelpers.getField(a, "loadingView");
		Set<Object> frames = new HashSet<>();
		// Reads the view's GifEngine once it has decoded the 5-pixel-wide image, collecting
		// current frames until both have been seen.
		until("the GIF animates", () -> {
			GifEngine e = ReflectionHelpers.getField(gifView, "engine");
			if (e != null && e.getWidth() == 5)
				frames.add(e.getCurrentFrame());
			return frames.size() == 2;
		});
		c.onAdDisplayed(); // shown again: no second started or impression track
		// Gives any duplicate tracking requests time to arrive before counting.
		idle(300);
		assertEquals(1, server.find(TRK + "210,").size());
		assertEquals(2, server.find(IMP).size());

		// A click on the image view opens AdBrowserView on the cu address and fires both click
		// tracks.
		gifView.performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(AdBrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals(CU, browser.getStringExtra("browserurl"));
		until("click tracks", () -> server.find(CLK).size() == 2);

		// Taken before the close click so the delay of the finish callback can be measured.
		long closedAt = System.currentTimeMillis();
		((View) ReflectionHelpers.getField(a, "closeButton")).performClick();
		assertTrue(a.isFinishing());
		until("finish listener", () -> finished.size() == 1);
		// The finish callback comes at least 100 ms after the close click. It carries the argument
		// given to showFullScreenAd and a non-null context.
		assertTrue((Long) finished.get(0)[2] - closedAt >= 100);
		assertEquals("arg1", finished.get(0)[1]);
		assertNotNull(finished.get(0)[0]);
		// Closing sends the 212 track once.
		until("ended track", () -> server.find(TRK + "212,0,0,0").size() == 1);
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(c, "adBuffer"), "isFlag"));
	}

	@Test
	public void countdownReachingZeroEndsThePngAd() throws Exception {
		// A 1 second countdown: the activity must finish on its own, call the finish listener and
		// send the 212 track without any close click.
		server.serve("/m/b.png", AdServerStandIn.png(0x00FF00));
		server.setAd(AdServerStandIn.ad("type", "img", "imgt", "png", "imgu", IMG + "b.png", "rbu", TRK, "rt", 1));
		start(false, true);
		FullScreenAdActivity a = open();
		until("countdown end", () -> a.isFinishing() && finished.size() == 1 && server.find(TRK + "212,").size() == 1);
		// The 210 track went out exactly once over the whole short display.
		assertEquals(1, server.find(TRK + "210,").size());
		assertEquals("arg1", finished.get(0)[1]);
	}

	@Test
	public void noAdOrServerErrorFailsAndRetriesAfterThirtySeconds() throws Exception {
		server.setAd(null);
		FullScreenAdController c = start(false, true); // as FPUtil: one round per startFullScreenAd
		until("failure", () -> events.contains("onFailedToReceiveFullScreenAd"));
		idle(300);
		// A single round leaves exactly one ad request and no request thread behind.
		assertEquals(1, server.find("tl=json").size());
		assertNull(ReflectionHelpers.getField(c, "requestThread"));
		// A server error on the ad gateway also counts as a failure.
		server.respond("ad.adserver.example/gateway/ad.action", 500, "text/plain", new byte[0]);
		AdEngine.getAdEngine().startFullScreenAd(true); // the loop keeps running: a retry after the wait
		until("second failure", () -> events.stream().filter("onFailedToReceiveFullScreenAd"::equals).count() == 2);
		// After a failure the loop waits refreshDelay seconds, here 30, before its next request.
		assertEquals(30, (int) ReflectionHelpers.getField(c, "refreshDelay"));
		idle(300);
		// Still two requests after 300 ms shows the loop is waiting rather than retrying at once.
		assertEquals(2, server.find("tl=json").size());
		((Thread) ReflectionHelpers.getField(c, "requestThread")).interrupt(); // the 30 s wait ends early
		until("retry", () -> server.find("tl=json").size() == 3);
		// No ad was ever received, so no activity was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void imageThatFailsToDownloadIsAFailedReceive() throws Exception {
		// The ad itself arrives but its image does not, so the listener must hear a failure and
		// never a receipt.
		server.respond("/m/gone.png", 404, "text/plain", new byte[0]);
		server.setAd(AdServerStandIn.ad("type", "img", "imgt", "png", "imgu", IMG + "gone.png"));
		start(false, true);
		until("failure", () -> events.contains("onFailedToReceiveFullScreenAd"));
		assertFalse(events.contains("onReceiveFullScreenAd"));
	}

	@Test
	public void html5AdOpensInAdWebView() throws Exception {
		server.setAd(AdServerStandIn.ad("type", "html5", "imgt", "html5", "imgu", "http://h5.adserver.example/ad.html", "rbu", TRK));
		start(false, true);
		FullScreenAdActivity a = open();
		AdWebView web = find((ViewGroup) a.getWindow().getDecorView(), AdWebView.class);
		// The HTML5 address is loaded with the query the SDK appends. With no rt in the ad, the
		// timer shows 15 seconds.
		assertEquals("http://h5.adserver.example/ad.html?1=1&sensor=1&display=android", shadowOf(web).getLastLoadedUrl());
		assertEquals("广告剩余15秒", ((TextView) ReflectionHelpers.getField(a, "timerText")).getText().toString());
	}

	@Test
	public void startUpCheckReportsDownloadTimeOnlyWhenAsked() throws Exception {
		// A 20000-byte file for the timed download that the config asks for when its first flag is
		// true.
		server.serve("/speed.bin", new byte[20000]);
		server.setConfig(true, "http://speed.adserver.example/speed.bin", "http://report.adserver.example/r");
		AdEngine.initAdEngine(app);
		until("report", () -> server.find("report.adserver.example/r?args=").size() == 1);
		// substring(5) drops the leading "args=" and the rest is URL-decoded.
		String args = java.net.URLDecoder.decode(server.find("/r?args=").get(0).query.substring(5), "utf-8");
		// The report is the download time in digits, the active network type and android, joined
		// by |||.
		assertTrue(args, args.matches("\\d+\\|\\|\\|" + Utils.getActiveNetworkType(app) + "\\|\\|\\|android"));
		assertEquals(1, server.find("GET http://speed.adserver.example/speed.bin").size());

		// Clearing the engine makes initAdEngine run the start-up check again, this time with the
		// flag off.
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		server.clearRequests();
		server.setConfig(false, "http://speed.adserver.example/speed.bin", "http://report.adserver.example/r");
		AdEngine.initAdEngine(app);
		until("config", () -> server.find("config.adserver.example/sdk/config.action?ver=2.6.2").size() == 1);
		idle(500);
		// With the flag off, the config request is the only request made: no download and no
		// report.
		assertEquals(1, server.requests().size());
	}

	@Test
	public void locationThreadPostsCellAndStoresPosition() throws Exception {
		AdManager.setEnableLbs(true);
		server.setLbsConfig(20, 1);
		server.setLocation(0, 121.47, 31.23);
		server.setAd(null);
		FullScreenAdController c = start(true, false);
		// Waits until the position is stored and the location thread is sleeping in its timed wait
		// between rounds.
		until("position", () -> AdConfig.longitude == 121.47 && AdConfig.latitude == 31.23 && AdConfig.lbsThread != null
				&& AdConfig.lbsThread.getState() == Thread.State.TIMED_WAITING && events.contains("onFailedToReceiveFullScreenAd"));
		Thread lbs = AdConfig.lbsThread;
		assertEquals(20, AdConfig.lbsIntervalMinutes);
		// One location round sends a type=2 post and a type=1 post with an empty json field.
		assertEquals(1, server.find("POST http://lbs.adserver.example/lbs/location.action type=2").size());
		assertEquals(1, server.find("lbs/location.action type=1&json=&lct=").size());
		c.stopRequest();
		AdEngine.getAdEngine().startFullScreenAd(true); // a new round: no second location thread
		assertSame(lbs, AdConfig.lbsThread);
		// The next ad request carries the stored longitude and latitude.
		until("request with position", () -> server.find("tl=json").size() == 2
				&& server.find("tl=json").get(1).body.contains("&lon=121.47&lat=31.23&"));
	}

	@Test
	public void debugFileTurnsOnDebugModesAndItsAddresses() throws Exception {
		File cfg = new File(AdConfig.DEBUG_CONFIG_PATH);
		cfg.getParentFile().mkdirs();
		// Exercises the line parser: a space after the colon, a CRLF line end, and a line without
		// a colon that is skipped.
		Files.writeString(cfg.toPath(), "testurl: http://dbg.adserver.example/gateway/ad.action\r\nbannerAdSpaceId:b9\n"
				+ "videoPreAdSpaceId:v9\nfullScreenAdSpaceId:f9\nnoise\n");
		server.setAd(null);
		start(false, false);
		// The ad request goes to the testurl address. The file's full-screen space id replaces the
		// fs1 that start() set.
		String body = server.await("POST http://dbg.adserver.example/gateway/ad.action", 5000).body;
		assertTrue(body, body.contains("sp=f9,") && body.contains("tl=json"));
		assertTrue(AdManager.getDebugMode() && AdManager.getLogMode() && AdManager.ismLogShow());
		assertEquals("b9", AdManager.getAdspaceId());
		assertEquals("v9", AdManager.getVideoAdspaceId());
		// The normal ad gateway is never contacted while the debug address is set.
		assertTrue(server.find("ad.adserver.example").isEmpty());
	}

	@Test
	public void logsKeepLinesTellTheListenerAndWriteFiles() throws Exception {
		int[] changes = { 0 };
		// With log display off, addLog keeps nothing and never calls the listener.
		LogUtil.setListener(() -> changes[0]++);
		LogUtil.addLog("hidden");
		assertEquals(0, LogUtil.getSb().length() + changes[0]);
		AdManager.setmLogShow(true);
		AdManager.setLogMode(true);
		AdManager.setDebugMode(true); // the ad dump needs debug mode as well
		server.serve("/m/b.png", AdServerStandIn.png(0x00FF00));
		server.setAd(AdServerStandIn.ad("type", "img", "imgt", "png", "imgu", IMG + "b.png", "cu", CU));
		start(false, false);
		until("received", () -> events.contains("onReceiveFullScreenAd"));
		// The log buffer now holds the controller's start line, and the listener has been told
		// more than once.
		assertTrue(LogUtil.getSb().toString(), LogUtil.getSb().toString().contains("FullScreenAdController start\n") && changes[0] > 1);
		String log = until(() -> { // the material is logged on the loop's thread, after the listener is told
			// The log file name ends with the MAC. The file is read again on each poll until the
			// material line appears.
			String s = new String(Files.readAllBytes(new File(sd, "AdChina_" + MAC + ".txt").toPath()), StandardCharsets.UTF_8);
			return s.contains("-- onGetImgMaterial") ? s : null;
		});
		// The logged ad server request begins with pv=1 and the fs1 space.
		assertTrue(log, log.contains(" --- AdserverUrl:pv=1&sp=fs1,"));
		String out = new String(Files.readAllBytes(new File(sd, "AdChinaOutput_" + MAC + ".txt").toPath()), StandardCharsets.UTF_8);
		// The output file dumps the received ad as XML-like text, with CRLF line ends and
		// four-space indents.
		assertTrue(out, out.contains("<ac ver=\"\">") && out.contains("    <cu>" + CU + "</cu>\r\n") && out.contains("<img type=\"png\">" + IMG + "b.png</img>"));
	}

	// ---- rules

	@Test
	public void parseAdResponseKindsAndReset() throws Exception {
		FullScreenAdController c = FullScreenAdController.getInstance(app);
		// Gives the controller a log writer before parsing it directly, with no request round
		// started.
		ReflectionHelpers.setField(c, "logWriter", new AdLogWriter());
		// Each row holds type, imgt and the expected adKind. JPG in capitals still gives EAdJPG,
		// txt gives EAdTXT whatever imgt is, GIF as a type gives EAdGIF, and fs with no imgt or
		// the video type gives EAdNONE.
		String[][] kinds = { { "img", "png", "EAdPNG" }, { "fs", "JPG", "EAdJPG" }, { "html5", "ihtml5", "EAdIHTML5" },
				{ "fs", "", "EAdNONE" }, { "txt", "png", "EAdTXT" }, { "GIF", "", "EAdGIF" }, { "video", "", "EAdNONE" } };
		for (String[] k : kinds) {
			parse(c, "{\"type\":\"" + k[0] + "\",\"imgt\":\"" + k[1] + "\"}");
			assertEquals(Arrays.toString(k), k[2], ReflectionHelpers.getField(c, "adKind").toString());
		}
		// A full ad with a click URL and an rt of 9, so the reset below has values to clear.
		parse(c, "{\"type\":\"img\",\"imgt\":\"png\",\"cu\":\"" + CU + "\",\"itu\":\"a|||b\",\"rt\":9}");
		assertEquals(CU, ReflectionHelpers.getField(c, "clickUrl").toString());
		assertEquals(9, c.getRefreshTime());
		parse(c, ""); // an empty body keeps the previous ad
		assertEquals(CU, ReflectionHelpers.getField(c, "clickUrl").toString());
		((List<String>) ReflectionHelpers.getField(c, "impressUrls")).add("x");
		parse(c, "{\"type\":\"img\",\"imgt\":\"jpg\"}");
		// A new ad without cu, item URL, impressions or rt leaves them empty and the refresh time
		// at 0; nothing carries over from the previous ad.
		assertEquals("", ReflectionHelpers.getField(c, "clickUrl").toString() + ReflectionHelpers.getField(c, "itemUrl"));
		assertTrue(((List<?>) ReflectionHelpers.getField(c, "impressUrls")).isEmpty());
		assertEquals(0, c.getRefreshTime());
	}

	@Test
	public void maParamsResolutionAndRefreshInterval() throws Exception {
		FullScreenAdController c = FullScreenAdController.getInstance(app);
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 1920;
		dm.heightPixels = 1080;
		// For 1920 wide by 1080 high, the default form puts 1080 first. With relateScreenRotate
		// on, it is width x height, 1920x1080.
		AdManager.setResolution(dm);
		assertEquals("1080x1920", AdManager.getResolution());
		AdManager.setRelateScreenRotate(app, true);
		AdManager.setResolution(dm);
		assertEquals("1920x1080", AdManager.getResolution());
		((StringBuffer) ReflectionHelpers.getField(c, "userKeyword")).append("a b");
		assertEquals("&ma=2.6.2%2CAndroid%2B" + Build.VERSION.RELEASE + "%2C%2Ca%2Bb%2C1920x1080%2C2%2C%2C",
				ReflectionHelpers.callInstanceMethod(c, "buildMaParams"));
		// Pairs of the value set and the value read back: 10 becomes 30, 19 becomes 20, 0 becomes
		// -1, while 20, 45 and -1 stay as they are.
		for (int[] v : new int[][] { { 10, 30 }, { 20, 20 }, { 19, 20 }, { -1, -1 }, { 0, -1 }, { 45, 45 } }) {
			AdManager.setRefershinterval(v[0]);
			assertEquals("set " + v[0], v[1], AdManager.getRefershinterval());
		}
	}

	@Test
	public void configLoaderParsesLines() throws Exception {
		// Keys are matched whatever their case and spacing, and requesturl is URL-decoded. Only
		// the first colon splits a line, so the port in reporturl survives.
		server.respond("config.adserver.example", 200, "text/plain", ("IsDoTest : 1\r\nrequesturl: http%3A%2F%2Fa.example%2Fx%3Fa%3Db\n"
				+ "no colon here\nreporturl:http://r.example:8080/r\n").getBytes(StandardCharsets.UTF_8));
		StartupConfig cfg = new AdConfigLoader().loadConfig(app);
		assertTrue(cfg.isDoTest());
		assertEquals("http://a.example/x?a=b", cfg.getRequestUrl());
		assertEquals("http://r.example:8080/r", cfg.getReportUrl());
		server.respond("config.adserver.example", 200, "text/plain", "isdotest: yes\n".getBytes(StandardCharsets.UTF_8));
		// Only 1 turns the test flag on; yes does not.
		assertFalse(new AdConfigLoader().loadConfig(app).isDoTest());
		server.respond("config.adserver.example", 200, "text/plain", "nothing\n".getBytes(StandardCharsets.UTF_8));
		// A reply with none of the known keys gives null, as does an HTTP error below.
		assertNull(new AdConfigLoader().loadConfig(app));
		server.respond("config.adserver.example", 500, "text/plain", new byte[0]);
		assertNull(new AdConfigLoader().loadConfig(app));
	}

	@Test
	public void imageCacheListKeepsFreshFilesAndDropsTimedOutOnes() throws Exception {
		File dir = new File(AdConfig.FS_IMG_DIR);
		dir.mkdirs();
		// fresh has the current time as its prefix, old a prefix from 2000, and stray no time at
		// all.
		File fresh = new File(dir, Utils.getNowTime("yyyyMMddHHmmss") + "fsImg.tmp"), old = new File(dir, "20000101000000fsImg.tmp"),
				stray = new File(dir, "stray.tmp");
		Files.write(fresh.toPath(), AdServerStandIn.png(0xFF));
		Files.write(old.toPath(), AdServerStandIn.png(0xFF));
		Files.write(stray.toPath(), new byte[1]);
		// The list file maps each image URL to its cached path, one url|||path line each.
		Files.writeString(app.getFileStreamPath("adchinaFSImgs.fc").toPath(), IMG + "b.png|||" + fresh.getAbsolutePath() + "\n" + IMG
				+ "old.png|||" + old.getAbsolutePath() + "\n");
		server.setAd(AdServerStandIn.ad("type", "img", "imgt", "png", "imgu", IMG + "b.png"));
		start(false, false);
		until("received", () -> events.contains("onReceiveFullScreenAd"));
		// The fresh listed file is used instead of a download. The timed-out file and the unlisted
		// file are deleted.
		assertTrue(server.find("/m/b.png").isEmpty());
		assertTrue(fresh.exists() && !old.exists() && !stray.exists());
		assertFalse(Utils.isCachedFileTimeout(fresh.getName()));
		// A file 23 hours old is still within the limit, while a name with no time prefix counts
		// as timed out.
		assertFalse(Utils.isCachedFileTimeout(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(
				new java.util.Date(System.currentTimeMillis() - 23 * 3600_000L)) + "fsImg.tmp"));
		assertTrue(Utils.isCachedFileTimeout(old.getName()));
		assertTrue(Utils.isCachedFileTimeout("stray.tmp"));
	}

	@Test
	public void gifReaderDecodesTablesTransparencyOffsetsDelaysAndLzw() throws Exception {
		// Global table: red, green, blue, white.
		int[] global = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF };
		// Frame 1 is 2x2 at the origin. Frame 2 is 3x1 at (1,2), with its own table and index 1
		// transparent. Frame 3 is 1x4 and interlaced.
		byte[] data = gif(4, 4, global, frame(0, 0, 2, 2, 7, -1, 0, null, 0, 1, 2, 3),
				frame(1, 2, 3, 1, 25, 1, 0x80, new int[] { 0x111111, 0x222222, 0x333333, 0x444444 }, 0, 1, 3),
				frame(0, 0, 1, 4, 0, -1, 0x40, null, 0, 1, 2, 3));
		GifReader r = new GifReader(data);
		assertEquals(4, r.width);
		assertEquals(4, r.height);
		// Expected ARGB pixels per frame, read left to right and top down. The transparent index
		// reads as 0.
		int[][] expect = { { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF }, { 0xFF111111, 0, 0xFF444444 },
				{ 0xFFFF0000, 0xFF0000FF, 0xFF00FF00, 0xFFFFFFFF } }; // interlaced rows come 0, 2, 1, 3
		// Left, top and delay in milliseconds: delays of 7 and 25 hundredths become 70 and 250.
		int[][] place = { { 0, 0, 70 }, { 1, 2, 250 }, { 0, 0, 0 } };
		for (int f = 0; f < 3; f++) {
			assertTrue(r.hasNextFrame());
			GifFrame fr = r.readFrame();
			assertArrayEquals(place[f], new int[] { fr.getLeft(), fr.getTop(), fr.getDelay() });
			Bitmap b = fr.getImage();
			for (int i = 0; i < expect[f].length; i++)
				assertEquals("frame " + f + " pixel " + i, expect[f][i], b.getPixel(i % b.getWidth(), i / b.getWidth()));
			r.moveToNextFrame();
		}
		assertFalse(r.hasNextFrame());
		// decode loops the frames, so countFrames sees three distinct ones before the first comes
		// back.
		assertEquals(3, countFrames(GifEngine.decode(data)));

		byte[] rgb = new byte[4];
		// A 2-bit, 4-entry palette. ImageIO's own encoder writes LZW with longer codes than the
		// builder below produces.
		IndexColorModel cm = new IndexColorModel(2, 4, new byte[] { 0, (byte) 255, 0, 9 }, new byte[] { 0, 0, (byte) 255, 9 }, rgb);
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY, cm);
		// Fills the 40x30 image with a shifting index pattern so the data is not one long run.
		for (int i = 0; i < 1200; i++)
			img.getRaster().setSample(i % 40, i / 40, 0, (i * 7 / 5 + i / 40) % 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "gif", out);
		r = new GifReader(out.toByteArray());
		assertTrue(r.hasNextFrame());
		Bitmap b = r.readFrame().getImage();
		for (int i = 0; i < 1200; i++)
			assertEquals("pixel " + i, 0xFFFFFF & img.getRGB(i % 40, i / 40), 0xFFFFFF & b.getPixel(i % 40, i / 40));
		// Data without a GIF header decodes to null.
		assertNull(GifEngine.decode("PNG".getBytes()));
	}

	// ---- helpers

	/** As FPUtil.showFullScreenAd sets it up; the listener shows the ad on receipt when show is set. */
	FullScreenAdController start(boolean paused, boolean show) {
		// initAdEngine comes first so the AdEngine singleton exists for the calls that follow.
		AdEngine.initAdEngine(app);
		AdManager.setAdWindowBackgroundColor(0x666666);
		AdManager.setAdWindowBackgroundOpacity(170);
		AdManager.setFullScreenTimerTextColor(0xFFFFFFFF);
		AdManager.setShowFullScreenTimer(true);
		AdManager.setContentTargeting("游戏,娱乐");
		// Records each finish callback with its arrival time, for the close-delay check in the
		// first test.
		AdEngine.getAdEngine().setFullScreenFinishEvent((ctx, data) -> finished.add(new Object[] { ctx, data, System.currentTimeMillis() }));
		// A dynamic proxy stands in for AdListener. It records every method name, answers false to
		// boolean methods and null otherwise, and when show is true it calls showFullScreenAd with
		// arg1 on receipt.
		AdEngine.setAdListener((AdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AdListener.class }, (p, m, a) -> {
			events.add(m.getName());
			if (show && m.getName().equals("onReceiveFullScreenAd"))
				AdEngine.getAdEngine().showFullScreenAd("arg1");
			return m.getReturnType() == boolean.class ? false : null;
		}));
		AdManager.setFullScreenAdspaceId("fs1");
		// paused is passed straight through. True keeps the request loop going after a round,
		// which the retry and location tests rely on.
		AdEngine.getAdEngine().startFullScreenAd(paused);
		return FullScreenAdController.getInstance();
	}

	FullScreenAdActivity open() throws Exception {
		// Peeks first, so the intent stays queued until it is taken below.
		until("activity started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(FullScreenAdActivity.class.getName(), i.getComponent().getClassName());
		// setup() runs create, start and resume, so the activity's views exist when this returns.
		return Robolectric.buildActivity(FullScreenAdActivity.class, i).setup().get();
	}

	static <T> T find(ViewGroup g, Class<T> type) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// Depth-first: a matching child is returned, otherwise its subtree is searched, and
			// the first hit ends the walk.
			T t = type.isInstance(v) ? type.cast(v) : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static void parse(FullScreenAdController c, String json) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The response is read as a gzip stream, so the JSON is compressed first. Closing the
		// stream writes the gzip trailer before the bytes are used.
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// parseAdResponse is declared on BaseController, so the lookup names that class.
		ReflectionHelpers.callInstanceMethod(BaseController.class, c, "parseAdResponse",
				ClassParameter.from(InputStream.class, new ByteArrayInputStream(out.toByteArray())));
	}

	static int countFrames(GifEngine e) {
		Set<Object> seen = new HashSet<>();
		// Steps until a frame repeats, which relies on the engine wrapping back to its first
		// frame.
		while (seen.add(e.getCurrentFrame()))
			e.nextFrame();
		return seen.size();
	}

	/** One image: left, top, width, height, delay (1/100 s), transparent index or -1, flags (0x80 local table, 0x40 interlaced), its 4-colour table or null, indices. */
	static Object[] frame(int l, int t, int w, int h, int delay, int transparent, int flags, int[] local, int... idx) {
		// Packs the numbers, the local table and the indices in the order gif() reads them back.
		return new Object[] { new int[] { l, t, w, h, delay, transparent, flags }, local, idx };
	}

	/** A GIF89a with a 4-colour global table; LZW codes are written 3 bits wide, a clear code before every two indices. */
	static byte[] gif(int w, int h, int[] global, Object[]... frames) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes("GIF89a".getBytes());
		// Logical screen descriptor: width and height as little-endian 16-bit values with a zero
		// high byte, so both must be under 256. Then 0x81 for a 4-entry global table, background
		// index 0 and aspect 0.
		o.writeBytes(new byte[] { (byte) w, 0, (byte) h, 0, (byte) 0x81, 0, 0 });
		table(o, global);
		for (Object[] f : frames) {
			int[] p = (int[]) f[0], idx = (int[]) f[2];
			// Graphic control extension: flag 1 only when there is a transparent index, then the
			// delay low byte, then the index (0 when none). The trailing 0x2C starts the image
			// descriptor.
			o.writeBytes(new byte[] { 0x21, (byte) 0xF9, 4, (byte) (p[5] >= 0 ? 1 : 0), (byte) p[4], 0, (byte) Math.max(p[5], 0), 0, 0x2C });
			// Left, top, width and height, each written as a low byte and a zero high byte.
			for (int i = 0; i < 4; i++)
				o.writeBytes(new byte[] { (byte) p[i], 0 });
			// 0x81 adds the local table flag and a size field of 1, meaning 4 entries, to the
			// given flags.
			o.write(p[6] | (f[1] != null ? 0x81 : 0));
			if (f[1] != null)
				table(o, (int[]) f[1]);
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			int acc = 0, bits = 0;
			// Emits a clear code (4) before every two indices and the end code (5) last. This
			// keeps the decoder's table below 8 entries, so codes stay 3 bits wide. For 4 indices,
			// i runs 0 to 6: clear, i0, i1, clear, i2, i3, end.
			for (int i = 0; i <= idx.length + (idx.length + 1) / 2; i++) {
				// i - i/3 - 1 skips the clear slots: at i = 4 it is 4 - 1 - 1 = 2, so idx[2].
				int code = i == idx.length + (idx.length + 1) / 2 ? 5 : i % 3 == 0 ? 4 : idx[i - i / 3 - 1];
				// Codes are packed least significant bit first. Each full byte is written and then
				// shifted out.
				acc |= code << bits;
				for (bits += 3; bits >= 8; bits -= 8, acc >>= 8)
					d.write(acc & 0xFF);
			}
			// Leftover bits form a last partial byte: 7 codes of 3 bits make 21 bits, which is two
			// full bytes and one of 5 bits.
			if (bits > 0)
				d.write(acc);
			// Minimum code size 2, then a single data sub-block, so a frame's data must stay
			// within 255 bytes.
			o.writeBytes(new byte[] { 2, (byte) d.size() });
			o.writeBytes(d.toByteArray());
			// A zero-length block ends the frame's image data.
			o.write(0);
		}
		// 0x3B is the GIF trailer.
		o.write(0x3B);
		return o.toByteArray();
	}

	static void table(ByteArrayOutputStream o, int[] colors) {
		for (int c : colors)
			o.writeBytes(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
