package com.braravan.androidad.android.ads;

import android.content.Context;

import java.net.URLEncoder;

/**
 * Fire-and-forget report of one ad id; it always returns null, so the callback cannot tell success
 * from failure.
 */
final class ReportTask implements DelayedCallable {

	final DownloadResultHandler session;
	private final Context context;
	private final long adId;
	private final AdConfig2 config;

	ReportTask(DownloadResultHandler session, Context context,
			long adId, AdConfig2 config) {
		this.session = session;
		this.context = context;
		this.adId = adId;
		this.config = config;
	}

	@Override
	public Object compute() {
		final String network = Utils.getActiveNetworkType(context);
		try {
			// For example, ad id 42 and network "wifi" give "42|||wifi|||android", sent
			// URL-encoded as "42%7C%7C%7Cwifi%7C%7C%7Candroid".
			String arg = String.format("%s|||%s|||android", adId, network);
			String url = Utils.concatString(config.getReportUrl(), "?args=", URLEncoder.encode(arg, "utf-8"));
			new AdCache(context).sendRequest(url);
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
