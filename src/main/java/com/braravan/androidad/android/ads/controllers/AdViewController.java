/*
 * Runs the banner loop on an InitThread and the UI side through the handler. onRequestThread
 * drives a state machine: EReceiveAd calls receiveAd, which sets EIdle, requests and parses the
 * ad, loads the material and posts 19. handleMessage shows it in every view, and the display posts
 * 17, which sends the impression track, tells the listener and sets ERefreshAd. ERefreshAd sleeps
 * for the interval and goes back to EReceiveAd. A failure posts 18, which also leads to
 * ERefreshAd, so the loop keeps running until stopped. Views sit in a list whose indices are
 * handed to their content views for routing touches.
 */
package com.braravan.androidad.android.ads.controllers;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.braravan.androidad.android.ads.AdCache;
import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.AdInitializer;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdState;
import com.braravan.androidad.android.ads.AdType;
import com.braravan.androidad.android.ads.GifEngine;
import com.braravan.androidad.android.ads.LogUtil;
import com.braravan.androidad.android.ads.TrackSender;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.views.AdView;
import com.braravan.androidad.url.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The banner controller. Its request loop fetches an ad for the banner space id and its material
 * (imgu: the text of a text ad, the png/jpg/gif image, or the HTML5 page's address), shows it in
 * every registered AdView's ContentView, and requests again after the refresh interval. Messages:
 * 19 received (obj is the material), 17 displayed, 18 failed.
 */
public final class AdViewController extends BaseController {
	/**
	 * Null until setInstance is called; one static slot, so a later call replaces the earlier
	 * controller.
	 */
	private static AdViewController instance;
	/**
	 * Passed to the in-app browser as its transparency setting.
	 */
	public boolean transparent = false;
	/**
	 * A raw list of AdView; the order matters because indices are the positions handed to content
	 * views.
	 */
	private ArrayList views = new ArrayList();
	// An ad has been shown, so later results are reported as refreshes.
	private boolean adShown = false;
	// The displayed branch runs once per received ad.
	private boolean displayed = false;

	public AdViewController(Context context) {
		super(context);
	}

	/**
	 * Kept for the in-app browser that openBrowserView starts.
	 */
	public static void setInstance(AdViewController controller) {
		instance = controller;
	}

	public static AdViewController getInstance() {
		return instance;
	}

	/**
	 * Each view's position is its index here, which handleTouch gets back.
	 */
	public final void registerView(AdView adView) {
		// A view registered twice keeps its first position.
		if (!views.contains(adView)) {
			views.add(adView);
			adView.getContentView().setController(this, views.size() - 1);
		}
	}

	/**
	 * Removing the last view stops requesting.
	 */
	public final void unregisterView(AdView adView) {
		if (views.remove(adView)) {
			adView.getContentView().setController(null, -1);
			// Positions after the removed view shift down, so every remaining content view gets
			// its new index: removing index 0 of three gives the others 0 and 1.
			for (int i = 0; i < views.size(); i++)
				((AdView) views.get(i)).getContentView().setController(this, i);
			if (views.isEmpty())
				stopRequest();
		}
	}

	/**
	 * The value goes out as the mnc parameter of every ad request.
	 */
	public final void setRequestArgs(String args) {
		AdManager.defaultUrl = args;
	}

	/**
	 * Seconds between requests: AdManager's interval when set locally, else the ad's rt, else
	 * AdManager.defaultInterval.
	 */
	public final int getRefreshInterval() {
		// unsetInterval marks "no value yet"; the local value, then rt, then the default replace
		// it in turn.
		int interval = AdManager.unsetInterval;
		if (AdManager.isUseLocalInterval())
			interval = AdManager.getRefershinterval();
		if (interval == AdManager.unsetInterval) {
			try {
				// A blank or non-numeric rt leaves interval at unsetInterval.
				interval = Integer.parseInt(refreshTime.toString().trim());
			} catch (Exception e) {
			}
		}
		// Any value at or below 0, a locally set 0 included, falls back to the default.
		if (interval <= 0)
			interval = AdManager.defaultInterval;
		return interval;
	}

	@Override
	public final void onRequestThread(InitThread thread) {
		// Both flags are checked once per pass, so a stop takes effect only after the current
		// state's work, which in ERefreshAd can be a whole interval of sleep unless the thread is
		// interrupted.
		while (!stopped && !thread.stopRequested) {
			switch (receiveState) {
				case EReceiveAd:
					receiveAd();
					break;
				case ERefreshAd:
					logWriter.writeLog("++ onRefreshAd");
					try {
						Thread.sleep(getRefreshInterval() * 1000L);
					} catch (InterruptedException e) {
					} finally {
						// In finally, so an interrupted wait still returns to requesting.
						setReceiveState(AdState.EReceiveAd);
					}
					logWriter.writeLog("-- onRefreshAd");
					break;
				default:
					break;
			}
			try {
				// A short pause, so the EIdle state, which waits for handleMessage, does not spin
				// the CPU.
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Idle until handleMessage reports the display or the failure, which move on to ERefreshAd.
	 */
	private void receiveAd() {
		logWriter.writeLog("++ onReceiveAd");
		// Set before the network work so the loop idles instead of starting a second request while
		// this one runs.
		setReceiveState(AdState.EIdle);
		InputStream stream = null;
		try {
			if (AdManager.getDebugMode()) {
				String query = buildRequestQuery();
				logWriter.writeLog(Utils.concatString("AdserverUrl:", query));
				stream = AdCache.requestAd(AdConfig.debugAdServerUrl, query);
			} else {
				String params = buildRequestParams();
				logWriter.writeLog(Utils.concatString("AdserverUrl:", params));
				stream = AdCache.requestAd(UrlUtil.getUrl2(), params);
			}
			parseAdResponse(stream);
			Object material = null;
			// HTML5 material is the page address itself, passed to the content view, so nothing is
			// downloaded here.
			if (AdType.EAdHTML5 == adKind || AdType.EAdIHTML5 == adKind) {
				if (imageUrl.length() > 0)
					material = imageUrl.toString();
			} else if (AdType.EAdNONE != adKind) {
				material = loadMaterial(imageUrl.toString());
			}
			// Throwing here sends an empty result through the same catch as a network error, so it
			// also posts 18.
			if (material == null)
				throw new Exception("No ads meet the needs of targeting condition");
			Utils.splitTrackUrl(clickTrackUrl.toString(), clickUrls);
			Utils.splitTrackUrl(itemUrl.toString(), impressUrls);
			// Cleared before posting 19 so that the 17 for this ad is handled once.
			displayed = false;
			sendHandlerMessage(19, material);
		} catch (Exception e) {
			String str = "Exceptions in onReceiveAd, err = No ads meet the needs of targeting condition";
			// Every failure posts the same text; the actual exception goes only to the logs.
			sendHandlerMessage(18, str);
			logWriter.writeLog(str + "=" + e.toString());
			LogUtil.addLog("onReceiveAd error =" + e.toString());
			Log.e("AdChinaError", str);
		} finally {
			// Closed on success and on failure; closeStream ignores the null left when the request
			// itself failed.
			AdCache.closeStream(stream);
			logWriter.writeLog("-- onReceiveAd");
		}
	}

	/**
	 * The text, the GifEngine or the Bitmap at url, by the ad's kind.
	 */
	private Object loadMaterial(String url) throws IOException {
		InputStream in = adCache.openStream(url);
		try {
			if (AdType.EAdTXT == adKind)
				return Utils.convertStreamToString(in);
			if (AdType.EAdGIF == adKind)
				return GifEngine.decode(Utils.convertStreamToBytes(in));
			// A body that is not an image decodes to null, which receiveAd reports as no ad.
			return Utils.convertStreamToBitmap(in);
		} finally {
			AdCache.closeStream(in);
		}
	}

	/**
	 * Sends the impression track ("2") and the third-party impression URLs.
	 */
	private void sendImpTrack() {
		logWriter.writeLog("++ onSendImpTrack");
		try {
			// A failure here is only logged, and the third-party impression URLs below are still
			// sent.
			TrackSender.sendTask(redirectUrl.toString(), "2", buildMaParams());
			logWriter.writeLog(Utils.concatString("send ImpTrack to ", redirectUrl, "2", ",0,0,0", buildMaParams()));
		} catch (Exception e) {
			String str = Utils.concatString("Exceptions in onSendImpTrack, err = ", e.toString());
			logWriter.writeLog(str);
			Log.e("AdChinaError", str);
		}
		sendThdTracks(impressUrls);
		logWriter.writeLog("-- onSendImpTrack");
	}

	/**
	 * The list is kept, so every click of the same ad is tracked.
	 */
	private void sendThdTracks(LinkedList urls) {
		for (Object url : urls) {
			// timeSpanKey is replaced by the current milliseconds, so each send carries a fresh
			// time while the stored URL keeps the key for later sends.
			String str = ((String) url).replace(timeSpanKey, String.valueOf(System.currentTimeMillis()));
			TrackSender.sendTask(str);
			logWriter.writeLog(Utils.concatString("send ThdTrack to ", str));
		}
	}

	/**
	 * Sends the action event in the background, with no handler for a result.
	 */
	@Override
	public final void sendActionEvent(String event) {
		AdInitializer.runAsync(new ActionEventSender(this, event), null);
	}

	/**
	 * A touch on the banner at position: onClickBanner, the click action event ("3") and the
	 * click tracks, then by the button type a call, a prefilled SMS (unless the listener's
	 * OnRecvSms returns true, meaning it handled it) or cu in the in-app browser.
	 */
	public final void handleTouch(int position, MotionEvent event) {
		// Nothing is clickable before the first ad has shown.
		if (!adShown || position < 0 || position >= views.size())
			return;
		AdView adView = (AdView) views.get(position);
		logWriter.writeLog("++ onClickBanner");
		if (adListener != null) {
			try {
				adListener.onClickBanner(adView);
			} catch (Exception e) {
				logWriter.writeLog(e.toString());
			}
		}
		// The event and the click tracks go out before the action, whatever the button type.
		sendActionEvent("3");
		sendThdTracks(clickUrls);
		String type = buttonType.toString();
		if (type.equalsIgnoreCase("call")) {
			makeCall(callNumber.toString());
		} else if (type.equalsIgnoreCase("sms")) {
			if (adListener == null || !adListener.OnRecvSms(adView, smsContent.toString()))
				sendSms(smsNumber.toString(), smsContent.toString());
		} else {
			// Any type other than call or sms, an empty one included, opens the click URL.
			openBrowserView(clickUrl.toString(), this);
		}
		logWriter.writeLog("-- onClickBanner");
	}

	/**
	 * The ad is on screen: a shown text or image at once, an HTML5 page once it has loaded
	 * (BannerWebViewClient).
	 */
	@Override
	public final void onAdDisplayed() {
		sendHandlerMessage(17, "Displayed Banner Ad");
	}

	@Override
	protected final String getFcValue() {
		return readFcFile("adchinaFC.fc");
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 19:
				// Every registered view shows the same material.
				for (Object view : views)
					((AdView) view).getContentView().show(adKind, msg.obj);
				// Only non-HTML5 kinds count as displayed here; HTML5 waits until its page has
				// loaded.
				if (AdType.EAdHTML5 != adKind && AdType.EAdIHTML5 != adKind)
					onAdDisplayed();
				break;
			case 17:
				// Ignores a second 17 for the same ad, such as a page that reports loading twice.
				if (displayed)
					break;
				displayed = true;
				sendImpTrack();
				for (Object view : views) {
					if (adListener != null) {
						try {
							// adShown is set only after this loop, so every view gets onReceiveAd
							// for the first ad and onRefreshAd afterwards.
							if (adShown)
								adListener.onRefreshAd((AdView) view);
							else
								adListener.onReceiveAd((AdView) view);
						} catch (Exception e) {
							logWriter.writeLog(e.toString());
						}
					}
				}
				// Also makes the banner clickable in handleTouch.
				adShown = true;
				setReceiveState(AdState.ERefreshAd);
				break;
			case 18:
				for (Object view : views) {
					if (adListener != null) {
						try {
							if (adShown)
								adListener.onFailedToRefreshAd((AdView) view);
							else
								adListener.onFailedToReceiveAd((AdView) view);
						} catch (Exception e) {
							logWriter.writeLog(e.toString());
						}
					}
				}
				// A failure still schedules the next request, so requests repeat at the interval.
				setReceiveState(AdState.ERefreshAd);
				break;
			default:
				break;
		}
		// Drops any still-queued messages with the same what, so duplicates posted before this one
		// ran are not handled again.
		handler.removeMessages(msg.what);
		return true;
	}
}
