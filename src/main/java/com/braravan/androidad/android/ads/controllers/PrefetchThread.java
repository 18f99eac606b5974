/*
 * Streams a URL through the controller's AdCache straight into a file on its own thread, so the
 * download never blocks the caller; the controller learns of the finished file only through
 * message 6.
 */
package com.braravan.androidad.android.ads.controllers;

import android.util.Log;

import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads a video into AdConfig.VIDEO_DIR under a yyyyMMddHHmmss name, so the cache timeout can
 * read its age, and posts message 6 with {url, path} once the whole file is written. A failed
 * download leaves no file behind and posts nothing.
 */
final class PrefetchThread extends Thread {
	PrefetchThread(VideoAdController controller, String url) {
		this.controller = controller;
		this.url = url;
	}

	@Override
	public final void run() {
		InputStream in = null;
		FileOutputStream out = null;
		File file = null;
		try {
			File dir = new File(AdConfig.VIDEO_DIR);
			// If the directory can't be made, opening the file below throws, and the catch logs
			// it.
			if (!dir.exists())
				dir.mkdirs();
			// A 14-digit stamp followed by "video.tmp"; isCachedFileTimeout reads those first 14
			// characters.
			file = new File(dir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "video.tmp"));
			in = this.controller.adCache.openStream(this.url);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[16384];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			// Closed and set to null before posting, so the file is complete when the handler sees
			// it and finally does not close it again.
			out.close();
			out = null;
			this.controller.sendHandlerMessage(6, new String[] { this.url, file.getAbsolutePath() });
		} catch (Exception e) {
			// The file is created before the download, so a partial file is removed on any
			// failure.
			if (file != null && file.exists())
				file.delete();
			Log.e("AdChinaError", Utils.concatString("Failed to prefetch video, err = ", e.toString()));
		} finally {
			Utils.closeStream(in);
			Utils.closeStream(out);
		}
	}

	final VideoAdController controller;
	private final String url;
}
