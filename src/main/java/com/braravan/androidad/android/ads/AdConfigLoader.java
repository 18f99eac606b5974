/*
 * Fetches a startup config text through AdCache and parses it into a StartupConfig. The base URL
 * depends on debug mode, and a fixed version string is appended to it. Each "key: value" line sets
 * at most one config field.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;

import com.braravan.androidad.url.UrlUtil;

import java.io.InputStream;
import java.net.URLDecoder;

public final class AdConfigLoader {

	public final StartupConfig loadConfig(Context context) {
		StartupConfig config = null;
		// The URL is the chosen base followed directly by "2.6.2", with no separator added.
		String url = Utils.concatString(
				AdManager.getDebugMode() ? debugUrlBase : requestUrlBase,
				"2.6.2");
		AdCache cache = new AdCache(context);
		InputStream stream = null;
		try {
			stream = cache.openStream(url);
            // Removing carriage returns lets CRLF text split cleanly on "\n".
            String []lines = Utils.convertStreamToString(stream).replace("\r", "").split("\n");
            for(String line : lines)
            {
                // Only the first colon splits a line, so values may contain colons; lines without
                // one are skipped.
                int pos = line.indexOf(':');
                if (pos >= 0 && pos < line.length())
                {
                    String key = line.substring(0, pos).trim(), value = line.substring(pos + 1).trim();
                    // A bad escape throws here, and the catch then returns null.
                    value = URLDecoder.decode(value, "utf-8");
                    // The config is created on the first line that has a colon, even if its key is
                    // unknown; text with no such line yields null.
                    if (config == null)
                        config = new StartupConfig(this);
                    // Keys match case-insensitively, so "isDoTest: 1" sets doTest to true, while
                    // any value other than "1" sets it to false.
                    if(key.toLowerCase().equals("isdotest"))
                        config.setDoTest(value.equals("1"));
                    else if(key.toLowerCase().equals("requesturl"))
                        config.setRequestUrl(value);
                    else if(key.toLowerCase().equals("reporturl"))
                        config.setReportUrl(value);
                }
            }
		} catch (Exception e) {
			// A read or decode failure midway gives no config rather than part of one.
			config = null;
		} finally {
		    AdCache.closeStream(stream);
		}
		return config;
	}

	private static String requestUrlBase = UrlUtil.getUrl6();
	private static String debugUrlBase = UrlUtil.getUrl7();
}
