/*
 * Forwards only the touch-down on a ContentView to its controller, along with the view's position.
 * Later events of the gesture are consumed but ignored, and without a controller nothing is
 * forwarded.
 */
package com.braravan.androidad.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

final class ContentTouchListener
implements View.OnTouchListener
{
  final ContentView contentView;

  ContentTouchListener(ContentView contentView)
  {
    this.contentView = contentView;
  }

  public final boolean onTouch(View v, MotionEvent event)
  {
    if ((this.contentView.controller != null) && (event.getAction() == MotionEvent.ACTION_DOWN))
      this.contentView.controller.handleTouch(this.contentView.position, event);
    return true;
  }
}
