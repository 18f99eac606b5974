package com.braravan.androidad.android.ads;

import android.content.Context;

import java.net.URLEncoder;

/**
 * Fire-and-forget report of one download time; it always returns null, so the callback cannot tell success
 * from failure.
 */
final class ReportTask implements DelayedCallable {

	final DownloadResultHandler owner;
	private final Context context;
	private final long downloadTime;
	private final StartupConfig config;

	ReportTask(DownloadResultHandler owner, Context context,
			long downloadTime, StartupConfig config) {
		this.owner = owner;
		this.context = context;
		this.downloadTime = downloadTime;
		this.config = config;
	}

	@Override
	public Object compute() {
		final String network = Utils.getActiveNetworkType(context);
		try {
			// For example, a download time of 42 ms and network "wifi" give "42|||wifi|||android", sent
			// URL-encoded as "42%7C%7C%7Cwifi%7C%7C%7Candroid".
			String arg = String.format("%s|||%s|||android", downloadTime, network);
			String url = Utils.concatString(config.getReportUrl(), "?args=", URLEncoder.encode(arg, "utf-8"));
			new AdCache(context).sendRequest(url);
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
