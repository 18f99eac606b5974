/*
 * A mutable 2D float point, made with the no-argument constructor or of(x, y) and changed in place
 * by setXY or copyFrom.
 */
package com.calreza.IceCreamJump.android;

public class Vector2 {
	private static final Vector2 ZERO = new Vector2(0.0f, 0.0f);
	public float x;
	public float y;

	public Vector2() {
		this(0.0f, 0.0f);
	}

	private Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static Vector2 of(float x, float y) {
		return new Vector2(x, y);
	}

	public void copyFrom(Vector2 p) {
		this.x = p.x;
		this.y = p.y;
	}


	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		// Example: x 1, y 2.5 gives "(1.0, 2.5)".
		return "(" + this.x + ", " + this.y + ")";
	}
}
