/*
 * Lays out an interstitial in code: a translucent full-size backdrop holding one panel. The panel
 * has a header, a description, a screenshot strip, two buttons and a line of text. After
 * construction the caller fills it through setters and sets a single click listener, which tells
 * the three clickable views apart by their Integer tags. setShotCount must come before setShot,
 * since it creates the image slots.
 */
package com.evreno.kzad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * 插屏的内容：图标、标题、大小、说明、截图和按钮。按钮以tag区分：1 下载，2 关闭，3 360手机卫士。
 */
public class AdContentView extends FrameLayout {
	private final LinearLayout panel;
	private final ImageView iconView;
	private final TextView titleView;
	private final TextView sizeView;
	private final TextView contentView;
	private final HorizontalScrollView shotScroll;
	private final LinearLayout shotLayout;
	private final Button downloadButton;
	private final Button closeButton;
	private final TextView safeView;
	private ImageView[] shotViews = new ImageView[0];

	public AdContentView(Activity activity, String content) {
		super(activity);
		setBackgroundColor(0x99000000);
		// Ten dp in pixels, reused for all padding. dip truncates, so at density 1.5 dip(10) is 15
		// and dip(48) is 72.
		int pad = dip(10);
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(pad, pad, pad, pad);
		// The panel's LayoutParams here are FrameLayout params; setShowStyle and setPosition later
		// cast and edit them.
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		LinearLayout head = new LinearLayout(activity);
		head.setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(activity);
		head.addView(iconView, new LinearLayout.LayoutParams(dip(48), dip(48)));
		LinearLayout names = new LinearLayout(activity);
		names.setOrientation(LinearLayout.VERTICAL);
		names.setPadding(pad, 0, 0, 0);
		titleView = new TextView(activity);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		names.addView(titleView);
		sizeView = new TextView(activity);
		sizeView.setTextColor(Color.GRAY);
		names.addView(sizeView);
		head.addView(names);
		panel.addView(head);

		contentView = new TextView(activity);
		contentView.setTextColor(Color.DKGRAY);
		contentView.setText(content);
		contentView.setPadding(0, pad, 0, pad);
		panel.addView(contentView);

		shotScroll = new HorizontalScrollView(activity);
		shotLayout = new LinearLayout(activity);
		shotScroll.addView(shotLayout);
		panel.addView(shotScroll);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setPadding(0, pad, 0, 0);
		downloadButton = new Button(activity);
		downloadButton.setText("下载");
		downloadButton.setTag(Integer.valueOf(1));
		// Width 0 with weight 1 on both buttons splits the row's width evenly between them.
		buttons.addView(downloadButton, new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f));
		closeButton = new Button(activity);
		closeButton.setText("关闭");
		closeButton.setTag(Integer.valueOf(2));
		buttons.addView(closeButton, new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f));
		panel.addView(buttons);

		safeView = new TextView(activity);
		safeView.setText("360手机卫士安全认证");
		safeView.setTextColor(0xFF2E7D32);
		safeView.setGravity(Gravity.CENTER);
		safeView.setPadding(0, pad, 0, 0);
		// A TextView with a tag, so setClickListener can make it clickable like the two buttons.
		safeView.setTag(Integer.valueOf(3));
		panel.addView(safeView);
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * 为count张截图留出位置，截图随下载到达由setShot填入。
	 */
	public void setShotCount(int count) {
		// Old slots are removed and replaced, so earlier screenshots are lost. Each slot is 120 by
		// 200 dp and stays grey until its bitmap arrives.
		shotLayout.removeAllViews();
		shotViews = new ImageView[count];
		for (int i = 0; i < count; i++) {
			shotViews[i] = new ImageView(getContext());
			shotViews[i].setBackgroundColor(Color.LTGRAY);
			shotViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip(120), dip(200));
			lp.rightMargin = dip(5);
			shotLayout.addView(shotViews[i], lp);
		}
		// With count 0 the strip is hidden and takes no space.
		shotScroll.setVisibility(count > 0 ? VISIBLE : GONE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 样式1占满屏幕，其他为屏幕上的一块面板（位置见setPosition）。
	 */
	public void setShowStyle(int style) {
		LayoutParams lp = (LayoutParams) panel.getLayoutParams();
		// Only the height changes: style 1 stretches the panel over the whole view, and any other
		// value wraps it to its content.
		lp.height = style == 1 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		panel.setLayoutParams(lp);
	}

	public void setButtonText(String text) {
		if (text != null) {
			downloadButton.setText(text);
		}
	}

	/**
	 * 参数：bgcolor 面板底色，textcolor 文字颜色（如 #336699）。
	 */
	public void setParams(Map params) {
		String bg = (String) params.get("bgcolor");
		String text = (String) params.get("textcolor");
		// Color.parseColor throws IllegalArgumentException on a bad value. A good bgcolor is
		// already applied when a bad textcolor fails, and the error is only printed.
		try {
			if (bg != null) {
				panel.setBackgroundColor(Color.parseColor(bg));
			}
			if (text != null) {
				titleView.setTextColor(Color.parseColor(text));
				contentView.setTextColor(Color.parseColor(text));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		downloadButton.setOnClickListener(listener);
		closeButton.setOnClickListener(listener);
		safeView.setOnClickListener(listener);
	}

	/**
	 * 面板的位置：0 居中，1 顶部，2 底部。
	 */
	public void setPosition(int position) {
		LayoutParams lp = (LayoutParams) panel.getLayoutParams();
		// Any value other than 1 or 2 centres the panel.
		lp.gravity = position == 1 ? Gravity.TOP : position == 2 ? Gravity.BOTTOM
				: Gravity.CENTER;
		panel.setLayoutParams(lp);
	}

	/**
	 * 面板在delay毫秒后才出现。
	 */
	public void setDelay(int delay) {
		// With a zero or negative delay the panel keeps its current visibility. Otherwise it stays
		// INVISIBLE, still taking its space, until the posted Runnable runs on the UI thread.
		if (delay > 0) {
			panel.setVisibility(INVISIBLE);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					panel.setVisibility(VISIBLE);
				}
			}, delay);
		}
	}

	/**
	 * 文件大小（字节），以M显示。
	 */
	public void setSize(float size) {
		// Divides the bytes by 1,048,576 and keeps two decimals: 5,242,880 shows as 5.00M, and
		// 1,500,000 shows as 1.43M.
		sizeView.setText(String.format("大小：%.2fM", size / (1024 * 1024)));
	}

	public void setIcon(Bitmap icon) {
		iconView.setImageBitmap(icon);
	}

	public void setShot(Bitmap shot, int index) {
		// index must be below the count last given to setShotCount, or the array access throws.
		shotViews[index].setImageBitmap(shot);
	}

	/**
	 * 返回键如同点按关闭。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// performClick sends the event to the listener from setClickListener, which sees tag 2
			// just as for a tap on close; other keys return false, unhandled.
			closeButton.performClick();
			return true;
		}
		return false;
	}
}
