/*
 * Collects touch and sensor input and replays it to a scene once per frame through dispatch.
 * onTouchEvent converts screen pixels to logical units and sets the flags touchActive, dragging,
 * tapReleased and cancelled. dispatch turns those flags into DOWN, MOVE, CANCEL and UP calls for
 * the scene that owns the touch, then clears them. handleSensor maps the sensor axes by display
 * rotation, and updateTilt detects shakes.
 */
package com.calreza.IceCreamJump.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.Surface;

public class InputManager {

	GameScene touchOwner = null;
	long lastTime = 0;
	public int rotation = 0;
	
	
	TiltVector lastTilt;
	
	
	boolean tapReleased = false;
	
	boolean dragging = false;
	boolean touchActive = false;
	boolean cancelled = false;
	boolean shakePending = false;
	boolean shakeActive = false;
	
	Vector2 currentTouch = new Vector2();
	Vector2 latestTouch = new Vector2();
	TouchEvent gesture = new TouchEvent();
	
	
	InputManager()
	{
		gesture.position = currentTouch;
	}

	/**
	 * True when at least two of the three axes each moved by more than e. With e = 0.7, changes of
	 * (0.8, 0.9, 0.1) qualify, but (2.0, 0.1, 0.1) do not.
	 */
	static boolean isSignificantChange(TiltVector tilt1, TiltVector tilt2, double e)
	{
        return (Math.abs(tilt1.tiltX - tilt2.tiltX) > e && Math.abs(tilt1.tiltY - tilt2.tiltY) > e)
                || (Math.abs(tilt1.tiltX - tilt2.tiltX) > e && Math.abs(tilt1.tiltZ - tilt2.tiltZ) > e)
                || (Math.abs(tilt1.tiltY - tilt2.tiltY) > e && Math.abs(tilt1.tiltZ - tilt2.tiltZ) > e);
	}
	
    public void handleSensor(SensorEvent event)
    {
       TiltVector tilt = new TiltVector();
       
       // Raw values are scaled by 0.085. For rotated displays X and Y swap and one sign flips, so
       // tilt follows the screen axes. ROTATION_180 matches no branch and leaves X and Y at 0.
       if (rotation == Surface.ROTATION_0)
       {
    	   tilt.tiltX = event.values[0] * 0.085f;
    	   tilt.tiltY = event.values[1] * 0.085f;
       }
       else if (rotation == Surface.ROTATION_90)
       {
    	   tilt.tiltY = event.values[0] * 0.085f;
    	   tilt.tiltX = -event.values[1] * 0.085f;
       }
       else if (rotation == Surface.ROTATION_270)
       {
    	   tilt.tiltY = -event.values[0] * 0.085f;
    	   tilt.tiltX = event.values[1] * 0.085f;
       }
       
       tilt.tiltZ = event.values[2] * 0.085f;
       
       updateTilt(tilt);
    }
    
	public void dispatch(GameScene target)
	{
		// On the first dispatch after a touch starts, the target becomes the owner and receives
		// DOWN.
		if (touchActive && touchOwner == null)
		{
			touchOwner = target;
			gesture.setAction(android.view.MotionEvent.ACTION_DOWN);
			// distanceMoved is reset here and then grows by the distance moved.
			gesture.distanceMoved = 0;
			target.onTouch(gesture);
		}
		
		// Only the owner receives MOVE, at most once per frame however many move events arrived.
		if (touchActive && dragging && target == touchOwner )
		{
			gesture.setAction(android.view.MotionEvent.ACTION_MOVE);
			target.onTouch(gesture);
			dragging = false;
		}
		
		// A cancel or a release ends the touch for every scene, but only the owner is told.
		if (touchActive && cancelled)
		{
			if (target == touchOwner)
			{
				gesture.setAction(android.view.MotionEvent.ACTION_CANCEL);
				target.onTouch(gesture);
			}
			
			touchOwner = null;
			touchActive = false;
			cancelled = false;
		}
		
		if (touchActive && tapReleased)
		{
			if (target == touchOwner)
			{
				gesture.setAction(android.view.MotionEvent.ACTION_UP);
				target.onTouch(gesture);
			}
			
			touchOwner = null;
			touchActive = false;
			tapReleased = false;
		}
		
		if (shakePending)
		{
			target.onShake();
			shakePending = false;
		}
		
		// The last tilt reading is sent every frame, even when it has not changed.
		if (lastTilt != null)
		{
			target.onTilt(lastTilt);
		}
	}
	
	void updateTilt(TiltVector tilt)
	{
		if (lastTilt != null)
		{
			// Uses hysteresis: a shake starts when two axes jump by more than 0.7 between
			// readings, and ends once fewer than two axes change by more than 0.2. Each shake
			// therefore yields one onShake.
			if (!shakeActive && isSignificantChange(lastTilt,tilt,.7))
			{
				shakeActive = true;
				shakePending = true;
			}
			else if (shakeActive && !isSignificantChange(lastTilt,tilt,.2))
			{
				shakeActive = false;
			}
		}
			
		// Stores a copy, so the caller can reuse its own object.
		lastTilt = new TiltVector(tilt);
	}

	public boolean onTouchEvent(final MotionEvent event) {
		
		Vector2 lastTouch = Vector2.of(currentTouch.x,currentTouch.y);
		
		// currentTouch takes the previous event's position, so it lags one event behind
		// latestTouch.
		currentTouch.copyFrom(latestTouch);
		
		// Y is flipped to match the bottom-left origin set by glOrthof, and scale converts pixels
		// to units. With scale 0.5 and viewHeight 533, a touch at (100, 40) becomes (50, 513).
		latestTouch.setXY(event.getX()*GameManager.getInstance().state.scale,GameManager.getInstance().state.viewHeight - event.getY()*GameManager.getInstance().state.scale);
		latestTouch.setXY(latestTouch.x,latestTouch.y + 0);
		
		switch(event.getAction())
		{
		case android.view.MotionEvent.ACTION_DOWN:
		case android.view.MotionEvent.ACTION_MOVE:
		case android.view.MotionEvent.ACTION_UP:
		case android.view.MotionEvent.ACTION_CANCEL:
		{
			// Any of these actions starts a new touch only when no earlier touch, release or
			// cancel is still waiting for dispatch. currentTouch then snaps to the new point.
			if (!touchActive && !tapReleased && !cancelled)
			{
				touchActive = true;
				tapReleased = false;
				dragging = false;
				cancelled = false;
				touchOwner = null;
				currentTouch.copyFrom(latestTouch);
			}
		}
		}
		
		float dx = currentTouch.x - lastTouch.x;
		float dy = currentTouch.y - lastTouch.y;
		float dist = (float) Math.sqrt(dx*dx + dy*dy);
		
		// Adds path length in logical units; a step from (10,10) to (13,14) adds 5.
		gesture.distanceMoved = gesture.distanceMoved + dist;
		
		switch(event.getAction())
		{
		case android.view.MotionEvent.ACTION_DOWN:
		{
		}break;
		case android.view.MotionEvent.ACTION_UP:
		{
			if (dragging)
			{
				dragging = false;
			}
			tapReleased = true;
		}break;
		case android.view.MotionEvent.ACTION_MOVE:
		{
			// A move counts as a drag only after dispatch has given the touch an owner and the
			// position has actually changed.
			if (touchOwner != null && !tapReleased)
			{
				if (currentTouch.x != latestTouch.x || currentTouch.y != latestTouch.y)
				{
					dragging = true;
				}
			}
			
		}break;
		case android.view.MotionEvent.ACTION_CANCEL:
		{
			cancelled = true;
		}break;
		}

		// Always reports the event as consumed.
		return true;
	}
	
}
