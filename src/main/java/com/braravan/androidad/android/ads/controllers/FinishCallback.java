/*
 * Carries a context and an extra object to the controller's finish listener: when onResult is
 * called, the result is ignored and the listener's finished method receives both stored values.
 */
package com.braravan.androidad.android.ads.controllers;

import android.content.Context;

import com.braravan.androidad.android.ads.AdCallback;

final class FinishCallback implements AdCallback {
   private final Context context;
   private final Object extra;
   final VideoAdController controller;

   FinishCallback(VideoAdController controller, Context context, Object extra) {
      this.controller = controller;
      this.context = context;
      this.extra = extra;
   }

   @Override
   public final void onResult(Object result) {
      this.controller.finishListener.finished(this.context, this.extra);
   }
}
