/*
 * Runs the game in a fullscreen portrait activity. onCreate inflates the layout, gives the GL
 * surface a GameRenderer, registers the accelerometer, loads the banner view, opens analytics and,
 * on API 8 or later, sets up chartboost. Sensor readings, touches and window focus changes go to
 * the GameManager singleton. The sensorsActive flag is shared by onPause, onStop and onResume so
 * that the listener and GL view are released once and restored once per cycle. showAd and hideAd
 * post their tasks to uiHandler instead of running them directly.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdView;
import com.braravan.androidad.fssample.R;

public class IceCreamJump extends Activity implements SensorEventListener {
	/**
	 * Assigned in onCreate; the lifecycle methods null-check it before pausing or resuming the GL
	 * thread.
	 */
	GLSurfaceView glView = null;
	/**
	 * Uptime in ms of the latest touch, written by onTouchEvent and read by the 500 ms Back-key
	 * guard; 0 means no touch yet.
	 */
	long lastTouchTime = 0L;
	/**
	 * Starts true because onCreate already registers the listener. Example: onPause clears it and
	 * unregisters, a following onStop then skips its block, and onResume registers again and sets
	 * it back.
	 */
	boolean sensorsActive = true;
	private Handler uiHandler = new Handler();
	com.chartboost.sdk.a_2 chartboost = null;
	/**
	 * When true, showAd posts nothing and onCreate skips caching the "game over" location.
	 */
	boolean adsBlocked = false;
	IceCreamJump activity;
	com.jirbo.adcolony.l adColony;
	private com.analytics.session.AnalyticsSession analytics;
	private AdView adView;

	/**
	 * "Yes" hands the choice to ExitDialogListener, which holds this activity; "No" has a null
	 * listener, so the dialog just closes.
	 */
	private void showExitDialog() {
		//alert dialog object
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("Yes", new ExitDialogListener(this)); //add "Yes" button handler
		alert.setNegativeButton("No", null);    //add "No" button handler
		alert.setMessage("Do you want to exit?");
		alert.setTitle("Ice Cream Jump");
		alert.show();   //show the dialog
	}

	/**
	 * Does nothing when chartboost is null (API below 8) or ads are blocked; otherwise
	 * GameOverTask runs later on the handler's thread.
	 */
	public void showAd() {
		if (chartboost != null && !adsBlocked) {
			uiHandler.post(new GameOverTask(this));
		}
	}

	public void hideAd() {
		// Posted whether or not chartboost exists.
		uiHandler.post(new AdTask(this));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// capture back button
	@Override
	public void onBackPressed() {
		//If chartboost exists and handles the back press, the activity stays
		if (chartboost != null && chartboost.g()) {
			return;
		} else {
			super.onBackPressed();
		}
	} //end onBackPressed

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SensorManager manager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		// This registration is why sensorsActive starts out true.
		manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		setContentView(R.layout.main);

		adView = (AdView) this.findViewById(R.id.webView);
		adView.setVisibility(View.VISIBLE);
		com.google.ads.c adRequest = new com.google.ads.c();
		adRequest.b(com.google.ads.c.a);
		adView.a(adRequest);

		//create glview and set renderer
		glView = (GLSurfaceView)findViewById(R.id.progressBar);
		// false asks for an EGL config without a depth buffer.
		glView.setEGLConfigChooser(false);
		glView.setRenderer(new GameRenderer(glView.getContext()));
		//setup analytics
		analytics = new com.analytics.session.AnalyticsSession(getApplicationContext(),
				"YOUR_ANALYTICS_KEY");
		// Opened and uploaded at startup; onPause closes and uploads, onResume reopens.
		analytics.open();
		analytics.upload();
		//reference to this activity
		activity = this;
		//chartboost is only set up on API 8 and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			chartboost = com.chartboost.sdk.a_2.a();
			chartboost.a(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", new ChartboostListener(this));
			chartboost.b();
			// The "game over" location is passed to a() only when c() returns false for it.
			if (!adsBlocked && !chartboost.c("game over")) {
				chartboost.a("game over");
			}
		}
		// Makes the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	} // end of onCreate()

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val;
		switch (keyCode) {
		// Menu is always reported as handled, whatever the timing or level state.
		case KeyEvent.KEYCODE_MENU: {
			if (SystemClock.uptimeMillis() - lastTouchTime > 500L) {
				if (GameManager.getInstance().isLevelComplete()) {
				}
			}
			val = true;
		} break;

		// Checked in order: chartboost's g(), the touch guard, then game over; only when all fail
		// is the exit dialog shown. Example: touch at 10000 ms, Back at 10300 ms gives 300 ≤ 500,
		// so the key is swallowed.
		case KeyEvent.KEYCODE_BACK : {
			//if chartboost exists and is visible will do nothing
			if (chartboost != null && chartboost.g()) {
				val = true;
			} else if (SystemClock.uptimeMillis() - lastTouchTime <= 500L) {
				//if user pressed back key recently do nothing
				val = true;
			} else if (GameManager.getInstance().isGameOver()) {
				//do nothing
				val = true;
			} else {
				// The game is exited before the dialog appears, so it has already ended whichever
				// button is chosen.
				GameManager.getInstance().exitGame();
				//opening exit dialog
				showExitDialog();
				val = true;
			}
		} break;

		default:
			// Every other key gets the default activity handling.
			val = super.onKeyDown(keyCode, event);
			break;
		}
		return val;
	}

	@Override
	protected void onPause() {
		// Only the first of onPause/onStop since the last resume gets past this check.
		if (sensorsActive) {
			sensorsActive = false;
			//unregister sensor
			((SensorManager)this.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
			if (glView != null) {
				glView.onPause();
			}
		}//endif
		// Runs on every pause, even when the sensor block was skipped.
		GameManager.getInstance().exitGame();
		analytics.close();
		analytics.upload();
		super.onPause();
	}//end onPause

	@Override
	protected void onResume() {
		// The first onResume after onCreate finds the flag still true, so it neither calls
		// glView.onResume nor requests the "game over" location again.
		if (!sensorsActive) {
			sensorsActive = true;
			//register sensor
			SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			if (glView != null) {
				glView.onResume();
			}
			if (chartboost != null) {
				if (!chartboost.c("game over")) {
					chartboost.a("game over");
				}
			}
		} //end if sensor is active

		super.onResume();
		// Reopens the session that onPause closed.
		analytics.open();
	}

	// called to pass accelerometer data to GameManager
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Every accelerometer event is forwarded unfiltered.
		GameManager.getInstance().input.handleSensor(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (chartboost != null) {
			// Paired with chartboost.b(this) in onStop.
			chartboost.a(this);
		}
	}

	@Override
	protected void onStop() {
		if (this.sensorsActive) {
			this.sensorsActive = false;
			//unregister sensor
			SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			if (this.glView != null) {
				this.glView.onPause();
			}
		}
		GameManager.getInstance().exitGame();
		super.onStop();
		if (chartboost != null) {
			// Called after super.onStop(), unlike the sensor release above it.
			chartboost.b(this);
		}
	} //end onStop

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored before dispatch, so the Back guard counts the touch even when GameManager does
		// not handle it.
		this.lastTouchTime = SystemClock.uptimeMillis();
		return GameManager.getInstance().onTouch(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus pauses the game and regaining it resumes it, before the base class is told.
		if (hasFocus) {
			GameManager.getInstance().resume();
		} else {
			GameManager.getInstance().pause();
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
