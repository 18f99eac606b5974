package com.analytics.session;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's session (the analytics service is not rebuilt): it keeps whether
 * the session is open and how many uploads were asked for.
 */
public class AnalyticsSession {
	public boolean opened;
	public int uploads;

	public AnalyticsSession(Context context, String key) {
	}

	public void open() {
		opened = true;
	}

	public void close() {
		opened = false;
	}

	public void upload() {
		uploads++;
	}
}
