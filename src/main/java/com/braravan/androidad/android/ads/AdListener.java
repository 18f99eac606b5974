/*
 * Callback interface the host app implements to receive banner, full-screen and video ad events;
 * AdEngine.setAdListener hands it to BaseController.
 */
package com.braravan.androidad.android.ads;

import com.braravan.androidad.android.ads.views.AdView;

public interface AdListener {
    /**
     * The only callback that returns a value; it receives the banner view and the message text.
     */
    public boolean OnRecvSms(AdView adView, String sms);// 收到短信

    public void onClickBanner(AdView adView);

    public void onDisplayFullScreenAd();

    public void onEndFullScreenLandpage();

    public void onFailedToPlayVideoAd();

    public void onFailedToReceiveAd(AdView adView);

    public void onFailedToReceiveFullScreenAd();

    public void onFailedToReceiveVideoAd();

    public void onFailedToRefreshAd(AdView adView);

    public void onPlayVideoAd();

    public void onReceiveAd(AdView adView);

    public void onReceiveFullScreenAd();

    public void onReceiveVideoAd();

    public void onRefreshAd(AdView adView);

    public void onStartFullScreenLandPage();
}
