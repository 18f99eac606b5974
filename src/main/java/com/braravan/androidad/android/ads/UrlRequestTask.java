package com.braravan.androidad.android.ads;

import android.os.AsyncTask;

/**
 * Requests one track URL in the background and ignores the answer. The three-part form requests
 * t1 + t2 + ",0,0,0" + t3.
 */
final class UrlRequestTask extends AsyncTask<Void, Void, Void> {
	private final String url;

	UrlRequestTask(String t1) {
		this.url = t1;
	}

	UrlRequestTask(String t1, String t2, String t3) {
		this.url = Utils.concatString(t1, t2, ",0,0,0", t3);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			AdCache.sendTrack(this.url);
		} catch (Exception e) {
		}
		return null;
	}
}
