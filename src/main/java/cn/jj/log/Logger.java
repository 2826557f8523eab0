/*
 * Writes messages to the Android log at a numeric level, dropping anything above level 2. It also
 * builds tags from the caller's stack frame.
 */
package cn.jj.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.jj.util.CommonUtils;

public class Logger {

	/**
	 * SimpleDateFormat is not thread-safe, so log formats under a lock on this shared instance.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	public static void logInfo(String tag, String... msg) {
		log(2, tag, msg);
	}

	// 级别: 0 ERROR, 1 WARN, 2 INFO, 3 INFO2, 4 INFO3；只输出级别不大于2的日志
	public static void log(int level, String tag, String... message) {
		String logMessage = "";
		// Only levels 2 and below are written; a negative level passes this test and goes out as a
		// warning.
		if(level<=2){
			String curDate;
			synchronized (DATE_FORMAT) {
				curDate = DATE_FORMAT.format(new Date());
			}
			if(message != null){
				int i = 0;
				// Parts are joined with ", " between them, so ("a", "b") gives "a, b", and a null
				// part appears as "null".
				for(String temp : message){
					logMessage += temp;
					if(i!=message.length-1){
						logMessage+=", ";
					}
					i++;
				}
			}
		    String levelStr = " N/A ";
		        switch(level){
		        case 0:
		            levelStr = "ERROR";
		            break;
		        case 1:
		            levelStr = "WARN ";
		            break;
		        case 2:
		            levelStr = "INFO ";
		            break;
		        case 3:
		            levelStr = "INFO2";
		            break;
		        case 4:
		            levelStr = "INFO3";
		            break;
		        }
		    String format = "[%s] [%s] [%s] %s";
		    String finalMessage = String.format(Locale.getDefault(), format, levelStr, curDate, tag, logMessage);
		    
		    switch (level) {
			case 0:
				Log.e(tag, logMessage);
				break;
			case 2:
				Log.i(tag, logMessage);
				break;
			case 1:
				Log.w(tag, logMessage);
				break;
			case 3:
				Log.i(tag, logMessage);
				break;
			case 4:
				Log.i(tag, logMessage);
				break;
			default:
				Log.w(tag, logMessage);
				break;
			}
		}
	}

	public static String getCallerTag(String defaultTag) {
		String tag = "";
		try {
			StackTraceElement[] stacks = new Exception().getStackTrace();
			// Index 0 is getCallerTag itself, so index 1 is its caller, giving for example
			// "Main.java.run.42". Any exception, such as a null file name, falls back to
			// defaultTag or "Unknown".
			StackTraceElement element = stacks[1];
			tag = new StringBuffer(element.getFileName())
					.append(".").append(element.getMethodName())
					.append(".").append(element.getLineNumber())
					.toString();
		} catch (Exception e) {
			if (CommonUtils.isNullOrEmpty(defaultTag)) {
				tag = "Unknown";
			} else {
				tag = defaultTag;
			}
		}
		return tag;
	}

}
