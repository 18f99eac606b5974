/*
 * Looks up the WindowManager from the GameState's context on each call and returns the default
 * display's current rotation.
 */
package com.calreza.IceCreamJump.android;

import android.content.Context;
import android.view.WindowManager;

/**
 * Reads the display's rotation (a Surface.ROTATION_* value) through the state's context.
 */
class OrientationHelper {
	int getRotation(GameState state) {
		return ((WindowManager)state.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
}
