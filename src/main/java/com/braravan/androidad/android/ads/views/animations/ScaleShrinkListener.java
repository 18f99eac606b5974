/*
 * Links the shrink stage to the settle stage: when the 1.4 to 0.8 scale ends, it posts a
 * ScaleSettleRunnable for the same ScaleEffect, reached through owner.owner.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.Animation;

/**
 * <p>动画缩小效果的结束事件，动画恢复</p>
 * 
 */
final class ScaleShrinkListener implements Animation.AnimationListener
{
  final ScaleShrinkRunnable owner;

  ScaleShrinkListener(ScaleShrinkRunnable owner)
  {
    this.owner = owner;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.owner.owner.view.post(new ScaleSettleRunnable(owner.owner));
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
