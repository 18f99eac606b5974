/*
 * Toggles the AdSlidingDrawer open or closed on each click and ignores clicks while an animation
 * is running.
 */
package com.braravan.androidad.android.ads.views;

import android.view.View;

final class DrawerClickListener implements View.OnClickListener {
	final AdSlidingDrawer drawer;

	private DrawerClickListener(AdSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	/**
	 * The byte argument is ignored. It only selects this package-visible constructor over the
	 * private one.
	 */
	DrawerClickListener(AdSlidingDrawer drawer, byte ignored) {
		this(drawer);
	}

	@Override
	public final void onClick(View v) {
		if (!this.drawer.animating) {
			if (this.drawer.opened) {
				this.drawer.close();
			} else {
				this.drawer.open();
			}
		}
	}
}
