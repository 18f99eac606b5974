/*
 * Second half of the 3D flip, posted when the first half ends. It turns from -90 back to 0 degrees
 * about the same pivot over 750 ms, decelerating. Meanwhile the z offset shrinks from 310 to 0, so
 * the view ends flat and in place.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.view.animation.DecelerateInterpolator;

import com.braravan.androidad.android.ads.views.ContentView;

final class Rotate3DBackRunnable
  implements Runnable
{
  final Rotate3DListener listener;
  private final float pivotX;
  private final float pivotY;
  private final ContentView view;

  Rotate3DBackRunnable(Rotate3DListener listener, float pivotX, float pivotY, ContentView view)
  {
    this.listener = listener;
    this.pivotX = pivotX;
    this.pivotY = pivotY;
    this.view = view;
  }

  public final void run()
  {
    // Starting at -90 keeps the angle increasing, as in the 0 to 90 first half, so the view comes
    // back in from the opposite edge.
    Rotate3DAnimation rotation = new Rotate3DAnimation(-90.0F, 0.0F, this.pivotX, this.pivotY, false);
    rotation.setDuration(750L);
    rotation.setFillAfter(true);
    rotation.setInterpolator(new DecelerateInterpolator());
    this.view.startAnimation(rotation);
  }
}
