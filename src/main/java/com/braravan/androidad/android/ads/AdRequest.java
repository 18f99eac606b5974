/*
 * Reads the operator code and the GSM cell into four ints, once at construction and again on each
 * fetch, and formats them as the comma string lct or as JSON.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * The phone's cell location, for the location posts when there is no GPS fix. lct is
 * "mcc,mnc,lac,cid" (-1 where a part can't be read); toJson gives the same as JSON.
 */
public final class AdRequest {
	public String lct = "";
	private final Context context;
	private int mcc = -1, mnc = -1, lac = -1, cid = -1;

	public AdRequest(Context context) {
		this.context = context;
		readCell();
	}

	/**
	 * Reads the cell again on the calling thread and hands lct to the callback.
	 */
	public final void fetch(StringCallback callback) {
		readCell();
		callback.onText(this.lct);
	}

	public final String toJson() {
		return Utils.concatString("{\"mcc\":", mcc, ",\"mnc\":", mnc, ",\"lac\":", lac, ",\"cid\":", cid, "}");
	}

	private void readCell() {
		// Reset first so that values from an earlier read never survive a read that fails.
		mcc = mnc = lac = cid = -1;
		try {
			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			// The operator string is the country code followed by the network code: "310260" gives
			// mcc 310 and mnc 260; three characters or fewer leave both at -1.
			if (operator != null && operator.length() > 3) {
				mcc = Integer.parseInt(operator.substring(0, 3));
				mnc = Integer.parseInt(operator.substring(3));
			}
			if (tm.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
				lac = cell.getLac();
				cid = cell.getCid();
			}
		} catch (Exception e) {
		}
		// Built even after an exception: parts read before it keep their values and the rest stay
		// -1, as in "310,260,-1,-1" when the cell location is not GSM.
		this.lct = Utils.concatString(mcc, ",", mnc, ",", lac, ",", cid);
	}
}
