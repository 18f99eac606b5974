package com.chartboost.sdk.a;

/**
 * An enum for representing device rotation.
 *
 */
public enum d {

	/**
	 * Constant for representing a rotation angle of 0 degrees.
	 */
	ANGLE_0,

	/**
	 * Constant for representing a rotation angle of 90 degrees.
	 */
	ANGLE_90,

	/**
	 * Constant for representing a rotation angle of 180 degrees.
	 */
	ANGLE_180,

	/**
	 * Constant for representing a rotation angle of 270 degrees.
	 */
	ANGLE_270,
	;

	/**
	 * Returns the number of degrees the rotation represents as an integer
	 * between 0 and 270.
	 * @return The number of degrees the rotation represents.
	 */
	public int a() {
		// ANGLE_0 falls through to default, so it returns 0.
		switch (this) {
			case ANGLE_90:
				return 90;
			case ANGLE_180:
				return 180;
			case ANGLE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * @return true if and only if the rotation angle is sideways -- i.e. 90 or 270 degrees.
	 */
	public boolean b() {
		return (this == d.ANGLE_90 || this == d.ANGLE_270);
	}

	/**
	 * Returns whether the rotation is reversed or not. A rotation is reversed
	 * if and only if it is ANGLE_180 or ANGLE_270.
	 * 
	 * @return True if the rotation is reversed, false else.
	 */
	public boolean c() {
		// b() and c() are both true only for ANGLE_270, which is sideways and reversed.
		return (this == ANGLE_180 || this == ANGLE_270);
	}
}
