package com.braravan.androidad.android.ads.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.braravan.androidad.android.ads.AdCallback;
import com.braravan.androidad.android.ads.views.GifImageView;
import com.braravan.androidad.android.ads.views.TimerStarter;

final class JpgDisplayHandler implements AdCallback {
    JpgDisplayHandler(FullScreenAdController adController, View view, TimerStarter timerStartListener) {
        this.owner = adController;
        this.view = view;
        this.listener = timerStartListener;
    }

    @Override
    public final void onResult(Object result) {
        // A bitmap stops any animation, shows centered, starts the optional timer and reports 17;
        // null reports 18. The view must be a GifImageView or the cast throws.
        if (result != null) {
            GifImageView gifImageView = (GifImageView)this.view;
            gifImageView.stopAnimation();
            gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            gifImageView.setFrameBitmap((Bitmap) result);
            if (this.listener != null) {
                this.listener.startTimer();
            }
            this.owner.sendHandlerMessage(17, "Displayd FullScreen Ad");
        } else {
            this.owner.sendHandlerMessage(18, "JPG AdMaterial is null");
        }
    }

    final FullScreenAdController owner;
    private final TimerStarter listener;
    private final View view;
}
