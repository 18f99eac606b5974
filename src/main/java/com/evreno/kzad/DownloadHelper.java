/*
 * Static helpers that the ad code uses around downloads. They give the current network proxy,
 * build a notification that works both before and after notification channels, and start a
 * download unless the file is already cached.
 */
package com.evreno.kzad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evreno.kzad.download.FileDownloader;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 下载和下载通知。
 */
class DownloadHelper {
	private static final String CHANNEL = "kuzai_download";

	/**
	 * 当前网络的代理（如 cmwap），没有时为null。
	 */
	static Proxy getProxy(Context context) {
		String host = android.net.Proxy.getDefaultHost();
		// A null or empty default host means there is no proxy, so the caller connects directly.
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
				android.net.Proxy.getDefaultPort()));
	}

	/**
	 * 以id显示通知：标题title、文字text，点按时启动intent；flags加在通知上，defaults为声音、振动等。
	 */
	static void showNotification(Context context, int icon, String text, int id, int flags,
			Intent intent, String title, int defaults) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification needs a channel, so the low-importance channel is
			// created before building. Older versions use the builder without a channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The request code is the notification id, so each id keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT puts the newest intent into one that already exists for that id.
		builder.setSmallIcon(icon).setTicker(text).setContentTitle(title).setContentText(text)
				.setDefaults(defaults).setContentIntent(PendingIntent.getActivity(context, id,
						intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		Notification notification = builder.build();
		// Extra flags are ORed onto the built notification. For example, FLAG_AUTO_CANCEL from
		// DownloadCallback makes a tap dismiss it.
		notification.flags |= flags;
		nm.notify(id, notification);
	}

	/**
	 * 开始下载；文件已在缓存中时不再下载，直接告诉callback。
	 */
	static void download(Context context, FileDownloader downloader, DownloadCallback callback) {
		// A file that exists is complete, because FileDownloader renames into place only after a
		// full write. The callback then runs at once on this thread.
		if (downloader.getFile().exists()) {
			callback.onFinished(downloader, true);
			return;
		}
		// The callback is set before start, so the downloader thread always sees it.
		downloader.setCallback(callback);
		downloader.start();
	}
}
