/*
 * Shows one full-screen ad in a square area centered on the screen, either as a web view for the
 * html5 and ihtml5 types or as an animated GifImageView for other types, with a close button and
 * optional countdown text on top. layoutAd builds the views once and resizes them on later calls
 * such as after rotation. A java.util.Timer feeds the remaining seconds through postMessage to a
 * Handler. closeAd and finishOnTimeUp both cancel the timer and handler, stop the animation,
 * report the end to FullScreenAdController and finish.
 */
package com.braravan.androidad.android.ads.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.controllers.FullScreenAdController;

import java.util.Timer;

public class FullScreenAdActivity extends Activity implements OnClickListener, OnTouchListener {
	private RelativeLayout container;

	private AdWebView webView;
	
	GifImageView loadingView;
	private Button closeButton;
	private Bitmap closeBitmap;
	
	private int screenWidth, screenHeight;
	
	boolean timeUp = false;
	String adType;
	
	TextView timerText;
	/**
	 * Seconds left on the countdown. When layoutAd first creates the timer, it replaces this with
	 * the controller's refresh time, or 15 if that is zero or negative. The value is saved under
	 * "Time" when the activity is recreated.
	 */
	int seconds = 15;
	
	Timer timer;
	/**
	 * Set to true by finishOnTimeUp and to false by closeAd, so it records which path ended the
	 * ad.
	 */
	boolean ending;
	//是否已经点击关闭
	private boolean closed;
	
	/**
	 * Created in layoutAd. Both close paths set it to null, after which postMessage silently drops
	 * later ticks.
	 */
	Handler handler;
	

	//根据屏幕尺寸设置广告尺寸
	void layoutAd(){
		Display display = getWindowManager().getDefaultDisplay();		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The ad area is a square sized by the shorter screen side; for example, a 720x1280 screen
		// gives a 720x720 square centered in the container.
		int adDisplaySize = Math.min(screenHeight, screenWidth);
		
		// The outer LinearLayout and the RelativeLayout container are built only on the first
		// call; later calls reuse them.
		if(container == null) {
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LayoutParams params = new LayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			layout.setLayoutParams(params);
			setContentView(layout);					
			container = new RelativeLayout(getApplicationContext());
			container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			layout.addView(container);
		}
		if(handler == null) {
			handler = new Handler(new CountdownHandlerCallback(this));
		}
		// The timer is created here but not scheduled. In the GIF branch, TimerStartCallback
		// schedules the ticks on it, and onResume skips its own scheduling because timer is
		// already non-null.
		if(timer == null) {
			timer = new Timer();
			seconds = FullScreenAdController.getInstance().getRefreshTime();
			if(seconds <= 0) seconds = 15;
		}
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adDisplaySize,adDisplaySize);
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// adType must be set before this runs, since it is compared without a null check. The
		// match ignores case, and only "html5" adds the countdown text; "ihtml5" gets only the
		// close button.
		if(adType.compareToIgnoreCase("ihtml5") == 0 || adType.compareToIgnoreCase("html5") == 0) {	    			
			// The web view is built once, and its layout parameters are applied only here, when it
			// is created.
			if(webView == null) {
				//添加网页广告控件
				webView = new AdWebView(getApplicationContext());
				
				webView.setLayoutParams(adParams);
				webView.setController(FullScreenAdController.getInstance());
				webView.registerSensor();
				webView.setWebViewClient(new FullScreenWebViewClient(this));
				container.addView(webView);

				// Math.round of random()*10000 gives an id from 0 to 10000.
				webView.setId(Math.round(((float)Math.random()*10000)));
				
				setupCloseButton();

				if(adType.compareToIgnoreCase("html5") == 0) {
					setupTimerText();
				}				
				// Unlike the GIF branch, no TimerStartCallback is passed here.
				FullScreenAdController.getInstance().showFullScreenAdImg(webView, null);
			}
		}
		else {
			if(loadingView == null) {
		        loadingView = new GifImageView(getApplicationContext());
		        loadingView.setOnClickListener(this);
		        loadingView.setOnTouchListener(this);
		        container.addView(loadingView);
		        loadingView.setFocusableInTouchMode(true);
		        loadingView.setScaleType(ScaleType.CENTER);
		        loadingView.setFocusable(true);
		        // 设置随机Id
		        loadingView.setId(Math.round(((float)Math.random()*10000)));
		        // 添加缺省动画图片
				if (AdManager.getLoadingImg() == 0 || !Utils.isExists(getResources(), AdManager.getLoadingImg())) {
		        	loadingView.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(),  AdManager.getDefaultLoadingGifPath()));
				} else {
					loadingView.setGifResource(AdManager.getLoadingImg());
				}
					
				// 显示广告
				FullScreenAdController.getInstance().showFullScreenAdImg(loadingView, new TimerStartCallback(FullScreenAdActivity.this));
			}
			// These parameters are reapplied on every call, so after rotation the GIF view takes
			// the new square. The TimerStartCallback passed above lets the controller start the
			// per-second ticks on the timer created earlier.
			loadingView.setLayoutParams(adParams);
			
			// 控制头部
			setupTimerText();
			setupCloseButton();
		}

		container.invalidate();
	}
	
	private void setupTimerText() {
		// The TextView is added only once; later calls just refresh its colors, its text (the
		// label, then seconds such as 15, then the unit), its position and its visibility.
		if(timerText == null) {
			timerText = new TextView(getApplicationContext());
			container.addView(timerText);
			timerText.setGravity(Gravity.CENTER_VERTICAL);
			timerText.bringToFront();
			timerText.setSingleLine(true);
		}
		timerText.setBackgroundColor(AdManager.getFullScreenTimerBgColor());
		timerText.setTextColor(AdManager.getFullScreenTimerTextColor());
		timerText.setText("广告剩余");	
		timerText.append(String.valueOf(seconds));
		timerText.append("秒");

		
		int width = Utils.dip2px(this, 98);
		int height = Utils.dip2px(this, 32);
		
		// This cast works because adding the view to the RelativeLayout container gives it
		// RelativeLayout.LayoutParams. The rules pin the text to the top-right corner.
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)timerText.getLayoutParams();
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		timerText.setLayoutParams(params2);
		// The text is hidden by default and shown only when AdManager enables the full-screen
		// timer.
		timerText.setVisibility(View.GONE);
		if(AdManager.isShowFullScreenTimer())
			timerText.setVisibility(View.VISIBLE);
	}
	
	// 倒计时结束：停止计时、动画并关闭广告
	static void finishOnTimeUp(FullScreenAdActivity activity) {
		// removeMessages(1) drops countdown messages that are already queued. Setting the handler
		// to null makes any later postMessage from a still-running timer task do nothing.
		if(activity.handler != null) {
			activity.handler.removeMessages(1);
			activity.handler = null;
		}
		if(activity.timer != null)
			activity.timer.cancel();
		activity.timer = null;
		activity.ending = true;

		if(activity.loadingView != null) {
			// 停止动画渲染
			activity.loadingView.stopAnimation();
		}
		activity.loadingView = null;

		FullScreenAdController.getInstance().fullScreenAdEnded();
		// The ArgName extra from the launching intent is passed to the controller, so the intent
		// must carry extras.
		FullScreenAdController.getInstance().finishFullScreenAd(activity.getApplicationContext(), activity.getIntent().getExtras().getString("ArgName"));
		activity.finish();
	}
	
	private void setupCloseButton() {
		
		// The button is created only once. A bitmap loaded from assets is kept in closeBitmap so
		// that onDestroy can recycle it.
		if(closeButton == null) {
			closeButton = new Button(getApplicationContext());
			
			// 如果关闭图片与默认图片都不存在，则添加默认图片
			if (AdManager.getCloseImg() == 0 || !Utils.isExists(getResources(), AdManager.getCloseImg())) {
				closeBitmap = Utils.loadAssetsBitmap(getApplicationContext(),  AdManager.getDefaultCloseImgPath());
				BitmapDrawable background = new BitmapDrawable(closeBitmap);
				closeButton.setBackgroundDrawable(background);
			} else {
				closeButton.setBackgroundResource(AdManager.getCloseImg());
			}
			
			container.addView(closeButton);

			closeButton.bringToFront();
			closeButton.setOnClickListener(new FullScreenCloseListener(this));
		}
		// Reapplied on every call as a 32dp square pinned to the bottom-right corner.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(Utils.dip2px(this, 32),Utils.dip2px(this, 32));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeParams);
	}
	
	/**
	 * User close path, reached from the close button and the Back key. It does the same teardown
	 * and report (fullScreenAdEnded) as finishOnTimeUp but marks closed.
	 */
	final void closeAd(){
		ending = false;
		closed = true;
		
		if(handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
		if(timer != null)
			timer.cancel();
		timer = null;

		if(loadingView != null) {
			// 停止动画渲染
			loadingView.stopAnimation();
		}
		loadingView = null;
		
		// Like finishOnTimeUp, this reports the end to the controller before finish().
		FullScreenAdController.getInstance().fullScreenAdEnded();
		FullScreenAdController.getInstance().finishFullScreenAd(getApplicationContext(), getIntent().getExtras().getString("ArgName"));
		finish();
	}
	
	static void markTimeUp(FullScreenAdActivity activity) {
		activity.timeUp = true;
	}
	
	//传递时间更新信息
	protected final void postMessage(Object timeLeft) {
		// Code 1 is the message type that both close paths remove from the handler's queue. obj
		// holds the seconds count at the time of the tick.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = timeLeft;
		if(handler != null) {
			handler.sendMessage(msg);
		}
	}
		
	@Override
	public void onClick(View view) {
		FullScreenAdController.getInstance().onAdClicked();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This runs only when the activity handles the configuration change itself. layoutAd then
		// resizes the existing views instead of rebuilding them.
		layoutAd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//先设置背景色
		Utils.setWindowBackgroundColor(getWindow(), AdManager.getAdWindowBackgroundColor(), AdManager.getAdWindowBackgroundOpacity());
		super.onCreate(savedInstanceState);
		// The saved seconds are read here, but layoutAd overwrites them when it creates a new
		// timer. onRestoreInstanceState, which runs after onCreate, then puts the saved value
		// back.
		if(savedInstanceState != null && savedInstanceState.containsKey("Time")) {
			if(timer != null)
				timer.cancel();
			seconds = savedInstanceState.getInt("Time");
		}
		
		Intent intent = getIntent();
		if(intent != null) {
			// adType has to be read before layoutAd runs, because layoutAd branches on it.
			adType = intent.getStringExtra("mAdType");
		}
		layoutAd();
	}
	
	@Override
	protected void onDestroy() {
		if(timer != null)
			timer.cancel();
		timer = null;
		
		// Unregisters the sensor that layoutAd registered on the web view.
		if(webView != null) {
			webView.unregisterSensor();
			webView = null;
		}
		
		if(loadingView != null) {
			// 停止动画渲染
			loadingView.stopAnimation();
			loadingView = null;
		}

		// 回收资源
		if(closeBitmap != null) {
			// closeBitmap is set only when the default asset image was used for the close button.
			closeBitmap.recycle();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back runs closeAd and returns true, so the default Back handling does not also act.
		case KeyEvent.KEYCODE_BACK:
			closeAd();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState.containsKey("Time")) {
			seconds = savedInstanceState.getInt("Time");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Schedules ticks only when no timer exists. After onCreate, layoutAd has already made
		// one, so this starts ResumeCountdownTask only when the timer is null at this point: first
		// after one second, then every second.
		if(timer == null) {
			timer = new Timer();
			timer.schedule(new ResumeCountdownTask(FullScreenAdActivity.this), 1000, 1000);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("Time", seconds);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every touch, so the view's own click handling does not run for
		// touches. Each press reports one ad click on ACTION_DOWN.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			FullScreenAdController.getInstance().onAdClicked();
			break;
		}
		return true;
	}
}
