/*
 * Runs when a FileDownloader ends and sends the result on by the Integer tag. It runs on the
 * downloader's own thread, or on the caller's thread when DownloadHelper finds the file already
 * cached. For that reason, image results are only queued to the handler's looper and not handled
 * here.
 */
package com.evreno.kzad;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evreno.kzad.download.FileDownloader;
import com.evreno.kzad.util.Logger;

import java.io.File;

/**
 * 下载结束时调用：图片（tag -1 图标，0 及以上截图）告诉handler，消息数据为tag和filePath；
 * 安装包（tag -2）记下状态4并把通知换成“下载完成”，点按即安装。
 */
public class DownloadCallback {
	private final Activity activity;
	private final AdInfo adInfo;
	private final Handler handler;

	public DownloadCallback(Activity activity, AdInfo adInfo, Handler handler) {
		this.activity = activity;
		this.adInfo = adInfo;
		this.handler = handler;
	}

	public void onFinished(FileDownloader downloader, boolean ok) {
		// The tag must be an Integer set before the download starts, because a missing tag throws
		// here on unboxing.
		int tag = ((Integer) downloader.getTag()).intValue();
		File file = downloader.getFile();
		Logger.log("download " + file + " tag " + tag + (ok ? " done" : " failed"));
		if (tag == -2) {
			Intent intent = new Intent();
			if (ok) {
				AdUtil.updateAdStatus(AdUtil.getAdStatusStore(activity), adInfo.adId, 4, false);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			}
			// The notification uses adId as its id, so it replaces the ad's earlier notification
			// with the same id. On failure the intent stays empty, so tapping opens no installer.
			DownloadHelper.showNotification(activity, android.R.drawable.stat_sys_download_done,
					ok ? "下载完成" : "下载失败", adInfo.adId, Notification.FLAG_AUTO_CANCEL,
					intent, adInfo.adName, 0);
		} else if (ok && handler != null) {
			// The message is only queued, so the handler reads tag and filePath later on its own
			// thread and never inside this call. A failed image download sends nothing.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("tag", tag);
			data.putString("filePath", file.getPath());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
