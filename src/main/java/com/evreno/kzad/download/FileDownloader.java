/*
 * Downloads one URL to one file on its own thread. The caller sets proxy, tag and callback, then
 * starts it. run calls fetch until one attempt succeeds and reports the outcome once.
 */
package com.evreno.kzad.download;

import com.evreno.kzad.DownloadCallback;
import com.evreno.kzad.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * 在自己的线程中把url下载到file。先写入同目录的临时文件，完整后才改名为file，
 * 所以file存在即表示下载完整。失败时再试retries次。
 */
public class FileDownloader extends Thread {
	private final String url;
	private final File file;
	private final int retries;
	private Proxy proxy;
	private Object tag;
	private DownloadCallback callback;

	public FileDownloader(String url, File file, int retries) {
		this.url = url;
		this.file = file;
		this.retries = retries;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public File getFile() {
		return file;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		boolean ok = false;
		// retries counts extra attempts: 0 gives one fetch, and 2 gives up to three.
		for (int i = 0; i <= retries && !ok; i++) {
			ok = fetch();
		}
		// The callback runs on this thread, once, with the last attempt's result.
		if (callback != null) {
			callback.onFinished(this, ok);
		}
	}

	private boolean fetch() {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
					: new URL(url).openConnection(proxy));
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 fails without creating a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.log("download " + url + " got " + conn.getResponseCode());
				return false;
			}
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The temp file sits in the target directory so the rename stays on one file system.
			// Its prefix is the target name, which createTempFile needs to be at least three
			// characters long.
			tmp = File.createTempFile(file.getName(), ".tmp", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// A failed rename counts as a failed attempt.
			return tmp.renameTo(file);
		} catch (Exception e) {
			Logger.log("download " + url + " failed: " + e);
			return false;
		} finally {
			// After a successful rename the temp path no longer exists, so this only removes a
			// partial file left by a failed attempt.
			if (tmp != null) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
