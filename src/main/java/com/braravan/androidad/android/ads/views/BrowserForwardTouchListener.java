/*
 * Touch handler for the browser's forward button, acting on the AdBrowserView it was built with.
 */
package com.braravan.androidad.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BrowserForwardTouchListener
implements View.OnTouchListener
{
  final AdBrowserView browserView;

  BrowserForwardTouchListener(AdBrowserView browserView)
  {
    this.browserView = browserView;
  }

  /**
   * The button is highlighted while pressed.
   */
  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.browserView.forwardButton.setBackgroundColor(this.browserView.pressedColor);
      break;
    // Navigation happens on release, and only when the history has a page ahead; the highlight is
    // cleared first either way.
    case MotionEvent.ACTION_UP:
      this.browserView.forwardButton.setBackgroundColor(Color.TRANSPARENT);
      if ((this.browserView.webView != null) && (this.browserView.webView.canGoForward()))
        this.browserView.webView.goForward();
      break;
    }
    // Returning true consumes every event, so the button's own click handling never runs.
    return true;
  }
}
