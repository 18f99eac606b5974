package com.chartboost.sdk.a;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Stand-in for Chartboost's encoder: a(bytes) is the SHA-1 digest, b(bytes) the Base64 text;
 * both pass null through.
 */
public class e {
	public static byte[] a(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (Exception ex) {
			return null;
		}
	}

	public static String b(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
