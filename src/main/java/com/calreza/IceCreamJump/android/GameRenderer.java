/*
 * GLSurfaceView renderer that owns the frame loop. The constructor builds GameState and the scene,
 * and onSurfaceCreated sets fixed GL state and loads textures. onSurfaceChanged sets an
 * orthographic projection in the 320-wide logical units, and onDrawFrame paces, updates and draws
 * each frame.
 */
package com.calreza.IceCreamJump.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	
	
	GameManager game = null;
	
	public GameRenderer (Context context)
	{
		game = GameManager.getInstance();
		game.state = new GameState(context);
		game.initGame();
		
	}
	
	/**
	 * Static, so frame timing carries across renderer instances; 0 means no frame has run yet.
	 */
	static long lastFrameTime = 0;
	static int frameDuration = 16;
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// The first frame acts as if one full frame had already passed, so the wait loop exits at
		// once.
		if (lastFrameTime == 0)
			lastFrameTime = now - frameDuration;
		
		// Sleeps in 1 ms steps until at least 16 ms have passed since the last frame, capping the
		// rate near 60 fps.
		while (lastFrameTime > now - frameDuration)
		{
			SystemClock.sleep(1);
			now = SystemClock.uptimeMillis();
		}
		
		// Clamps the step to 50 ms. After a 300 ms stall, update receives 0.05 s instead of 0.3 s.
		if (now - lastFrameTime > 50)
			lastFrameTime = now-50;
		
        game.update((now - lastFrameTime)*.001f);
		lastFrameTime = now;
		
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        	
        game.draw(gl);

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Must run before glOrthof, which reads the viewWidth and viewHeight that this call sets.
		game.setViewSize(width, height);
		
		gl.glOrthof(0.0f, game.state.viewWidth, 0.0f, game.state.viewHeight, -1.0f, 1.0f);
		
		/*
		 * By setting the Model view now, the rest of the drawing can happen without
		 * setting up the matrixes at all
		 */
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		/*
		 * Some one-time OpenGL commands. These do not change between the frames
		 */
		
		gl.glClearColor(0, 0, 0, 1);
		
		//Enable Textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		
		 gl.glEnable(GL10.GL_BLEND);
        
	        // A source factor of GL_ONE expects textures with premultiplied alpha.
	        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
			
		
		game.state.loadTextures(gl);
		
	}

}
