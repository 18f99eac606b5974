/*
 * Starts a three-stage size sequence about the view's centre, first growing from nothing to 1.4
 * over 700 ms. ScaleGrowListener, ScaleShrinkRunnable, ScaleShrinkListener and ScaleSettleRunnable
 * then shrink it to 0.8 and settle it at 1.0.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.braravan.androidad.android.ads.views.ContentView;

public final class ScaleEffect
{
    /**
     * Package-visible so the later stages can post to and animate the same view.
     */
    ContentView view;

    public ScaleEffect(ContentView aAdContentView)
    {
      this.view = aAdContentView;
    }

    public final void start()
    {
      // 0.5 scales about the view's centre.
      ScaleAnimation animation = new ScaleAnimation(0.0F, 1.4F, 0.0F, 1.4F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      animation.setDuration(700L);
      animation.setFillAfter(true);
      animation.setInterpolator(new AccelerateInterpolator());
      ScaleGrowListener listener = new ScaleGrowListener(this);
      animation.setAnimationListener(listener);
      this.view.startAnimation(animation);
    }
}
