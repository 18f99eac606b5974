package com.braravan.androidad.android.ads;

import com.braravan.androidad.url.UrlUtil;

public final class AdConfig {
	/**
	 * These paths are computed once at class load from the SD path at that moment.
	 */
	public final static String VIDEO_DIR = Utils
			.getSDPath() + "/ad/video";
	public final static String FS_IMG_DIR = Utils
			.getSDPath() + "/ad/fsImg";
	public final static String SHFS_IMG_DIR = Utils
			.getSDPath() + "/ad/shfsImg";
	public final static String BN_IMG_DIR = Utils
			.getSDPath() + "/ad/bnImg";
	public final static String DEBUG_CONFIG_PATH = Utils
			.getSDPath() + "/adchina_debug.cfg";

	public static Thread workerThread = null;
	public static String serverUrl = UrlUtil.getUrl5();
	public static boolean debugMode = false;
	public static int timeoutSeconds = 15;
	public static int retryCount = 5;
	/**
	 * Both ratios start at zero.
	 */
	public static double minRatio = 0.0D,
			maxRatio = 0.0D;
	/**
	 * The debug ad server: loadTestConfig sets it from the debug file's testurl line.
	 */
	public static String debugAdServerUrl = serverUrl;
	/**
	 * The stored position, sent with every ad request.
	 */
	public static double latitude = 0.0D, longitude = 0.0D;
	/**
	 * The location thread, and whether it has started.
	 */
	public static Thread lbsThread = null;
	public static boolean lbsStarted = false;
	/**
	 * Minutes the location thread sleeps between rounds; the server's rt sets it.
	 */
	public final static int defaultLbsIntervalMinutes = 15;
	public static int lbsIntervalMinutes = defaultLbsIntervalMinutes;
}
