/*
 * Plain holder for three tilt components; the copy constructor lets InputManager keep a snapshot.
 */
package com.calreza.IceCreamJump.android;

public class TiltVector {
	float tiltX;
	float tiltY;
	float tiltZ;
	
	TiltVector()
	{
		tiltX = 0;
		tiltY = 0;
		tiltZ = 0;
	}
	
	TiltVector (TiltVector other)
	{
		this.tiltX = other.tiltX;
		this.tiltY = other.tiltY;
		this.tiltZ = other.tiltZ;
	}
}
