package com.braravan.androidad.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

final class BrowserCloseTouchListener
implements View.OnTouchListener
{
  final AdBrowserView browserView;

  BrowserCloseTouchListener(AdBrowserView browserView)
  {
    this.browserView = browserView;
  }

  /**
   * Closes only on release, after clearing the pressed highlight.
   */
  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
      this.browserView.closeButton.setBackgroundColor(this.browserView.pressedColor);
      break;
    case 1:
      this.browserView.closeButton.setBackgroundColor(0);
      this.browserView.closeBrowser();
    }
    return true;
  }
}
