package com.braravan.androidad.android.ads.controllers;

import android.view.View;
import android.widget.ImageView;

import com.braravan.androidad.android.ads.AdCallback;
import com.braravan.androidad.android.ads.GifEngine;
import com.braravan.androidad.android.ads.views.GifImageView;
import com.braravan.androidad.android.ads.views.TimerStarter;

final class GifDisplayHandler implements AdCallback {
    GifDisplayHandler(FullScreenAdController adController, View view, TimerStarter timerStartListener) {
        this.owner = adController;
        this.view = view;
        this.listener = timerStartListener;
    }

    @Override
    public final void onResult(Object result) {
        // The decoded engine goes to the view for animation instead of a single frame. Casts
        // require a GifImageView view and a GifEngine result; null reports 18.
        if (result != null) {
            GifImageView gifImageView = (GifImageView)this.view;
            gifImageView.stopAnimation();
            gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Gif
            gifImageView.setEngine((GifEngine) result);
            if (this.listener != null) {
                this.listener.startTimer();
            }
            this.owner.sendHandlerMessage(17, "Displayd FullScreen Ad");
        } else {
            this.owner.sendHandlerMessage(18, "Gif AdMaterial is null");
        }
    }

    final FullScreenAdController owner;
    private final TimerStarter listener;
    private final View view;
}
