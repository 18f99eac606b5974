package com.evreno.pushad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreno.pushad.ui.FoldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	AdServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AdServerStandIn.startAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// As FPUtil.receivePushMessage drives it on each pause.
	@Test
	public void pushMessagesShowOnceAndOpenTheirLink() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		server.setPushMessages(AdServerStandIn.ad("a", 11, "b", "New level", "c", "Play it now", "d", "http://www.example.com/level"));
		PushAdsManager pm = PushAdsManager.getInstance(activity);
		pm.setCooId(activity, "coo42");
		pm.receivePushMessage(activity, true);
		assertNotNull(server.await("GET http://www.pushserver.example/gateway/wap/360Push.jsp?cooId=coo42&pkg="
				+ activity.getPackageName(), 5000));
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(nm).getNotification(11) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Notification n = shadowOf(nm).getNotification(11);
		assertEquals("New level", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Play it now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://www.example.com/level", tap.getDataString());

		nm.cancelAll();
		server.setPushMessages(AdServerStandIn.ad("a", 11, "b", "New level"), AdServerStandIn.ad("a", 12, "b", "Bonus"));
		pm.receivePushMessage(activity, false); // on this thread: done when it returns
		assertNull(shadowOf(nm).getNotification(11));
		assertEquals("Bonus", shadowOf(nm).getNotification(12).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	// FoldView, one short example of its use.
	@Test
	public void foldViewSwitchesOnHeaderClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FoldView fold = new FoldView(activity);
		fold.setTitle("Details");
		fold.setTitleColor(Color.RED);
		fold.setTitleTextSize(20);
		fold.setBannerColor(Color.BLUE, 6);
		Bitmap arrow = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		fold.setArrowImage(arrow);
		TextView first = new TextView(activity), detail = new TextView(activity);
		fold.setDetailView(first);
		fold.setDetailView(detail);
		activity.setContentView(fold);
		fold.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		fold.layout(0, 0, 480, fold.getMeasuredHeight());

		ViewGroup header = (ViewGroup) fold.getChildAt(0);
		TextView title = (TextView) header.getChildAt(0);
		ImageView arrowView = (ImageView) header.getChildAt(1);
		ImageView banner = (ImageView) fold.getChildAt(1);
		assertEquals("Details", title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(20f, title.getTextSize(), 0.01f); // 20 sp at density 1
		Bitmap strip = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		assertEquals(6, strip.getHeight());
		assertTrue(shadowOf(strip).getDescription().endsWith("draw color " + Color.BLUE)); // legacy graphics record the fill
		assertSame(arrow, ((BitmapDrawable) arrowView.getDrawable()).getBitmap());
		assertNull(first.getParent());
		assertEquals(View.GONE, detail.getVisibility());

		header.performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		float[] m = new float[9];
		arrowView.getImageMatrix().getValues(m);
		assertArrayEquals(new float[] { -1, 0, 24, 0, -1, 16, 0, 0, 1 }, m, 0.001f); // 180° about (12, 8)

		header.performClick();
		assertEquals(View.GONE, detail.getVisibility());
		arrowView.getImageMatrix().getValues(m);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 }, m, 0.001f);
	}
}
