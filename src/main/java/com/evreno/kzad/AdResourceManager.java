/*
 * Keeps one lazily created instance whose only job is to start a resource prefetch thread.
 */
package com.evreno.kzad;

public class AdResourceManager {

	private static AdResourceManager instance = null;

	public static AdResourceManager getInstance() {
		if (instance == null) {
			instance = new AdResourceManager();
		}
		return instance;
	}

	/**
	 * Every call starts another thread.
	 */
	public void startLoading() {
		new ResourcePrefetchThread(this).start();
	}

}
