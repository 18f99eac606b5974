/*
 * Holds the shared game state and bridges the game to the platform. It loads settings, sounds, the
 * font config and textures, and each frame turns the int commands array into effects. Slots 0–10
 * request sounds, slot 11 asks to keep the screen on, slot 12 carries the best score, slot 13
 * holds a one-shot action and slot 15 the timer. context must be the IceCreamJump activity,
 * because the screen and ad commands cast it.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.braravan.androidad.fssample.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameState {
	public static final int UP_1 = 8;
	
	/**
	 * The keep-screen-on state last applied through setKeepScreenOn. update compares each request
	 * with it, so a UI task is posted only when the state changes.
	 */
	boolean keepScreenOn;
	
	/**
	 * Seconds summed from the update deltas; playSound measures its intervals against this value.
	 */
	double elapsedTime;
	public GL10 gl;
	
	public int[] commands = new int[16];
	
	public Context context;
	public Texture iconTexture = null;
	public Texture objectivesTexture = null;
	public Texture storeTexture = null;
	/**
	 * Logical units per surface pixel, set by GameManager.setViewSize and used to convert touch
	 * positions.
	 */
	public float scale = 1.0f;
	
	/**
	 * Defaults that hold until setViewSize sets the width to 320 and the height to the scaled
	 * value.
	 */
	public float viewWidth = 480;
	public float viewHeight = 320;
	
	
	boolean soundEnabled;
	boolean musicEnabled;
	
	float soundVolume = 0.9f;
	float musicVolume = 0.6f;
	public int bestScore;
	public float[] fontConfig;
	
	
	boolean soundsLoaded;
	
	public static final int BASIC_MATCH = 0;
	public static final int SQUEAK1 = 1;
	public static final int SQUEAK3 = 2;
	public static final int CHEER = 3;
	public static final int SHINY = 4;
	public static final int BACK1 = 5;
	public static final int BACK2 = 6;
	public static final int BACK3 = 7;
	public static final int UP_2 = 9;
	public static final int UP_3 = 10;
	
	/**
	 * At most 10 streams play at once; the final 0 is the sample-rate quality argument.
	 */
	SoundPool soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
	MediaPlayer music;
	/**
	 * Each array has 11 entries, one per sound constant 0–10.
	 */
	public int[] soundIds = new int[11];
	public int[] streamIds = new int[11];
	/**
	 * Throttle for each sound: sound i replays only after minIntervals[i] seconds of elapsedTime
	 * have passed since lastPlayTimes[i].
	 */
	double[] lastPlayTimes = new double[11];
	double[] minIntervals = new double[11];
	float masterVolume = 1.0f;
	boolean adsEnabled;
	boolean adsShown;
	boolean pendingQuit;
	boolean pendingRestart;
	
	public GameState(Context context)
	{
		keepScreenOn = false;
		
		timer = 0;
		
		this.context = context;
		
		// Keys are the GameManager OPT_ constants written as decimal strings, so OPT_SCORE becomes
		// "4". saveSettings writes the same keys.
		SharedPreferences settings = context.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
		
		
		soundEnabled = settings.getBoolean(String.format("%d",GameManager.OPT_SOUND), true);
		musicEnabled = settings.getBoolean(String.format("%d",GameManager.OPT_MUSIC), true);
		bestScore = settings.getInt(String.format("%d",GameManager.OPT_SCORE), 0);
		
		adsShown = false;
		adsEnabled = false;
		pendingRestart = false;
		pendingQuit = false;

		
		// Sounds load only if sound is enabled at startup. Otherwise soundsLoaded stays false and
		// isSoundEnabled makes playSound do nothing.
		if (soundEnabled) {
			loadSounds(context);
		}
		
		for (int i = 0; i < 11; i++)
		{
			lastPlayTimes[i] = 0;
			minIntervals[i] = 0;
		}
		
		// fontConfig is null if the asset cannot be opened.
		fontConfig = readFloats("gamefontconfig.txt");
	}
	
	/**
	 * SoundPool.load returns at once while decoding continues in the background. An IOException on
	 * any file stops the later loads and leaves soundsLoaded false.
	 */
	private void loadSounds(Context context)
	{
		try {
			AssetFileDescriptor afd;
			
			afd = context.getAssets().openFd("audio/basicmatch.ogg");
			soundIds[BASIC_MATCH] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/squeak1.ogg");
			soundIds[SQUEAK1] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/squeak3.ogg");
			soundIds[SQUEAK3] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/cheer.ogg");
			soundIds[CHEER] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/shiny.ogg");
			soundIds[SHINY] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/back1.ogg");
			soundIds[BACK1] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/back2.ogg");
			soundIds[BACK2] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/back3.ogg");
			soundIds[BACK3] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/up1.ogg");
			soundIds[UP_1] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/up2.ogg");
			soundIds[UP_2] = soundPool.load(afd, 1);
			afd = context.getAssets().openFd("audio/up3.ogg");
			soundIds[UP_3] = soundPool.load(afd, 1);
			
			
			soundsLoaded = true;
	  }
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Joins every line with a space, splits the text on single spaces and parses up to 72 (18*4)
	 * tokens as floats. Extra tokens are ignored, and a shorter file leaves the trailing entries
	 * at 0.
	 */
	private float[] readFloats(String filename)
	{
		float[] config = null;
		try {
		    InputStream input;
		
		    {
		    	input = context.getAssets().open(filename);
		    }
		    
		    InputStreamReader isr = new InputStreamReader(input);
		    StringBuffer buf = new StringBuffer();
		    BufferedReader reader = new BufferedReader(isr);
		    String line;
		    while((line = reader.readLine()) != null) {
		       buf.append(line + " ");
		    }
		    String text = buf.toString();
		        
		    reader.close();
		    isr.close();
		    
		    
		    TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
		    splitter.setString(text);
		    int i = 0;
		    // The array exists from this point, so if a token fails to parse, the catch below logs
		    // the error and the partly filled array is still returned.
		    config = new float[18*4];
		    for (String token : splitter)
		    {
		    	if (i < 18*4) {
		    		config[i] = new Float(token);
		    		i++;
		    	}
		    }

		} catch (Exception e) {
		    e.printStackTrace();
		}
		return config;
	}
	
	int timer;
	
	public void update(float deltaTime)
	{
		elapsedTime += deltaTime;
		
		// Every non-zero slot from 0 to 10 plays its sound on each update while it stays non-zero,
		// subject to playSound's interval check.
		for (int i = 0; i < 11; i++)
		{
			if (commands[i] != 0)
			{
				playSound(i);
			}
		}
		
		// A non-zero slot 11 means keep the screen on.
		boolean keepScreenOnRequest = (commands[GameManager.CMD_KEEP_SCREEN_ON] != 0);
		
		if (keepScreenOnRequest != keepScreenOn)
				setKeepScreenOn(keepScreenOnRequest);
		
		// The best score is taken from slot 12 every frame. resetCommands seeds that slot with
		// bestScore, so the score holds unless the slot is overwritten.
		bestScore = commands[GameManager.CMD_UPDATE_SCORE];
		
		// Slot 13 is one-shot. Any value, including one that matches no case, is cleared after the
		// switch, so each request acts only once.
		if (commands[GameManager.CMD_UPSELL] != 0)
		{
			switch (commands[GameManager.CMD_UPSELL])
			{
			case GameManager.UPSELL_PLUS:
			{
				Intent vmarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://market.android.com/search?q=pub:Example+Games"));
					context.startActivity(vmarket);
					
			}break;
			case GameManager.AD_ON:
			{
				// AD_ON shows an ad only about half the time.
				if (Math.random() >= 0.5)
					((IceCreamJump)context).showAd();
			}break;
			case GameManager.AD_OFF:
			{
				((IceCreamJump)context).hideAd();
			}break;
			case GameManager.FACEBOOK_HOME:
			{
				Intent fhome = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://m.facebook.com/examplegames?v=feed"));
				context.startActivity(fhome);
				
			}break;
			}
			commands[GameManager.CMD_UPSELL] = 0;
		}
		
		// resetCommands seeds this slot with timer, so the timer is kept unless the engine sets it.
		timer = commands[GameManager.GAME_TIME]; 
	}
				
	/**
	 * soundIndex must be between 0 and 10, or the array lookups throw.
	 */
	public void playSound(int soundIndex)
	{
		if (isSoundEnabled()) {
			if ((elapsedTime - lastPlayTimes[soundIndex]) >= minIntervals[soundIndex]) {
				// Plays with equal left and right volume, priority 1, loop 0 (play once) and rate
				// 1 (normal speed).
				streamIds[soundIndex] = soundPool.play(soundIds[soundIndex],soundVolume,soundVolume,1,0,1);
				lastPlayTimes[soundIndex] = elapsedTime;
			}
		}
	}
	
	/**
	 * Called from onSurfaceCreated, which can run again when the GL context is recreated. Existing
	 * Texture objects are kept and only their textureId is swapped, so anything that holds those
	 * objects sees the new GL texture.
	 */
	public void loadTextures(GL10 gl) {
		
		boolean shouldRedraw = false;
		
		this.gl = gl;
		
		int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		Texture newIconTexture;
		Texture newObjectivesTexture;
		
		// Display width picks the assets. Up to 320 px uses the loading image and the small
		// objectives image. 321–480 px uses the icon at scale 0.75. Above 480 px uses the launcher
		// icon.
		if (width > 320) {
			if (width > 480) {
				 newIconTexture = new Texture(R.drawable.ic_launcher, gl,context,false,false);
				 newObjectivesTexture = new Texture(com.zcretrodreamer.zcIceCreamJump.zcandroid.free.R.drawable.objectives_texture_512, gl,context,false,false);
			}
			else {
				 newIconTexture = new Texture(R.drawable.icon, gl,context,false,true);
				 newIconTexture.scale = 0.75f;
				 newObjectivesTexture = new Texture(com.zcretrodreamer.zcIceCreamJump.zcandroid.free.R.drawable.objectives_texture_512, gl,context,false,false);
			}
		}
		else {
			 newIconTexture = new Texture(R.drawable.loading, gl,context,false,false);
			 newObjectivesTexture = new Texture(com.zcretrodreamer.zcIceCreamJump.zcandroid.free.R.drawable.objectives_texture_512_small, gl,context,false,false);
		}
		
		if (iconTexture != null)
		{
			iconTexture.textureId = newIconTexture.textureId;
			// Marks the temporary object with -1 so it no longer holds the id.
			newIconTexture.textureId = -1;
			// Only replacing the icon texture triggers a redraw through renderView.
			shouldRedraw = true;
		}
		else
			iconTexture = newIconTexture;
		
		if (objectivesTexture != null)
		{
			objectivesTexture.textureId = newObjectivesTexture.textureId;
			newObjectivesTexture.textureId = -1;
		}
		else 
			objectivesTexture = newObjectivesTexture;
		
		// Clears storeTexture so that loadStoreTexture builds it again in the current GL context.
		storeTexture = null;
		
		if (shouldRedraw)
			GameManager.getInstance().renderView();
	}
	
	public void setKeepScreenOn(boolean on)
	{
		// Window flags change inside runOnUiThread tasks, but keepScreenOn updates at once, before
		// the posted task runs.
		if (on)
			((Activity)context).runOnUiThread(new KeepScreenOnTask(this));
		else
			((Activity)context).runOnUiThread(new ClearScreenOnTask(this));
		
		keepScreenOn = on;
	}
	public void draw(GL10 gl) {
	}
	
	boolean isSoundEnabled()
	{
		return soundEnabled;
	}
	
	public void saveSettings()
	{
		SharedPreferences settings = context.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putFloat(String.format("%d",GameManager.OPT_SOUND_VOLUME), soundVolume);
		editor.putFloat(String.format("%d",GameManager.OPT_MUSIC_VOLUME), musicVolume);
		editor.putBoolean(String.format("%d",GameManager.OPT_SOUND), soundEnabled);
		editor.putBoolean(String.format("%d",GameManager.OPT_MUSIC), musicEnabled);
		editor.putInt(String.format("%d",GameManager.OPT_SCORE), bestScore);
		
		// commit writes synchronously and returns whether the write succeeded.
		editor.commit();
	}
	
	/**
	 * Loads the store texture on first use; it stays cached until loadTextures clears it.
	 */
	public void loadStoreTexture(GL10 gl) {
		
		if (storeTexture == null)
		{
			int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			
			if (width > 320) {
				storeTexture = new Texture(com.zcretrodreamer.zcIceCreamJump.zcandroid.free.R.drawable.store_texture, gl,context,false,false);
			}
			else {
				 storeTexture = new Texture(com.zcretrodreamer.zcIceCreamJump.zcandroid.free.R.drawable.store_texture_small, gl,context,false,false);
			}
		}
	}
	
	/**
	 * Both music methods do nothing while music is null.
	 */
	public void pauseMusic()
	{
		if (music != null)
			music.pause();
	}
	
	public void resumeMusic()
	{
		if (music != null)
			music.start();
	}
	
	/**
	 * Reseeds slots 12 and 15 with the current bestScore and timer, and clears slot 13. Sound
	 * slots and slot 11 are left as they are.
	 */
	public void resetCommands()
	{
		commands[GameManager.CMD_UPDATE_SCORE] = bestScore;
		commands[GameManager.CMD_UPSELL] = 0;
		commands[GameManager.GAME_TIME] = timer;
	}
}
