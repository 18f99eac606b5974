/*
 * Adapts an AdCallback to Handler.Callback by passing each message's obj to it and swallowing any
 * exception. Returning false lets the Handler's own handleMessage run as well.
 */
package com.braravan.androidad.android.ads;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler implements Handler.Callback {
	private final AdCallback callback;

	CallbackHandler(AdCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			this.callback.onResult(msg.obj);
		} catch (Exception e) {
		}
		return false;
	}
}
