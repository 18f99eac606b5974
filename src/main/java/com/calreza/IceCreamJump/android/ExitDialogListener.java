/*
 * Click handler for the exit dialog, whatever button it is attached to. It calls
 * chartboost.b(activity.activity) when chartboost is non-null, then kills the app's own process.
 */
package com.calreza.IceCreamJump.android;

import android.content.DialogInterface;
import android.os.Process;

class ExitDialogListener implements DialogInterface.OnClickListener {
	
	final IceCreamJump activity; 
	ExitDialogListener(IceCreamJump activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.chartboost != null)
			activity.chartboost.b(activity.activity);
		
		Process.killProcess(Process.myPid());
	}
}
