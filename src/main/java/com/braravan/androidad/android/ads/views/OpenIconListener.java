/*
 * IconOpenCallback that sets the browser's iconView to the open-handle bitmap, loading it from the
 * app assets afresh on every call.
 */
package com.braravan.androidad.android.ads.views;

import com.braravan.androidad.android.ads.Utils;

final class OpenIconListener
implements IconOpenCallback
{
  final AdBrowserView browserView;

  OpenIconListener(AdBrowserView browserView)
  {
    this.browserView = browserView;
  }

  public final void showOpenIcon()
  {
    this.browserView.iconView.setImageBitmap(Utils.loadAssetsBitmap(this.browserView, "adchina_handleopen.png"));
  }
}
