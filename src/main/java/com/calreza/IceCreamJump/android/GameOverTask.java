/*
 * Runnable for the "game over" location. It calls chartboost.a when c returns false; otherwise it
 * calls b, unless the screen is being kept on.
 */
package com.calreza.IceCreamJump.android;

class GameOverTask implements Runnable {

	final IceCreamJump activity;
	
	GameOverTask(IceCreamJump activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {
		if (!activity.chartboost.c("game over"))
		{
			activity.chartboost.a("game over");
			
		}
		else if (!GameManager.getInstance().state.keepScreenOn)
		{
			activity.chartboost.b("game over");
		}
	}

}
