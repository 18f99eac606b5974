package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (the ad service is not rebuilt). It keeps which locations hold a
 * cached interstitial and whether one shows, and asks its delegate before caching and showing.
 */
public class a_2 {
	private static a_2 instance;
	private Context context;
	private f delegate;
	private final Set<String> cached = new HashSet<String>();
	private boolean showing;
	public boolean started;

	public static a_2 a() {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	/** Sets the context, app id, signature and delegate. */
	public void a(Activity activity, String appId, String signature, f delegate) {
		this.context = activity;
		this.delegate = delegate;
	}

	/** Starts the session. */
	public void b() {
		started = true;
	}

	/** Whether an interstitial is cached for the location. */
	public boolean c(String location) {
		return cached.contains(location);
	}

	/** Caches an interstitial for the location when the delegate agrees. */
	public void a(String location) {
		if (delegate == null || delegate.a(location)) {
			cached.add(location);
		}
	}

	/** Shows the cached interstitial for the location when the delegate agrees; showing uses it up. */
	public void b(String location) {
		if (cached.contains(location) && (delegate == null || delegate.b(location))) {
			cached.remove(location);
			showing = true;
		}
	}

	/** Closes a shown interstitial and answers true; false when none shows. */
	public boolean g() {
		boolean closed = showing;
		showing = false;
		return closed;
	}

	public boolean isShowing() {
		return showing;
	}

	/** The activity started. */
	public void a(Activity activity) {
		context = activity;
		started = true;
	}

	/** The activity stopped. */
	public void b(Activity activity) {
		started = false;
	}

	public Context f() {
		return context;
	}
}
