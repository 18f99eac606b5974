/*
 * Second scale stage, run from the view's queue: shrinks from 1.4, where the grow stage stopped,
 * down to 0.8 over 500 ms about the centre, and attaches ScaleShrinkListener to trigger the settle
 * stage.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * <p>动画运行到放大结束后，执行缩小动画。本事件触发产生缩小动画。</p>
 * 
 */
final class ScaleShrinkRunnable implements Runnable
{
  final ScaleEffect owner;

  ScaleShrinkRunnable(ScaleEffect owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    ScaleAnimation animation =
        new ScaleAnimation(1.4F, 0.8F, 1.4F, 0.8F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setDuration(500L);
    // Fill-after holds 0.8, so the view does not jump back to full size before the settle stage
    // starts.
    animation.setFillAfter(true);
    animation.setInterpolator(new AccelerateInterpolator());
    ScaleShrinkListener listener =
        new ScaleShrinkListener(this);
    animation.setAnimationListener(listener);
    this.owner.view.startAnimation(animation);
  }
}
