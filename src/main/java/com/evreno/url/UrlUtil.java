/*
 * Static helpers, each of which assembles a fixed address string from an inline char array, plus a
 * print helper that writes a string to the log.
 */
package com.evreno.url;

import android.util.Log;

public class UrlUtil {
	public static String getUrl1() {
		char[] ch = new char[] { 'h', 't', 't', 'p', ':', '/', '/', 'w', 'w',
				'w', '.', 'p', 'u', 's', 'h', 's', 'e', 'r', 'v', 'e', 'r',
				'.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'g', 'a', 't',
				'e', 'w', 'a', 'y', '/', 'i', 'r', 'i', 's', '.', 'a', 'c',
				't', 'i', 'o', 'n' };
		// Each character is appended in order, so the result has exactly the array's characters.
		StringBuilder sb = new StringBuilder();
		for (char c : ch) {
			sb.append(c);
		}
		return sb.toString();
	}

	public static String getUrl2() {
		char[] ch = new char[] { 'h', 't', 't', 'p', ':', '/', '/', 'w', 'w',
				'w', '.', 'p', 'u', 's', 'h', 's', 'e', 'r', 'v', 'e', 'r',
				'.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'g', 'a', 't',
				'e', 'w', 'a', 'y', '/', 'w', 'a', 'p', '/', '3', '6', '0',
				'P', 'u', 's', 'h', '.', 'j', 's', 'p' };
		StringBuilder sb = new StringBuilder();
		for (char c : ch) {
			sb.append(c);
		}
		return sb.toString();
	}

	public static String getUrl3() {
		char[] ch = new char[] { 'h', 't', 't', 'p', ':', '/', '/', '2', '0',
				'3', '.', '0', '.', '1', '1', '3', '.', '1', '0', ':', '1',
				'0', '0', '0', '0', '/', 'g', 'a', 't', 'e', 'w', 'a', 'y',
				'/', 'r', 'e', 'c', 'o', 'm', 'm', 'e', 'n', 'd', '.', 'a',
				'c', 't', 'i', 'o', 'n' };
		StringBuilder sb = new StringBuilder();
		for (char c : ch) {
			sb.append(c);
		}
		return sb.toString();
	}

	public static void print(String str) {
		// Logged at info level under the tag "UrlUtil", prefixed with "print()-->str=".
		Log.i("UrlUtil", "print()-->str=" + str);
	}
}
