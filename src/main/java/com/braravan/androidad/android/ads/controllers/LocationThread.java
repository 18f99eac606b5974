package com.braravan.androidad.android.ads.controllers;

import android.location.Location;

import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdRequest;
import com.braravan.androidad.android.ads.LogUtil;

/**
 * Polls the GPS provider for as long as AdManager.isEnableLbs() holds, sleeping the configured
 * interval between rounds.
 */
final class LocationThread extends Thread {
    LocationThread(BaseController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {

		LogUtil.addLog("LbsThread start");

        // 设置可上传位置信息
        AdConfig.lbsStarted = true;
        BaseController.requestLbsConfig(this.controller);

		LogUtil.addLog("LbsThread run");

        // Set once before the loop; once cleared it stays cleared
        boolean gpsenable = true;
        final AdRequest adRequest = new AdRequest(this.controller.context);
        // The flag is checked only between sleeps, so disabling takes effect after the current
        // sleep ends.
        while (AdManager.isEnableLbs()) {
            try {
                try {
                    // A null location manager skips the GPS read and goes straight to handleLbsData
                    // below.
                    if (AdManager.locationManager != null) {
                        if (!AdManager.locationManager.isProviderEnabled("gps")) {
                            gpsenable = false;
                        } else {
                            Location loc = AdManager.locationManager.getLastKnownLocation("gps");
                                if (loc != null) {
                                    AdConfig.latitude = loc.getLatitude();
                                    AdConfig.longitude = loc.getLongitude();
                                } else {
                                    gpsenable = false;
                                }
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gpsenable = false;
                }

                // Without a GPS position the location info is sent instead
                if (AdManager.locationManager == null || !gpsenable) {
                    BaseController.handleLbsData(this.controller, adRequest);
                }
            } catch (Exception e) {
                    e.printStackTrace();
            } finally {
                try {
                    // An interval under 15 minutes is replaced by the default, e.g. a configured 5
                    // becomes defaultLbsIntervalMinutes.
                    if (AdConfig.lbsIntervalMinutes < 15) {
                        AdConfig.lbsIntervalMinutes = AdConfig.defaultLbsIntervalMinutes;
                    }

					 LogUtil.addLog("Lbs 线程休眠 " + AdConfig.lbsIntervalMinutes + "分钟");

                    // 15 minutes sleeps 1000 * 60 * 15 = 900,000 ms. An interrupt only cuts this
                    // sleep short; the loop goes on.
                    Thread.sleep(1000 * 60 * AdConfig.lbsIntervalMinutes);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final BaseController controller;
}
