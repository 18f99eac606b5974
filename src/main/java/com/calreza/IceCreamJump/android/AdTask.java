/*
 * Runnable that stores a new com.jirbo.adcolony.l in activity.adColony and calls a(null, true) on
 * it when its b() returns true. Otherwise it shows an alert saying no videos are available.
 */
package com.calreza.IceCreamJump.android;

import android.app.AlertDialog;

class AdTask implements Runnable {

	final IceCreamJump activity;
	AdTask(IceCreamJump activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.adColony = new com.jirbo.adcolony.l();
		if (activity.adColony.b())
        {
        	activity.adColony.a(null, true);
        }
        else
        {
        	AlertDialog.Builder dialogCannotShow = new AlertDialog.Builder(activity);
    		// A null listener means the button only dismisses the dialog.
    		dialogCannotShow.setPositiveButton("OK",null);
    		dialogCannotShow.setMessage("No videos available, sorry. Please try again later.");
    		dialogCannotShow.setTitle("Ice Cream Jump");
    		dialogCannotShow.show();	
        }
	}

}
