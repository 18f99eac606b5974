/*
 * Keeps one floating sprite per process. showKuguoSprite starts the frame downloads once, fetches
 * the ad list on a worker thread into the volatile ads field, and attaches or reuses an ImageView
 * on the given activity. Tapping the sprite opens KuzaiAdActivity with the first ad that has
 * arrived. kuzaiAnim plays downloaded frame files through the main-thread handler and falls back
 * to the idle frame. cooId and appType are read from private preferences at request time, so they
 * must be set before the sprite is shown.
 */
package com.evreno.kzad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evreno.kzad.util.BitmapLoader;
import com.evreno.kzad.util.Logger;
import com.evreno.url.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 酷仔：浮在Activity上的精灵，点按打开第一条广告。精灵的各组帧由AdResourceManager下载到SD卡，
 * 帧还没有时显示一个画出来的占位圆。
 */
public class KuzaiAdsManager {
	public static final int STYLE_KUZAI = 1;

	/** 动画组，kuzaiAnim的kind为下标，2为下载 */
	private static final String[] ANIM_NAMES = { "start", "exit", "download" };
	/**
	 * Frame counts per group: kind 0 looks for start1 to start11, kind 1 for exit1 to exit6, and
	 * kind 2 for download1 to download4.
	 */
	private static final int[] ANIM_FRAMES = { 11, 6, 4 };
	private static final int FRAME_MS = 150;

	private static KuzaiAdsManager instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loadingStarted = false;
	/**
	 * Written by the list thread and read by the click listener on the main thread. Being volatile
	 * makes the new array visible there, and a click before it arrives does nothing.
	 */
	private volatile AdInfo[] ads;
	private ImageView sprite;

	public static KuzaiAdsManager getInstance() {
		if (instance == null) {
			instance = new KuzaiAdsManager();
		}
		return instance;
	}

	public void setCooId(Context context, String cooId) {
		config(context).edit().putString("cooId", cooId).commit();
	}

	public void setDefaultAppType(Context context, int appType) {
		config(context).edit().putInt("appType", appType).commit();
	}

	static String getCooId(Context context) {
		return config(context).getString("cooId", null);
	}

	private static android.content.SharedPreferences config(Context context) {
		return context.getSharedPreferences("kuzai_config", Context.MODE_PRIVATE);
	}

	/**
	 * 开始下载精灵帧（只一次），向服务器要广告，并把精灵放在context（一个Activity）上。
	 */
	public void showKuguoSprite(Context context, final int style) {
		// Frame loading starts on the first call only, however many activities call this.
		if (!loadingStarted) {
			loadingStarted = true;
			AdResourceManager.getInstance().startLoading();
		}
		// A new list request is sent on every call. When no appType was set, the request carries
		// appType=0.
		final String url = UrlUtil.getUrl1() + "?act=list&cooId="
				+ AdUtil.encode(getCooId(context)) + "&appType="
				+ config(context).getInt("appType", 0) + "&style=" + style;
		new Thread() {
			@Override
			public void run() {
				JsonBean[] beans = JsonBeanUtil.parseArray(AdInfo.class, AdUtil.readUrl(url));
				ads = (AdInfo[]) beans;
				Logger.log("kuzai__log", (beans == null ? 0 : beans.length) + " ads");
			}
		}.start();
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		// The same activity keeps its sprite, which is only made visible again and reset to the
		// idle frame.
		if (sprite != null && sprite.getContext() == activity) {
			sprite.setVisibility(View.VISIBLE);
			showIdle();
			return;
		}
		// A sprite from another activity is detached first, so the old screen loses it before the
		// new one is made.
		if (sprite != null && sprite.getParent() != null) {
			((ViewGroup) sprite.getParent()).removeView(sprite);
		}
		sprite = new ImageView(activity);
		showIdle();
		sprite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdInfo[] list = ads;
				if (list != null && list.length > 0) {
					Intent intent = new Intent(activity, KuzaiAdActivity.class);
					intent.putExtra(KuzaiAdActivity.EXTRA_AD, list[0]);
					activity.startActivity(intent);
				}
			}
		});
		// 64 dp in pixels, e.g. 128 at density 2.0. The sprite sits at the right edge, centred
		// vertically.
		int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
		activity.addContentView(sprite, new FrameLayout.LayoutParams(size, size,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	/**
	 * 在ms毫秒内循环播放第kind组帧，然后回到静止帧。没有下载好的帧时保持静止帧。
	 */
	public void kuzaiAnim(int kind, int ms) {
		final List<Bitmap> frames = new ArrayList<Bitmap>();
		// An out-of-range kind or a missing sprite leaves frames empty, which ends the call below.
		if (sprite != null && kind >= 0 && kind < ANIM_NAMES.length) {
			for (int i = 1; i <= ANIM_FRAMES[kind]; i++) {
				File f = new File(framePath() + ANIM_NAMES[kind] + i + ".png.dat");
				if (f.exists()) {
					Bitmap b = BitmapLoader.loadBitmap(sprite.getContext(), f.getPath());
					if (b != null) {
						frames.add(b);
					}
				}
			}
		}
		// With no frames, any animation already running carries on untouched.
		if (frames.isEmpty()) {
			return;
		}
		final long end = SystemClock.uptimeMillis() + ms;
		// Clearing everything on the handler stops an earlier animation, so only one loop drives
		// the sprite.
		handler.removeCallbacksAndMessages(null);
		// Example: ms 1000 with the four download frames shows a frame at 0, 150 and so on up to
		// 900 ms, seven in all in the order 1,2,3,4,1,2,3. The idle frame follows at 1050.
		handler.post(new Runnable() {
			private int index = 0;

			@Override
			public void run() {
				if (SystemClock.uptimeMillis() >= end) {
					showIdle();
					return;
				}
				sprite.setImageBitmap(frames.get(index++ % frames.size()));
				handler.postDelayed(this, FRAME_MS);
			}
		});
	}

	/**
	 * 静止帧：下载好的default.png，还没有时为占位圆。
	 */
	private void showIdle() {
		File f = new File(framePath() + "default.png.dat");
		// A missing or undecodable default.png.dat gives null, and the drawn oval is shown
		// instead.
		Bitmap b = f.exists() ? BitmapLoader.loadBitmap(sprite.getContext(), f.getPath()) : null;
		if (b != null) {
			sprite.setImageBitmap(b);
		} else {
			GradientDrawable placeholder = new GradientDrawable();
			placeholder.setShape(GradientDrawable.OVAL);
			placeholder.setColor(0xFFFFA726);
			placeholder.setStroke(4, 0xFFFFFFFF);
			sprite.setImageDrawable(placeholder);
		}
	}

	private static String framePath() {
		// Directory on external storage where frame files are looked up by name.
		return Environment.getExternalStorageDirectory() + "/download/ads/kuzaipic3/";
	}
}
