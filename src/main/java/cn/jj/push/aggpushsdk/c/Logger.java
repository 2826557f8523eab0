/*
 * Writes leveled log lines to an optional writer and to Android's log. Levels run from 0 (error)
 * to 4, and a message is kept only when its level is at most the static level, which defaults to
 * 2, so by default error, warn and info pass. The writer gets a line with level name, timestamp
 * and tag, while Android's log gets only the joined texts, and only while enabled is true.
 */
package cn.jj.push.aggpushsdk.c;

import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	public static int level = 2;
	public static boolean enabled = true;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private static PrintWriter writer = null;
	
	private static String levelName(int level) {
		switch (level) {
		case 0:
			return "ERROR";
		case 1:
			return "WARN ";
		case 2:
			return "INFO ";
		case 3:
			return "INFO2";
		case 4:
			return "INFO3";
		default:
			return " N/A ";
		}
	}

	private static void printLog(int level, String tag, String log) {
		switch (level) {
		case 0:
			Log.e(tag, log);
			break;
		case 2:
		case 3:
		case 4:
			Log.i(tag, log);
			break;
		case 1:
		default:
			Log.w(tag, log);
			break;
		}
	}
	
	private static void log(int level, String tag, String... texts) {
		if (level > Logger.level) {
			return;
		}
		final String now;
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
		synchronized (dateFormat) {
			now = dateFormat.format(new Date());
		}
		String message = "";
		if (texts != null) {
			for (int i = 0; i < texts.length; ++i) {
				// Texts are joined with ", ": ("a", "b") gives "a, b", and a null varargs array
				// gives an empty message.
				message += texts[i];
				if (i != texts.length-1) {
					message += ", ";
				}
			}
		}
		String line = StringUtils.format("[%s] [%s] [%s] %s", levelName(level), now, tag, message);
		if (writer != null) {
			writer.println(line);
			writer.flush();
		}
		
		if (Logger.enabled) {
			printLog(level, tag, message);
		}
	}
	
	public static void error(String tag, String... texts) {
		log(0, tag, texts);
	}
	
	public static void info(String tag, String... texts) {
		log(2, tag, texts);
	}
	
	public static void warn(String tag, String... texts) {
		log(1, tag, texts);
	}
}
