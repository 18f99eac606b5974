/*
 * Loads a bitmap from a file path carried in a Message and puts it on the owner's content view,
 * either as the icon or as a numbered screenshot.
 */
package com.evreno.kzad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evreno.kzad.util.BitmapLoader;

class BitmapHandler extends Handler {
	final KuzaiAdView owner;

	BitmapHandler(KuzaiAdView adView) {
		this.owner = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// getInt returns 0 when the key is missing, so an untagged message targets screenshot 0.
		int tag = data.getInt("tag");
		String filePath = data.getString("filePath");
		if (filePath != null) {
			Bitmap bitmap = BitmapLoader.loadBitmap(owner.activity, filePath);
			if (bitmap != null && owner.contentView != null) {
				// -1 为图标，0 及以上为截图序号
				if (tag == -1) {
					owner.contentView.setIcon(bitmap);
				} else if (tag > -1
						&& tag < owner.shotCount) {
					owner.contentView.setShot(bitmap, tag);
				}
			}
		}
	}
}
