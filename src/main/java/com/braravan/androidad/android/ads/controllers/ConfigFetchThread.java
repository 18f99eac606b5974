package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.AdRequest;

final class ConfigFetchThread extends Thread {
    ConfigFetchThread(BaseController controller, AdRequest adRequest) {
        this.controller = controller;
        this.adRequest = adRequest;
    }

    @Override
    public final void run() {
        // Runs the fetch on this thread. The fetched text reaches BaseController.fetchLocation
        // with an empty second argument.
        this.adRequest.fetch(new ConfigFetchCallback(this));
    }

	final BaseController controller;
    private final AdRequest adRequest;
}
