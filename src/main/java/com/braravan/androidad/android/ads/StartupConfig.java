/*
 * Holds a test flag and the request and report URLs beside an AdConfigLoader; the setters store
 * whatever they are given, null included, without checks, and the getters return it as stored.
 */
package com.braravan.androidad.android.ads;

/**
 * Until the setters run, test mode is off and both URLs are empty strings.
 */
public final class StartupConfig {
	final AdConfigLoader loader;

	public StartupConfig(AdConfigLoader loader) {
		this.loader = loader;
		doTest = false;
		requestUrl = "";
		reportUrl = "";
	}

	public final void setRequestUrl(String url) {
		this.requestUrl = url;
	}

	public final void setDoTest(boolean test) {
		this.doTest = test;
	}

	public final boolean isDoTest() {
		return this.doTest;
	}

	public final String getRequestUrl() {
		return this.requestUrl;
	}

	public final void setReportUrl(String url) {
		this.reportUrl = url;
	}

	public final String getReportUrl() {
		return this.reportUrl;
	}

	private boolean doTest;
	private String requestUrl;
	private String reportUrl;
}
