package com.braravan.androidad.android.ads.controllers;

import android.util.Log;

import com.braravan.androidad.android.ads.DelayedCallable;
import com.braravan.androidad.android.ads.TrackSender;
import com.braravan.androidad.android.ads.Utils;

final class ActionEventReporter implements DelayedCallable {
    ActionEventReporter(FullScreenAdController adController, String event) {
        this.owner = adController;
        this.event = event;
    }

    @Override
    public final Object compute() {
        try {
            this.owner.logWriter.writeLog("++ onSendActevt");
            // TrackSender does the sending. The URL built next is only for the log, so
            // buildMaParams runs twice.
            TrackSender.sendTask(this.owner.redirectUrl.toString(), this.event, this.owner.buildMaParams());
			String url = Utils.concatString(this.owner.redirectUrl.toString(), this.event, ",0,0,0",
					this.owner.buildMaParams());
			this.owner.logWriter.writeLog(Utils.concatString("send Actevt to ", url));
        } catch(Exception exception) {
			String errMsg = Utils.concatString("Exceptions in onSendActevt, err = ", exception.toString());
			this.owner.logWriter.writeLog(errMsg);
            Log.e("AdChinaError", errMsg);
        } finally {
            this.owner.logWriter.writeLog("-- onSendActevt");
        }
        return null;
    }

    final FullScreenAdController owner;
    private final String event;
}
