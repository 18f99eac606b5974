/*
 * Builds an ad's content view and fills in its images. The constructor starts one download for the
 * icon and one per screenshot into the ad's cache, and DownloadCallback passes each finished file
 * to the BitmapHandler created here. Afterwards the caller must call setupLayout to put the view
 * on the activity, and must route key presses through dispatchKeyDown.
 */
package com.evreno.kzad;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evreno.kzad.download.FileDownloader;
import com.evreno.kzad.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插屏广告视图：构造时开始下载图标和截图并初始化内容视图；
 * 按键事件需由Activity转发给dispatchKeyDown。
 */
public class KuzaiAdView {
	Activity activity;
	AdContentView contentView;
	int shotCount = 0;
	AdInfo adInfo;
	private boolean fullScreen;
	/**
	 * Field initializers run before the constructor body, so the handler already exists when
	 * DownloadCallback is made.
	 */
	private Handler handler = new BitmapHandler(this);
	View.OnClickListener clickListener = new AdClickListener(this);

	private DownloadCallback downloadListener;

	public KuzaiAdView(Activity activity, AdInfo adInfo, boolean fullScreen) {
		this.activity = activity;
		this.adInfo = adInfo;
		this.fullScreen = fullScreen;
		downloadListener = new DownloadCallback(activity, adInfo, handler);
		// pics
		String iconFileName = adInfo.iconUrl.substring(adInfo.iconUrl
				.lastIndexOf("/") + 1) + ".dat";
		Logger.log("adview", "icon file is " + iconFileName);
		// A retry count of 0 gives a single attempt.
		FileDownloader downloader = new FileDownloader(adInfo.iconUrl,
				AdUtil.getCacheFile(activity, iconFileName, adInfo.adId), 0);
		// Tag -1 marks the icon and screenshots take their index from 0, so the message to the
		// handler names which image arrived.
		downloader.setTag(Integer.valueOf(-1));
		DownloadHelper.download(activity, downloader, downloadListener);
		String shotUrls[] = AdUtil.splitString(adInfo.shotUrls, ";");
		// shotCount is fixed before initContentView, which passes it on. A null split leaves it at
		// 0, and then no screenshot downloads start.
		if (shotUrls != null) {
			shotCount = shotUrls.length;
		}
		initContentView();

		for (int i = 0; i < shotCount; i++) {
			String shotFileName = shotUrls[i].substring(shotUrls[i]
					.lastIndexOf("/") + 1) + ".dat";
			Logger.log("adview", "shotcat file is " + shotFileName);
			downloader = new FileDownloader(shotUrls[i], AdUtil.getCacheFile(
					activity, shotFileName, adInfo.adId), 0);
			downloader.setTag(Integer.valueOf(i));
			DownloadHelper.download(activity, downloader, downloadListener);
		}
	}

	/**
	 * Turns a string like a=1|b=2 into the map {a=1, b=2}. Items that do not split into exactly a
	 * key and a value are dropped, and a null split gives an empty map.
	 */
	private Map parseParams(String params) {
		Map extra = new HashMap();
		String paramsArray[] = AdUtil.splitString(params, "|");
		if (paramsArray != null) {
			for (int i = 0; i < paramsArray.length; i++) {
				String keyVal[] = AdUtil.splitString(paramsArray[i], "=");
				if (keyVal != null && keyVal.length == 2) {
					extra.put(keyVal[0], keyVal[1]);
				}
			}
		}
		return extra;
	}

	private void initContentView() {
		contentView = new AdContentView(activity, adInfo.layoutContent);
		contentView.setShotCount(shotCount);
		contentView.setTitle(adInfo.title);
		contentView.setShowStyle(adInfo.showStyle);
		contentView.setButtonText(adInfo.buttonText);
		contentView.setParams(parseParams(adInfo.paramsString));
		contentView.setClickListener(clickListener);
		Logger.log("msg type is --------------- " + adInfo.msgType);
		contentView.setPosition(adInfo.position);
		contentView.setDelay(adInfo.delay);
		contentView.setSize((float) adInfo.fileSize);

	}

	/**
	 * Scans every installed package for one exact package name and returns true at the first
	 * match.
	 */
	final boolean isQihooInstalled() {
		PackageManager packManager = activity.getPackageManager();
		List packs = packManager.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo pInfo = (PackageInfo) packs.get(i);
			if (pInfo.packageName.equals("com.qihoo360.mobilesafe")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 初始化插屏窗口的样式布局
	 */
	protected void setupLayout() {
		// Must be called after the constructor, which created contentView. The view fills the
		// whole window.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		activity.setContentView(contentView, layoutParams);
	}

	/**
	 * 接收和处理keyDown事件，需要在Activity中配合调用
	 */
	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		// Returns the content view's result, so true means the key was used.
		return contentView.onKeyDown(keyCode, event);
	}
}
