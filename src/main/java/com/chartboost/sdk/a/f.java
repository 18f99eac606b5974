package com.chartboost.sdk.a;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import data.json.JsonEncoder;
import data.json.JsonObject;
import com.chartboost.sdk.a_2;

public class f {

	/**
	 * Returns the encoded device IDs as a string.
	 */
	public static String a() {
		return e.b(c());
	}

	/**
	 * Returns the device's encoded MAC Address.
	 * @return Returns the device's encoded MAC Address, or null if disallowed
	 * by the operating environment.
	 */
	private static String b() {
		if (g.c())
			return null;

		return e.b(e.a(e()));
	}
	
	/**
	 * Either value may be null when g.c() returns true.
	 */
	private static byte[] c() {
		String encodedAndroidId = d();
		String encodedMacId = b();

		JsonObject json = new JsonObject();
		json.put("uuid", encodedAndroidId);
		json.put("macid", encodedMacId);
		
		return new JsonEncoder().encode(json);
	}
	
	/**
	 * Returns the device's AndroidId
	 * @return Returns the device's AndroidId, or null if disallowed
	 * by the operating environment.
	 */
	private static String d() {
		if (g.c())
			return null;

		Context context = a_2.a().f();
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the device's MAC Address as a byte array.
	 */
	private static byte[] e() {
		try {
			Context context = a_2.a().f();
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wm.getConnectionInfo().getMacAddress();

			if (macAddress == null || macAddress.equals("")) {
				return null;
			} else {
				// MAC address is already hex encoded, so get the byte array
				String[] macAddressParts = macAddress.split(":");
				// Fixed at six bytes. More than six parts throws and returns null below; fewer
				// parts leave trailing zero bytes.
				byte[] macAddressBytes = new byte[6];

				for (int i = 0; i < macAddressParts.length; i++) {
					// Each part is hex, so "AA" parses to 170, and byteValue turns that into -86.
					Integer hex = Integer.parseInt(macAddressParts[i], 16);
					macAddressBytes[i] = hex.byteValue();
				}

				return macAddressBytes;
			}
		} catch (Exception ex) {
			return null;
		}
	}

}
