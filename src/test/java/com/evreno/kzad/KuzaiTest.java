package com.evreno.kzad;

import static testutil.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreno.kzad.download.FileDownloader;
import com.evreno.url.UrlUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class KuzaiTest {
	/**
	 * AD is the first ad in the list and uses the short JSON keys a to p.
	 * jsonBeansFromTheServersAnswers checks how they map onto AdInfo fields, in order from adId to
	 * useProxy. The value for m is 3 << 20 = 3,145,728 bytes, which the interstitial shows as
	 * 3.00M.
	 */
	static final String CDN = "http://cdn.kuzai.example/";
	static final String LIST = "GET http://www.pushserver.example/gateway/iris.action?act=";
	static final Map<String, Object> AD = AdServerStandIn.ad("a", 7, "b", "Snake", "c", "Snake Run", "d", CDN + "i/icon.png",
			"e", CDN + "s/one.jpg;" + CDN + "s/two.jpg", "f", "Eat and grow", "g", 2, "h", "Get it",
			"i", "bgcolor=#336699|textcolor=#FFFF00", "j", 1, "k", 1, "l", 500, "m", 3 << 20, "n", "games/snake",
			"o", CDN + "apk/snake.apk", "p", false);
	/** Every sprite frame, as ResourcePrefetchThread names them: name and count ("default" is one frame without a number). */
	static final String FRAMES = "default blink_left1 blink_right1 brush3 download4 early3 eat3 exit6 fri3 glass5 light2 mon3 "
			+ "poor3 sat3 sleep5 smile4 start11 sun3 thur3 tired4 tue3 uping6 wave_left2 wave_right2 wed6 xman7 xmas6";

	/**
	 * A fresh server is started in setUp and stopped in tearDown for each test. sd is external
	 * storage, and frames is the directory where prefetched sprite frames are stored as
	 * name.png.dat.
	 */
	AdServerStandIn server;
	File sd, frames;

	@Before
	public void setUp() throws Exception {
		// Clears the singleton so that each test starts from a new manager rather than one left
		// over from an earlier test.
		ReflectionHelpers.setStaticField(KuzaiAdsManager.class, "instance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		frames = new File(sd, "download/ads/kuzaipic3");
		// 100000 available blocks on both volumes means downloads fit by default.
		// freeSpaceChoosesSdThenInternalElseToast lowers these figures to force the other
		// branches.
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		server = AdServerStandIn.startAsProxy();
		// The second ad has no title and useProxy set to true. jsonBeansFromTheServersAnswers
		// checks that it parses that way.
		server.setKuzaiAds(AD, AdServerStandIn.ad("a", 8, "b", "Other", "d", CDN + "i/o.png", "p", true));
	}

	@After
	public void tearDown() throws Exception {
		joinDownloads();
		server.stop();
	}

	/**
	 * Scans every live thread for the three worker types and waits up to 20 s for each, so
	 * requests and files are complete before the caller checks them.
	 */
	static void joinDownloads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof ResourcePrefetchThread || t instanceof FileDownloader || t instanceof ClickReporter)
				t.join(20000);
	}

	/**
	 * Expands FRAMES into one name per frame. For "download4" the trailing digits are stripped to
	 * give "download" with n = 4, producing download1 to download4. For "default" nothing is
	 * stripped and n = 0, so the loop runs once and adds "default" without a number.
	 */
	static List<String> frameNames() {
		List<String> names = new ArrayList<>();
		for (String f : FRAMES.split(" ")) {
			String name = f.replaceAll("\\d+$", "");
			for (int i = 1, n = name.equals(f) ? 0 : Integer.parseInt(f.substring(name.length())); i <= Math.max(n, 1); i++)
				names.add(name + (n == 0 ? "" : i));
		}
		return names;
	}

	/** The colour of the stand-in's PNG for a frame name or an address. */
	static int color(String key) {
		// The top byte is forced to FF, so a key whose hashCode is written as the PNG's colour
		// reads back from getPixel as that same opaque value.
		return 0xFF000000 | key.hashCode();
	}

	static int pixel(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
	}


	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Shows the sprite as FPUtil.showKuZai does, on a new activity. */
	static Activity showSprite() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		KuzaiAdsManager km = KuzaiAdsManager.getInstance();
		km.setCooId(host, "coo42");
		km.setDefaultAppType(host, 1);
		km.showKuguoSprite(host, KuzaiAdsManager.STYLE_KUZAI);
		return host;
	}

	static ImageView sprite(Activity host) {
		ViewGroup content = host.findViewById(android.R.id.content);
		return (ImageView) content.getChildAt(content.getChildCount() - 1);
	}

	static KuzaiAdActivity open(Map<String, Object> ad) throws Exception {
		AdInfo info = new AdInfo();
		info.parseJson(new JSONObject(ad));
		// The ad is parsed from the same JSON shape the server sends and then passed under the
		// "adInfo" extra, the same way the sprite's click passes it.
		return Robolectric.buildActivity(KuzaiAdActivity.class, new Intent().putExtra("adInfo", info)).setup().get();
	}

	/**
	 * Depth-first pre-order walk, so the list keeps layout order. The interstitial test relies on
	 * that order to find its title and the icon before the screenshots.
	 */
	static List<View> views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static View tagged(Activity a, int tag) {
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	// Sprite, prefetch start, ads list, tap to the first ad, and the download animation.
	@Test
	public void spriteShowsAsksForAdsAndOpensTheFirst() throws Exception {
		// The 404 stops the idle frame from loading, so the sprite keeps its GradientDrawable
		// placeholder and the test can check that later.
		server.respond("/gateway/wap/default.png", 404, "text/plain", new byte[0]); // keeps the idle frame a placeholder
		Activity host = showSprite();
		ImageView sprite = sprite(host);
		assertTrue(sprite.getDrawable() instanceof GradientDrawable);
		assertNotNull(server.await(LIST + "list&cooId=coo42&appType=1&style=1", 5000));
		// Clicking is retried because the ad list arrives on another thread, and a click before it
		// has loaded starts no activity.
		Intent started = until(() -> {
			sprite.performClick();
			return shadowOf(host).getNextStartedActivity();
		});
		assertEquals(KuzaiAdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, ((AdInfo) started.getSerializableExtra("adInfo")).adId);

		// Waits until the prefetch has written download4, the last download frame, before playing
		// the animation, so every frame it needs is on disk.
		assertNotNull(until(() -> new File(frames, "download4.png.dat").exists() ? true : null));
		KuzaiAdsManager.getInstance().kuzaiAnim(2, 1000);
		// With kuzaiAnim(2, 1000) the first frame shows at once and the next 150 ms later. After
		// 1000 ms the sprite is back on the placeholder.
		idle(0);
		assertEquals(color("download1"), pixel(sprite));
		idle(150);
		assertEquals(color("download2"), pixel(sprite));
		idle(1000);
		assertTrue(sprite.getDrawable() instanceof GradientDrawable);
	}

	// The interstitial shows the ad, loads its pictures, applies its settings; back closes it.
	@Test
	public void interstitialShowsTheAdAndClosesOnBack() throws Exception {
		KuzaiAdActivity a = open(AD);
		AdContentView content = (AdContentView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		List<String> texts = new ArrayList<>();
		TextView title = null;
		for (View v : views(content, new ArrayList<>()))
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
				// The first TextView in layout order is taken as the title, and its text and
				// colour are checked against the ad below.
				title = title == null ? (TextView) v : title;
			}
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Snake Run", "大小：3.00M", "Eat and grow", "Get it")));

		List<ImageView> images = new ArrayList<>();
		for (View v : views(content, new ArrayList<>()))
			if (v instanceof ImageView)
				images.add((ImageView) v);
		assertEquals(3, images.size()); // icon, two screenshots
		// The icon and screenshots load asynchronously, so the pixel checks wait until all three
		// ImageViews hold bitmaps.
		assertNotNull(until(() -> images.stream().allMatch(i -> i.getDrawable() instanceof BitmapDrawable) ? true : null));
		assertEquals(color(CDN + "i/icon.png"), pixel(images.get(0)));
		assertEquals(color(CDN + "s/one.jpg"), pixel(images.get(1)));
		assertEquals(color(CDN + "s/two.jpg"), pixel(images.get(2)));

		View panel = content.getChildAt(0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
		assertEquals(android.view.Gravity.TOP, lp.gravity); // position 1
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height); // show style 2: a panel, not full screen
		// Background and text colour come from the ad's parameter string, bgcolor=#336699 and
		// textcolor=#FFFF00, each read as opaque ARGB.
		assertEquals(0xFF336699, ((ColorDrawable) panel.getBackground()).getColor());
		assertEquals("Snake Run", title.getText().toString());
		assertEquals(0xFFFFFF00, title.getCurrentTextColor());
		assertEquals(View.INVISIBLE, panel.getVisibility()); // delay 500 ms
		idle(500);
		assertEquals(View.VISIBLE, panel.getVisibility());

		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing()); // the close button's path (tag 2): finished and reported
		// This report has an empty cooId, while the download test expects coo42 because its
		// showSprite call set that value.
		assertNotNull(server.await(LIST + "event&cooId=&adId=7&event=1", 5000));
	}

	// Download (tag 1) and the security app (tag 3); close (tag 2) is the back key's path above.
	@Test
	public void buttonsDownloadAndOpenTheSecurityApp() throws Exception {
		// All frames are written to disk first, as PNGs coloured by their name's hashCode, so the
		// sprite can play the download animation without fetching anything.
		frames.mkdirs();
		for (String name : frameNames())
			Files.write(new File(frames, name + ".png.dat").toPath(), AdServerStandIn.png(name.hashCode()));
		ImageView sprite = sprite(showSprite());
		KuzaiAdActivity a = open(AD);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		File apk = new File(sd, "download/ads/7/snake.apk");
		synchronized (server) { // holds the stand-in's answers until the checks below are done
			tagged(a, 1).performClick();
			idle(0);
			assertEquals(color("download1"), pixel(sprite));
			// After the download click, status 3 is stored for ad 7 under the key "7".
			assertEquals(3, AdUtil.getAdStatusStore(a).getInt("7", 0));
			assertEquals("正在下载...", shadowOf(nm).getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue(a.isFinishing());
			assertNotNull(server.await("GET http://cdn.kuzai.example/apk/snake.apk", 5000));
		}
		assertNotNull(server.await(LIST + "event&cooId=coo42&adId=7&event=1", 5000));
		assertNotNull(server.await(LIST + "click&cooId=coo42&pkg=" + a.getPackageName(), 5000));
		assertNotNull(until(() -> apk.exists() ? true : null));
		assertArrayEquals(AdServerStandIn.APK, Files.readAllBytes(apk.toPath()));

		KuzaiAdActivity b = open(AD);
		// With no package installed, tag 3 opens the address from UrlUtil.getUrl3() in a browser.
		// Once the package and its launcher activity are registered, the same click launches that
		// app instead.
		tagged(b, 3).performClick();
		Intent browser = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(UrlUtil.getUrl3(), browser.getDataString());
		String qihoo = "com.qihoo360.mobilesafe";
		PackageInfo info = new PackageInfo();
		info.packageName = qihoo;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = qihoo;
		shadowOf(b.getPackageManager()).installPackage(info);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = qihoo;
		main.activityInfo.name = qihoo + ".Main";
		shadowOf(b.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qihoo), main);
		tagged(b, 3).performClick();
		assertEquals(qihoo, shadowOf(b).getNextStartedActivity().getComponent().getPackageName());
	}

	// Each missing frame fetched once, existing ones skipped, all from one address.
	@Test
	public void prefetchFetchesEachMissingFrameOnce() throws Exception {
		frames.mkdirs();
		List<String> expected = new ArrayList<>();
		// Frames starting with "start" are pre-written with a single byte and must be skipped.
		// Every other frame must be requested once from the wap path.
		for (String name : frameNames())
			if (name.startsWith("start"))
				Files.write(new File(frames, name + ".png.dat").toPath(), new byte[1]);
			else
				expected.add("GET http://www.pushserver.example/gateway/wap/" + name + ".png");
		AdResourceManager.getInstance().startLoading();
		// xmas6 is the last name in FRAMES. The test waits for it and then joins the workers so
		// that no request is still in flight.
		assertNotNull(server.await("xmas6.png", 15000));
		joinDownloads();
		List<String> got = new ArrayList<>();
		for (AdServerStandIn.Request r : server.requests())
			got.add(r.toString());
		// Both lists are sorted because the order of requests is not fixed, and the comparison
		// also catches duplicates.
		expected.sort(null);
		got.sort(null);
		assertEquals(expected, got);
		for (String name : frameNames())
			assertTrue(name, new File(frames, name + ".png.dat").exists());
	}

	// A ResponseResult from an event report's answer, the AdInfo array from the ads list.
	@Test
	public void jsonBeansFromTheServersAnswers() throws Exception {
		List<Object> got = new ArrayList<>();
		// The handler collects each message's obj on the main looper. idle(0) then delivers the
		// ResponseResult that handleAdEvent sent through it.
		Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.obj));
		AdInfo first = new AdInfo();
		first.adId = 7;
		AdUtil.handleAdEvent(Robolectric.buildActivity(Activity.class).setup().get(), handler, 5, first, AdUtil.EVENT_ACTION, false, false);
		idle(0);
		ResponseResult result = (ResponseResult) got.get(0);
		assertEquals(0, result.resultCode);
		assertEquals("ok", result.description);

		AdInfo[] ads = (AdInfo[]) JsonBeanUtil.parseArray(AdInfo.class,
				AdUtil.readUrl(UrlUtil.getUrl1() + "?act=list&cooId=coo42&appType=1&style=1"));
		assertEquals(2, ads.length);
		AdInfo f = ads[0];
		assertEquals(Arrays.asList(7, "Snake", "Snake Run", CDN + "i/icon.png", CDN + "s/one.jpg;" + CDN + "s/two.jpg",
				"Eat and grow", 2, "Get it", "bgcolor=#336699|textcolor=#FFFF00", 1, 1, 500, 3 << 20, "games/snake",
				CDN + "apk/snake.apk", false), Arrays.asList(f.adId, f.adName, f.title, f.iconUrl, f.shotUrls,
				f.layoutContent, f.showStyle, f.buttonText, f.paramsString, f.msgType, f.position, f.delay, f.fileSize,
				f.fileName, f.downloadUrl, f.useProxy));
		assertTrue(ads[1].useProxy);
		assertNull(ads[1].title);
	}

	// Rules

	@Test
	public void jsonBeanUtilGivesNullForNullBadOrMissing() {
		// A null input, malformed text, an empty object, a null "d" and an unexpected key all give
		// null from both parsers. Only a present "c" array gives a result, and an empty one gives
		// a zero-length array.
		for (String text : new String[] { null, "not json", "{}", "{\"d\":null}", "{\"x\":{\"a\":1}}" }) {
			assertNull(text, JsonBeanUtil.parseObject(ResponseResult.class, text));
			assertNull(text, JsonBeanUtil.parseArray(AdInfo.class, text));
		}
		assertEquals(0, JsonBeanUtil.parseArray(AdInfo.class, "{\"c\":[]}").length);
	}

	@Test
	public void splitStringAndResolveUrl() {
		assertArrayEquals(new String[] { "a", "b=c", "x.y" }, AdUtil.splitString("a|b=c|x.y", "|"));
		// Splitting "x.y" on "." gives two parts, so the separator is taken literally and not as a
		// regular expression. Null or empty input gives null, not an empty array.
		assertArrayEquals(new String[] { "x", "y" }, AdUtil.splitString("x.y", "."));
		assertNull(AdUtil.splitString(null, ";"));
		assertNull(AdUtil.splitString("", ";"));
		// resolveUrl keeps everything up to and including the last slash.
		assertEquals("http://a.example/x/", AdUtil.resolveUrl("http://a.example/x/y.jsp"));
		assertEquals("http://www.pushserver.example/gateway/wap/", AdUtil.resolveUrl(UrlUtil.getUrl2()));
	}

	@Test
	public void freeSpaceChoosesSdThenInternalElseToast() throws Exception {
		// 100 blocks of 4096 bytes is 409,600 bytes, less than the 3,145,728 the APK needs. The
		// download therefore goes to the app's data directory.
		ShadowStatFs.registerStats(sd, 100000, 100, 100); // 400 KB free, the APK needs 3 MB
		KuzaiAdActivity a = open(AD);
		tagged(a, 1).performClick();
		File internal = new File(a.getApplicationInfo().dataDir, "snake.apk");
		assertNotNull(until(() -> internal.exists() ? true : null));
		assertFalse(new File(sd, "download/ads/7/snake.apk").exists());

		// With the SD card removed and internal space also too small, a toast is shown and the
		// activity finishes without posting a notification.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100, 100);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		KuzaiAdActivity b = open(AdServerStandIn.ad("a", 9, "d", CDN + "i/icon.png", "m", 3 << 20, "n", "big", "o", CDN + "apk/big.apk"));
		tagged(b, 1).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您手机SD卡存储空间不足"));
		assertNull(shadowOf(nm).getNotification(9));
		assertTrue(b.isFinishing());
	}

	@Test
	public void statusStoreKeepsStatusAndReportsOnceWhenAsked() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences store = AdUtil.getAdStatusStore(a);
		// Both calls store the new status whatever the last argument is, and each read uses a
		// fresh store to show the value was kept.
		AdUtil.updateAdStatus(store, 7, 3, false);
		assertEquals(3, AdUtil.getAdStatusStore(a).getInt("7", 0));
		AdUtil.updateAdStatus(store, 7, 4, true);
		assertEquals(4, AdUtil.getAdStatusStore(a).getInt("7", 0));
		AdInfo info = new AdInfo();
		info.adId = 7;
		// With the sixth argument true, two calls for event 1 send only one request, while event 2
		// is still reported once on its own.
		for (int i = 0; i < 2; i++)
			AdUtil.handleAdEvent(a, null, 0, info, AdUtil.EVENT_ACTION, true, false);
		AdUtil.handleAdEvent(a, null, 0, info, 2, true, false);
		assertEquals(1, server.find("adId=7&event=1").size());
		assertEquals(1, server.find("adId=7&event=2").size());
	}
}
