/*
 * Full-screen player for the video URL passed in the video_url extra, drawn on a SurfaceView, with
 * a loading GIF and buffering text layered over it and a close button. onCreate builds the layers
 * in a FrameLayout. Playback waits for the surface: surfaceCreated sets up the MediaPlayer and
 * prepares it asynchronously. onPrepared then hides the buffering layer, seeks to the saved
 * position and starts. The position survives pause and recreation in seekPosition, saved under the
 * Seek key, and the activity finishes when playback completes.
 */
package com.braravan.androidad.android.ads.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.Utils;

import java.io.IOException;

public class NomalVideoPlayActivity extends Activity implements
MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener,
SurfaceHolder.Callback
{

	/**
	 * Created lazily in surfaceCreated and reused when the surface is created again; released and
	 * set to null in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	
	private FrameLayout rootLayout;
	private LinearLayout videoContainer;
	private LinearLayout controlsLayout;
	private LinearLayout bufferLayout;
	
	private Button closeButton;	
	private TextView bufferingText;

	private GifImageView loadingView;

	private Uri videoUri;
	private String videoUrl;
	/**
	 * Playback position in milliseconds; 0 starts from the beginning.
	 */
	private int seekPosition = 0;
	private boolean prepared = false;
	
	@SuppressWarnings("deprecation")
	private void setSurfaceSize(int width, int height) {
		surfaceView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		videoContainer.postInvalidate();
	}
	
	@SuppressWarnings("deprecation")
	private void updateLayout(Configuration newConfig) {
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currDisplay.getWidth();
		int displayHeight = currDisplay.getHeight();
		
		// 视频原始宽高
		int videoWidth = 0;	         
		int videoHeight = 0;
		
		// Landscape fills the screen; portrait keeps the video's aspect ratio at full display
		// width.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setSurfaceSize(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);			
		} else {
			if(mediaPlayer != null) {
				videoWidth = mediaPlayer.getVideoWidth();	         
				videoHeight = mediaPlayer.getVideoHeight();
			}
			
			// For example, a 1280x720 video on a 720-wide display gets 720x(720*720/1280)=405.
			// Multiplying before dividing keeps integer precision.
			if(videoHeight > 0 && videoWidth > 0) {
				setSurfaceSize(displayWidth, (videoHeight * displayWidth / videoWidth));
			} else {
				// When there is no player or its size is unknown, a 4:3 box is used; a width of
				// 720 gives 540.
				int height = displayWidth * 3 / 4;
				
				setSurfaceSize(displayWidth, height);
			}
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Closes the activity when the video ends, and onDestroy then releases the player.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs only when the activity handles the configuration change itself, so the surface
		// is resized in place.
		updateLayout(newConfig);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, which happens below.
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
		// 设置控件全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		rootLayout = new FrameLayout(getApplicationContext());
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		videoContainer = new LinearLayout(getApplicationContext());
		videoContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		videoContainer.setGravity(Gravity.CENTER);
		
		controlsLayout = new LinearLayout(getApplicationContext());
		controlsLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		controlsLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
		bufferLayout = new LinearLayout(getApplicationContext());
		bufferLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bufferLayout.setGravity(Gravity.CENTER);
		// FrameLayout draws later children on top. The bringToFront call further down moves the
		// buffering layer above the others.
		rootLayout.addView(bufferLayout);
		rootLayout.addView(videoContainer);
		rootLayout.addView(controlsLayout);
		
		setContentView(rootLayout);
		
		// Seek is read here and again in onRestoreInstanceState, both from the same key.
		if(savedInstanceState != null && savedInstanceState.containsKey("Seek")) {
			seekPosition = savedInstanceState.getInt("Seek");
		}
		
		Intent intent = getIntent();
		if(intent != null) {
			videoUrl = intent.getStringExtra("video_url");
			
			videoUri = Uri.parse(intent.getStringExtra("video_url"));
			if(videoUri != null) {				
				// 初始化视频窗体
				surfaceView = new SurfaceView(this);
				videoContainer.addView(surfaceView);
				surfaceHolder = surfaceView.getHolder();
				// Registering this callback means surfaceCreated, not onCreate, creates and
				// prepares the player.
				surfaceHolder.addCallback(this);
				//PUSH_BUFFERS表明该Surface不包含原生数据，Surface用到的数据由其他对象提供
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				
				// No player exists yet, so portrait gets the 4:3 default size here.
				updateLayout(getResources().getConfiguration());

				videoContainer.postInvalidate();
				
				// 进度条等
				if(loadingView == null) {
					loadingView = new GifImageView(getApplicationContext());
					bufferLayout.addView(loadingView);
					// 图片按比例缩放
					loadingView.setScaleType(ScaleType.FIT_CENTER);
				}
				// The loading animation is a fixed 64dp square.
				LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(Utils.dip2px(this, 64), Utils.dip2px(this, 64));			
				loadingView.setLayoutParams(loadingParams);
				// 如果默认加载动画不存在，则添加默认动画
				if (AdManager.getLoadingImg() == 0 || !Utils.isExists(getResources(), AdManager.getLoadingImg())) {
					loadingView.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(),  AdManager.getDefaultLoadingGifPath()));
				} else {
					loadingView.setGifResource(AdManager.getLoadingImg());
				}
					
				// 添加缓冲中标识
				if(bufferingText == null) {
					bufferingText = new TextView(getApplicationContext());
					bufferingText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					bufferingText.setText("  \u6b63\u5728\u7f13\u51b2...");
					bufferLayout.addView(bufferingText);
				}
				// Keeps the loading GIF and text above the surface until onPrepared hides this
				// layer.
				bufferLayout.bringToFront();
				
				// 添加关闭按钮
				if(closeButton == null) {
					closeButton = new Button(getApplicationContext());
					controlsLayout.addView(closeButton);
					closeButton.bringToFront();
					// 如果关闭图片与默认图片都不存在，则添加默认图片
					if (AdManager.getCloseImg() == 0 || !Utils.isExists(getResources(), AdManager.getCloseImg())) {
						Bitmap bitmap = Utils.loadAssetsBitmap(getApplicationContext(), AdManager.getDefaultCloseImgPath());
						BitmapDrawable background = new BitmapDrawable(bitmap);
						closeButton.setBackgroundDrawable(background);
					} else {
						closeButton.setBackgroundResource(AdManager.getCloseImg());
					}
						
					closeButton.setOnClickListener(new VideoPlayCloseListener(NomalVideoPlayActivity.this));
				}
				// Reapplied as a 32dp square; the gravity of controlsLayout puts it at the
				// bottom-right.
				LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(Utils.dip2px(this, 32), Utils.dip2px(this, 32));
				closeButton.setLayoutParams(closeParams);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the loading animation's timer before the player is released.
		loadingView.stopAnimation();
		
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Only a playing player is paused. Its position is saved so that the next onPrepared can
		// seek back to it.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			seekPosition = mediaPlayer.getCurrentPosition();
		}
		super.onPause();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		
		// Prepared means the first data is ready, so the buffering indicator is hidden.
		bufferLayout.setVisibility(View.GONE);
		if(mediaPlayer != null) {
			int width = mediaPlayer.getVideoWidth();
			int height = mediaPlayer.getVideoHeight();
	        
			// seekTo comes before start, so playback resumes at the saved point.
			mp.seekTo(seekPosition);
	        
			// start is called only when video dimensions are known, so a stream that reports 0x0
			// stays paused.
			if(height != 0 && width != 0) {
				mp.start();
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState.containsKey("Seek")) {
			seekPosition = savedInstanceState.getInt("Seek");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Nothing is saved before a player exists, so Seek may be absent; readers check
		// containsKey.
		if(mediaPlayer != null) {
			seekPosition = mediaPlayer.getCurrentPosition();
			outState.putInt("Seek", seekPosition);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	        try {
	        	// The player is reused across surface recreations. reset() returns it to the idle
	        	// state that setDataSource requires, and then the source and display are set again
	        	// for the new surface.
	        	if(mediaPlayer == null) {
	        		mediaPlayer = new MediaPlayer();
	        	}
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.reset();
				// 屏幕保持
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setDataSource(this, videoUri);
				mediaPlayer.setDisplay(surfaceHolder);
		        // prepareAsync returns at once, and onPrepared carries on from there.
		        mediaPlayer.prepareAsync();
	        } catch (IllegalArgumentException e) {
				// Failures are only printed, so the buffering layer stays visible.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
}
