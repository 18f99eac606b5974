/*
 * Touch handler for the browser's close button. Pressing tints the button with pressedColor, and
 * lifting restores a transparent background and closes the browser.
 */
package com.braravan.androidad.android.ads.views;

import android.graphics.Color;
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

  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.browserView.closeButton.setBackgroundColor(this.browserView.pressedColor);
      break;
    case MotionEvent.ACTION_UP:
      this.browserView.closeButton.setBackgroundColor(Color.TRANSPARENT);
      this.browserView.closeBrowser();
    }
    // Returning true consumes the whole gesture, which keeps ACTION_UP coming to this listener.
    // Other actions change nothing.
    return true;
  }
}
