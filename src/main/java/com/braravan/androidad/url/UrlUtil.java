/*
 * Static getters that return fixed endpoint strings, paired as production and test variants for ad
 * requests, location posts and config. The two config getters end with a query parameter, so
 * callers append the version value directly.
 */
package com.braravan.androidad.url;

/**
 * The ad SDK's fixed addresses.
 */
public class UrlUtil {
	/** Ad requests. */
	public static String getUrl2() {
		return "http://ad.adserver.example/gateway/ad.action";
	}

	/** Location posts in debug mode. */
	public static String getUrl3() {
		return "http://test.adserver.example/lbs/location.action";
	}

	/** Location posts. */
	public static String getUrl4() {
		return "http://lbs.adserver.example/lbs/location.action";
	}

	/** The test ad server (AdConfig.serverUrl). */
	public static String getUrl5() {
		return "http://test.adserver.example/gateway/ad.action";
	}

	/** The start-up check's config; the SDK version is appended. */
	public static String getUrl6() {
		return "http://config.adserver.example/sdk/config.action?ver=";
	}

	/** The start-up check's config in debug mode; the SDK version is appended. */
	public static String getUrl7() {
		return "http://test.adserver.example/sdk/config.action?ver=";
	}
}
