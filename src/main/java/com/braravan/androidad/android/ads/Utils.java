/*
 * Static helpers whose only shared state is one Random: string building, reading and closing
 * streams, network and telephony lookups that turn any failure into "" or null, cache-file age
 * checks from a time stamp in the file name, track-URL splitting, and small view and resource
 * helpers.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

/**
 * Static helpers shared by the SDK.
 */
public final class Utils {
	/**
	 * A cached file whose name starts with its yyyyMMddHHmmss download time is used for this long.
	 */
	public static final long CACHE_TIMEOUT_MS = 24L * 60 * 60 * 1000;
	/**
	 * One generator shared by every GetRandomNumber call.
	 */
	private static final Random random = new Random();

	public static String concatString(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
			sb.append(part);
		return sb.toString();
	}

	/**
	 * The external storage directory, or "" when there is none.
	 */
	public static String getSDPath() {
		File dir = Environment.getExternalStorageDirectory();
		return dir == null ? "" : dir.getPath();
	}

	/**
	 * Reads the whole stream. The stream is left open.
	 */
	public static byte[] convertStreamToBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// read returns -1 only at the end; a read of 0 bytes just loops again.
		while ((read = stream.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return out.toByteArray();
	}

	/**
	 * Reads the whole stream as UTF-8. The stream is left open.
	 */
	public static String convertStreamToString(InputStream stream) throws IOException {
		return new String(convertStreamToBytes(stream), "utf-8");
	}

	/**
	 * Null when the stream holds no image.
	 */
	public static Bitmap convertStreamToBitmap(InputStream stream) {
		return BitmapFactory.decodeStream(stream);
	}

	/**
	 * Closes an input or output stream, ignoring null and errors.
	 */
	public static void closeStream(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (Exception e) {
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			// Catches everything, such as a missing permission, so callers see no network instead
			// of an exception.
			return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * "wifi" or "mobile" (the active network's type name in lower case), or "" without a network.
	 */
	public static String getActiveNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null || info.getTypeName() == null ? "" : info.getTypeName().toLowerCase();
	}

	/**
	 * True on Wi-Fi, or on a mobile network faster than 2G while not roaming.
	 */
	public static boolean isWifiOrNotRoaming3G(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// An absent or disconnected network always counts as unsuitable.
		if (info == null || !info.isConnected())
			return false;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		// The excluded subtypes are the 2G ones; any other mobile subtype, unknown included,
		// counts as fast enough.
		int sub = info.getSubtype();
		return info.getType() == ConnectivityManager.TYPE_MOBILE && !info.isRoaming()
				&& sub != TelephonyManager.NETWORK_TYPE_GPRS && sub != TelephonyManager.NETWORK_TYPE_EDGE
				&& sub != TelephonyManager.NETWORK_TYPE_CDMA && sub != TelephonyManager.NETWORK_TYPE_1xRTT
				&& sub != TelephonyManager.NETWORK_TYPE_IDEN;
	}

	/**
	 * The mobile network code (the operator code after its three-digit country code), or "".
	 */
	public static String getMnc(Context context) {
		try {
			String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
			// For "310260" this returns "260"; three characters or fewer give "".
			if (operator != null && operator.length() > 3)
				return operator.substring(3);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Null when the device id can't be read.
	 */
	public static String getIMEI(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// An empty id is treated the same as one that can't be read.
			if (imei != null && imei.length() > 0)
				return imei;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Null when the Wi-Fi MAC address can't be read.
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			if (mac != null && mac.length() > 0)
				return mac;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A non-negative random number, the request's cache buster.
	 */
	public static int GetRandomNumber() {
		// nextInt(bound) gives 0 up to Integer.MAX_VALUE - 1, never negative.
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static String getNowTime(String format) {
		// A new formatter per call, so concurrent callers never share one; it uses the default
		// locale and time zone.
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * True when the name does not start with a yyyyMMddHHmmss time or that time is more than
	 * CACHE_TIMEOUT_MS ago.
	 */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// Non-lenient, so a month field of 13 fails to parse instead of rolling over, and the
			// file counts as timed out.
			format.setLenient(false);
			// Null names and names shorter than 14 characters throw here, and so also count as
			// timed out.
			Date time = format.parse(fileName.substring(0, 14));
			// A stamp in the future gives a negative age and so never times out.
			return System.currentTimeMillis() - time.getTime() > CACHE_TIMEOUT_MS;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Appends each non-empty URL of text, separated by "|||", to list.
	 */
	public static void splitTrackUrl(String text, LinkedList list) {
		if (text == null)
			return;
		// The pipes are escaped because split takes a regex: "a ||| b|||" gives "a" and "b" after
		// trimming.
		for (String url : text.split("\\|\\|\\|")) {
			url = url.trim();
			if (url.length() > 0)
				list.add(url);
		}
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Whether id names a resource.
	 */
	public static boolean isExists(Resources resources, int id) {
		try {
			// An unknown id throws NotFoundException, which is mapped to false.
			return resources.getResourceName(id) != null;
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	/**
	 * Null when the asset can't be opened.
	 */
	public static InputStream loadAssetsInputStream(Context context, String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Null when the asset can't be opened or decoded.
	 */
	public static Bitmap loadAssetsBitmap(Context context, String name) {
		InputStream stream = loadAssetsInputStream(context, name);
		try {
			return stream == null ? null : BitmapFactory.decodeStream(stream);
		} finally {
			// Closed in every case, a failed decode included; closeStream ignores the null from a
			// missing asset.
			closeStream(stream);
		}
	}

	/**
	 * color is RGB; opacity (0 to 255) becomes its alpha.
	 */
	public static void setWindowBackgroundColor(Window window, int color, int opacity) {
		// Opacity 128 and color 0x123456 give 0x80123456; bits of color above the low 24 are
		// dropped.
		window.setBackgroundDrawable(new ColorDrawable((opacity & 0xFF) << 24 | (color & 0xFFFFFF)));
	}

	/**
	 * Shows bitmap in view; a bitmap larger than the laid-out view is shrunk to fit, keeping its
	 * aspect.
	 */
	public static void setSuitableBitmap(ImageView view, Bitmap bitmap) {
		// An unmeasured view (size 0) or a bitmap that already fits leaves the scale type as it
		// was.
		if (view.getWidth() > 0 && view.getHeight() > 0
				&& (bitmap.getWidth() > view.getWidth() || bitmap.getHeight() > view.getHeight()))
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageBitmap(bitmap);
	}
}
