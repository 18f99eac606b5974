/*
 * Fires one GET through AdCache.sendTrack on a background AsyncTask thread.
 */
package com.braravan.androidad.android.ads;

import android.os.AsyncTask;

/**
 * Requests one track URL in the background and ignores the answer. The three-part form requests
 * url + event + ",0,0,0" + params.
 */
final class UrlRequestTask extends AsyncTask<Void, Void, Void> {
	private final String url;

	UrlRequestTask(String url) {
		this.url = url;
	}

	UrlRequestTask(String url, String event, String params) {
		// For example url "t?e=", event "2" and params "&k=v" give "t?e=2,0,0,0&k=v".
		this.url = Utils.concatString(url, event, ",0,0,0", params);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Every failure, a non-200 answer included, is dropped, so nothing ever learns whether
			// the track arrived.
			AdCache.sendTrack(this.url);
		} catch (Exception e) {
		}
		return null;
	}
}
