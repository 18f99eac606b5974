/*
 * Final scale stage: grows from 0.8 to the view's natural size over 300 ms about its centre, with
 * no listener, which ends the chain about 1.5 seconds after ScaleEffect started.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * <p>动画运行到放大结束后，执行缩小并恢复动画。
 * 本事件触发产生恢复动画。</p>
 * 
 */
final class ScaleSettleRunnable implements Runnable
{
  final ScaleEffect owner;

  ScaleSettleRunnable(ScaleEffect owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    ScaleAnimation animation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setDuration(300L);
    // Fill-after holds scale 1.0 once the animation ends.
    animation.setFillAfter(true);
    animation.setInterpolator(new AccelerateInterpolator());
    this.owner.view.startAnimation(animation);
  }
}
