/*
 * Collects SDK log lines in a shared in-memory buffer, mirrors them to the Android log at verbose
 * level under one tag, and notifies a single registered listener each time the buffer changes.
 */
package com.braravan.androidad.android.ads;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class LogUtil {
    public static String tag = "adSdk";
    public static StringBuffer sb = new StringBuffer();
    public static LogUtilChangeListener listener;

    public static void addLog(String line) {
        // While AdManager's log-show flag is off, lines are dropped entirely: nothing reaches the
        // buffer, the system log or the listener.
        if (AdManager.ismLogShow()) {
            sb.append(line + "\n");
            Log.v(tag, line);
            if (null != listener) {
                listener.onChanged();
            }
        }
    }

    public static void clearLog() {
        // Clears whatever the log-show flag says and still notifies the listener.
        sb.setLength(0);
        if (null != listener) {
            listener.onChanged();
        }
    }

    public static LogUtilChangeListener getListener() {
        return listener;
    }

    public static String getNowTime() {
        String date = "";
        try {
            // Formats the current time with the default locale and time zone; if formatting
            // throws, the empty string from above is returned.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            date = formatter.format(new Date(System.currentTimeMillis()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static StringBuffer getSb() {
        return sb;
    }

    public static void setListener(LogUtilChangeListener listener) {
        LogUtil.listener = listener;
    }

    public static void setSb(StringBuffer sb) {
        LogUtil.sb = sb;
    }

}
