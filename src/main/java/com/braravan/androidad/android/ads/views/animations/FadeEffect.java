/*
 * Starts a three-stage opacity sequence on one view. The first stage fades in from 0 to 0.8 alpha
 * over 700 ms. FadeInListener, FadeOutRunnable, FadeOutListener and FadeSettleRunnable then carry
 * it down to 0.2 and back up to full opacity.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.braravan.androidad.android.ads.views.ContentView;

public final class FadeEffect
{
    /**
     * Package-visible so the later stages can post to and animate the same view.
     */
    ContentView view;

    public FadeEffect(ContentView aAdContentView)
    {
      this.view = aAdContentView;
      
    }

    public final void start()
    {
      AlphaAnimation animation = new AlphaAnimation(0.0F, 0.8F);
      animation.setDuration(700L);
      animation.setFillAfter(true);
      animation.setInterpolator(new AccelerateInterpolator());
      FadeInListener listener = new FadeInListener(this);
      animation.setAnimationListener(listener);
      this.view.startAnimation(animation);
    }
}
