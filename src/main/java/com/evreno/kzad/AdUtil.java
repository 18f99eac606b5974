/*
 * Static helpers shared by the ad code. handleAdEvent ties several of them together. It uses the
 * status store to keep once-only events from repeating, builds the request with encode, reads it
 * with readUrl and hands the parsed result to a Handler. The other helpers keep cache files, space
 * checks and statuses per ad id.
 */
package com.evreno.kzad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.evreno.kzad.util.Logger;
import com.evreno.url.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 酷仔广告的工具方法：存储空间、缓存文件、广告状态、事件上报和字符串处理。
 */
public class AdUtil {
	/** 用户对广告的操作（下载或关闭） */
	static final int EVENT_ACTION = 1;

	/**
	 * SD卡的可用空间（KB），未挂载时为0。
	 */
	static long getExternalFreeSpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return getFreeSpace(Environment.getExternalStorageDirectory());
	}

	/**
	 * 手机内部存储的可用空间（KB）。
	 */
	static long getInternalFreeSpace() {
		return getFreeSpace(Environment.getDataDirectory());
	}

	private static long getFreeSpace(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Cast to long before multiplying so the product cannot overflow int. For example,
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, past the int maximum, and that
		// divides to 4,000,000 KB.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024;
	}

	/**
	 * 广告adId的缓存文件：SD卡的download/ads/adId/下，未挂载SD卡时在应用的缓存目录下。
	 */
	static File getCacheFile(Context context, String name, int adId) {
		// Example: ad 7 with name a.apk gives download/ads/7/a.apk under the external storage
		// root; the directory is created on first use.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "download/ads/" + adId)
				: new File(context.getCacheDir(), "ads/" + adId);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * 广告状态的存储，键为广告编号。
	 */
	static SharedPreferences getAdStatusStore(Context context) {
		return context.getSharedPreferences("kuzai_ad_status", Context.MODE_PRIVATE);
	}

	/**
	 * 记下广告的状态（3 下载中，4 已下载）；commitNow为true时立即写入，否则在后台写入。
	 */
	static void updateAdStatus(SharedPreferences store, int adId, int status, boolean commitNow) {
		SharedPreferences.Editor editor = store.edit().putInt(String.valueOf(adId), status);
		if (commitNow) {
			// commit writes synchronously on the calling thread; apply queues the write and
			// returns at once.
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * 向酷仔服务器上报广告事件。once为true时每条广告的该事件只报一次；async为true时在新线程中上报。
	 * 服务器的应答（ResponseResult）交给handler的what消息，handler可为null。
	 */
	static void handleAdEvent(final Context context, final Handler handler, final int what,
			final AdInfo adInfo, final int event, boolean once, boolean async) {
		if (once) {
			SharedPreferences store = getAdStatusStore(context);
			// One flag per ad and event, kept in the same store as the statuses; for example,
			// event 1 of ad 12 uses event_12_1.
			String key = "event_" + adInfo.adId + "_" + event;
			if (store.getBoolean(key, false)) {
				return;
			}
			// The flag is stored before the request is sent, so a later call is skipped whatever
			// the request's outcome.
			store.edit().putBoolean(key, true).apply();
		}
		Runnable report = new Runnable() {
			@Override
			public void run() {
				String text = readUrl(UrlUtil.getUrl1() + "?act=event&cooId="
						+ encode(KuzaiAdsManager.getCooId(context)) + "&adId="
						+ adInfo.adId + "&event=" + event);
				ResponseResult result = (ResponseResult) JsonBeanUtil.parseObject(
						ResponseResult.class, text);
				Logger.log("event " + event + " of ad " + adInfo.adId + ": " + result);
				if (handler != null) {
					// The Message carries the result as obj and is handled on the handler's
					// thread, not the reporting thread.
					handler.obtainMessage(what, result).sendToTarget();
				}
			}
		};
		if (async) {
			new Thread(report).start();
		} else {
			// Without async the request blocks the caller until readUrl returns.
			report.run();
		}
	}

	static void launchApp(Context context, String packageName) {
		// Null when no app with that package has a launcher activity; nothing happens then.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK is needed to start an activity from a context that is not itself an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 按separator（按字面）切分，text为空时返回null。
	 */
	static String[] splitString(String text, String separator) {
		if (text == null || text.length() == 0) {
			return null;
		}
		// quote makes regex characters literal. Splitting k=v|k=v on | gives two items, where a
		// bare | would split between every character.
		return text.split(Pattern.quote(separator));
	}

	/**
	 * 地址所在的目录，即去掉最后一个/之后的部分，如 http://a.example/x/y.jsp 得 http://a.example/x/。
	 */
	static String resolveUrl(String url) {
		// The +1 keeps the final slash in the result.
		return url.substring(0, url.lastIndexOf('/') + 1);
	}

	public static String encode(String text) {
		try {
			// null is treated as no text, and encoding failures are caught rather than thrown.
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * GET请求，返回应答的文字，失败时返回null。
	 */
	public static String readUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Fifteen seconds each for connecting and for reading, so a stalled server ends in
			// null rather than hanging.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.log("request failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, whether the request succeeded or not.
				conn.disconnect();
			}
		}
	}
}
