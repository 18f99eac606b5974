/*
 * Contract that GameManager and InputManager drive each frame: input callbacks first, then update,
 * then draw.
 */
package com.calreza.IceCreamJump.android;

import javax.microedition.khronos.opengles.GL10;

public interface GameScene {
	void update(float dt);
	void draw(GL10 gl);
	boolean onTouch(TouchEvent event);
	void onTilt(TiltVector tilt);
	void onShake();
	boolean isGameOver();
	boolean isLevelComplete();
	void onResize();
}
