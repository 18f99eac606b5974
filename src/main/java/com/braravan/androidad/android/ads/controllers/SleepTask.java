/*
 * A delay task whose compute blocks the calling thread for about 100 ms and then returns null, the
 * same whether the sleep ends normally or is interrupted.
 */
package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.DelayedCallable;

final class SleepTask implements DelayedCallable {
   final VideoAdController controller;

   SleepTask(VideoAdController controller) {
      this.controller = controller;
   }

   @Override
   public final Object compute() {
      try {
         Thread.sleep(100L);
         return null;
      } catch (InterruptedException e) {
         return null;
      }
   }
}
