/*
 * Final fade stage: raises alpha from 0.2 to 1.0 over 300 ms with no listener, which ends the
 * chain about 1.5 seconds after FadeEffect started.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

/**
 * <p>动画运行到淡出结束后，执行恢复动画。
 * 本事件触发产生恢复动画。</p>
 * 
 */
final class FadeSettleRunnable implements Runnable
{
  final FadeEffect owner;

  FadeSettleRunnable(FadeEffect owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    AlphaAnimation animation = new AlphaAnimation(0.2F, 1.0F);
    animation.setDuration(300L);
    animation.setFillAfter(true);
    animation.setInterpolator(new AccelerateInterpolator());
    this.owner.view.startAnimation(animation);
  }
}
