/*
 * Runs one task on its own thread and then sends the handler a message with what set to 1. The
 * message's obj is the task's result, or null if compute threw an Exception.
 */
package com.braravan.androidad.android.ads;

import android.os.Handler;
import android.os.Message;

public final class TaskThread extends Thread 
{
	DelayedCallable task;
	Handler handler;
	
	public TaskThread(DelayedCallable task_, Handler handler_) {
		task = task_;
		handler = handler_;
	}
	
	@Override
	public final void run() 
	{
		super.run();
		Object obj = null;
		try {
		  obj = task.compute();
		} catch (Exception e) {
		  // obj stays null and is reported by the finally block
		} finally {
		  // Sending from finally means the callback gets an answer even when compute fails.
		  Message msg = new Message();
		  msg.what = 1;
		  msg.obj = obj;
		  this.handler.sendMessage(msg);
		}
	}
}
