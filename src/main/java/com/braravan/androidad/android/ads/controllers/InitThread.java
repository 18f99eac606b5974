package com.braravan.androidad.android.ads.controllers;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.braravan.androidad.android.ads.AdLogWriter;
import com.braravan.androidad.android.ads.AdState;
import com.braravan.androidad.android.ads.Utils;

final class InitThread extends Thread {
    public InitThread(BaseController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Order matters: deviceId must be set before the log file names below embed it.
        BaseController.loadTestConfig();
        BaseController.initDeviceId(this.controller);
        // getLine1Number may return null; phoneNumber then keeps its previous contents.
        String line1Number = ((TelephonyManager) this.controller.context.getSystemService("phone")).getLine1Number();
        if (line1Number != null) {
            this.controller.phoneNumber.setLength(0);
            this.controller.phoneNumber.append(line1Number);
        }
        this.controller.updateAdSpaceId();
        this.controller.userKeyword.setLength(0);
        // Spaces are encoded as %20, e.g. "Nexus One" becomes "Nexus%20One".
        this.controller.userKeyword.append(Build.MODEL.replaceAll(" ", "%20"));
        this.controller.logWriter = new AdLogWriter();
        this.controller.logWriter.openLog(Utils.concatString("AdChina_", this.controller.deviceId, ".txt"));
        this.controller.logWriter.openDebug(Utils.concatString("AdChinaOutput_", this.controller.deviceId, ".txt"));
        this.controller.adCache.setLogWriter(this.controller.logWriter);
        // The receive state is set only after all setup, just before control returns through
        // onRequestThread.
        this.controller.setReceiveState(AdState.EReceiveAd);
        this.controller.onRequestThread(this);
    }

	final BaseController controller;
    public boolean stopRequested = false;
}
