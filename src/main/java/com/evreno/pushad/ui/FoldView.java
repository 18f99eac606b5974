/*
 * A vertical collapsible panel. A clickable header row holds a title and an arrow, a banner sits
 * below it, and an optional detail view is added last. Clicking the header toggles collapsed:
 * expand shows the detail and turns the arrow 180 degrees about its drawable's centre, and
 * collapse hides the detail and resets the arrow matrix.
 */
package com.evreno.pushad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreno.pushad.util.DrawableUtil;

public class FoldView extends LinearLayout implements View.OnClickListener {
	private ImageView arrowView;
	private ImageView bannerView;
	private TextView titleView;
	private View detailView;
	/**
	 * Starts true, so a detail view added before any click is hidden.
	 */
	private boolean collapsed = true;

	public FoldView(Context context) {
		this(context, null);
	}

	public FoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(HORIZONTAL);
		// The whole header row, not just the arrow, toggles the panel.
		infoLayout.setOnClickListener(this);
		addView(infoLayout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		infoLayout.addView(titleView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1f));

		arrowView = new ArrowImageView(this, context);
		// MATRIX scaling is what makes setImageMatrix in expand/collapse take effect.
		arrowView.setScaleType(ImageView.ScaleType.MATRIX);
		infoLayout.addView(arrowView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		bannerView = new ImageView(context);
		bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(bannerView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void collapse() {
		collapsed = true;
		if (detailView != null)
			detailView.setVisibility(GONE);
		// An identity matrix undoes the 180-degree turn.
		Matrix matrix = new Matrix();
		arrowView.setImageMatrix(matrix);
	}

	public void expand() {
		collapsed = false;
		if (detailView != null)
			detailView.setVisibility(VISIBLE);
		Drawable d = arrowView.getDrawable();
		// With no drawable the arrow is not turned; an image set later stays unturned until the
		// next expand.
		if (d != null) {
			Matrix matrix = new Matrix();
			// Example: a 24x16 drawable turns about (12, 8).
			matrix.setRotate(180f, d.getIntrinsicWidth() / 2,
					d.getIntrinsicHeight() / 2);
			arrowView.setImageMatrix(matrix);
		}
	}

	public void setArrowImage(Bitmap image) {
		Drawable d = DrawableUtil.fromBitmap(getContext(), image);
		arrowView.setImageDrawable(d);
	}

	public void setBannerColor(int color, int height) {
		// A 10 px wide bitmap is filled with the colour and stretched to the banner's width by
		// FIT_XY.
		Bitmap bitmap = Bitmap.createBitmap(10, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		setBannerImage(bitmap);
	}

	public void setBannerImage(Bitmap image) {
		Drawable d = DrawableUtil.fromBitmap(getContext(), image);
		bannerView.setImageDrawable(d);
	}

	public void setDetailView(View view) {
		// Any earlier detail view is removed first; view must be non-null, since its visibility is
		// set next.
		if (detailView != null) {
			removeView(detailView);
		}
		this.detailView = view;
		// The new view follows the current state, so adding it does not expand or collapse the
		// panel.
		detailView.setVisibility(collapsed ? GONE : VISIBLE);
		// Added as the last child, below the banner.
		addView(view, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleTextSize(int size) {
		titleView.setTextSize(size);
	}

	@Override
	public void onClick(View v) {
		if (collapsed) {
			expand();
		} else {
			collapse();
		}
	}
}
