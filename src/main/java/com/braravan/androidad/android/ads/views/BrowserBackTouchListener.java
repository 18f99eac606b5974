package com.braravan.androidad.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

final class BrowserBackTouchListener
implements View.OnTouchListener
{
  final AdBrowserView browserView;

  BrowserBackTouchListener(AdBrowserView browserView)
  {
    this.browserView = browserView;
  }

  /**
   * Action 0 is down and 1 is up. The button is highlighted while pressed.
   */
  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
      this.browserView.forwardButton.setBackgroundColor(this.browserView.pressedColor);
      break;
    case 1:
      this.browserView.forwardButton.setBackgroundColor(0);
      if ((this.browserView.webView != null) && (this.browserView.webView.canGoForward()))
        this.browserView.webView.goForward();
      break;
    }
    // Returning true consumes every event, so the button's own click handling never runs.
    return true;
  }
}
