/*
 * Links the second fade stage to the last: when the 0.8 to 0.2 fade ends, it posts a
 * FadeSettleRunnable for the same FadeEffect, reached through owner.owner.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.Animation;

/**
 * <p>动画淡出效果的结束事件，动画恢复</p>
 * 
 */
final class FadeOutListener implements Animation.AnimationListener
{
  final FadeOutRunnable owner;

  FadeOutListener(FadeOutRunnable owner)
  {
    this.owner = owner;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.owner.owner.view.post(new FadeSettleRunnable(owner.owner));
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
