package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.StringCallback;

final class ConfigFetchCallback implements StringCallback {
    ConfigFetchCallback(ConfigFetchThread thread) {
        this.thread = thread;
    }

    @Override
    public final void onText(String text) {
        // The held thread is not read here; the text goes straight to the static fetchLocation.
        BaseController.fetchLocation(text, "");
    }

	final ConfigFetchThread thread;
}
