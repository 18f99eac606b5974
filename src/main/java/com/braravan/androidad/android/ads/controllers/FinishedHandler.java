package com.braravan.androidad.android.ads.controllers;

import android.content.Context;

import com.braravan.androidad.android.ads.AdCallback;

final class FinishedHandler implements AdCallback {
    FinishedHandler(FullScreenAdController adController, Context context, Object obj) {
        this.owner = adController;
        this.context = context;
        this.obj = obj;
    }

    @Override
    public final void onResult(Object callbackData) {
        // The callback data is ignored; the listener always receives the context and object
        // captured at construction.
        this.owner.finishListener.finished(this.context, this.obj);
    }

    final FullScreenAdController owner;
    private final Context context;
    private final Object obj;
}
