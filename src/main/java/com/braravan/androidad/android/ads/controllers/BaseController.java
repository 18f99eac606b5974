/*
 * Base for ad controllers that fetch one ad at a time. startRequest launches an InitThread, and
 * optionally a shared LocationThread, which talk to the server. They build the query with
 * buildRequestParams, decode the gzip JSON reply with parseAdResponse into reusable StringBuffer
 * fields, and derive adKind from its type. The static LBS helpers post form requests to a location
 * server and write the results into static AdConfig fields (interval, longitude, latitude), which
 * the next ad query reads. Work returns to the controller through sendHandlerMessage and its own
 * Handler.Callback. The remaining methods launch dialer, SMS and in-app browser intents.
 */
package com.braravan.androidad.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.braravan.androidad.android.ads.AdCache;
import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.AdEngine;
import com.braravan.androidad.android.ads.AdListener;
import com.braravan.androidad.android.ads.AdLogWriter;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdRequest;
import com.braravan.androidad.android.ads.AdState;
import com.braravan.androidad.android.ads.AdType;
import com.braravan.androidad.android.ads.Gender;
import com.braravan.androidad.android.ads.LogUtil;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.views.AdBrowserView;
import com.braravan.androidad.url.UrlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseController implements Handler.Callback {

	/***********************************
	 * 广告监听接口，广告流程中的回调
	 **********************************/
	protected static AdListener adListener = null;

	/***********************************
	 * 广告监听接口，广告流程中的回调
	 **********************************/
	public static void setAdListener(final AdListener adListener) {
		BaseController.adListener = adListener;
	}

	/***********************************
	 * 获取广告监听接口
	 **********************************/
	public static AdListener getAdListener() {
		return adListener;
	}

	/**
	 * Thread of the current request cycle; stopRequest sets it to null while it is alive, and
	 * startRequest replaces it on the next fresh start.
	 */
	protected InitThread requestThread;
	protected AdLogWriter logWriter;
	/**
	 * Reset to EReceiveAd by startRequest when a cycle is already running, instead of starting a
	 * second thread.
	 */
	protected AdState receiveState = AdState.EReceiveAd;
	protected AdType adKind = AdType.EAdNONE;
	/**
	 * Response fields are reusable buffers: resetResponseFields empties them with setLength(0) and
	 * parseAdResponse appends into them. They are never replaced, so references to them stay valid
	 * across responses.
	 */
	protected StringBuffer adVersion = new StringBuffer();
	protected StringBuffer imageType = new StringBuffer();
	protected StringBuffer clickUrl = new StringBuffer();
	protected StringBuffer redirectUrl = new StringBuffer();
	protected StringBuffer itemUrl = new StringBuffer();
	protected StringBuffer clickTrackUrl = new StringBuffer();
	protected StringBuffer frequencyCap = new StringBuffer();
	protected StringBuffer refreshTime = new StringBuffer();
	protected StringBuffer spaceAd = new StringBuffer();
	protected StringBuffer spaceCode = new StringBuffer();
	protected StringBuffer spaceType = new StringBuffer();
	protected StringBuffer imageUrl = new StringBuffer();
	protected StringBuffer textContent = new StringBuffer();
	protected StringBuffer buttonType = new StringBuffer();
	protected StringBuffer buttonX = new StringBuffer();
	protected StringBuffer buttonY = new StringBuffer();
	protected StringBuffer buttonWidth = new StringBuffer();
	protected StringBuffer buttonHeight = new StringBuffer();
	protected StringBuffer buttonClickUrl = new StringBuffer();
	protected StringBuffer buttonDownUrl = new StringBuffer();
	protected StringBuffer smsNumber = new StringBuffer();
	protected StringBuffer smsContent = new StringBuffer();
	protected StringBuffer callNumber = new StringBuffer();
	protected StringBuffer fullScreenUrl = new StringBuffer();
	protected StringBuffer fullScreenClickUrl = new StringBuffer();
	protected StringBuffer fullScreenImpUrl = new StringBuffer();
	protected StringBuffer fullScreenClickTrack = new StringBuffer();
	protected StringBuffer videoUrl = new StringBuffer();
	protected StringBuffer startedTrackUrl = new StringBuffer();
	protected StringBuffer endedTrackUrl = new StringBuffer();
	protected StringBuffer closeTrackUrl = new StringBuffer();
	protected StringBuffer trackingRef = new StringBuffer();
	/**
	 * started and stopped are flipped together by startRequest and stopRequest; started decides
	 * whether startRequest spawns a new thread.
	 */
	protected boolean started = false;
	protected boolean stopped = false;
	/**
	 * Filled by initDeviceId and sent as the muid parameter, with deviceIdType sent as ut.
	 */
	protected StringBuffer deviceId = new StringBuffer();
	protected StringBuffer deviceIdType = new StringBuffer();
	protected StringBuffer userKeyword = new StringBuffer();
	protected StringBuffer phoneNumber = new StringBuffer();
	protected StringBuffer spaceIdBuffer = new StringBuffer();
	/**
	 * Cleared on every fresh startRequest and on stopRequest.
	 */
	protected boolean adReady = false;
	protected boolean adError = false;

	/**
	 * Cleared by resetResponseFields before each parse.
	 */
	protected LinkedList trackUrls = new LinkedList();
	protected LinkedList impressUrls = new LinkedList();
	protected LinkedList clickUrls = new LinkedList();

	protected Context context;
	protected Handler handler;
	protected AdCache adCache = null;
	/**
	 * Set only by requestLbsConfig from the server's gps flag; handleLbsData reads it to pick
	 * which fetch thread to start.
	 */
	protected boolean gpsEnabled = false;

	/**
	 * Sent as aw and ah in the ad query; they stay 0 unless setAdWidth or setAdHeight is called
	 * first.
	 */
	private int adWidth = 0;
	private int adHeight = 0;
	protected final String timeSpanKey = ".time_span.";

	public BaseController(final Context context) {
		// Overwrites the static AdManager.defaultUrl on every construction with the value from
		// Utils.getMnc; the request query later sends it as mnc.
		this.context = context;
		this.adCache = new AdCache(context);
		// A Handler built this way binds to the Looper of the constructing thread, so the
		// controller must be created on a thread that has one. Messages from sendHandlerMessage
		// then reach this object's handleMessage on that thread.
		this.handler = new Handler(this);
		AdManager.defaultUrl = Utils.getMnc(this.context);
		AdEngine.initAdEngine(this.context);
	}

	/**
	 * @param adWidth
	 *            the adWidth to set
	 */
	public final void setAdWidth(final int adWidth) {
		this.adWidth = adWidth;
	}

	/**
	 * @param adHeight
	 *            the adHeight to set
	 */
	public final void setAdHeight(final int adHeight) {
		this.adHeight = adHeight;
	}

	public final void setReceiveState(final AdState receiveState) {
		this.receiveState = receiveState;
	}

	/**
	 * Posts an HTTP form body of type, json and lct, each UTF-8 URL-encoded, so type 2 with empty
	 * strings sends "type=2&json=&lct=". Debug mode switches between UrlUtil.getUrl3 and getUrl4.
	 * The response stream is returned only for HTTP 200, so any other status or any exception
	 * yields null. Callers check for null and close the stream themselves.
	 */
	static InputStream postLbsRequest(int type, String json, String lct) {
		InputStream response = null;
		String body;
		try {
			HttpURLConnection connection = null;
			URL url = null;
			if (AdManager.getDebugMode()) {
				url = new URL(UrlUtil.getUrl3());
			} else {
				url = new URL(UrlUtil.getUrl4());
			}

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			body = "type=" + String.valueOf(type) + "&json=" + URLEncoder.encode(json, "utf-8") + "&lct="
					+ URLEncoder.encode(lct, "utf-8");
			
			byte[] data = body.getBytes("utf-8");
			// Asks the server to close the connection after the reply, so each LBS call opens a
			// new connection.
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Charset", "UTF-8");
			
			
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(data);
			outputStream.close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = connection.getInputStream();
			}
		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * Fills the device id with the IMEI (type 2), else the MAC address
	 * (type 0), else leaves it empty (type 0).
	 */
	static void initDeviceId(BaseController controller) {
		// IMEI takes precedence. The MAC address is used only when the IMEI lookup returns null,
		// and the type written here travels with the id as ut.
		String imei = Utils.getIMEI(controller.context);
		if (imei != null) {
			controller.deviceId.setLength(0);
			controller.deviceId.append(imei);
			controller.deviceIdType.setLength(0);
			controller.deviceIdType.append(2);
		} else {
			String macAddress = Utils.getMacAddress(controller.context);
			if (macAddress != null) {
				controller.deviceId.setLength(0);
				controller.deviceId.append(macAddress);
				controller.deviceIdType.setLength(0);
				controller.deviceIdType.append(0);
			} else {
				controller.deviceId.setLength(0);
				controller.deviceIdType.setLength(0);
				controller.deviceIdType.append(0);
			}
		}
	}

	/**
	 * Depends on gpsEnabled, so requestLbsConfig has to run first; until then the flag is false
	 * and only ConfigFetchThread is started. In the gps branch fetchLocation runs synchronously on
	 * the caller's thread after SecondConfigFetchThread has been started.
	 */
	static void handleLbsData(BaseController controller, AdRequest lbsData) {
		if (controller.gpsEnabled) {
			new SecondConfigFetchThread(controller, lbsData).start();
			String json = lbsData.toJson();
			fetchLocation(lbsData.lct, json);
		} else {
			new ConfigFetchThread(controller, lbsData).start();
		}
	}

	/**
	 * Sends a type 2 request with empty json and lct, then reads the whole reply into one string,
	 * joining lines without separators. If the post yields no stream the method returns early,
	 * leaving the interval and gpsEnabled as they were.
	 */
	static void requestLbsConfig(BaseController controller) {
		JSONObject jsonObject;
		try {
			LogUtil.addLog("requestLbs type = 2");
			InputStream inputStream = postLbsRequest(2, "", "");
			if (null == inputStream)
				return;
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer sbBuffer = new StringBuffer();
			String temp;
			while ((temp = bufferedReader.readLine()) != null) {
				sbBuffer.append(temp);
			}
			bufferedReader.close();

			LogUtil.addLog(sbBuffer.toString());
			jsonObject = new JSONObject(sbBuffer.toString());
		} catch (Exception e) {
			// Any read or parse failure falls back to the default LBS interval.
			LogUtil.addLog("getLbsRTJson异常，设置默认刷新时间");
			AdConfig.lbsIntervalMinutes = AdConfig.defaultLbsIntervalMinutes;
			e.printStackTrace();
			jsonObject = null;
		}

		try {
			// rt, when present, becomes the LBS refresh interval in minutes; a missing key leaves
			// the current value unchanged.
			if (jsonObject.has("rt")) {
				AdConfig.lbsIntervalMinutes = jsonObject.getInt("rt");
				LogUtil.addLog("getLbsRTJson rt = " + AdConfig.lbsIntervalMinutes);
			}
		} catch (Exception e) {
			LogUtil.addLog("getLbsRTJson异常，设置默认刷新时间");
			AdConfig.lbsIntervalMinutes = AdConfig.defaultLbsIntervalMinutes;
			e.printStackTrace();
		}

		try {
			if (jsonObject.has("gps")) {
				// A gps value of 0 enables the gps path and any other integer disables it. Without
				// the key the previous setting is kept.
				if (jsonObject.getInt("gps") == 0) {
					controller.gpsEnabled = true;
				} else {
					controller.gpsEnabled = false;
				}
			}
			LogUtil.addLog(controller.gpsEnabled ? "是" : "不支持第三方服务");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a type 1 request carrying the AdRequest JSON and lct. On a reply with et equal to 0 it
	 * copies lon and lat, where present, into AdConfig, where buildRequestParams picks them up as
	 * lon and lat. Where et is 1 it logs and returns; for other et values the coordinates are left
	 * as they were.
	 */
	static void fetchLocation(String lct, String json) {
		
		try {
			LogUtil.addLog("requestLbs type = 1");
			InputStream inputStream = null;
			inputStream = postLbsRequest(1, json, lct);
			if(null == inputStream)
				return;
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer sbBuffer = new StringBuffer();
			String temp;
			while ((temp = bufferedReader.readLine()) != null) {
				sbBuffer.append(temp);
			}
			bufferedReader.close();

			LogUtil.addLog(sbBuffer.toString());
			JSONObject jsonObject;
			jsonObject = new JSONObject(sbBuffer.toString());

			if (jsonObject.has("et")) {
				int result = jsonObject.getInt("et");
				if (result == 0) {
					if (jsonObject.has("lon")) {
						AdConfig.longitude = jsonObject.getDouble("lon");
					}
					if (jsonObject.has("lat")) {
						AdConfig.latitude = jsonObject.getDouble("lat");
					}
				} else if(result == 1){
					LogUtil.addLog("Lbs getLbsJson 异常");
					return;
				}
				
			} else {
				LogUtil.addLog("can't get lbsJson content from server");
				return;
			}

		} catch (IOException e) {
			LogUtil.addLog("Lbs getLbsJson 异常");
			e.printStackTrace();
		} catch (JSONException e) {
			LogUtil.addLog("Lbs getLbsJson 异常");
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" when the object is null or the key is missing or unreadable, so the append calls
	 * in parseAdResponse add nothing for absent keys and never append the text "null".
	 */
	private static String getJsonString(final JSONObject jsonObject,
			final String key) {
		String str = "";

		try {
			if (jsonObject != null) {
				str = jsonObject.getString(key);
			}

		} catch (Exception e) {
		}

		return str;
	}

	/**
	 * Returns null when the key is absent or not an object; parseAdResponse relies on this to skip
	 * all button fields at once.
	 */
	private static JSONObject getJsonObject(final JSONObject jsonObject,
			final String key) {
		JSONObject json = null;

		try {
			json = jsonObject.getJSONObject(key);
		} catch (JSONException e) {
		}

		return json;
	}

	/**
	 * Decompresses the whole gzip payload into memory in 1024-byte chunks and returns an in-memory
	 * stream over it. Closing the GZIPInputStream also closes the stream passed in. Input that is
	 * not gzip raises an IOException from the GZIPInputStream.
	 */
	private static InputStream gunzipStream(InputStream iStream)
			throws IOException {
		byte[] zipBuffer = new byte[1024];
		InputStream is = null;

		GZIPInputStream gZIPInputStream = new GZIPInputStream(iStream);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = -1;
		while ((count = gZIPInputStream.read(zipBuffer)) != -1) {
			out.write(zipBuffer, 0, count);
		}

		byte[] byteData = out.toByteArray();
		is = new DataInputStream(new ByteArrayInputStream(byteData));
		out.flush();
		out.close();
		gZIPInputStream.close();

		return is;
	}

	/**
	 * Requires logWriter to be assigned, since the debug dump dereferences it. An empty body
	 * returns before resetResponseFields, so the fields from the previous response stay in place.
	 * Otherwise every field is cleared first and then refilled, because the buffers append rather
	 * than overwrite.
	 */
	protected final void parseAdResponse(final InputStream in)
			throws IOException, JSONException {
		InputStream is = gunzipStream(in);
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(is, "utf-8"));
		StringBuffer sbBuffer = new StringBuffer();
		String temp;
		while ((temp = bufferedReader.readLine()) != null) {
			sbBuffer.append(temp);
		}

		if (sbBuffer.length() == 0) {
			LogUtil.addLog("获得服务器返回模板长度为0");
			return;
		}

		LogUtil.addLog("获得服务器返回模板长度为" + sbBuffer.length());
		JSONObject jsonObject = new JSONObject(sbBuffer.toString());
		this.resetResponseFields();
		this.imageType.append(getJsonString(jsonObject, "type"));
		String imgt = getJsonString(jsonObject, "imgt");
		// For the wrapper types img, fs and html5 the concrete format comes from imgt. For
		// example, type "img" with imgt "png" leaves imageType "png", which maps to EAdPNG below.
		// Type "html5" with imgt "ihtml5" yields EAdIHTML5, and type "html5" without imgt becomes
		// "" and so EAdNONE.
		if (0 == imageType.toString().compareToIgnoreCase("img")
				|| 0 == imageType.toString().compareToIgnoreCase("fs")
				|| 0 == imageType.toString().compareToIgnoreCase("html5")) {
			imageType.setLength(0);
			imageType.append(imgt);
		}
		this.clickUrl.append(getJsonString(jsonObject, "cu"));
		this.redirectUrl.append(getJsonString(jsonObject, "rbu"));
		this.itemUrl.append(getJsonString(jsonObject, "itu"));
		this.clickTrackUrl.append(getJsonString(jsonObject, "ctu"));
		this.frequencyCap.append(getJsonString(jsonObject, "fc"));
		this.refreshTime.append(getJsonString(jsonObject, "rt"));
		this.imageUrl.append(getJsonString(jsonObject, "imgu"));// 获取图片url
		LogUtil.addLog("img=" + this.imageUrl.toString());
		JSONObject btnJsonObject = getJsonObject(jsonObject, "btn");
		if (btnJsonObject != null) {
			this.buttonType.append(getJsonString(btnJsonObject, "type"));
			this.buttonX.append(getJsonString(btnJsonObject, "x"));
			this.buttonY.append(getJsonString(btnJsonObject, "y"));
			this.buttonWidth.append(getJsonString(btnJsonObject, "w"));
			this.buttonHeight.append(getJsonString(btnJsonObject, "h"));
			this.buttonClickUrl.append(getJsonString(btnJsonObject, "curl"));
			this.buttonDownUrl.append(getJsonString(btnJsonObject, "down"));
			this.smsNumber.append(getJsonString(btnJsonObject, "smsn"));
			this.smsContent.append(getJsonString(btnJsonObject, "smsc"));
			this.callNumber.append(getJsonString(btnJsonObject, "call"));
		}

		// The et and st keys here are read from the ad response and are unrelated to the et read
		// by fetchLocation.
		this.videoUrl.append(getJsonString(jsonObject, "vdu"));
		this.startedTrackUrl.append(getJsonString(jsonObject, "st"));
		this.endedTrackUrl.append(getJsonString(jsonObject, "et"));
		this.closeTrackUrl.append(getJsonString(jsonObject, "ct"));
		this.trackingRef.append(getJsonString(jsonObject, "tsr"));

		// Writes the parsed fields as an XML-shaped dump to the debug log. It has no effect on the
		// parsed state.
		this.logWriter.writeDebug("Xml from Adserver:");
		this.logWriter.writeDebug("<?xml version=\"1.0\"?>");
		this.logWriter.writeDebug(Utils.concatString("<ac ver=\"", this.adVersion,
				"\">"));
		this.logWriter
				.writeDebug(Utils.concatString("    <type>",
						this.imageType.toString(), "</type>"));
		this.logWriter.writeDebug(Utils.concatString("    <cu>",
				this.clickUrl.toString(), "</cu>"));
		this.logWriter.writeDebug(Utils.concatString("    <rbu>",
				this.redirectUrl.toString(), "</rbu>"));
		this.logWriter.writeDebug(Utils.concatString("    <itu>",
				this.itemUrl.toString(), "</itu>"));
		this.logWriter.writeDebug(Utils.concatString("    <ctu>",
				this.clickTrackUrl.toString(), "</ctu>"));
		this.logWriter.writeDebug(Utils.concatString("    <fc>",
				this.frequencyCap.toString(), "</fc>"));
		this.logWriter.writeDebug(Utils.concatString("    <rt>",
				this.refreshTime.toString(), "</rt>"));
		this.logWriter.writeDebug(Utils.concatString("    <sa>",
				this.spaceAd.toString(), "</sa>"));
		this.logWriter.writeDebug(Utils.concatString("    <sc>",
				this.spaceCode.toString(), "</sc>"));
		this.logWriter.writeDebug(Utils.concatString("    <sptype>",
				this.spaceType.toString(), "</sptype>"));
		this.logWriter.writeDebug(Utils.concatString("    <txt>",
				this.textContent.toString(), "</txt>"));
		this.logWriter.writeDebug(Utils.concatString("    <img type=\"",
				this.imageType.toString(), "\">", this.imageUrl.toString(),
				"</img>"));
		this.logWriter.writeDebug("    <video type=\"\"></video>");
		this.logWriter.writeDebug(Utils.concatString("    <btn type=\"", this.buttonType
				+ "\" x=\"", this.buttonX, "\" y=\"", this.buttonY, "\" w=\"",
				this.buttonWidth, "\" h=\"", this.buttonHeight, "\">"));
		this.logWriter.writeDebug(Utils.concatString("    <curl>",
				this.buttonClickUrl.toString(), "</curl>"));
		this.logWriter.writeDebug(Utils.concatString("    <down>",
				this.buttonDownUrl.toString(), "</down>"));
		this.logWriter.writeDebug(Utils.concatString("    <sms>",
				this.smsNumber.toString(), ":" + this.smsContent.toString(),
				"</sms>"));
		this.logWriter.writeDebug(Utils.concatString("    <call>",
				this.callNumber.toString(), "</call>"));
		this.logWriter.writeDebug("    </btn>");
		this.logWriter.writeDebug("    <fsad>");
		this.logWriter.writeDebug(Utils.concatString("    <fsurl>",
				this.fullScreenUrl.toString(), "</fsurl>"));
		this.logWriter.writeDebug(Utils.concatString("    <fscurl>",
				this.fullScreenClickUrl.toString(), "</fscurl>"));
		this.logWriter.writeDebug(Utils.concatString("    <fsimp>",
				this.fullScreenImpUrl.toString(), "</fsimp>"));
		this.logWriter.writeDebug(Utils.concatString("    <fsclk>",
				this.fullScreenClickTrack.toString(), "</fsclk>"));
		this.logWriter.writeDebug("    </fsad>");
		this.logWriter.writeDebug("</ac>");

		// The comparison is case-insensitive, so "PNG" and "png" both give EAdPNG. Any other or
		// empty type gives EAdNONE.
		if (0 == this.imageType.toString().compareToIgnoreCase("txt")) {
			this.adKind = AdType.EAdTXT;
		} else if (0 == this.imageType.toString().compareToIgnoreCase("jpg")) {
			this.adKind = AdType.EAdJPG;
		} else if (0 == this.imageType.toString().compareToIgnoreCase("png")) {
			this.adKind = AdType.EAdPNG;
		} else if (0 == this.imageType.toString().compareToIgnoreCase("gif")) {
			this.adKind = AdType.EAdGIF;
		} else if (0 == this.imageType.toString().compareToIgnoreCase("html5")) {
			this.adKind = AdType.EAdHTML5;
		} else if (0 == this.imageType.toString().compareToIgnoreCase("ihtml5")) {
			this.adKind = AdType.EAdIHTML5;
		} else {
			this.adKind = AdType.EAdNONE;
		}
	}

	/**
	 * Empties the buffers and the three URL lists in place. adKind is not touched here, because
	 * parseAdResponse reassigns it at the end of every non-empty parse.
	 */
	protected void resetResponseFields() {
		this.adVersion.setLength(0);
		this.imageType.setLength(0);
		this.imageUrl.setLength(0);
		this.clickUrl.setLength(0);
		this.redirectUrl.setLength(0);
		this.itemUrl.setLength(0);
		this.clickTrackUrl.setLength(0);
		this.frequencyCap.setLength(0);
		this.refreshTime.setLength(0);
		this.textContent.setLength(0);
		this.spaceType.setLength(0);
		this.trackUrls.clear();
		this.impressUrls.clear();
		this.clickUrls.clear();
		this.buttonType.setLength(0);
		this.buttonX.setLength(0);
		this.buttonY.setLength(0);
		this.buttonWidth.setLength(0);
		this.buttonHeight.setLength(0);
		this.buttonClickUrl.setLength(0);
		this.buttonDownUrl.setLength(0);
		this.smsNumber.setLength(0);
		this.smsContent.setLength(0);
		this.callNumber.setLength(0);
		this.fullScreenUrl.setLength(0);
		this.fullScreenClickUrl.setLength(0);
		this.fullScreenImpUrl.setLength(0);
		this.fullScreenClickTrack.setLength(0);
		this.videoUrl.setLength(0);
		this.startedTrackUrl.setLength(0);
		this.endedTrackUrl.setLength(0);
		this.closeTrackUrl.setLength(0);
		this.trackingRef.setLength(0);
	}

	/**
	 * Joins eight values with commas. Each is URL-encoded once, then the whole string is encoded
	 * again. A space therefore ends up as %2B, for instance "Android 4.4" becomes "Android%2B4.4",
	 * and the separating commas become %2C. Gender is sent as 2 for EFemale and 1 for every other
	 * value. On any exception the error is logged and "" is returned, so the query simply lacks
	 * the ma part.
	 */
	protected final String buildMaParams() {
		String maParams = "";

		try {
			String sdkVer = "2.6.2";
			String androidVer = Utils.concatString("Android ",
					Build.VERSION.RELEASE);
			maParams = Utils.concatString(
					"&ma=",
					URLEncoder.encode(String.format("%s,%s,%s,%s,%s,%s,%s,%s",
							URLEncoder.encode(sdkVer, "utf-8"),
							URLEncoder.encode(androidVer, "utf-8"),
							URLEncoder.encode(this.phoneNumber.toString(),
									"utf-8"),
							URLEncoder.encode(this.userKeyword.toString(),
									"utf-8"),
							URLEncoder.encode(AdManager.getResolution(),
									"utf-8"),
							AdManager.getGender() == Gender.EFemale ? "2"
									: "1",
							URLEncoder.encode(AdManager.getPostalCode(),
									"utf-8"),
							URLEncoder.encode(AdManager.getBirthday(), "utf-8")),
							"utf-8"));

		} catch (Exception e) {
			String errMsg = Utils.concatString(
					"Failed to getMaParams, err = ", e.toString());
			this.logWriter.writeLog(errMsg);
			Log.e("PromoSdkError", errMsg);
		}

		return maParams;
	}

	/**
	 * Base value is empty, so fc= is sent blank unless a subclass overrides this.
	 */
	protected String getFcValue() {
		return "";
	}

	/**
	 * Overridable so a subclass can send a different ad space id; the base uses
	 * AdManager.getAdspaceId. It refreshes the buffer on every query build.
	 */
	protected void updateAdSpaceId() {
		spaceIdBuffer.setLength(0);
		spaceIdBuffer.append(AdManager.getAdspaceId());
	}

	/**
	 * Builds the ad query from the same inputs and in the same order as buildRequestQuery. An fc
	 * value containing a space is dropped, so "a b" is sent as an empty fc. The space id is
	 * refreshed first because the format string reads spaceIdBuffer. cb carries
	 * Utils.GetRandomNumber for each request, and the ma block from buildMaParams is appended
	 * last. With setAdWidth(320) the query contains "aw=320".
	 */
	protected final String buildRequestParams()
			throws UnsupportedEncodingException {

		String fcValue = getFcValue();
		if ((null != fcValue) && (-1 != fcValue.indexOf(" "))) {
			fcValue = "";
		}

		logWriter.writeLog(Utils.concatString("FC:", fcValue));

		updateAdSpaceId();

		String adParams = Utils
				.concatString(
						String.format(
								"pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&"
										+ "stt=4&mpid=100&ut=%s&muid=%s&g=4&an=%s&ct=%s&bn=%s&pad=0&"
										+ "lon=%s&lat=%s&aw=%s&ah=%s&net=%s&mnc=%s&tl=json",
								this.spaceIdBuffer, Utils.GetRandomNumber(),
								fcValue,
								URLEncoder.encode(deviceIdType.toString(),
										"utf-8"),
								URLEncoder.encode(deviceId.toString(), "utf-8"),
								URLEncoder.encode(AdManager.getAppName()
										.toString(), "utf-8"),
								URLEncoder.encode(AdManager
										.getContentTargeting().toString(),
										"utf-8"),
								URLEncoder.encode(android.os.Build.BRAND,
										"utf-8"),
								URLEncoder.encode(
										String.valueOf(AdConfig.longitude),
										"utf-8"), URLEncoder.encode(
										String.valueOf(AdConfig.latitude), "utf-8"),
								URLEncoder.encode(
										String.valueOf(adWidth),
										"utf-8"), URLEncoder.encode(
										String.valueOf(adHeight),
										"utf-8"), URLEncoder.encode(
										Utils.getActiveNetworkType(context),
										"utf-8"), URLEncoder
										.encode(AdManager.defaultUrl, "utf-8")),
						this.buildMaParams());
		
		return adParams;
	}

	/**
	 * Produces the same query string as buildRequestParams through identical steps.
	 */
	protected final String buildRequestQuery()
			throws UnsupportedEncodingException {

		String fcValue = getFcValue();
		
		if ((null != fcValue) && (-1 != fcValue.indexOf(" "))) {
			fcValue = "";
		}

		logWriter.writeLog(Utils.concatString("FC:", fcValue));
		
		updateAdSpaceId();

		String adParams = Utils
				.concatString(
						String.format(
								"pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&"
										+ "stt=4&mpid=100&ut=%s&muid=%s&g=4&an=%s&ct=%s&bn=%s&pad=0&"
										+ "lon=%s&lat=%s&aw=%s&ah=%s&net=%s&mnc=%s&tl=json",
								this.spaceIdBuffer, Utils.GetRandomNumber(),
								fcValue,
								URLEncoder.encode(deviceIdType.toString(),
										"utf-8"),
								URLEncoder.encode(deviceId.toString(), "utf-8"),
								URLEncoder.encode(AdManager.getAppName()
										.toString(), "utf-8"),
								URLEncoder.encode(AdManager
										.getContentTargeting()
										.toString(), "utf-8"),
								URLEncoder.encode(android.os.Build.BRAND, "utf-8"),
								URLEncoder.encode(
										String.valueOf(AdConfig.longitude),
										"utf-8"), URLEncoder.encode(
										String.valueOf(AdConfig.latitude), "utf-8"),
								URLEncoder.encode(
										String.valueOf(adWidth),
										"utf-8"), URLEncoder.encode(
										String.valueOf(adHeight),
										"utf-8"), URLEncoder.encode(
										Utils.getActiveNetworkType(context),
										"utf-8"), URLEncoder
										.encode(AdManager.defaultUrl, "utf-8")),
						this.buildMaParams());
		return adParams;
	}

	/**
	 * Reads the named app-private file into a char buffer sized by the file's byte length. It
	 * returns null when any exception occurs, and closes reader and stream in finally.
	 */
	protected final String readFcFile(String path) {
		String content = null;
		char[] buffer = null;
		FileInputStream in = null;
		InputStreamReader reader = null;

		try {
			File file = context.getFileStreamPath(path);
			buffer = new char[(int) file.length()];
			in = context.openFileInput(path);
			reader = new InputStreamReader(in);
			reader.read(buffer);
			content = new String(buffer);
		} catch (Exception e) {
			this.logWriter.writeLog(Utils.concatString(
					"Exceptions in getFcParams 1, err = ", e.toString()));
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}

				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				this.logWriter.writeLog(Utils.concatString(
						"Exceptions in getFcParams 2, err = ", e.toString()));
			}
		}
		return content;
	}
	
	/**
	 * Empty in the base class; these public hooks do nothing unless a subclass overrides them.
	 */
	public void onRequestThread(InitThread t){
		
	}

	public void sendActionEvent(String event){
		
	}
	
	
	public void onAdTouched(View v){
		
	}
	
	public void onAdDisplayed(){
		
	}
	
	public void onAdClicked(){
		
	}
	
	protected void onStopped(){
		
	}
	
	
	/**
	 * A second call while started starts no new thread and only resets receiveState. A fresh start
	 * clears the ready and error flags and launches InitThread. The static AdConfig.lbsThread is
	 * created only when LBS is enabled and no thread exists or AdConfig.lbsStarted is false, so
	 * all controllers share one location thread.
	 */
	public final void startRequest() {
		LogUtil.addLog(this.getClass().getSimpleName() + " start");
		long startWorkTime = System.currentTimeMillis();
		Log.v("time", "begin start time = " + startWorkTime);
		if (this.started) {
			this.receiveState = AdState.EReceiveAd;
		} else {
			this.stopped = false;
			this.adReady = false;
			this.adError = false;
			requestThread = new InitThread(this);
			requestThread.start();
			this.started = true;
			if(AdManager.isEnableLbs() && (AdConfig.lbsThread == null || !AdConfig.lbsStarted)){
				AdConfig.lbsThread = new LocationThread(this);
				AdConfig.lbsThread.start();
			
			}
			long endWorkTime = System.currentTimeMillis();
			Log.v("time", "begin end time = " + endWorkTime);
			Log.v("time",
					"betwen time = " + (endWorkTime - startWorkTime));
		}

	}

	/**
	 * The running request thread is not interrupted; it is only flagged through stopRequested and
	 * the reference is dropped. Errors from the log writer cleanup are swallowed, so onStopped
	 * always runs.
	 */
	public final void stopRequest() {
		LogUtil.addLog(this.getClass().getSimpleName() + " stop");
		// Clearing started lets the next startRequest take the fresh-start branch.
		this.stopped = true;
		this.started = false;
		this.adReady = false;
		this.adError = false;
		try {
			if (this.requestThread != null && this.requestThread.isAlive()) {
				this.requestThread.stopRequested = true;
				this.requestThread = null;
			}

			if (this.logWriter != null) {
				this.logWriter.closeLog();
				this.logWriter.closeDebug();
			}
		} catch (Exception ex) {
		}
		
		onStopped();
	}

	/**
	 * @return the logWriter
	 */
	public final AdLogWriter getLogWriter() {
		return this.logWriter;
	}

	/**
	 * Runs only if the debug config file exists; debug, log and log-show modes are switched on
	 * before reading, so they stay on even if the read fails. Each line splits at its first colon
	 * and only the value is trimmed. "bannerAdSpaceId: 123" sets the ad space id to "123", while "
	 * testurl:x", with its leading space, matches no key. Lines without a colon and unknown keys
	 * are ignored.
	 */
	public static void loadTestConfig() {
		File file = new File(AdConfig.DEBUG_CONFIG_PATH);
		if (file.exists()) {
			AdManager.setDebugMode(true);
			AdManager.setLogMode(true);
			AdManager.setmLogShow(true);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				InputStreamReader reader = new InputStreamReader(fis);
				char[] buffer = new char[(int) file.length()];
				reader.read(buffer);
				String content = new String(buffer);
				content = content.replace("\r", "");
				String[] lines = content.split("\n");
				for (String line : lines) {
					int i = line.indexOf(':');
					if (i < 0 || i >= line.length())
						continue;
					String key = line.substring(0, i);
					String value = line.substring(i + 1);
					if (key.equals("testurl"))
						AdConfig.debugAdServerUrl = value.trim();
					else if (key.equals("bannerAdSpaceId"))
						AdManager.setAdspaceId(value.trim());
					else if (key.equals("videoPreAdSpaceId"))
						AdManager.setVideoAdspaceId(value.trim());
					else if (key.equals("fullScreenAdSpaceId"))
						AdManager.setFullScreenAdspaceId(value.trim());
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				Utils.closeStream(fis);
			}
		}
	}

	/**
	 * Opens the dialer with the number filled in rather than placing the call.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and a failure is logged instead
	 * of thrown.
	 */
	public final void makeCall(final String number) {
		try {
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + number));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} catch (Exception e) {
			Log.e("PromoSdkError",
					Utils.concatString("Failed to makeCall, err = ", e));
		}
	}

	/**
	 * Opens the messaging app with recipient and sms_body prefilled; the user still sends the
	 * message. A failure is logged instead of thrown.
	 */
	public final void sendSms(final String number, final String content) {
		try {
			Intent smsIntent = new Intent("android.intent.action.SENDTO",
					Uri.parse("smsto:" + number));
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsIntent.putExtra("sms_body", content);
			this.context.startActivity(smsIntent);
		} catch (Exception e) {
			Log.e("PromoSdkError",
					Utils.concatString("Failed to sendSms, err = ", e));
		}
	}

	/**
	 * Opens AdBrowserView with the URL in the browserurl extra. An empty URL or null context
	 * returns silently, but url must not be null because length() is called on it.
	 */
	public final void openUrlInBrowser(String url) {
		if ((url.length() <= 0) || (this.context == null)) {
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("browserurl", uri.toString());
		intent.setClass(this.context, AdBrowserView.class);
		this.context.startActivity(intent);
	}

	/**
	 * The controller is registered through setInstance before the activity starts so the browser
	 * view can reach it. Its transparent flag is passed as the transparency setting. Neither url nor
	 * adViewController may be null.
	 */
	public final void openBrowserView(final String url,
			final AdViewController adViewController) {
		if ((url.length() <= 0) || (this.context == null)) {
			return;
		}
		Uri uri = Uri.parse(url);
		AdViewController.setInstance(adViewController);
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("browserurl", uri.toString());
		intent.putExtra("istransparent", adViewController.transparent);
		intent.putExtra("isbanner", true);
		intent.setClass(this.context, AdBrowserView.class);
		this.context.startActivity(intent);
	}

	/**
	 * Closes the log writers when the controller is garbage-collected, in case stopRequest never
	 * ran.
	 */
	@Override
	protected void finalize() {
		if (this.logWriter != null) {
			this.logWriter.closeLog();
			this.logWriter.closeDebug();
		}
	}

	/**
	 * Queues the message on this controller's handler, so handleMessage runs on the thread that
	 * constructed the controller rather than the caller's thread.
	 */
	public final void sendHandlerMessage(final int what, final Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		this.handler.sendMessage(msg);
	}

}
