/*
 * Attaches the game activity to FPUtil: onCreate starts analytics and the remote-config ad flow,
 * onPause polls push messages and ends the Umeng session, and onResume resumes it.
 */
package com.app.activity;

import android.os.Bundle;

import com.app.adutils.FPUtil;
import com.calreza.IceCreamJump.android.IceCreamJump;

public class MainActivity extends IceCreamJump {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FPUtil.initUmeng(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		FPUtil.receivePushMessage(this);

		FPUtil.umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		FPUtil.umengOnResume(this);
	}
}
