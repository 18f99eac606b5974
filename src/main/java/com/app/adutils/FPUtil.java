/*
 * Gates three ad networks and Umeng analytics behind remote switches. initUmeng fetches the four
 * switch parameters on a background thread, then on the UI thread runs push messages, the KuZai
 * sprite and the full-screen ad. Each show method runs only when its switch allows it, and does
 * its SDK setup once, guarded by a static init flag. The getAdLayout overloads pick a root view
 * and attach an inflated ad container for banners.
 */
package com.app.adutils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evreno.kzad.KuzaiAdsManager;
import com.evreno.pushad.PushAdsManager;
import com.mobclick.android.MobclickAgent;
import com.braravan.androidad.android.ads.AdEngine;
import com.braravan.androidad.android.ads.AdFullScreenFinishListener;
import com.braravan.androidad.android.ads.AdListener;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.views.AdView;

public class FPUtil {

	private static String tag = "AdUtil";
	private static String coolguoAppId = "YOUR_COOLGUO_APP_ID";
	private static String braravanFullScreenAppId = "YOUR_BRARAVAN_FULLSCREEN_ADSPACE_ID";
	private static String braravanBannerAppId = "YOUR_BRARAVAN_BANNER_ADSPACE_ID";

	/**
	 * Remote switches filled in by initUmeng. While a switch is still null its feature counts as
	 * enabled, because TextUtils.isEmpty(null) is true. Any value other than empty or "true" turns
	 * the feature off.
	 */
	private static String isPushed = null;
	private static String isKuZai = null;
	private static String isBanner = null;
	private static String isFullScreen = null;

	/**
	 * Each flag is 0 until the matching SDK has been configured, then 1; because the fields are
	 * static, setup happens once per process, not once per Activity.
	 */
	private static int isPushMsgInited = 0;
	private static int isKuZaiInited = 0;
	private static int isFullScreenInited = 0;


	public static void receivePushMessage(Context context)
	{
		if (TextUtils.isEmpty(isPushed) || "true".equals(isPushed)) {
			final PushAdsManager pm = PushAdsManager.getInstance(context);

			if (isPushMsgInited == 0) {
				pm.setCooId(context, coolguoAppId);
				isPushMsgInited = 1;
			}

			// Runs on every call, including each onPause from MainActivity, once the first call
			// has set the app ID.
			pm.receivePushMessage(context, true);
		}
	}

	public static void showKuZai(Context context)
	{
		if (TextUtils.isEmpty(isKuZai) || "true".equals(isKuZai)) {
			final KuzaiAdsManager km = KuzaiAdsManager.getInstance();

			if (isKuZaiInited == 0) {
				Log.i(tag, "showKuZai0:" +isKuZai);
				km.setCooId(context, coolguoAppId);
				km.setDefaultAppType(context, 1);
				isKuZaiInited = 1;
			}

			Log.i(tag, "showKuZai1:" + isKuZai);
			km.showKuguoSprite(context, KuzaiAdsManager.STYLE_KUZAI);
		}
	}

	public static void showBannerView(Context context)
	{
		if (TextUtils.isEmpty(isBanner) || "true".equals(isBanner)) {
			// Casts the context, so callers must pass an Activity. It looks up the view with id
			// "ad" in the current layout; if that id is not in the package, it falls back to the
			// window's decor view.
			final ViewGroup mAdContainer = getAdLayout((Activity) context, "id", "ad");
			// Null when the current layout has no such view; this screen then shows no banner.
			if (mAdContainer == null) {
				return;
			}

			final AdView av = new AdView(context.getApplicationContext(), braravanBannerAppId,
					true, true);
			mAdContainer.addView(av, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// 每隔多少秒换出一次广告
			AdManager.setRefershinterval(20);
			// 是否视频广告后播放
			AdManager.setmVideoPlayer(false);
			// 轮播时是否使用动画
			AdManager.setAnimation(false);

			// Unlike the full-screen path, this initializes the engine and sets a new listener on
			// every banner call, with no init flag.
			AdEngine.initAdEngine(context);
			AdEngine.setAdListener(new BraravanAdListenr(context));
		}
	}

	public static void showFullScreenAd(final Context context)
	{
		if (TextUtils.isEmpty(isFullScreen) || "true".equals(isFullScreen)) {
			// The engine setup, colors, timer, targeting, finish listener and ad-space ID are
			// applied once; later calls only start another full-screen ad.
			if (isFullScreenInited == 0) {
				AdEngine.initAdEngine(context.getApplicationContext());
				AdManager.setAdWindowBackgroundColor(0x666666);
				AdManager.setAdWindowBackgroundOpacity(170);
				AdManager.setFullScreenTimerTextColor(0xFFFFFFFF);
				AdManager.setShowFullScreenTimer(true);
				AdManager.setContentTargeting("游戏,娱乐");
				// This setup never runs again, so the listener keeps only the application context
				// and no Activity.
				final Context appContext = context.getApplicationContext();
				AdEngine.getAdEngine().setFullScreenFinishEvent(
						new AdFullScreenFinishListener() {
							@Override
							public void finished(Context finishedContext, Object data) {
								Log.i(tag, "fullAd show finished");
								MobclickAgent.onEvent(appContext, "adTagBraraVan", "AdFullScreenFinish");
							}
						});
				AdEngine.setAdListener(new BraravanAdListenr(context));

				AdManager.setFullScreenAdspaceId(braravanFullScreenAppId);
				isFullScreenInited = 1;
			}

			AdEngine.getAdEngine().startFullScreenAd();
		}
	}

	/**
	 * Resolves a resource by type and name in the app's own package at run time. Android returns 0
	 * when there is no match, and getAdLayout treats that as not found.
	 */
	public static int getResourceId(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * Call this from onCreate with an Activity, because the same context is handed to
	 * onPostExecute and on to the ad calls.
	 */
	public static void initUmeng(Context context)
	{
		MobclickAgent.updateOnlineConfig(context); //在线参数
		// 1 * 60 * 1000 = 60000 ms, so a return within one minute of leaving continues the same
		// session.
		MobclickAgent.setSessionContinueMillis(1 * 60 * 1000); //设置session时间
		MobclickAgent.setDefaultReportPolicy(context, 0);

		// The config reads run in doInBackground, off the UI thread. onPostExecute runs on the UI
		// thread, so the ad calls run there and only after all four switches are set.
		new AsyncTask<Context, Void, Void>() {
			private Context _context = null;
			protected Void doInBackground(Context... params) {
				_context = params[0];
				isPushed = MobclickAgent.getConfigParams(_context, "isPushed").trim();
				isBanner = MobclickAgent.getConfigParams(_context, "isBanner").trim();
				isKuZai = MobclickAgent.getConfigParams(_context, "isKuZai").trim();
				isFullScreen = MobclickAgent.getConfigParams(_context, "isFullScreen").trim();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Banners are not started here; showBannerView has to be called separately, with
				// an Activity whose layout is ready.
				receivePushMessage(_context);
				showKuZai(_context);
				showFullScreenAd(_context);
			}
		}.execute(context);
	}

	public static void umengOnPause(Context context)
	{
		MobclickAgent.onPause(context);
	}

	public static void umengOnResume(Context context)
	{
		MobclickAgent.onResume(context);
	}

	/**
	 * 获取广告区域
	 * 	在默认view（DecorView）中获取adview
	 * @param {Activity} activity
	 * @return {ViewGroup} adonContainerView
	 */
	public static ViewGroup getAdLayout(Activity activity)
	{
		return getAdLayout(activity, 0);
	}

	/**
	 * 获取广告区域
	 * @param activity
	 * @param {View} rootLayout
	 * @return {ViewGroup} 返回adonContainerView
	 */
	private static ViewGroup getAdLayout(Activity activity, View rootLayout) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflates the rl_ad layout detached (null parent), then adds it as the last child of
		// rootLayout. The returned value is this new container, not the root.
		ViewGroup adonContainerView = (ViewGroup) inflater.inflate(FPUtil.getResourceId(activity, "layout", "rl_ad"), null);
		// Makes the root visible. The cast below needs rootLayout to be a ViewGroup, which the
		// decor view is.
		rootLayout.setVisibility(View.VISIBLE);
		((ViewGroup) rootLayout).addView(adonContainerView);

		return adonContainerView;
	}

	/**
	 * 获取广告区域
	 * @param activity
	 * @param {int} rootLayoutId
	 * @return {ViewGroup}
	 */
	private static ViewGroup getAdLayout(Activity activity, int rootLayoutId) {
		ViewGroup adonContainerView = null;

		// A non-positive id, such as the 0 passed by getAdLayout(Activity), selects the window's
		// decor view as the root.
		if (rootLayoutId > 0) {
			View viewRootLayout = activity.findViewById(rootLayoutId);

			// The id exists in resources but not in the current content view, so null is returned
			// and no container is added.
			if (viewRootLayout == null) {
				Log.e("AdUtil", "can't find view of id:" + rootLayoutId);
			} else {
				adonContainerView = getAdLayout(activity, viewRootLayout);
			}
		} else {
			View root = activity.getWindow().getDecorView();
			adonContainerView = getAdLayout(activity, root);
		}

		return adonContainerView;
	}

	public static ViewGroup getAdLayout(Activity activity, String defType, String name)
	{
		ViewGroup adonContainerView = null;

		// Empty arguments and unknown resource names both fall back to the decor view, so this
		// overload returns null only when a real id has no matching view on screen.
		if ( TextUtils.isEmpty(defType) || TextUtils.isEmpty(name) ) {
			Log.e("AdUtil", "defType and name aren't allowed null ");
			adonContainerView = getAdLayout(activity);
		} else {
			int rootLayoutId = FPUtil.getResourceId(activity, defType, name);

			if (rootLayoutId == 0) {
				Log.e("AdUtil", "getResourceId is 0");
				adonContainerView = getAdLayout(activity);
			} else {
				adonContainerView = getAdLayout(activity, rootLayoutId);
			}
		}
		return adonContainerView;
	}

	/**
	 * Logs Braravan ad events to Umeng under the "adTagBraraVan" event id, with the callback name
	 * as the label. It keeps the application context so that it does not hold the Activity that
	 * created it. Callbacks with empty bodies report nothing.
	 */
	static class BraravanAdListenr implements AdListener {
		private Context context = null;

		public BraravanAdListenr(Context context) {
			if (context != null) {
				this.context = context.getApplicationContext();
			}
		}

		@Override
		public boolean OnRecvSms(AdView adView, String sms) {
			return false;
		}

		@Override
		public void onClickBanner(AdView adView) {
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "onClickBanner");
		}

		@Override
		public void onDisplayFullScreenAd() {
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "onDisplayFullScreenAd");
		}

		@Override
		public void onEndFullScreenLandpage() {
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "onEndFullScreenLandpage");
		}

		@Override
		public void onFailedToPlayVideoAd() {
		}

		@Override
		public void onFailedToReceiveAd(AdView adView) {
		}

		@Override
		public void onFailedToReceiveFullScreenAd() {
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "onFailedToReceiveFullScreenAd");
		}

		@Override
		public void onFailedToReceiveVideoAd() {
		}

		@Override
		public void onFailedToRefreshAd(AdView adView) {
		}

		@Override
		public void onPlayVideoAd() {
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "onPlayVideoAd");
		}

		@Override
		public void onReceiveAd(AdView adView) {
		}

		@Override
		public void onReceiveFullScreenAd() {
			// Displays the full-screen ad as soon as it arrives; this is what makes the ad
			// requested by startFullScreenAd in showFullScreenAd appear.
			AdEngine.getAdEngine().showFullScreenAd(null);
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "showFullScreenAd");
		}

		@Override
		public void onReceiveVideoAd() {
		}

		@Override
		public void onRefreshAd(AdView adView) {
		}

		@Override
		public void onStartFullScreenLandPage() {
			MobclickAgent.onEvent(this.context, "adTagBraraVan", "onStartFullScreenLandPage");
		}
	}
}
