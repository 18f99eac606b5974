package com.braravan.androidad.android.ads.controllers;

import android.util.Log;

import com.braravan.androidad.android.ads.AdCache;
import com.braravan.androidad.android.ads.DelayedCallable;
import com.braravan.androidad.android.ads.LogUtil;
import com.braravan.androidad.android.ads.Utils;

final class ActionEventSender implements DelayedCallable {
    ActionEventSender(AdViewController adViewController, String event) {
        this.controller = adViewController;
        this.event = event;
    }

    /**
     * Sends the event to the redirect URL with ",0,0,0" and the parameters appended. Failures are
     * only logged, the closing log line is written either way, and the result is always null.
     */
    @Override
    public final Object compute() {
        try {
        	this.controller.logWriter.writeLog("++ onSendActevt");
			String url = Utils.concatString(this.controller.redirectUrl.toString(), this.event, ",0,0,0",
					this.controller.buildMaParams());
			AdCache.sendTrack(url);
			this.controller.logWriter.writeLog(Utils.concatString("send Actevt to ", url));
        } catch(Exception exception) {
			String errMsg = Utils.concatString("Exceptions in onSendActevt, err = ", exception.toString());
			this.controller.logWriter.writeLog(errMsg);

			LogUtil.addLog("异常  onSendActevt------------->");

            Log.e("AdChinaError", errMsg);
        } finally {
        	this.controller.logWriter.writeLog("-- onSendActevt");
        }
        return null;
    }

    final AdViewController controller;
    private final String event;
}
