package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.StringCallback;

final class SecondConfigFetchCallback implements StringCallback {
    SecondConfigFetchCallback(SecondConfigFetchThread thread) {
        this.thread = thread;
    }

    @Override
    public final void onText(String text) {
        // Handled exactly as in ConfigFetchCallback: the text goes to fetchLocation with an empty
        // second argument.
        BaseController.fetchLocation(text, "");
    }

	final SecondConfigFetchThread thread;
}
