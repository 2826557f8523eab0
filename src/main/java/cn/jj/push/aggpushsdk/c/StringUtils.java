/*
 * Small string helpers: locale-aware formatting, an empty check that treats null as empty, and a
 * JSON check that accepts only text that parses as a JSON object.
 */
package cn.jj.push.aggpushsdk.c;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public static String format(final String format, Object... args) {
		return String.format(Locale.getDefault(), format, args);
	}
	
	public static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}

	public static boolean isJson(String content) {
		if (isEmpty(content)) {
			return false;
		}
		
		boolean ret = false;
		try {
			new JSONObject(content);
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
