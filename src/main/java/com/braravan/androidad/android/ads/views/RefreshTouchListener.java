/*
 * Touch handler for the browser's refresh button, which doubles as a stop button. The refreshing
 * flag, shared with BrowserWebViewClient, decides whether lifting the finger reloads the page or
 * stops the load, and the icon is swapped to match.
 */
package com.braravan.androidad.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.braravan.androidad.android.ads.Utils;

final class RefreshTouchListener
implements View.OnTouchListener
{
  final AdBrowserView browserView;

  RefreshTouchListener(AdBrowserView browserView)
  {
    this.browserView = browserView;
  }

  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.browserView.refreshButton.setBackgroundColor(this.browserView.pressedColor);
      break;
    case MotionEvent.ACTION_UP:
      // When idle, it shows the stop icon and reloads. BrowserWebViewClient.onPageFinished later
      // clears refreshing and restores the refresh icon.
      if (!this.browserView.refreshing)
      {
        this.browserView.refreshing = true;
        this.browserView.refreshButton.setImageBitmap(Utils.loadAssetsBitmap(this.browserView, "adchina_stop.png"));
        if (this.browserView.webView != null)
          this.browserView.webView.reload();
      }
      else
      {
        // A tap during a refresh stops the load and resets the flag and icon directly.
        this.browserView.refreshing = false;
        this.browserView.refreshButton.setImageBitmap(Utils.loadAssetsBitmap(this.browserView, "adchina_refresh.png"));
        if (this.browserView.webView != null)
          this.browserView.webView.stopLoading();
      }
      // ACTION_UP is the last case, so the missing break does not fall into anything.
      this.browserView.refreshButton.setBackgroundColor(Color.TRANSPARENT);
    }
    // Consuming the gesture keeps ACTION_UP coming to this listener.
    return true;
  }
}
