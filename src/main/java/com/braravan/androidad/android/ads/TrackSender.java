package com.braravan.androidad.android.ads;

//发送Track链接
public final class TrackSender {
		/**
		 * Each call builds a fresh request task and starts it with one null argument.
		 */
		public static void sendTask(String t1){
			UrlRequestTask ut=new UrlRequestTask(t1);
			ut.execute(new Void[] { null });
		}
		public static void sendTask(String t1,String t2,String t3){
			UrlRequestTask ut=new UrlRequestTask(t1,t2,t3);
			ut.execute(new Void[] { null });
		}

}
