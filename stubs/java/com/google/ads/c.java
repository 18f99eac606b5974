package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google ad request: a holds the emulator's test device id, b(id) marks a device
 * as a test device.
 */
public class c {
	public static final String a = "TEST_EMULATOR";
	public final Set<String> testDevices = new HashSet<String>();

	public c b(String device) {
		testDevices.add(device);
		return this;
	}
}
