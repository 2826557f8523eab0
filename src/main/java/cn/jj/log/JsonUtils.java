/*
 * Converts between JSON text and flat string maps, and reads single typed values from JSON text,
 * using org.json. Readers return null or a caller-supplied default instead of throwing. Writers
 * return "" when there is nothing to write. mergeJson chains parseToMap and mapToJson.
 */
package cn.jj.log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jj.result.KeyValue;

public class JsonUtils {

	/**
	 * 判断str是否为空
	 */
	public static boolean isEmpty(String str){
		if(str== null || str.equals("")){
			return true;
		}
		return false;
	}
	
	public static String toJsonString(JSONObject object){
		if(null == object){
			return "";
		}else{
			return object.toString();
		}
	}
	
	/**
	 * 解析json到map
	 */
	public static Map<String,String> parseToMap(String jsonData){
        
        // Returns null for empty input or for text that is not a JSON object. A value that
        // getString rejects is stored as "".
        if(isEmpty(jsonData)){
        	return null;
        }
        Map<String,String> map = null;
        try {
			JSONObject obj = new JSONObject(jsonData);

			map = new HashMap<String,String>();
			Iterator<?> it = obj.keys();
			while(it.hasNext()) {
				String key = it.next().toString();
				String value = "";
				if (isEmpty(key)){
					value = "";
				} else {
					try {
						value = obj.getString(key);
					} catch (JSONException e) {
						value = "";
					}
				}

				map.put(key, value);
			}


        } catch (JSONException e) {
        	return null;
        }
        return map;
    }
	
	
	/**
	 * 将pair value放入json中
	 */
	public static String pairsToJson(KeyValue...pairs){
		// Zero pairs give "". If a put throws, the pairs already added are still returned.
		int len = pairs.length;
		JSONObject json = null;
		if(len==0)
			return toJsonString(json);
		try {
			json= new JSONObject();
			for(KeyValue pair : pairs){
				json.put(pair.key, pair.value);
			}
		} catch (JSONException e) {
			return toJsonString(json);
		}
		return toJsonString(json);
	}
	
	
	public static String mapToJson(Map<String,String> kv){
		JSONObject json = null;
		// A null or empty map gives "".
		if(null == kv || kv.isEmpty()){
			return toJsonString(json);
		}
		try {
			json = new JSONObject();
			
			Iterator<String> it = kv.keySet().iterator();
	        while(it.hasNext())  
	        {  
	        	String key = it.next();
	        	String value = kv.get(key);
	        	json.put(key, value);
	        }
		} catch (JSONException e) {
			return toJsonString(json);
		}
		return toJsonString(json);
    }
	
	public static String getString(String jsonData, String key,
			String defaultValue) {

		String str = defaultValue;
		if (isEmpty(jsonData)) {
			return str;
		}
		try {
			JSONObject obj = new JSONObject(jsonData);
			if (isEmpty(key)) {
				str = defaultValue;
			} else {
				// If the key is missing, getString throws before str is reassigned, so
				// defaultValue is returned.
				str = obj.getString(key);
			}
		} catch (JSONException e) {
		}
		return str;
	}
	public static int getInt(String jsonData, String key, int defaultValue) {

		if (isEmpty(jsonData)) {
			return defaultValue;
		}
		int ret = defaultValue;
		try {
			JSONObject obj = new JSONObject(jsonData);
			if (isEmpty(key)) {
				ret = defaultValue;
			} else {
				// A missing or non-numeric key throws here, leaving ret at defaultValue.
				ret = obj.getInt(key);
			}
		} catch (JSONException e) {
		}
		return ret;
	}
	
	public static boolean getBoolean(String jsonData, String key, Boolean defaultValue) {

		if (isEmpty(jsonData)) {
			return defaultValue;
		}
		// defaultValue is unboxed here and on the early return, so it must be non-null.
		boolean ret = defaultValue;
		try {
			JSONObject obj = new JSONObject(jsonData);
			if (isEmpty(key)) {
				ret = defaultValue;
			} else {
				try {
					ret = obj.getBoolean(key);
				} catch (JSONException e) {
					ret = defaultValue;
				}
			}
		} catch (JSONException e) {
		}
		return ret;
	}

	public static String toJsonPair(String key, String value) {
        JSONObject obj = null;
        // Returns "" unless both arguments are non-empty.
        if (!isEmpty(key) && !isEmpty(value)) {
            obj = new JSONObject();
            try {
                obj.put(key, value);
            } catch (JSONException e) {

            }
        }
        return toJsonString(obj);
    }
	
	public static String mergeJson(String jsonData1, String jsonData2) {
		// Keys from jsonData2 overwrite the same keys from jsonData1. Unparsable input is skipped,
		// and if both inputs yield nothing the result is "".
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> jsonmap;
		if (!isEmpty(jsonData1)) {
			jsonmap = parseToMap(jsonData1);
			if (null != jsonmap) {
				map.putAll(jsonmap);
			}
		}
		if (!isEmpty(jsonData2)) {
			jsonmap = parseToMap(jsonData2);
			if (null != jsonmap) {
				map.putAll(jsonmap);
			}
		}
		return mapToJson(map);
	}
}
