/*
 * Handler that drives the sliding drawer's animation. Each message whose what is 1000 calls
 * handleTick, and other codes are dropped.
 */
package com.braravan.androidad.android.ads.views;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {
	final AdSlidingDrawer drawer;

	private DrawerHandler(AdSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	DrawerHandler(AdSlidingDrawer drawer, byte ignored) {
		this(drawer);
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			this.drawer.handleTick();
			break;
		}
	}
}
