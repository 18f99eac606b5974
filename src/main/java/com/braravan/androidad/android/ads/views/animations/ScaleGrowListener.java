/*
 * Links the grow stage to the shrink stage: when the 0 to 1.4 scale ends, it posts a
 * ScaleShrinkRunnable, so the next animation starts after this callback returns.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.Animation;

/**
 * <p>动画放大效果的结束事件，动画缩小</p>
 * 
 */
final class ScaleGrowListener
  implements Animation.AnimationListener
{
  final ScaleEffect owner;

  ScaleGrowListener(ScaleEffect owner)
  {
    this.owner = owner;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.owner.view.post(new ScaleShrinkRunnable(owner));
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
