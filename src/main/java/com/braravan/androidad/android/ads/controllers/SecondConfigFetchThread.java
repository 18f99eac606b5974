package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.AdRequest;

final class SecondConfigFetchThread extends Thread {
    SecondConfigFetchThread(BaseController controller, AdRequest adRequest) {
        this.controller = controller;
        this.adRequest = adRequest;
    }

    @Override
    public final void run() {
        // Same flow as ConfigFetchThread, but the result goes through SecondConfigFetchCallback.
        this.adRequest.fetch(new SecondConfigFetchCallback(this));
    }

	final BaseController controller;
    private final AdRequest adRequest;
}
