/*
 * Sends a track URL through a new UrlRequestTask, with or without an event and params; each call
 * creates its own task.
 */
package com.braravan.androidad.android.ads;

//发送Track链接
public final class TrackSender {
		public static void sendTask(String url){
			UrlRequestTask task=new UrlRequestTask(url);
			task.execute(new Void[] { null });
		}
		public static void sendTask(String url,String event,String params){
			UrlRequestTask task=new UrlRequestTask(url,event,params);
			task.execute(new Void[] { null });
		}

}
