/*
 * Process-wide singleton that drives one scene together with the shared GameState. The renderer
 * calls update and draw each frame, and touch events enter through onTouch. pause and resume stop
 * and restart both the per-frame updates and the music. state is assigned from outside and must be
 * set before update, draw, setViewSize, pause, resume or exitGame, because each of them
 * dereferences it without a check.
 */
package com.calreza.IceCreamJump.android;

import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameManager {
    // setting keys in the shared preferences
    public static final int OPT_SOUND_VOLUME = 0;
    public static final int OPT_MUSIC_VOLUME = 1;
    public static final int OPT_SOUND = 2;
    public static final int OPT_MUSIC = 3;
    public static final int OPT_SCORE = 4;

    // slots of GameState.commands
    public static final int CMD_KEEP_SCREEN_ON = 11;
    public static final int CMD_UPDATE_SCORE = 12;
    public static final int CMD_UPSELL = 13;
    public static final int GAME_TIME = 15;

    // values of the CMD_UPSELL slot
    public static final int UPSELL_PLUS = 1;
    public static final int AD_ON = 5;
    public static final int AD_OFF = 6;
    public static final int FACEBOOK_HOME = 8;
    
	/**
	 * GameRenderer's constructor assigns this before it calls initGame.
	 */
	GameState state = null;
	
	private static GameManager instance = null;
	InputManager input = new InputManager();
	
	private MainView view;
	
	private GameScene scene;
	
	boolean running = true;
	
	protected GameManager() {
	      // Exists only to defeat instantiation.
	}
	
	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static GameManager getInstance() {
		if(instance == null) {
			instance = new GameManager();
		}
		return instance;
	}
	
	public void update(float deltaTime)
	{
		
		// Input is dispatched before the scene updates, so touches, shakes and tilt gathered since
		// the last frame reach this frame's update. state.update runs last and acts on whatever is
		// in its command slots.
		if (running && scene != null) {

			input.dispatch(scene);

			scene.update(deltaTime);
			
			state.update(deltaTime);
		}
	}

	public void initGame() {
		
		scene = view = new MainView();
		
		// On older API levels input.rotation keeps its default of 0, which InputManager treats as
		// Surface.ROTATION_0.
		if(Build.VERSION.SDK_INT >= 8)
		{
			OrientationHelper orientationHelper = new OrientationHelper();
			input.rotation = orientationHelper.getRotation(state);
		}
	}
								
									
	public void setViewSize(float width, float height) {
		
		// Maps the surface to a logical space 320 units wide. For a 480x800 surface, scale =
		// 320/480 ≈ 0.667 and viewHeight = (int)(800/1.5) = 533.
		state.scale = 320.0f/width;
		state.viewWidth = 320;
		state.viewHeight = (int)(height/(width/320.0f));
		if (scene != null)
			scene.onResize();
	}

	public void draw(GL10 gl) {
		
		scene.draw(gl);

		state.draw(gl);
	}
	
	public boolean onTouch(MotionEvent event) {

		boolean toReturn = input.onTouchEvent(event);
		// Each move event blocks the calling thread for 8 ms before returning.
		if (event.getAction() == android.view.MotionEvent.ACTION_MOVE)
		{
			try {
				Thread.sleep(8);
			} catch (InterruptedException e) {
			}
		}
		return toReturn;
	}

	public void pause() {
		
		// The running flag makes pause and resume idempotent, so music is not paused or restarted
		// twice.
		if (running) {
			state.pauseMusic();
			running = false;
		}
	}
	
	public void renderView()
	{
		view.onReturnFromBackground();
	}
	
	public void resume() {
		
		if (!running) {
			state.resumeMusic();
			running = true;
		}
	}
	
	public boolean isGameOver()
	{
		return scene.isGameOver();
	}
	
	public boolean isLevelComplete()
	{
		return scene.isLevelComplete();
	}
	
	public void exitGame() {
		view.persistData();
		state.saveSettings();
		
		
	}
}
