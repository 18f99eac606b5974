/*
 * An ImageView that draws its drawable centred inside the view; FoldView uses it as its arrow.
 */
package com.evreno.pushad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ArrowImageView extends ImageView {
	final FoldView foldView;

	public ArrowImageView(FoldView foldView, Context context) {
		super(context);
		this.foldView = foldView;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// save/restore keeps the translation from affecting anything drawn after this view.
		// Example: width 41 and drawable width 24 shift it by (41-24)/2 = 8 px in integer maths.
		canvas.save();
		Drawable d = getDrawable();
		if (d != null) {
			// center the drawable inside the view
			canvas.translate(
					(getWidth() - d.getIntrinsicWidth()) / 2,
					(getHeight() - d.getIntrinsicHeight()) / 2);
		}
		super.onDraw(canvas);
		canvas.restore();
	}
}
