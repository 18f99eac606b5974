package com.chartboost.sdk.a;

/**
 * Stand-in for Chartboost's privacy setting: c() tells whether device identifiers are withheld.
 */
public class g {
	public static boolean c() {
		return false;
	}
}
