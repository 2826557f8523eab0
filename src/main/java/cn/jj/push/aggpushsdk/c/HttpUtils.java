/*
 * Posts a JSON body over HTTP and collects the reply bytes into a caller-supplied holder. It
 * returns false without any request when the URL is empty, the body does not parse as a JSON
 * object, or no holder is given. It also returns false on any status other than 200 or on any
 * exception, which is logged. Only a 200 reply fills the holder; the short overload uses a 5000 ms
 * timeout.
 */
package cn.jj.push.aggpushsdk.c;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public static boolean postJson(String url, String json, int timeoutMs, ValueHolder<byte[]> result) {
		if (StringUtils.isEmpty(url) || !StringUtils.isJson(json) || result == null) {
			return false;
		}
		
		boolean bRet = true;
		try {
			URL mURL;
	        HttpURLConnection mConn;

	        mURL = new URL(url);
	        mConn = (HttpURLConnection) mURL.openConnection();
	        mConn.setDoOutput(true);
	        mConn.setDoInput(true);
	        mConn.setUseCaches(false);
	        mConn.setRequestMethod("POST");
	        mConn.setConnectTimeout(timeoutMs);
	        // The same timeout bounds both connecting and each read.
	        mConn.setReadTimeout(timeoutMs);
	        mConn.setRequestProperty("Content-Type", "application/json");
	        mConn.setRequestProperty("Charset", "UTF-8");
	        mConn.connect();

	        DataOutputStream out = new DataOutputStream(mConn.getOutputStream());
	        out.write(json.getBytes("UTF-8"));
	        out.flush();
	        out.close();

	        // Any status other than 200, including other 2xx codes, counts as failure and leaves
	        // the holder untouched.
	        if (mConn.getResponseCode() == 200)  // 连接成功
	        {  
	        	InputStream in = mConn.getInputStream();
	        	ByteArrayOutputStream os = new ByteArrayOutputStream();
	        	byte[] buf = new byte[1024];
	        	int len = 0;
	        	// Copies the body in 1 KB chunks until read reports end of stream.
	        	while ((len = in.read(buf)) != -1) {
	        		os.write(buf, 0, len);
	        	}
	        	os.close();
	        	in.close();
	        	result.set(os.toByteArray());
	        }
	        else
	        {  // 连接失败
	        	bRet = false;
	        }
	        
		} catch (Exception e) {
			Logger.warn("HttpURLConnUtils", "doPostJson exception:" + e.toString());
			bRet = false;
		}
		
		return bRet;
	}
	
	public static boolean postJson(String url, String json, ValueHolder<byte[]> result) {
		return postJson(url, json, 5000, result);
	}
}
