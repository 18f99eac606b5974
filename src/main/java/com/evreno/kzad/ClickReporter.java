/*
 * Reports one download click to the ad server on a background thread, sending the stored cooId and
 * this app's package name, then logs the parsed response.
 */
package com.evreno.kzad;

import android.content.Context;

import com.evreno.kzad.util.Logger;
import com.evreno.url.UrlUtil;

/**
 * 在新线程中向酷仔服务器报告一次下载点击。
 */
class ClickReporter extends Thread {
	private final Context context;

	ClickReporter(Context context) {
		this.context = context;
	}

	/**
	 * Each reporter can report once only, because a Java thread can be started only once.
	 */
	void report() {
		start();
	}

	@Override
	public void run() {
		String text = AdUtil.readUrl(UrlUtil.getUrl1() + "?act=click&cooId="
				+ AdUtil.encode(KuzaiAdsManager.getCooId(context)) + "&pkg="
				+ AdUtil.encode(context.getPackageName()));
		Logger.log("click reported: "
				+ JsonBeanUtil.parseObject(ResponseResult.class, text));
	}
}
