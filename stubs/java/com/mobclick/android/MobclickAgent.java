package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (the analytics service is not rebuilt). There is no online
 * config, so getConfigParams gives "" (every ad switch on) unless a value was put in configParams.
 * It keeps what it was told in public fields so tests can read it.
 */
public class MobclickAgent {
	/** Online config values by key; a missing key reads as "". */
	public static final Map<String, String> configParams = new HashMap<String, String>();
	/** Each event as "event id/label", in order. */
	public static final List<String> events = new ArrayList<String>();
	/** Each call as its name ("updateOnlineConfig", "onPause", "onResume"), in order. */
	public static final List<String> calls = new ArrayList<String>();
	public static long sessionContinueMillis = -1;
	public static int reportPolicy = -1;

	public static synchronized void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig");
	}

	public static void setSessionContinueMillis(long millis) {
		sessionContinueMillis = millis;
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	public static synchronized String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		events.add(eventId + "/" + label);
	}

	public static synchronized void onPause(Context context) {
		calls.add("onPause");
	}

	public static synchronized void onResume(Context context) {
		calls.add("onResume");
	}
}
