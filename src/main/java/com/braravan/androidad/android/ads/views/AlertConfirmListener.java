/*
 * Dialog button handler that ends a pending JavaScript alert by confirming its JsResult, so the
 * page script that was blocked on the alert can continue.
 */
package com.braravan.androidad.android.ads.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class AlertConfirmListener implements DialogInterface.OnClickListener
{
  final WebChromeAlertClient chromeClient;
  private final JsResult result;

  AlertConfirmListener(WebChromeAlertClient chromeClient, JsResult result)
  {
    this.chromeClient = chromeClient;
    this.result = result;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.result.confirm();
  }
}
