/*
 * Touch handler for the browser's back button: a press tints it with pressedColor, and a release
 * clears the tint and steps the web view back when it has history.
 */
package com.braravan.androidad.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BrowserTouchListener implements View.OnTouchListener {
	
	final AdBrowserView browser;
	
	BrowserTouchListener(AdBrowserView aBrowser) {
		this.browser = aBrowser;
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public final boolean onTouch(View view, MotionEvent event){
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			browser.backButton.setBackgroundColor(browser.pressedColor);
			break;
		case MotionEvent.ACTION_UP:
			browser.backButton.setBackgroundColor(Color.TRANSPARENT);//透明
			if(browser.webView!=null && browser.webView.canGoBack()){ 
				browser.webView.goBack();	
			}
			break;
		}
		// Returning true consumes every event, including actions other than down and up.
		return true;
	}

}
