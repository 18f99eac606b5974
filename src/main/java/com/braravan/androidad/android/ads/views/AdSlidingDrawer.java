/*
 * Runs the slide on the UI thread through a Handler. slide sets the start width, the step and
 * animating. handleTick, run for each message, then moves one step and schedules the next until a
 * bound is reached. opened records the state the last slide ended in.
 */
package com.braravan.androidad.android.ads.views;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A handle with a content view beside it. A click on the handle slides the content shut or open
 * by widening or narrowing it a step on each tick (message 1000, every 20 ms); clicks are ignored
 * while it moves. When it stops, the handle shows the icon for the next move.
 */
final class AdSlidingDrawer extends LinearLayout {
	boolean animating;
	boolean opened = true;

	private final View content;
	private final IconOpenCallback openCallback;
	private final IconCloseCallback closeCallback;
	private final Handler handler = new DrawerHandler(this, (byte) 0);
	private int fullWidth;
	private int width;
	private int step;

	AdSlidingDrawer(Context context, View handle, View content, IconOpenCallback openCallback,
			IconCloseCallback closeCallback) {
		super(context);
		this.content = content;
		this.openCallback = openCallback;
		this.closeCallback = closeCallback;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		handle.setOnClickListener(new DrawerClickListener(this, (byte) 0));
		addView(handle);
		addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	final void open() {
		slide(true);
	}

	final void close() {
		slide(false);
	}

	private void slide(boolean open) {
		// Measured once with unspecified specs, which gives the toolbar's natural width; the floor
		// of 1 stops a zero measurement from being retaken on every slide.
		if (fullWidth == 0) {
			content.measure(0, 0);
			fullWidth = Math.max(content.getMeasuredWidth(), 1);
		}
		width = opened ? fullWidth : 0;
		// A tenth of the width per tick, at least 1 px. With fullWidth 200 the step is 20, so a
		// full slide takes 10 ticks, roughly 200 ms at 20 ms apart.
		step = Math.max(fullWidth / 10, 1) * (open ? 1 : -1);
		animating = true;
		handler.sendEmptyMessage(1000);
	}

	/**
	 * One step of the slide; the last one sets opened and swaps the handle's icon.
	 */
	final void handleTick() {
		// Clamped to 0..fullWidth, so the last step lands exactly on a bound even when the width
		// is not a multiple of the step.
		width = Math.min(Math.max(width + step, 0), fullWidth);
		content.getLayoutParams().width = width;
		content.requestLayout();
		if (width == 0 || width == fullWidth) {
			animating = false;
			opened = width > 0;
			if (opened)
				closeCallback.showCloseIcon();
			else
				openCallback.showOpenIcon();
		} else {
			handler.sendEmptyMessageDelayed(1000, 20);
		}
	}
}
