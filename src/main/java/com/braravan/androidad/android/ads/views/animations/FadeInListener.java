/*
 * Links the first fade stage to the second: when the 0 to 0.8 fade ends, it posts a
 * FadeOutRunnable to the view's queue, so the next animation starts after this callback returns.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.Animation;

/**
 * <p>动画淡入效果的结束事件，动画淡出</p>
 * 
 */
final class FadeInListener
  implements Animation.AnimationListener
{
  final FadeEffect owner;

  FadeInListener(FadeEffect owner)
  {
    this.owner = owner;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.owner.view.post(new FadeOutRunnable(owner));
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
