/*
 * receivePushMessage is the entry point. It runs fetchMessages now or on a new thread, and
 * fetchMessages reads the stored cooId, requests the list and hands each unseen message to notify.
 * Seen ids live in the same private preferences file as the cooId, so this state survives restarts
 * and is shared by all callers.
 */
package com.evreno.pushad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evreno.kzad.AdUtil;
import com.evreno.url.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push messages: asks the push server for the app's messages and shows each new one as a
 * notification once; tapping it opens the message's link.
 */
public class PushAdsManager {
	private static final String TAG = "PushAdsManager";
	private static final String CHANNEL = "push_ads";
	private static PushAdsManager instance = null;

	/**
	 * The context is not used, and every caller gets the same instance.
	 */
	public static PushAdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushAdsManager();
		}
		return instance;
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("push_ads", Context.MODE_PRIVATE);
	}

	public void setCooId(Context context, String cooId) {
		store(context).edit().putString("cooId", cooId).commit();
	}

	/**
	 * Fetches and shows new messages. With inBackground true the request runs on a new thread
	 * (as it must when called from the main thread, e.g. onPause); with false it runs on the
	 * caller's thread and the notifications are up when this returns.
	 */
	public void receivePushMessage(Context context, boolean inBackground) {
		// The application context is passed on, so a background request never holds an Activity.
		final Context appContext = context.getApplicationContext();
		if (inBackground) {
			new Thread() {
				@Override
				public void run() {
					fetchMessages(appContext);
				}
			}.start();
		} else {
			fetchMessages(appContext);
		}
	}

	/**
	 * The answer is {"m":[{"a":id,"b":title,"c":text,"d":link}, ...]}. Shown ids are kept in the
	 * store, so a message is shown once.
	 */
	private synchronized void fetchMessages(Context context) {
		SharedPreferences store = store(context);
		try {
			String url = UrlUtil.getUrl2() + "?cooId=" + AdUtil.encode(store.getString("cooId", ""))
					+ "&pkg=" + AdUtil.encode(context.getPackageName());
			JSONArray messages = new JSONObject(AdUtil.readUrl(url)).getJSONArray("m");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject msg = messages.getJSONObject(i);
				int id = msg.getInt("a");
				// For example, a message with a set to 7 is shown only while shown_7 is absent.
				// After that, the same id is skipped.
				if (!store.getBoolean("shown_" + id, false)) {
					notify(context, id, msg.optString("b"), msg.optString("c"), msg.optString("d"));
					// The flag is written after the notification, so if notify throws, the message
					// is tried again on the next fetch.
					store.edit().putBoolean("shown_" + id, true).commit();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "receive push messages failed: " + e);
		}
	}

	/**
	 * The message id is also the notification id and the PendingIntent request code, so messages
	 * do not replace one another.
	 */
	private static void notify(Context context, int id, String title, String text, String link) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a channel is needed. This one has default importance, unlike the
			// low-importance download channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// NEW_TASK is required because the activity is started from outside an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The app's own icon is the small icon, and auto-cancel removes the notification when it
		// is tapped.
		builder.setSmallIcon(context.getApplicationInfo().icon).setTicker(title)
				.setContentTitle(title).setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, builder.build());
	}
}
