/*
 * Carries one touch: its action code, its position and a public distanceMoved value.
 */
package com.calreza.IceCreamJump.android;

public class TouchEvent {
	int action;
	Vector2 position;
	public float distanceMoved;

	int getAction() {
		return this.action;
	}

	void setAction(int action) {
		this.action = action;
	}
}
