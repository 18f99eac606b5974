/*
 * Handles taps on the ad screen's buttons by switching on the Integer tag each view carries. A
 * download tap records status 3, fires the action event, queues the APK download with a
 * notification and a click report, then finishes the activity. A close tap finishes the activity.
 * The third button either launches an installed package or opens a URL in the browser. Every
 * branch reads the ad data and the activity from the owning KuzaiAdView.
 */
package com.evreno.kzad;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evreno.kzad.download.FileDownloader;
import com.evreno.kzad.util.Logger;
import com.evreno.url.UrlUtil;

import java.io.File;

class AdClickListener implements View.OnClickListener {
	/**
	 * Picks the external cache when its free space exceeds fileSize / 1024. Otherwise it uses the
	 * app data directory if that has room. If neither has room it shows a long toast and returns
	 * with nothing queued. Example: fileSize 3,072,000 gives needSize 3000.
	 */
	private void downloadApk() {
		int needSize = owner.adInfo.fileSize / 1024;
		String apkName = new File(owner.adInfo.fileName).getName() + ".apk";
		File apkFile = null;
		long freeSpace = AdUtil.getExternalFreeSpace();
		if ((int) freeSpace > needSize) {
			apkFile = AdUtil.getCacheFile(owner.activity, apkName,
					owner.adInfo.adId);
		} else {
			freeSpace = AdUtil.getInternalFreeSpace();
			if (freeSpace > needSize) {
				apkFile = new File(owner.activity.getApplicationInfo().dataDir
						+ "/" + apkName);
				File apkFileFolder = apkFile.getParentFile();
				if (!apkFileFolder.exists()) {
					apkFileFolder.mkdirs();
				}
			} else {
				Toast.makeText(
						owner.activity,
						"您手机SD卡存储空间不足，或者没有挂载SDcard，没法保存下载内容！\n如果您手机正在连接着USB，可以试试断开USB连接，然后重新下载！",
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		Logger.log("download url --> " + owner.adInfo.downloadUrl);
		// The downloader is tagged -2 and handed to DownloadHelper with a DownloadCallback, after
		// a notification keyed by the ad id is shown.
		FileDownloader downloader = new FileDownloader(owner.adInfo.downloadUrl,
				apkFile, 1);
		if (owner.adInfo.useProxy) {
			downloader.setProxy(DownloadHelper.getProxy(owner.activity));
		}
		downloader.setTag(Integer.valueOf(-2));
		DownloadHelper.showNotification(owner.activity,
				android.R.drawable.stat_sys_download, "正在下载...", owner.adInfo.adId,
				Notification.FLAG_AUTO_CANCEL, new Intent(), owner.adInfo.adName, 0);
		DownloadHelper.download(owner.activity, downloader,
				new DownloadCallback(owner.activity, owner.adInfo, null));
		new ClickReporter(owner.activity).report();
	}

	final KuzaiAdView owner;

	AdClickListener(KuzaiAdView adView) {
		owner = adView;
	}

	@Override
	public void onClick(View view) {
		// The tag is unboxed, so a view whose tag is null or not an Integer throws here.
		switch ((Integer) view.getTag()) {
		case 1:
			// 下载广告应用
			KuzaiAdsManager.getInstance().kuzaiAnim(2,2000);
			Logger.log("kuzai__log", "update ad status " + owner.adInfo.adName + " id : " + owner.adInfo.adId + " status : 3");
			if (AdUtil.getAdStatusStore(owner.activity) != null) {
				AdUtil.updateAdStatus(AdUtil.getAdStatusStore(owner.activity), owner.adInfo.adId, 3, false);
			}
			AdUtil.handleAdEvent(owner.activity, null, -1, owner.adInfo, AdUtil.EVENT_ACTION, false, true);
			// Runs before finish() so the download uses the activity while it is still live.
			downloadApk();
			owner.activity.finish();
			break;
		case 2:
			// 关闭屏幕
			owner.activity.finish();
			AdUtil.handleAdEvent(owner.activity, null, -1, owner.adInfo, AdUtil.EVENT_ACTION,false, true);
			break;
		case 3:
			// 已安装360手机卫士则打开，否则在浏览器中查看介绍
			if (owner.isQihooInstalled()) {
				Toast.makeText(owner.activity, "正在打开360手机卫士...", 1500).show();
				AdUtil.launchApp(owner.activity, "com.qihoo360.mobilesafe");
			} else {
				Toast.makeText(owner.activity, "进入浏览器了解360手机卫士详细内容...",
						1500).show();
				Intent ie = new Intent();
				ie.setAction(Intent.ACTION_VIEW);
				ie.setData(Uri.parse(UrlUtil.getUrl3()));
				owner.activity.startActivity(ie);
			}
		default:
			break;
		}
	}
}
