package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.AdRequest;

final class SecondConfigFetchThread extends Thread {
    SecondConfigFetchThread(BaseController controller2, AdRequest adRequest) {
        this.controller = controller2;
        this.queue = adRequest;
    }

    @Override
    public final void run() {
        // Same flow as ConfigFetchThread, but the result goes through SecondConfigFetchCallback.
        this.queue.fetch(new SecondConfigFetchCallback(this));
    }

	final BaseController controller;
    private final AdRequest queue;
}
