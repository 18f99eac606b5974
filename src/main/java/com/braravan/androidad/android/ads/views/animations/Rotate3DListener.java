/*
 * Links the two halves of the 3D flip. It carries the view and pivot from AnimationManager, and
 * when the 0 to 90 degree turn ends it posts a Rotate3DBackRunnable, so the return turn starts
 * from the view's queue after this callback returns.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.Animation;

import com.braravan.androidad.android.ads.views.ContentView;

final class Rotate3DListener implements Animation.AnimationListener
{
    private final float pivotX;
    private final float pivotY;
    private final ContentView view;

    Rotate3DListener(ContentView view, float pivotX, float pivotY)
    {
      this.view = view;
      this.pivotX = pivotX;
      this.pivotY = pivotY;
    }

    public final void onAnimationEnd(Animation animation)
    {
      this.view.post(new Rotate3DBackRunnable(this, this.pivotX, this.pivotY, this.view));
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
    }
}
