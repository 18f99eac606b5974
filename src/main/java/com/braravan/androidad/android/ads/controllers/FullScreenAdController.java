/*
 * Drives a singleton full-screen ad. A background loop in onRequestThread steps through receive
 * states: it requests an ad, downloads the ad's image into a local cache, and waits before the
 * next request. Handler messages link the parts: codes 19, 18, 17 and 3 are posted by the loop and
 * by display callbacks, and handleMessage uses them to notify the listener, send the started and
 * impression tracks once per ad, and move the state to ERefreshAd. showFullScreenAd launches
 * FullScreenAdActivity only while adBuffer holds a non-empty ad whose flag is unset; ending or
 * closing the ad sets that flag so a new request can replace it.
 */
package com.braravan.androidad.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.AdFullScreenFinishListener;
import com.braravan.androidad.android.ads.AdInitializer;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdState;
import com.braravan.androidad.android.ads.AdType;
import com.braravan.androidad.android.ads.LogUtil;
import com.braravan.androidad.android.ads.TrackSender;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.views.AdWebView;
import com.braravan.androidad.android.ads.views.FullScreenAdActivity;
import com.braravan.androidad.android.ads.views.TimerStarter;
import com.braravan.androidad.url.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public final class FullScreenAdController extends BaseController {
	/**
	 * Created lazily by the Context overload; the no-argument getInstance returns null until that
	 * overload has run once.
	 */
	private static FullScreenAdController instance;
	/**
	 * Holds the current ad's image or page url. Its flag marks the ad as used. While the flag is
	 * unset and the buffer is non-empty, the EReceiveAd state makes no new request.
	 */
	OutputBuffer adBuffer;
	AdFullScreenFinishListener finishListener;
	// remote image url -> local cached file path
	private HashMap localImgMap = new HashMap();
	/**
	 * Seconds that the ERefreshAd pass sleeps. It is reset to 1 after each parsed response and
	 * raised to 30 by a failure message.
	 */
	private int refreshDelay = 1;
	// pending showFullScreenAd arguments, keyed by a random id
	private HashMap argMap = new HashMap();
	/**
	 * Stops repeated display messages for one ad from resending the started and impression tracks;
	 * cleared when a new ad is parsed.
	 */
	private boolean startedTrackSent = false;
	private boolean autoRefresh = false;

	private FullScreenAdController(Context context) {
		super(context);
	}

	public static FullScreenAdController getInstance() {
		return instance;
	}

	/**
	 * Not synchronized. The context given by the first caller is kept, and contexts passed later
	 * are ignored.
	 */
	public static FullScreenAdController getInstance(Context context) {
		if (instance == null)
			instance = new FullScreenAdController(context);
		return instance;
	}

	/**
	 * Runs in the EGetImgMaterial state. Setting EIdle first stops the loop from running it again
	 * on its next pass. The image is downloaded only when the ad has a kind and its url is not yet
	 * mapped to a cached file; the method then posts 19 on success or 18 on failure.
	 */
	private void onGetImgMaterial() {
		logWriter.writeLog("++ onGetImgMaterial");
		setReceiveState(AdState.EIdle);
		try {
			String imgUrl = imageUrl.toString();
			if (AdType.EAdNONE != adKind && !localImgMap.containsKey(imgUrl)) {
				try {
					logWriter.writeLog(Utils.concatString("++ start to download FullScreen Img file", imgUrl));
					File dir = new File(AdConfig.FS_IMG_DIR);
					if (!dir.exists())
						dir.mkdirs();
					if (dir.exists()) {
						InputStream in = adCache.openStream(imgUrl);
						// The name starts with the current time to the second; an existing file
						// with that name is removed before writing.
						File file = new File(dir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "fsImg.tmp"));
						if (file.exists())
							file.delete();
						FileOutputStream out = null;
						try {
							try {
								out = new FileOutputStream(file);
								byte[] buffer = new byte[16384];
								while (true) {
									int read = in.read(buffer);
									// A read of 0 or -1 ends the copy.
									if (read <= 0)
										break;
									out.write(buffer, 0, read);
								}
							} catch (Exception e) {
								// A partial file is removed on a copy error, so it never gets an
								// entry in localImgMap.
								if (file.exists())
									file.delete();
								throw e;
							}
						} finally {
							adCache.closeStream(in);
							Utils.closeStream(out);
						}
						// Recorded and persisted only after the copy finishes and both streams are
						// closed.
						localImgMap.put(imgUrl, file.getAbsolutePath());
						saveLocalImgList();
					}
				} catch (Exception e) {
					String msg = Utils.concatString("Failed to download FullScreen Img file, err = ",
							e.toString());
					logWriter.writeLog(msg);
					Log.e("AdSdkError", msg);
					// Without the image there is no ad to show, so the outer catch reports failure.
					throw e;
				}
				logWriter.writeLog("++ load remote fullscreen img");
			}
			// Also reached when the image is already cached or adKind is EAdNONE, so those cases
			// report success without a download.
			sendHandlerMessage(19, "Received FullScreen Ad");
		} catch (Exception e) {
			String msg = Utils.concatString("Failed to get fullscreen ad material, err = ", e.toString());
			sendHandlerMessage(18, msg);
			logWriter.writeLog(msg);
			Log.e("AdSdkError", msg);
		} finally {
			logWriter.writeLog(Utils.concatString("-- onGetImgMaterial, AdModel = ", adKind));
		}
	}

	/**
	 * Sends the impression track through the redirect url. The finally block then drains the
	 * third-party impression urls, so those go out even if the first send throws.
	 */
	private void onSendFullScreenImpTrack() {
		logWriter.writeLog("++ onSendFullScreenImpTrack");
		try {
			TrackSender.sendTask(redirectUrl.toString(), "2", buildMaParams());
			String str = Utils.concatString(redirectUrl.toString(), "2", ",0,0,0", buildMaParams());
			logWriter.writeLog(Utils.concatString("send FullScreenImpTrack to ", str));
		} catch (Exception e) {
			String str = Utils.concatString("Exceptions in onSendFullScreenImpTrack, err = ", e.toString());
			logWriter.writeLog(str);
			Log.e("AdSdkError", str);
		} finally {
			onSendFullScreenThdImpTrack();
			logWriter.writeLog("-- onSendFullScreenImpTrack");
		}
	}

	/**
	 * Empties impressUrls from the last entry backwards, recursing once per entry, and replaces
	 * .time_span. with the current time in milliseconds. A failed send is logged and the recursion
	 * goes on. With three urls, entries 2, 1 and 0 are sent and the list ends empty.
	 */
	private void onSendFullScreenThdImpTrack() {
		setReceiveState(AdState.EIdle);
		int i = impressUrls.size();
		logWriter.writeLog(Utils.concatString("++ onSendFullScreenThdImpTrack, Size of list is ", i));
		if (i > 0) {
			try {
				String str = ((String) impressUrls.get(i - 1)).replace(
						".time_span.", String.valueOf(System.currentTimeMillis()));
				impressUrls.removeLast();
				TrackSender.sendTask(str);
				logWriter.writeLog(Utils.concatString("send FullScreenThdImpTrack to ", str));
			} catch (Exception e) {
				String str = Utils.concatString("Failed to onSendFullScreenThdImpTrack, err = ",
						e.toString());
				logWriter.writeLog(str);
				Log.e("AdSdkError", str);
			} finally {
				onSendFullScreenThdImpTrack();
			}
		}
		logWriter.writeLog("-- onSendFullScreenThdImpTrack");
	}

	/**
	 * Drains clickUrls last-to-first in the same recursive way, so a second click sends no click
	 * tracks until a new response refills the list.
	 */
	private void onSendFullScreenThdClkTrack() {
		int i = clickUrls.size();
		logWriter.writeLog(Utils.concatString("++ onSendFullScreenThdClkTrack, Size of list is ", i));
		if (i > 0) {
			try {
				String str = ((String) clickUrls.get(i - 1)).replace(
						".time_span.", String.valueOf(System.currentTimeMillis()));
				clickUrls.removeLast();
				TrackSender.sendTask(str);
				logWriter.writeLog(Utils.concatString("send FullScreenThdClkTrack to ", str));
			} catch (Exception e) {
				String str = Utils.concatString("Failed to onSendFullScreenThdClkTrack, err = ",
						e.toString());
				logWriter.writeLog(str);
				Log.e("AdSdkError", str);
			} finally {
				onSendFullScreenThdClkTrack();
				logWriter.writeLog("-- onSendFullScreenThdClkTrack");
			}
		}
	}

	/**
	 * Deletes every file in the image directory whose absolute path is not a value in localImgMap,
	 * including temp files whose entries were dropped when the map was loaded.
	 */
	private void deleteUnusedImgFiles() {
		File dir = new File(AdConfig.FS_IMG_DIR);
		if (!dir.exists())
			return;
		for (File file : dir.listFiles()) {
			if (!localImgMap.containsValue(file.getAbsolutePath()))
				file.delete();
		}
	}

	/**
	 * MODE_PRIVATE replaces the file's contents, so the whole map is rewritten each time.
	 */
	private void saveLocalImgList() {
		OutputStreamWriter writer = null;
		logWriter.writeLog("saveLocalFullScreenImgList");
		FileOutputStream fileOut = null;
		try {
			fileOut = context.openFileOutput("adchinaFSImgs.fc", Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(fileOut);
			for (String key : (Set<String>) localImgMap.keySet()) {
				writer.write(key);
				// Each entry becomes one line, url|||path, which is the format that the load step
				// in onRequestThread splits at the first |||.
				writer.write("|||");
				writer.write((String) localImgMap.get(key));
				writer.write("\n");
			}
			writer.flush();
		} catch (Exception e) {
			logWriter.writeLog(Utils.concatString("Exceptions in saveLocalFullScreenImgList, err = ",
					e.toString()));
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (fileOut != null)
					fileOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Takes out the argument that showFullScreenAd stored under argName. When a finish listener is
	 * set, it passes that argument with DelayTask and FinishedHandler to AdInitializer.runAsync.
	 * The entry is removed even when no listener is set.
	 */
	public final void finishFullScreenAd(Context context, String argName) {
		Object val = null;
		if (argMap.containsKey(argName)) {
			val = argMap.get(argName);
			argMap.remove(argName);
		}

		if (finishListener != null) {
			AdInitializer.runAsync(new DelayTask(this), new FinishedHandler(this, context, val));
		}
	}

	/**
	 * A touch on the web view runs the same browser-and-click-track path as onAdClicked.
	 */
	@Override
	public final void onAdTouched(View view) {
		try {
			onAdClicked();
		} catch (Exception e) {
			String str = "Failed to FullScreenAdActivity.onTouchEvent, err = " + e.toString();
			logWriter.writeLog(str);
		}
	}

	/**
	 * Chooses a loader and display handler by adKind. JPG, PNG and GIF use the cached path mapped
	 * from the url in adBuffer. HTML5 kinds load the url in the given view, which must then be an
	 * AdWebView. Any other kind posts 18, so the failure path and a refresh follow.
	 */
	public final void showFullScreenAdImg(View view, TimerStarter timerStarter) {
		logWriter.writeLog("++ showFullScreenAdImg");
		// Null when the image was never cached; the loaders receive that null unchanged.
		String localPath = (String) localImgMap.get(adBuffer.getBuffer().toString());
		try {
			if (AdType.EAdJPG == adKind) {
				AdInitializer.runAsync(new JpgMaterialLoader(this, localPath),
						new JpgDisplayHandler(this, view, timerStarter));
			} else if (AdType.EAdPNG == adKind) {
				AdInitializer.runAsync(new PngMaterialLoader(this, localPath),
						new PngDisplayHandler(this, view, timerStarter));
			} else if (AdType.EAdGIF == adKind) {
				AdInitializer.runAsync(new GifEngineLoader(this, localPath),
						new GifDisplayHandler(this, view, timerStarter));
			} else if (AdType.EAdHTML5 != adKind && AdType.EAdIHTML5 != adKind) {
				sendHandlerMessage(18, "Invalidate mAdModel");
			} else {
				AdWebView webView = (AdWebView) view;
				String url = adBuffer.getBuffer().toString();
				if (url.length() > 0) {
					// A url with no query first gets ?1=1, so the parameters appended next follow
					// a valid query. A url that already has ?a=b only gets
					// &sensor=1&display=android. An empty url is loaded unchanged.
					if (url.indexOf("?") == -1)
						url = url + "?1=1";
					url = url + "&sensor=1&display=android";
				}
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeStream((InputStream) null);
			Utils.closeStream((OutputStream) null);
		}
		logWriter.writeLog("-- showFullScreenAdImg");
	}

	public final void setFinishListener(AdFullScreenFinishListener listener) {
		finishListener = listener;
	}

	@Override
	public final void onRequestThread(InitThread thread) {
		// Polls every 50 ms until the controller stops or the thread is asked to stop. EReceiveAd
		// requests and parses an ad, EGetImgMaterial downloads its image, and ERefreshAd waits
		// refreshDelay seconds before returning to EReceiveAd. Any other state just idles.
		while (!stopped && !thread.stopRequested) {
			switch (receiveState) {
				case EReceiveAd: {
					logWriter.writeLog("++ onReceiveFullScreenAd");
					// an unused ad is still held
					if (adBuffer != null && !adBuffer.isFlag() && adBuffer.getBuffer().length() > 0)
						break;
					// Set before the request, so after an exception the loop stays idle until the
					// posted 18 message moves it to ERefreshAd.
					setReceiveState(AdState.EIdle);
					InputStream stream = null;
					try {
						// Debug mode sends the full query to AdConfig.debugAdServerUrl. A null
						// query leaves stream null when it is passed to parseAdResponse.
						if (AdManager.getDebugMode()) {
							String query = buildRequestQuery();
							if (query != null) {
								logWriter.writeLog(Utils.concatString("AdserverUrl:", query));
								String url = AdConfig.debugAdServerUrl;
								spaceIdBuffer.toString();
								stream = adCache.requestAd(url, query);
							} else {
								stream = null;
							}
						} else {
							String params = buildRequestParams();
							logWriter.writeLog(Utils.concatString("AdserverUrl:", params));
							String url = UrlUtil.getUrl2();
							spaceIdBuffer.toString();
							stream = adCache.requestAd(url, params);
						}
						parseAdResponse(stream);
						// adBuffer is replaced only for a non-empty url; an empty one keeps the
						// previous buffer.
						if (imageUrl.length() > 0) {
							adBuffer = new OutputBuffer(this);
							adBuffer.setBuffer(imageUrl);
						}
						if (AdType.EAdJPG != adKind
								&& AdType.EAdPNG != adKind
								&& AdType.EAdGIF != adKind) {
							// Only HTML5 kinds get past this check. Other kinds throw into the
							// catch, which posts 18.
							if (AdType.EAdHTML5 != adKind && AdType.EAdIHTML5 != adKind)
								throw new Exception("No ads meet the needs of targeting condition");
							String pageUrl = imageUrl.toString();
							if (pageUrl != null && !pageUrl.equals("")) {
								try {
									// The page is probed with a direct connection and must answer
									// 200 before 19 is posted; the message carries the URL object.
									URL url = new URL(pageUrl);
									HttpURLConnection check = (HttpURLConnection) url.openConnection();
									int code = check.getResponseCode();
									check.disconnect();
									if (code != HttpURLConnection.HTTP_OK) {
										LogUtil.addLog("webView url is error");
										sendHandlerMessage(18, "url is wrong");
									} else {
										sendHandlerMessage(19, url);
									}
								} catch (Exception e) {
									sendHandlerMessage(18, "url is wrong");
								}
							} else {
								LogUtil.addLog("webView url is null");
								sendHandlerMessage(18, "url is null");
							}
						} else {
							logWriter.writeLog("loadLocalFullScreenImgList");
							FileInputStream fileIn = null;
							InputStreamReader reader = null;
							try {
								// The char array is sized from the file's byte length. If the file
								// is missing, openFileInput throws; the exception is logged and
								// localImgMap is left unchanged.
								char[] content = new char[(int) context.getFileStreamPath("adchinaFSImgs.fc").length()];
								fileIn = context.openFileInput("adchinaFSImgs.fc");
								reader = new InputStreamReader(fileIn);
								reader.read(content);
								String text = new String(content);
								// The map is rebuilt from disk each time an image ad is received.
								// Only entries whose file still exists and is not past the cache
								// timeout, judged from the file name, are kept.
								localImgMap.clear();
								for (String line : text.split("\n")) {
									int index = line.indexOf("|||");
									String key = line.substring(0, index);
									String path = line.substring(index + 3);
									File file = new File(path);
									if (file.exists() && !Utils.isCachedFileTimeout(file.getName()))
										localImgMap.put(key, path);
								}
							} catch (Exception e) {
								logWriter.writeLog(Utils.concatString("Exceptions in loadLocalFullScreenImgList , err = ",
										e.toString()));
							} finally {
								try {
									if (reader != null)
										reader.close();
									if (fileIn != null)
										fileIn.close();
									// Runs after the rebuild, so files of dropped entries are
									// deleted. Because it sits in the finally block, it also runs
									// when loading failed.
									deleteUnusedImgFiles();
								} catch (IOException e) {
									logWriter.writeLog(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ",
											e.toString()));
								}
							}
							// On the next loop pass, onGetImgMaterial fetches the image.
							setReceiveState(AdState.EGetImgMaterial);
						}
						// Track urls are split from the response for both image and HTML5 ads.
						Utils.splitTrackUrl(clickTrackUrl.toString(), clickUrls);
						Utils.splitTrackUrl(itemUrl.toString(), impressUrls);
						refreshDelay = 1;
						startedTrackSent = false;
					} catch (Exception e) {
						String str = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = No ads meet the needs of targeting condition");
						sendHandlerMessage(18, str);
						logWriter.writeLog(str + "=" + e.toString());
						LogUtil.addLog("onReceiveAd error =" + e.toString());
						Log.e("AdSdkError", str);
					} finally {
						adCache.closeStream(stream);
						logWriter.writeLog("-- onReceiveFullScreenAd");
					}
					break;
				}
				case EGetImgMaterial:
					onGetImgMaterial();
					break;
				case ERefreshAd:
					// Unless autoRefresh is set, stopRequest ends the loop after this pass (the next
					// startRequest requests again); the wait and the move back to EReceiveAd still happen.
					if (!autoRefresh)
						stopRequest();
					logWriter.writeLog("++ onRefreshAd");
					try {
						// For example, the wait is 1 s after a success and 30 s after a failure
						// message.
						Thread.sleep(refreshDelay * 1000);
					} catch (InterruptedException e) {
					} finally {
						setReceiveState(AdState.EReceiveAd);
					}
					logWriter.writeLog("-- onRefreshAd");
					break;
				default:
					break;
			}
			try {
				// The 50 ms pause keeps the idle states from spinning.
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Stores a non-null arg under a fresh UUID, which goes to FullScreenAdActivity as ArgName so
	 * finishFullScreenAd can hand the arg back later. When no unused ad is ready,
	 * finishFullScreenAd runs at once with that id.
	 */
	public final void showFullScreenAd(Object arg) {
		if (logWriter != null)
			logWriter.writeLog(Utils.concatString("++ showFullScreenAd arg =",
					(arg == null) ? "" : arg));
		String argName = UUID.randomUUID().toString();
		if (arg != null)
			argMap.put(argName, arg);
		try {
			if (adBuffer != null && !adBuffer.isFlag()
					&& adBuffer.getBuffer().toString().length() > 0) {
				Intent intent;
				if (adKind != AdType.EAdHTML5 && adKind != AdType.EAdIHTML5) {
					intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("ArgName", argName);
					intent.putExtra("mAdType", imageType.toString());
					intent.setClass(context, FullScreenAdActivity.class);
					context.startActivity(intent);
				} else {
					intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("ArgName", argName);
					intent.putExtra("mAdType", imageType.toString());
					intent.setClass(context, FullScreenAdActivity.class);
					context.startActivity(intent);
				}
			} else {
				finishFullScreenAd(context, argName);
			}
		} catch (Exception e) {
			String errMsg = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
			sendHandlerMessage(18, errMsg);
			logWriter.writeLog(errMsg);
			Log.e("AdSdkError", errMsg);
		}
		if (logWriter != null)
			logWriter.writeLog(Utils.concatString("-- showFullScreenAd arg =",
					(arg == null) ? "" : arg));
	}

	/**
	 * Also restarts requesting through startRequest.
	 */
	public final void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		startRequest();
	}

	/**
	 * Sends the ended track, sets EIdle, marks the ad as used through adBuffer's flag, and posts
	 * 3. handleMessage turns 3 into ERefreshAd, so a new ad is requested.
	 */
	public final void fullScreenAdEnded() {
		logWriter.writeLog("++ onFullScreenAdEnded");
		logWriter.writeLog("++ onSendFullScreenEndedTrack");
		setReceiveState(AdState.EIdle);
		try {
			TrackSender.sendTask(redirectUrl.toString(), "212", buildMaParams());
			String str = Utils.concatString(redirectUrl.toString(), "212", ",0,0,0", buildMaParams());
			logWriter.writeLog(Utils.concatString("send FullScreenEndedTrack to ", str));
		} catch (Exception e) {
			String str = Utils.concatString("Exceptions in onSendFullScreenEndedTrack, err = ", e.toString());
			logWriter.writeLog(str);
			Log.e("AdSdkError", str);
		} finally {
			logWriter.writeLog("-- onSendFullScreenEndedTrack");
		}
		if (adBuffer != null)
			adBuffer.enableFlag();
		sendHandlerMessage(3, "RefreshAd");
		logWriter.writeLog("-- onFullScreenAdEnded");
	}

	/**
	 * Follows the same sequence as fullScreenAdEnded but sends the close track code and leaves
	 * receiveState unchanged until the 3 message sets ERefreshAd.
	 */
	public final void onCloseClicked() {
		logWriter.writeLog("++ onClickCloseButton");
		logWriter.writeLog("++ onSendFullScreenCloseTrack");
		try {
			TrackSender.sendTask(redirectUrl.toString(), "211", buildMaParams());
			String str = Utils.concatString(redirectUrl.toString(), "211", ",0,0,0", buildMaParams());
			logWriter.writeLog(Utils.concatString("send BtnClkTrack to ", str));
		} catch (Exception e) {
			String str = Utils.concatString("Exceptions in onSendFullScreenCloseTrack, err = ", e.toString());
			logWriter.writeLog(str);
			Log.e("AdSdkError", str);
		} finally {
			logWriter.writeLog("-- onSendFullScreenCloseTrack");
		}
		if (adBuffer != null)
			adBuffer.enableFlag();
		sendHandlerMessage(3, "RefreshAd");
		logWriter.writeLog("-- onClickCloseButton");
	}

	@Override
	public final void sendActionEvent(String event) {
		AdInitializer.runAsync(new ActionEventReporter(this, event), null);
	}

	/**
	 * Returns 0 when refreshTime is not a valid integer, including when it is empty.
	 */
	public final int getRefreshTime() {
		int value = 0;
		try {
			value = Integer.valueOf(refreshTime.toString());
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	protected final void updateAdSpaceId() {
		// Cleared before refilling, so the id is not appended to a previous one.
		spaceIdBuffer.setLength(0);
		spaceIdBuffer.append(AdManager.getFullScreenAdspaceId());
	}

	@Override
	protected final String getFcValue() {
		return readFcFile("adchinaFSFC.fc");
	}

	@Override
	public final void onAdDisplayed() {
		sendHandlerMessage(17, "Displayd FullScreen Ad");
	}

	@Override
	public final void onAdClicked() {
		logWriter.writeLog("++ onClickFullScreenAd");
		logWriter.writeLog("++ open " + clickUrl + " with browser");
		openUrlInBrowser(clickUrl.toString());
		logWriter.writeLog("-- open browser");
		onSendFullScreenThdClkTrack();
		logWriter.writeLog("-- onClickFullScreenAd");
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 18:
				if (adListener != null) {
					try {
						adListener.onFailedToReceiveFullScreenAd();
					} catch (Exception e) {
						logWriter.writeLog(e.toString());
					}
				}
				adReady = false;
				refreshDelay = 30;
				// a failed request falls through to a refresh
			case 3:
				setReceiveState(AdState.ERefreshAd);
				break;
			case 17:
				if (adListener != null) {
					try {
						adListener.onDisplayFullScreenAd();
					} catch (Exception e) {
						logWriter.writeLog(e.toString());
					}
				}
				if (!startedTrackSent) {
					logWriter.writeLog("++ onSendFullScreenStartedTrack");
					try {
						TrackSender.sendTask(redirectUrl.toString(), "210", buildMaParams());
						String str = Utils.concatString(redirectUrl.toString(), "210", ",0,0,0", buildMaParams());
						logWriter.writeLog(Utils.concatString("send FullScreenStartedTrack to ", str));
					} catch (Exception e) {
						String str = Utils.concatString("Exceptions in onSendFullScreenStartedTrack, err = ",
								e.toString());
						logWriter.writeLog(str);
						Log.e("AdSdkError", str);
					} finally {
						onSendFullScreenImpTrack();
						logWriter.writeLog("-- onSendFullScreenStartedTrack");
					}
				}
				// Set even when the tracks were already sent, so later 17 messages for this ad
				// only notify the listener.
				startedTrackSent = true;
				break;
			case 19:
				if (adListener != null) {
					try {
						adListener.onReceiveFullScreenAd();
					} catch (Exception e) {
						logWriter.writeLog(e.toString());
					}
				}
				break;
			default:
				break;
		}
		if (msg != null) {
			handler.removeMessages(msg.what);
		}
		return true;
	}
}
