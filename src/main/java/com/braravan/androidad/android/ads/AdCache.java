/*
 * Wraps HttpURLConnection for three kinds of traffic: GETs whose body the caller reads (material
 * downloads), track GETs whose body is thrown away, and the ad request POST. All of them go
 * through connect. It applies the timeout from AdConfig, turns caching off and rejects any answer
 * other than 200, so callers only get a stream from a successful response. The instance GETs add a
 * log line through the optional AdLogWriter; the static methods log nothing.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP access for the SDK. Every request waits at most AdConfig.timeoutSeconds to connect
 * and to read; an answer other than 200 throws IOException.
 */
public final class AdCache {
	private final Context context;
	/**
	 * Null until setLogWriter is called; until then the instance GETs skip logging.
	 */
	private AdLogWriter logWriter = null;

	public AdCache(Context context) {
		this.context = context;
	}

	public final void setLogWriter(AdLogWriter logWriter) {
		this.logWriter = logWriter;
	}

	/**
	 * GETs url and returns the body; the caller closes it with closeStream.
	 */
	public final InputStream openStream(String url) throws IOException {
		if (this.logWriter != null)
			this.logWriter.writeLog(Utils.concatString("GET ", url));
		// Only the stream is returned, not the connection, so closing the stream is the only way
		// the caller releases it.
		return connect(url, null).getInputStream();
	}

	/**
	 * GETs url and discards the body.
	 */
	public final void sendRequest(String url) throws IOException {
		if (this.logWriter != null)
			this.logWriter.writeLog(Utils.concatString("GET ", url));
		sendTrack(url);
	}

	/**
	 * POSTs the ad request parameters to url and returns the answer as it comes, gzip
	 * (BaseController.parseAdResponse unpacks it).
	 */
	public static InputStream requestAd(String url, String params) throws IOException {
		return connect(url, params).getInputStream();
	}

	/**
	 * GETs url and discards the body.
	 */
	public static void sendTrack(String url) throws IOException {
		HttpURLConnection connection = connect(url, null);
		// The body is closed unread before disconnect; for a track URL, a 200 status is all that
		// counts.
		closeStream(connection.getInputStream());
		connection.disconnect();
	}

	public static void closeStream(InputStream stream) {
		Utils.closeStream(stream);
	}

	/**
	 * A GET, or a POST of body when it is not null; fails unless the answer is 200.
	 */
	private static HttpURLConnection connect(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Seconds become milliseconds: a timeoutSeconds of 10 gives 10000 ms each for connecting
		// and for reading.
		connection.setConnectTimeout(AdConfig.timeoutSeconds * 1000);
		connection.setReadTimeout(AdConfig.timeoutSeconds * 1000);
		connection.setUseCaches(false);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("utf-8"));
			out.close();
		}
		// getResponseCode sends the request, with any POST body written above, and waits for the
		// status; a timeout surfaces here as an IOException.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Released here because the caller never receives a connection that answered other
			// than 200.
			connection.disconnect();
			throw new IOException(Utils.concatString("HTTP ", code, " from ", url));
		}
		return connection;
	}
}
