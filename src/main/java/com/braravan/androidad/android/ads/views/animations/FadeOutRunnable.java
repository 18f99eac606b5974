/*
 * Second fade stage, run from the view's queue: animates alpha from 0.8, where the fade-in
 * stopped, down to 0.2 over 500 ms, and attaches FadeOutListener to trigger the final stage.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

/**
 * <p>动画运行到淡入结束后，执行淡出动画。本事件触发产生淡出动画。</p>
 * 
 */
final class FadeOutRunnable implements Runnable
{
  final FadeEffect owner;

  FadeOutRunnable(FadeEffect owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    AlphaAnimation animation =
        new AlphaAnimation(0.8F, 0.2F);
    animation.setDuration(500L);
    // Fill-after keeps the view at 0.2 until the next stage replaces this animation.
    animation.setFillAfter(true);
    animation.setInterpolator(new AccelerateInterpolator());
    FadeOutListener listener =
        new FadeOutListener(this);
    animation.setAnimationListener(listener);
    this.owner.view.startAnimation(animation);
  }
}
