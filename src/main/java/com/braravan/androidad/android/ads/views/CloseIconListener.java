/*
 * IconCloseCallback that sets the browser's iconView to the close-handle bitmap, reading it from
 * the app assets afresh on each call.
 */
package com.braravan.androidad.android.ads.views;

import com.braravan.androidad.android.ads.Utils;

final class CloseIconListener
implements IconCloseCallback
{
  final AdBrowserView browserView;

  CloseIconListener(AdBrowserView browserView)
  {
    this.browserView = browserView;
  }

  public final void showCloseIcon()
  {
    this.browserView.iconView.setImageBitmap(Utils.loadAssetsBitmap(this.browserView, "adchina_handleclose.png"));
  }
}
