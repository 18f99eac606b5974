/*
 * Writes an info log with timestamps and a debug log without them, as files under the SD path. Log
 * mode gates both logs, and debug mode also gates the debug log. Each file must be opened before
 * it can be written, and opening deletes any earlier file of the same name. Failures while writing
 * or closing are swallowed.
 */
package com.braravan.androidad.android.ads;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class AdLogWriter 
{
	private File infoFile = null;
	private File debugFile = null;
	private FileOutputStream infoStream = null;
	private FileOutputStream debugStream = null;
	private boolean infoOpened = false;
	private boolean debugOpened = false;
	private boolean logEnabled = false;
	private boolean debugEnabled = false;
	
	public AdLogWriter() 
	{
		logEnabled = AdManager.getLogMode();
		// Both flags are fixed at construction, and debug output needs log mode as well.
		debugEnabled = logEnabled && AdManager.getDebugMode();
	}
	
	public final void closeLog() 
	{
		if (logEnabled) {
			try {
				// If openLog never ran or failed, infoStream is null; the resulting
				// NullPointerException is swallowed.
				infoStream.close();
			} catch (Exception e) {
			}
		}
	}
	
	public final void openLog(java.lang.String logFileName) 
	{
		if (!logEnabled)
			return;
		
		if (infoOpened)
			return;
		// The flag is set before the file is created, so a failed open is not retried; later
		// writes then fail silently.
		infoOpened = true;
		
		infoFile = new File(Utils.concatString(Utils.getSDPath(), "/", logFileName));
		// Deleting first makes each open start an empty file, even though the stream appends.
		if (infoFile.exists())
			infoFile.delete();
		
		try {
			infoFile.createNewFile();
			infoStream = new FileOutputStream(infoFile, true);
		} catch (Exception e) {
			return;
		}
	}
	
	public final void closeDebug() 
	{
		if (debugEnabled) {
			try {
				debugStream.close();
			} catch (Exception e) {
			}	
		}
	}
	
	public final void openDebug(java.lang.String debugFileName) 
	{
		if (!debugEnabled)
			return;
		
		if (debugOpened)
			return;
		debugOpened = true;
		
		debugFile = new File(Utils.concatString(Utils.getSDPath(), "/", debugFileName));
		if (debugFile.exists())
			debugFile.delete();
		
		try
		{
			debugFile.createNewFile();
			debugStream = new FileOutputStream(debugFile, true);
		}
		catch (Exception e) 
		{
			return;
		}
	}
	
	public final void writeLog(java.lang.String content)
	{
		if (!logEnabled)
			return;
		
		try 
		{
			// Each line is the formatted time, then " --- ", then the content, then CRLF.
			String str = Utils.concatString((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss --- ")).format(new Date(System.currentTimeMillis())), content, "\r\n");
			infoStream.write(str.getBytes());
			// Flushing after every line writes it out at once instead of holding it in a buffer.
			infoStream.flush();
		} catch (Exception e) {
		}
	}
	
	public final void writeDebug(java.lang.String content)
	{
		if (!debugEnabled)
			return;
		
		try 
		{
			// Debug lines carry no timestamp.
			String str = Utils.concatString(content, "\r\n");
			debugStream.write(str.getBytes());
			debugStream.flush();
		} catch (Exception e) {
		}
	}
}
